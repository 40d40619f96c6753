/*
 * Starts the program in printer mode against the fiscal_device.py script with its own options,
 * drives it through dropped files and button clicks, and checks the result files and the printed
 * paper text. The first test covers article programming and reading, advertisements from a file
 * and REKLAMA commands, DBF cashier, advertisement and command files, and a FisCtt sale. The
 * second checks that Test, run after Best LC+ was picked, leaves the window as a manual click on
 * Printer would. Both tests share one program and one device.
 */
package main;

import static main.ProgramTest.click;
import static main.ProgramTest.paper;
import static main.ProgramTest.put;
import static main.ProgramTest.result;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import gui.MainFrame;
import gui.rightPanels.ControlPanel;
import objects.Settings;

/**
 * The program in printer mode against a P2DS fiscal printer stand-in: the printer's article
 * layout, advertisements, cashiers and the drawer.
 */
class PrinterTest {

	@BeforeAll
	static void start() throws Exception {
		// The settings turn on printer mode; the device options are passed on to the device
		// script.
		ProgramTest.start("PRINTER='true'", "--model", "135");
	}

	@AfterAll
	static void stop() {
		ProgramTest.stop();
	}

	@Test
	void printerArticlesAdvertisementAndCashiers() throws Exception {
		put("ART_1.XML", "<ARTIKLI><DATA PLU='7' DESC='Pivo' VAT='1' PRC='15000' MES='0'/>"
				+ "<DATA PLU='8' DESC='Vino' VAT='1' PRC='90000' MES='0'/></ARTIKLI>");
		result("ART_1.ok");
		put("KOM_2.XML", "<KOMANDE><DATA CMD='ARTIKLI'/><DATA CMD='OTVORI_FIOKU'/></KOMANDE>");
		result("KOM_2.ok");
		String articles = Files.readString(new File(ProgramTest.OUT, "articles.xml").toPath());
		// The ARTIKLI command writes what the printer reports into articles.xml, so both
		// programmed articles must come back.
		assertTrue(articles.contains("PLU='7' DESC='Pivo'") && articles.contains("PLU='8' DESC='Vino'"), articles);

		put("advertisement_1.xml", "<REKLAMA><DATA TXT='Akcija!'/><DATA TXT='Svaki dan'/></REKLAMA>");
		result("advertisement.ok");
		put("KOM_3.XML", "<KOMANDE><DATA CMD='REKLAMA' TYPE='1'/></KOMANDE>");
		result("KOM_3.ok");
		put("KOM_4.XML", "<KOMANDE><DATA CMD='REKLAMA' TYPE='2'/></KOMANDE>");
		result("KOM_4.ok");
		put("KOM_5.XML", "<KOMANDE><DATA CMD='REKLAMA' TYPE='7'/></KOMANDE>");
		// An unsupported REKLAMA type fails its file with this message, while types 1 and 2
		// succeed.
		assertEquals("Wrong type!", result("KOM_5.err"));
		assertTrue(paper().contains("REKLAMA\nAkcija!\nSvaki dan") && paper().contains("FIOKA OTVORENA"), paper());

		click("DBF");
		// A fixed-width DBF cashier row: "12", the name padded to 22 characters, then the code.
		put("usr0006.txt", String.format("12%-22s%d%n", "Marko", 4321));
		result("usr0006.ok");
		put("adv0007.txt", "Nova ponuda\n");
		result("adv0007.ok");
		put("kom0008.txt", "0582\n057\n");
		result("kom0008.ok");
		assertTrue(paper().contains("1 Marko nivo 2") && paper().contains("REKLAMA\nNova ponuda"), paper());

		// FisCtt sells on a printer the articles that its "1" defined
		click("FisCtt");
		Files.writeString(new File(ProgramTest.IN, "Artikli.xml").toPath(),
				"<Artikli><Plu Des='Sok' Vat='1' Price='80.00' Dep='1' Mes='0'>20</Plu></Artikli>");
		Files.writeString(new File(ProgramTest.IN, "ArtRacun.xml").toPath(), "<Racun><Plu kol='1'>20</Plu></Racun>");
		Files.writeString(new File(ProgramTest.IN, "Placanja.xml").toPath(), "<Placanja><Vrsta kol='80.00'>1</Vrsta></Placanja>");
		for (String cmd : new String[] { "1", "2" })
			assertEquals("0", ProgramTest.fisCtt(cmd), cmd);
		assertTrue(paper().contains("Sok 20 x 1.000 = 80.00"), paper());
	}

	@Test
	void testAfterBestLcPlusLeavesWhatClickingPrinterLeaves() throws Exception {
		// a settings file keeps the Epson box it stores ticked
		put("settings_1.xml", ProgramTest.settings("PRINTER='true' EPSON='true'"));
		result("settings.ok");
		// The settings file must tick the Epson box and set MainFrame.EPSON as well as store the
		// value.
		assertTrue(ProgramTest.find(MainFrame.getInstance(), "Epson").isSelected() && MainFrame.EPSON);
		click("Register");
		click("Best LC+");
		click("Test");
		// Test runs apart from the click, so the loop polls up to five seconds for the printer
		// box, and the pause after it lets the rest of the switch finish.
		for (int i = 0; i < 50 && !ControlPanel.printer.isSelected(); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		AbstractButton best = ProgramTest.find(MainFrame.getInstance(), "Best LC+");
		assertTrue(ControlPanel.printer.isSelected() && !best.isSelected() && !best.isEnabled() && !MainFrame.BESTLCPLUS
				&& !Settings.getInstance().isBestLcPlus() && MainFrame.PRINTER
				&& ProgramTest.find(MainFrame.getInstance(), "Epson").isEnabled()
				&& ProgramTest.label(MainFrame.getInstance(), "Device: fiscal printer"));
	}
}
