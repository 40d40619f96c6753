/*
 * End-to-end tests that start the whole program through MainRS.main in this JVM, with socat
 * joining two pseudo-terminals: COM3 for the program and DEV for the fiscal_device.py script,
 * which writes its printout to paper.txt. Work goes in as files written into IN, as button clicks
 * run on the EDT, or as requests to the server port. Results are read back from OUT, from the
 * paper text and from Swing components. Tests run in @Order order and build on each other:
 * articles, users, file mode and the port carry over from one test to the next. PrinterTest reuses
 * the static helpers and calls start with its own options.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import gui.MainFrame;
import gui.rightPanels.LogPanel;
import objects.Settings;

/**
 * Runs the program from MainRS, as a user starts it, against the fiscal device stand-in on a
 * pseudo-terminal pair, and drops work into its IN folder or sends it to its server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgramTest {

	/**
	 * The working folder; every path the program and the device script use is relative to it.
	 */
	static final File DIR = new File("").getAbsoluteFile();
	/**
	 * These match FOLDER_IN and FOLDER_OUT in settings(), so files put here are the ones the
	 * program watches.
	 */
	static final File IN = new File(DIR, "HCP/TO_FP"), OUT = new File(DIR, "HCP/FROM_FP");
	static final File PAPER = new File(DIR, "paper.txt");
	/**
	 * Destroyed in stop; the program itself runs inside this JVM and is not one of them.
	 */
	static Process socat, device;

	@BeforeAll
	static void start() throws Exception {
		// The default run starts the device script with model 132 and adds no settings.
		start("", "--model", "132");
	}

	/** Starts the device stand-in with these options and the program with these settings. */
	static void start(String settings, String... deviceOptions) throws Exception {
		// Removes what an earlier run left, including the C: folder that the relative path
		// "C:/HCP/TO_FP" creates here, so each start begins without old files, settings or port
		// links.
		for (String name : new String[] { "HCP", "C:", "properties", "paper.txt", "COM3", "DEV" })
			delete(new File(DIR, name));
		// The article base is copied fresh from the parent folder; the CSV test counts lines in
		// this copy.
		Files.copy(new File(DIR.getParentFile(), "baza_artikla.txt").toPath(), new File(DIR, "baza_artikla.txt").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// socat joins two raw pseudo-terminals with echo off and names them by the symlinks DEV
		// and COM3 inside DIR.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=DEV", "pty,raw,echo=0,link=COM3").directory(DIR).start();
		// Waits up to five seconds for the DEV link before the device script is told to open it.
		for (int i = 0; i < 50 && !new File(DIR, "DEV").exists(); i++)
			Thread.sleep(100);
		java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("python3",
				new File(DIR, "../../stubs/fiscal_device.py").getCanonicalPath(), "--port", "DEV", "--paper", PAPER.getName()));
		command.addAll(java.util.List.of(deviceOptions));
		// inheritIO sends the device script's output into the test output.
		device = new ProcessBuilder(command).directory(DIR).inheritIO().start();
		new File(DIR, "properties").mkdirs();
		// The dialog and big-amount flags start on, TE is the value later read back as
		// timeoutErrorClient, and the server uses port 3535, which the server test connects to;
		// the caller's attributes come last.
		Files.writeString(new File(DIR, "properties/settings.xml").toPath(), settings(
				"SHOW_ERROR_DIALOG='true' BIG_AMOUNT_PARSER='true' TE='10000' COMMAND_PORT='3535' SERVER_IP='localhost' " + settings));
		new File(DIR, "HCP/TO_FP").mkdirs();
		new File(DIR, "HCP/FROM_FP").mkdirs();
		new File(DIR, "HCP/log").mkdirs();
		// RXTX lists only COM3, the socat link, as a serial port, and the property must be set
		// before the program opens the port.
		System.setProperty("gnu.io.rxtx.SerialPorts", "COM3");
		// The program runs in this JVM, so the tests reach its static Swing fields and Settings
		// directly.
		MainRS.main(new String[0]);
	}

	/** A settings file for this folder layout and device port, with these further attributes. */
	static String settings(String more) {
		// LANG='ENGLISH' gives the English labels that click and find match by text; the folders
		// are the ones IN and OUT point at.
		return "<SETTINGS><DATA POSX='0' POSY='0' FILE_TYPE='3' WORKING_MODE='1' STATE='0' PORT='COM3' SPEED='115200'"
				+ " LANG='ENGLISH' FOLDER_IN='HCP/TO_FP' FOLDER_OUT='HCP/FROM_FP' SET_FOLDER='HCP/log' " + more + "/></SETTINGS>";
	}

	@AfterAll
	static void stop() {
		// Only the two processes are destroyed; the program started in this JVM is not stopped
		// here.
		device.destroy();
		socat.destroy();
	}

	static void delete(File f) throws Exception {
		// NOFOLLOW_LINKS lets a dangling DEV or COM3 symlink be found and removed.
		if (Files.exists(f.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS))
			try (Stream<java.nio.file.Path> s = Files.walk(f.toPath())) {
				// Deepest paths come first, so each folder is already empty when it is deleted.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	static void put(String name, String text) throws Exception {
		// The file is written outside IN and then moved in, so the program never sees it half
		// written.
		File tmp = new File(DIR, name + ".tmp");
		Files.writeString(tmp.toPath(), text, StandardCharsets.UTF_8);
		Files.move(tmp.toPath(), new File(IN, name).toPath());
	}

	/** Waits for a result file in OUT and returns its text. */
	static String result(String name) throws Exception {
		File f = new File(OUT, name);
		// Polls up to twenty seconds (200 x 100 ms) for the file to appear.
		for (int i = 0; i < 200 && !f.exists(); i++)
			Thread.sleep(100);
		assertTrue(f.exists(), name + " was not written");
		// The short pause lets the program finish writing a file it has only just created.
		Thread.sleep(100);
		return Files.readString(f.toPath());
	}

	/** Puts one FisCtt command into MainIn.dat and returns the MainOut.dat it gives. */
	static String fisCtt(String command) throws Exception {
		// The old answer is deleted first, so result waits for the new MainOut.dat and does not
		// return the previous one.
		new File(OUT, "MainOut.dat").delete();
		put("MainIn.dat", command);
		return result("MainOut.dat");
	}

	static String today() {
		return new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
	}

	static String paper() throws Exception {
		return Files.readString(PAPER.toPath());
	}

	static int count(String text) throws Exception {
		// split with limit -1 keeps trailing empty parts, so pieces minus one is the match count:
		// "aXbX" split on X gives 3 pieces, 2 matches; text is a regular expression.
		return paper().split(text, -1).length - 1;
	}

	/** Whether a label of the main window shows this text. */
	static boolean label(Container c, String text) {
		return first(c, javax.swing.JLabel.class, l -> text.equals(l.getText())) != null;
	}

	/** Clicks the button or radio button of the main window that shows this text. */
	static void click(String text) throws Exception {
		// invokeAndWait runs the click on the EDT and returns only after the click's listeners
		// have returned.
		SwingUtilities.invokeAndWait(() -> find(MainFrame.getInstance(), text).doClick());
	}

	/** The first component of this type inside c that passes the test. */
	static <T> T first(Container c, Class<T> type, java.util.function.Predicate<T> test) {
		// Depth-first in component order; a matching container is returned before its children are
		// searched.
		for (Component k : c.getComponents()) {
			T t = type.isInstance(k) && test.test(type.cast(k)) ? type.cast(k)
					: k instanceof Container ? first((Container) k, type, test) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static AbstractButton find(Container c, String text) {
		return first(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	@Test
	@Order(1)
	void xmlFilesProgramSellAndReadThroughTheDevice() throws Exception {
		// a settings file is applied at once: stored, shown by every box, and acted on
		put("settings_1.xml", "<SETTINGS><DATA POSX='0' POSY='0' FILE_TYPE='3' WORKING_MODE='1' STATE='0' PORT='COM3'"
				+ " SPEED='115200' BOLD='true' LANG='ENGLISH' FOLDER_IN='HCP/TO_FP' FOLDER_OUT='HCP/FROM_FP' SET_FOLDER='HCP/log'"
				+ " T1='300' T2='200' T3='200' useT1='false' useT2='false' useT3='false' BIG_AMOUNT_PARSER='false'"
				+ " SHOW_ERROR_DIALOG='false' useAC='false'/></SETTINGS>");
		// The answer to settings_1.xml is named settings.ok, without the number; users and
		// advertisement files are answered the same way.
		result("settings.ok");
		assertTrue(Settings.getInstance().isBold() && Settings.getInstance().timeoutThread == 300);
		assertTrue(!gui.rightPanels.AdvancedSettingsPanel.bigAmount.isSelected() && !MainFrame.BIG_AMOUNT
				&& !gui.rightPanels.AdvancedSettingsPanel.showErrorDialog.isSelected() && !MainFrame.SHOW_ERROR_DIALOG
				&& !MainFrame.getInstance().debugPanel.useAutoClosure.isSelected());

		// The second article's name has a non-ASCII letter, which articles.xml must show again
		// after the trip through the device.
		put("ART_1.XML", "<ARTIKLI><DATA PLU='1' DESC='Hleb' VAT='1' BCR='8600001' PRC='5000' DEP='1' MES='0'/>"
				+ "<DATA PLU='2' DESC='Mleko čaša' VAT='1' BCR='8600002' PRC='12000' DEP='1' MES='0' CMD='N'/></ARTIKLI>");
		// ART_1.XML is answered by ART_1.ok because the name is cut at its first dot, and an ok
		// file is written empty.
		assertEquals("", result("ART_1.ok"));
		put("KOM_2.XML", "<KOMANDE><DATA CMD='ARTIKLI'/></KOMANDE>");
		result("KOM_2.ok");
		String articles = Files.readString(new File(OUT, "articles.xml").toPath());
		assertTrue(articles.contains("PLU='1' DESC='Hleb'") && articles.contains("DESC='Mleko čaša'"), articles);

		// 2 x 50.00 + 1.5 x 120.00 = 280.00, paid with 300.00.
		put("RAC_3.XML", "<RACUN><DATA BCR='1' AMN='2' PRC='50.00'/><DATA BCR='2' AMN='1.5' PRC='120.00'/>"
				+ "<DATA PAY='G' AMN='300.00'/></RACUN>");
		result("RAC_3.ok");
		assertTrue(paper().contains("UKUPNO 280.00"), paper());

		// an unknown command fails its file only; the next file is still handled
		put("KOM_4.XML", "<KOMANDE><DATA CMD='PRESEK_STANJA'/><DATA CMD='NEPOSTOJECA'/></KOMANDE>");
		put("KOM_5.XML", "<KOMANDE><DATA CMD='ZURNAL'/><DATA CMD='PRODATI_ARTIKLI'/></KOMANDE>");
		assertEquals("Nepoznata komanda!", result("KOM_4.err"));
		result("KOM_5.ok");
		// KOM_4's valid PRESEK_STANJA did not print either, so the unknown command failed the file
		// before any of its commands ran.
		assertEquals(0, count("PRESEK STANJA"), paper());
		put("RAC_5.XML", "<RACUN><DATA BCR='1' PRC='50.00'/></RACUN>");
		// A line with no AMN fails with the bare class name, because this exception has no message
		// and writeErrorFile then falls back to toString.
		assertEquals("java.lang.NumberFormatException", result("RAC_5.err"));
		// ZURNAL and PRODATI_ARTIKLI from KOM_5 wrote these files: AMN='28000' is the 280.00 total
		// in hundredths, and AMN='1500' FIN='18000' is article 2's 1.5 at three decimals and its
		// 180.00 at two.
		assertTrue(Files.readString(new File(OUT, "journal.xml").toPath()).contains("AMN='28000'"));
		assertTrue(Files.readString(new File(OUT, "sold_articles.xml").toPath()).contains("AMN='1500' FIN='18000'"));

		put("users_1.xml", "<USERS><DATA NO='1' CODE='1234' NAME='Ana' LEVEL='2'/>"
				+ "<DATA NO='2' CODE='5678' NAME='Marija Petrovic Jovanovic' LEVEL='1'/></USERS>");
		result("users.ok");
		// One file runs many commands in a row; CODE='5678' logs in the second cashier from
		// users_1.xml.
		put("KOM_6.XML", "<KOMANDE><DATA CMD='PRIJAVA_KASIRA' CODE='5678'/><DATA CMD='STAMPAJ_KASIRE'/><DATA CMD='STANJE_KASE'/>"
				+ "<DATA CMD='DNEVNI_IZVESTAJ'/><DATA CMD='PERIODICNI_IZVESTAJ' FROM='010126' TO='311226'/>"
				+ "<DATA CMD='PROCITAJ_FISKALNI_DAN' NO='1'/><DATA CMD='FISKALNI_PODACI'/><DATA CMD='JEDINICE_MERE'/>"
				+ "<DATA CMD='ARTIKAL' BRC='2'/><DATA CMD='DISPLEJ' RED_1='Dobro' RED_2='jutro'/></KOMANDE>");
		result("KOM_6.ok");
		// a name longer than its 22 characters is cut, so the code after it is still found
		assertTrue(paper().contains("KASIR Marija Petrovic Jovano\n") && paper().contains("1 Ana nivo 2") && paper().contains("DNEVNI IZVESTAJ")
				&& paper().contains("PERIODICNI IZVESTAJ 01.01.2026 - 31.12.2026") && paper().contains("DISPLEJ [Dobro] [jutro]"), paper());
		// Each reading command leaves its own file in OUT, checked here by its start or by a value
		// it must hold.
		assertTrue(Files.readString(new File(OUT, "daily_1.txt").toPath()).startsWith("Z 1 "));
		assertTrue(Files.readString(new File(OUT, "Fiscal.txt").toPath(), StandardCharsets.ISO_8859_1).startsWith("100000001 A"));
		assertTrue(Files.readString(new File(OUT, "article.xml").toPath()).contains("DESC='Mleko čaša'"));
		assertTrue(Files.readString(new File(OUT, "measures.xml").toPath()).contains("kg"));
		// the register counts the fiscalisation time from 2000, as every time it gives
		String state = Files.readString(new File(OUT, "register_state.xml").toPath());
		assertTrue(state.contains("VREME_FISKALIZACIJE='" + today() + ","), state);
		// a date the report cannot read fails the file, after the program's dialog
		put("KOM_7.XML", "<KOMANDE><DATA CMD='PERIODICNI_IZVESTAJ' FROM='prvi' TO='311226'/></KOMANDE>");
		// Polls up to five seconds for the dialog titled GREŠKA, written with a Unicode escape,
		// and disposes it on the EDT before the err file is awaited.
		for (int i = 0; i < 50 && dialog("GRE\u0160KA") == null; i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(dialog("GRE\u0160KA")::dispose);
		assertTrue(result("KOM_7.err").startsWith("Unparseable date"));
		put("TXT_6.XML", "<TEKST><DATA TXT='Hvala na poseti'/></TEKST>");
		// A DATA with no TXT fails with the same unknown-command message as a bad command.
		put("TXT_7.XML", "<TEKST><DATA/></TEKST>");
		result("TXT_6.ok");
		assertEquals("Nepoznata komanda!", result("TXT_7.err"));
		assertTrue(paper().contains("Hvala na poseti"));
	}

	@Test
	@Order(2)
	void csvFiles() throws Exception {
		// CSV mode reads .DAT files from the same IN folder and answers in the same OUT folder.
		click("CSV");
		put("ART_1.DAT", "1,8600003,3,1,Sok,1,99.90,0,0,0,0,N\n1,8600004,4,1,Voda,1,45.00,0,0,0,0,N\n");
		result("ART_1.ok");
		// The payment file goes in before its bill file, and both must still succeed.
		put("PAY_2.DAT", "100.00,0,0\n");
		put("BON_2.DAT", "3,1,99.90\n");
		result("BON_2.ok");
		result("PAY_2.ok");
		assertTrue(paper().contains("Sok 3 x 1.000 = 99.90"), paper());
		put("USR_3.DAT", "2,\"Pera\",777,1\n");
		result("USR_3.ok");
		put("ADV_3.DAT", "\"Popust 10%\"\n");
		result("ADV_3.ok");
		// A fixed-width sale line: key padded to 20, a one-character field, the name in 40, then
		// price and quantity right-aligned in 10 each; the name's trailing dot does not reach the
		// paper.
		String sale = String.format("%-20s%s %-40s %10s%10s%n", "10", "1", "Jaja.", "25.00", "2.000");
		// A payment line with the type padded to 63 and the amount in 10; 60.00 paid for 2 x 25.00
		// gives the 10.00 change asserted below.
		put("ABC_3.DAT", sale + "END_OF_SALE\n" + String.format("%-63s%10s%n", "CASH", "60.00") + "END_OF_PAY\n");
		result("ABC_3.ok");
		assertTrue(paper().contains("Jaja 2 x 2.000 = 50.00") && paper().contains("POVRACAJ 10.00"), paper());
		// a key met twice in one file is mapped once
		String cheese = String.format("%-20s%s %-40s %10s%10s%n", "12", "1", "Sir.", "30.00", "1.000");
		put("ABC_4.DAT", cheese + cheese + "END_OF_SALE\n" + String.format("%-63s%10s%n", "CASH", "60.00") + "END_OF_PAY\n");
		result("ABC_4.ok");
		assertEquals(1, Files.readAllLines(new File(DIR, "baza_artikla.txt").toPath()).stream().filter(l -> l.startsWith("12 ")).count());
		// CMD_3 fails on its non-numeric second line while CMD_4 succeeds.
		put("CMD_3.DAT", "90\nabc\n");
		put("CMD_4.DAT", "80\n");
		result("CMD_3.err");
		result("CMD_4.ok");
		// DNEVNI IZVESTAJ is counted over the whole paper, which already holds the one printed in
		// the first test.
		assertTrue(paper().contains("PRESEK STANJA") && count("DNEVNI IZVESTAJ") == 1, paper());
		// A one-byte text file is rejected as too small.
		put("TXT_5.DAT", "x");
		assertEquals("File is too small!", result("TXT_5.err"));
	}

	@Test
	@Order(3)
	void dbfFiles() throws Exception {
		click("DBF");
		// Fixed-width article rows: key in 20, a two-character field, price in 10, name in 34, six
		// blanks, then one digit.
		put("dat0001.txt", String.format("%-20s%-2s%10s%-34s%-6s%s%n", "5", "1", "10.00", "Kafa", "", "0")
				+ String.format("%-20s%-2s%10s%-34s%-6s%s%n", "6", "1", "20.00", "Caj", "", "0"));
		result("dat0001.ok");
		// A sale row ending in S and a payment row ending in G, with the numbers right-aligned.
		put("rac0002.txt", String.format("%-20s%10s%10sS%n%40sG%n", "5", "2", "10.00", "20.00"));
		result("rac0002.ok");
		assertTrue(paper().contains("Kafa 5 x 2.000 = 20.00"), paper());
		put("kom0003.txt", "051\nabc\n");
		put("kom0004.txt", "052\n");
		// Here the err file holds the message that parsing "abc" as a number gives, not the bare
		// class name the first test got.
		assertEquals("For input string: \"abc\"", result("kom0003.err"));
		result("kom0004.ok");
		assertEquals(1, count("DNEVNI IZVESTAJ"), paper());
		put("usr0005.txt", String.format("12%-22s%d%n", "Marko", 4321));
		// The cashier row that PrinterTest's printer accepts is refused in this setup with this
		// message.
		assertEquals("COMMAND IS NOT AVAILABLE!", result("usr0005.err"));
		put("txt0005.txt", "Prijatno\n");
		result("txt0005.ok");
		assertTrue(paper().contains("Prijatno"));
	}

	@Test
	@Order(4)
	void fisCttFiles() throws Exception {
		click("FisCtt");
		// The three FisCtt files are written straight into IN and read when a MainIn.dat command
		// needs them.
		Files.writeString(new File(IN, "Artikli.xml").toPath(),
				"<Artikli><Plu Des='Cokolada' Vat='1' Price='150.00' Dep='1' Mes='0'>8600100</Plu></Artikli>");
		Files.writeString(new File(IN, "ArtRacun.xml").toPath(), "<Racun><Plu kol='2'>8600100</Plu></Racun>");
		Files.writeString(new File(IN, "Placanja.xml").toPath(), "<Placanja><Vrsta kol='300.00'>1</Vrsta></Placanja>");
		// The program answers 1 and writes the error name to Greska.dat; the later commands answer
		// 0 when they succeed.
		assertEquals("1", fisCtt("0"));
		assertTrue(result("Greska.dat").startsWith("ERROR_VALUE_NOT_CORRECT"), result("Greska.dat"));
		for (String cmd : new String[] { "1", "2", "r", "d 010125 311225" })
			assertEquals("0", fisCtt(cmd), cmd);
		assertTrue(paper().contains("Cokolada"), paper());
		assertTrue(paper().contains("PERIODICNI IZVESTAJ 01.01.2025 - 31.12.2025\ndnevnih izvestaja 0"), paper());
		assertTrue(Files.readString(new File(OUT, "ArtikliRead.xml").toPath()).contains("Desc='Cokolada'"));
		// articles that fill more than one frame are all programmed
		StringBuilder many = new StringBuilder("<Artikli>");
		// Eleven articles, keys 8600210 to 8600220, each with a long name.
		for (int i = 10; i < 21; i++)
			many.append("<Plu Des='Artikal broj " + i + " iz velikoga spiska' Vat='1' Price='1.00' Dep='1' Mes='0'>86002" + i + "</Plu>");
		Files.writeString(new File(IN, "Artikli.xml").toPath(), many + "</Artikli>");
		for (String cmd : new String[] { "1", "8", "r" })
			assertEquals("0", fisCtt(cmd), cmd);
		String read = Files.readString(new File(OUT, "ArtikliRead.xml").toPath());
		for (int i = 10; i < 21; i++)
			assertTrue(read.contains("Artikal broj " + i), read);
		// Key 999 was never programmed, so the sale answers 1 with ERROR_ARTICLE_NOT_EXISTS.
		Files.writeString(new File(IN, "ArtRacun.xml").toPath(), "<Racun><Plu kol='1'>999</Plu></Racun>");
		assertEquals("1", fisCtt("2"));
		assertTrue(result("Greska.dat").startsWith("ERROR_ARTICLE_NOT_EXISTS"), result("Greska.dat"));
		// Back to XML mode, which the later tests drop files for.
		click("XML");
	}

	@Test
	@Order(5)
	void controlAndDebugPanelJobs() throws Exception {
		click("Printer");
		// Test probes the device on the port; the loop polls up to five seconds for the register
		// box it ticks.
		click("Test");
		for (int i = 0; i < 50 && !gui.rightPanels.ControlPanel.register.isSelected(); i++)
			Thread.sleep(100);
		assertTrue(gui.rightPanels.ControlPanel.register.isSelected(), "the BEST register was not recognised");
		// Test leaves what clicking Register by hand leaves
		Thread.sleep(300);
		assertTrue(label(MainFrame.getInstance(), "Device: cash register") && !Settings.getInstance().isPrinter()
				&& !MainFrame.PRINTER && !find(MainFrame.getInstance(), "Secunda").isEnabled());
		click("Daily report (Z)");
		click("Print settings");
		click("Periodical report");
		// The periodical dialog is found among all open windows and its Print clicked on the EDT;
		// it prints a report from today to today.
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof gui.rightPanels.PeriodicalDialog && w.isShowing())
					find((Container) w, "Print").doClick();
		});
		// The print is awaited by polling the paper text for up to five seconds.
		for (int i = 0; i < 50 && !paper().contains("PERIODICNI IZVESTAJ " + today()); i++)
			Thread.sleep(100);
		assertTrue(paper().contains("DNEVNI IZVESTAJ") && paper().contains("PODESAVANJA")
				&& paper().contains("PERIODICNI IZVESTAJ " + today() + " - " + today()), paper());
		// the Log panel's serial monitor writes the frames, in hex, to a com_ file in the log folder
		SwingUtilities.invokeAndWait(() -> {
			LogPanel.comRadioBtn.doClick();
			// Both steps run on the EDT in this order: pick the com log type, then start logging.
			LogPanel.startLog();
		});
		click("State report (X)");
		// The log file's name is not fixed, so the first file starting with com_ is taken.
		File com = new File(DIR, "HCP/log").listFiles((d, n) -> n.startsWith("com_"))[0];
		// Polls up to five seconds for the expected frame bytes, then stops logging with the Stop
		// button that shares startLog's panel.
		for (int i = 0; i < 50 && !Files.readString(com.toPath()).contains("02 01 59 00 5A"); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> find(LogPanel.startLog.getParent(), "Stop").doClick());
		assertTrue(Files.readString(com.toPath()).contains("02 01 59 00 5A"), Files.readString(com.toPath()));
		put("RAC_8.XML", "<RACUN><DATA BCR='1' AMN='1' PRC='50.00'/></RACUN>");
		result("RAC_8.ok");
		// Storno bill acts on the bill RAC_8 just completed; its print is awaited by polling.
		click("Storno bill");
		for (int i = 0; i < 50 && !paper().contains("STORNO RACUNA"); i++)
			Thread.sleep(100);
		assertTrue(paper().contains("STORNO RACUNA"), paper());
		// Close bill pays what is left after a partial payment
		put("RAC_9.XML", "<RACUN><DATA BCR='2' AMN='1' PRC='120.00'/><DATA PAY='G' AMN='100.00'/></RACUN>");
		result("RAC_9.ok");
		click("Close bill");
		for (int i = 0; i < 50 && !paper().contains("UKUPNO 120.00"); i++)
			Thread.sleep(100);
		// 120.00 less the 100.00 already paid leaves the 20.00 cash line and no change.
		assertTrue(paper().contains("PLACANJE GOTOVINA 20.00\nUKUPNO 120.00\nPOVRACAJ 0.00"), paper());
		click("Auto closure of bill");
		// One click must both tick the box and set the Settings field.
		assertTrue(Settings.getInstance().useAutoClosure && MainFrame.getInstance().debugPanel.useAutoClosure.isSelected());
	}

	@Test
	@Order(6)
	void aPortThatCannotBeOpenedFailsOnlyItsFile() throws Exception {
		// With the port closed and its name set to COM9, which RXTX was not told to list, the next
		// open fails.
		util.comPort.PortSerial.close();
		util.comPort.PortSerial.sPort = "COM9";
		put("KOM_20.XML", "<KOMANDE><DATA CMD='PRESEK_STANJA'/></KOMANDE>");
		assertTrue(result("KOM_20.err").startsWith("SERIAL_PORT_ERROR_OPEN"));
		// The name is put back, so the next file opens COM3 again and must succeed.
		util.comPort.PortSerial.sPort = "COM3";
		put("KOM_21.XML", "<KOMANDE><DATA CMD='PRESEK_STANJA'/></KOMANDE>");
		result("KOM_21.ok");
	}

	@Test
	@Order(7)
	void aMissingInFolderIsReplacedByTheDefaultOne() throws Exception {
		// A relative path on this system, so it lands under DIR, and start deletes it again as C:.
		File fallback = new File("C:/HCP/TO_FP");
		delete(IN);
		// Polls up to five seconds (500 x 10 ms) for the program to notice the missing folder and
		// switch FOLDER_IN.
		for (int i = 0; i < 500 && !fallback.equals(Settings.getInstance().FOLDER_IN); i++)
			Thread.sleep(10);
		assertEquals(fallback, Settings.getInstance().FOLDER_IN);
		// the file panel lists a folder that does not exist as empty
		assertEquals(0, first(MainFrame.getInstance().filePanel, javax.swing.JTable.class, t -> true).getRowCount());
		// once the default folder exists, its files are handled
		fallback.mkdirs();
		Files.writeString(new File(fallback, "KOM_22.XML").toPath(), "<KOMANDE><DATA CMD='PRESEK_STANJA'/></KOMANDE>");
		result("KOM_22.ok");
		// IN and FOLDER_IN are put back so the later tests drop files where the program looks.
		IN.mkdirs();
		Settings.getInstance().FOLDER_IN = new File("HCP/TO_FP");
	}

	@Test
	@Order(8)
	void serverModeAnswersTheClient() throws Exception {
		// Opens the client window; each new Client then sends one request to port 3535, and its
		// answer is read from Client.text.
		Client.main(new String[0]);
		click("Server mode");
		// Half a second for the server to start listening.
		Thread.sleep(500);
		new Client(3535, "<ARTIKLI><DATA PLU='9' DESC='Sir' VAT='1' BCR='8600009' PRC='70000' DEP='1' MES='0'/></ARTIKLI>");
		// NUMBER="0" is the answer a successful request gives here.
		assertTrue(Client.text.getText().contains("NUMBER=\"0\""), Client.text.getText());
		int z = count("DNEVNI IZVESTAJ");
		// The unknown X fails the whole request, so the DNEVNI_IZVESTAJ before it must not print,
		// which the count z checks below.
		new Client(3535, "<KOMANDE><DATA CMD='DNEVNI_IZVESTAJ'/><DATA CMD='X'/></KOMANDE>");
		assertTrue(Client.text.getText().contains("Nepoznata komanda!"), Client.text.getText());
		new Client(3535, "<KOMANDE><DATA CMD='ARTIKLI'/></KOMANDE>");
		String reply = Client.text.getText();
		// The reply itself carries every article, from the XML, CSV and server tests.
		assertTrue(reply.contains("DESC='Hleb'") && reply.contains("DESC='Voda'") && reply.contains("DESC='Sir'"), reply);
		assertEquals(z, count("DNEVNI IZVESTAJ"), paper());

		Client.text.setText("Dobar dan");
		Client.send.doClick();
		// A fixed two-second wait, since nothing else marks the answer to the send button.
		Thread.sleep(2000);
		assertTrue(Client.text.getText().contains("NUMBER=\"0\""), Client.text.getText());
		assertTrue(paper().contains("Dobar dan"));

		Client.readJournal.doClick();
		for (int i = 0; i < 50 && !Client.text.getText().contains("</JOURNAL>"); i++)
			Thread.sleep(100);
		assertTrue(Client.text.getText().contains("CODE='2'"), Client.text.getText());
		new Client(3535, "<KOMANDE><DATA CMD='USER_COMMAND' COMMAND_BYTE='32'/></KOMANDE>");
		assertTrue(Client.text.getText().contains("<DATA BYTE='208' />"), Client.text.getText());
		assertEquals(18, Client.text.getText().split("<DATA BYTE", -1).length - 1, Client.text.getText());

		new Client(3535, "<KOMANDE><DATA CMD='PROVERI_FISKALNI_DAN'/></KOMANDE>");
		assertTrue(Client.text.getText().contains("NUMBER=\"32\""), Client.text.getText());

		// Malformed XML fails in parsing, and XmlServerWrapper answers -1 for any exception other
		// than its own reply and device error types.
		new Client(3535, "<KOMANDE>");
		assertTrue(Client.text.getText().contains("NUMBER=\"-1\""), Client.text.getText());

		// After the switch to file mode the client can no longer connect.
		click("File mode");
		Thread.sleep(500);
		new Client(3535, "<KOMANDE><DATA CMD='PRESEK_STANJA'/></KOMANDE>");
		assertTrue(Client.text.getText().contains("Error connectiong to server"), Client.text.getText());
	}

	@Test
	@Order(9)
	void settingsAreSavedForTheNextStart() throws Exception {
		// A value unlike the start's TE='10000', so the saved file shows this run's value.
		Settings.getInstance().timeoutErrorClient = 4321;
		// A folder name with an apostrophe, an ampersand and angle brackets must be written
		// escaped and read back as the same path.
		File log = new File("HCP/Ana's & <log>");
		log.mkdirs();
		Settings.getInstance().SET_FOLDER = log;
		click("CSV");
		click("Save");
		File file = new File(DIR, "properties/settings.xml");
		String xml = "";
		// Polls up to five seconds for the saved file to hold the new value.
		for (int i = 0; i < 50 && !xml.contains("TE='4321'"); i++) {
			Thread.sleep(100);
			xml = file.exists() ? Files.readString(file.toPath()) : "";
		}
		// CSV was clicked before Save, so FILE_TYPE='1' shows the file type was stored.
		assertTrue(xml.contains("FILE_TYPE='1'") && xml.contains("PORT='COM3'") && xml.contains("LANG='ENGLISH'"), xml);
		// Set to 1 so that reading back 4321 proves the value came from the file.
		Settings.getInstance().timeoutErrorClient = 1;
		Settings.getInstance().readFromXML(new File(DIR, "properties/settings.xml"));
		assertEquals(4321, Settings.getInstance().timeoutErrorClient);
		assertEquals(log, Settings.getInstance().SET_FOLDER);
		// Cancel in the folder chooser keeps the IN folder, whatever was highlighted
		AbstractButton in = find(MainFrame.getInstance(), "IN");
		// The IN button's text must be visible, with its foreground unlike its background.
		assertTrue(!in.getForeground().equals(in.getBackground()));
		// invokeLater, not invokeAndWait, because the modal chooser would block the call until it
		// closed.
		SwingUtilities.invokeLater(in::doClick);
		javax.swing.JFileChooser chooser = null;
		for (int i = 0; i < 50 && chooser == null; i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && first(w, javax.swing.JFileChooser.class, f -> true) != null)
					chooser = first(w, javax.swing.JFileChooser.class, f -> true);
		}
		// A final copy that the lambda can capture.
		javax.swing.JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() -> {
			shown.setSelectedFile(new File(DIR, "HCP"));
			shown.cancelSelection();
		});
		assertEquals(new File("HCP/TO_FP"), Settings.getInstance().FOLDER_IN);
		// the About panel's logo opens this dialog; its images must be found on the class path
		SwingUtilities.invokeAndWait(() -> gui.AboutDialog.getInstance());

		// the Advanced panel's lower boxes lie below its upper grid, not under its rows
		gui.rightPanels.AdvancedSettingsPanel advanced = MainFrame.getInstance().advancedPanel;
		Container upper = advanced.timeoutErrorClient.getParent();
		assertTrue(upper.getY() + upper.getHeight() <= advanced.keepSerialOpen.getParent().getY());
		// an error shows a dialog only while "Show error dialog" is ticked
		SwingUtilities.invokeLater(() -> MainFrame.getInstance().displayError(new Exception("E12-Nema papira")));
		// an exception without a message is shown by its name
		MainFrame.getInstance().displayError(new NullPointerException());
		// One second for any dialog to appear; none may, since the first test's settings file
		// turned the error-dialog box off.
		Thread.sleep(1000);
		assertEquals(null, dialog("Greska: E12"));
		// Ticking the box turns dialogs on, so the same error now opens the window titled Greska:
		// E12.
		click("Show error dialog");
		SwingUtilities.invokeLater(() -> MainFrame.getInstance().displayError(new Exception("E12-Nema papira")));
		for (int i = 0; i < 50 && dialog("Greska: E12") == null; i++)
			Thread.sleep(100);
		java.awt.Window dialog = dialog("Greska: E12");
		assertTrue(dialog != null);
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	/** The dialog with this title that the program shows, or null. */
	static java.awt.Window dialog(String title) {
		// Only showing java.awt.Dialog windows match, and only by exact title.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof java.awt.Dialog && w.isShowing() && title.equals(((java.awt.Dialog) w).getTitle()))
				return w;
		return null;
	}

}
