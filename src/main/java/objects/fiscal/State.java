/*
 * Keeps the last values read from a fiscal cash register over a serial port in one shared object,
 * and exports them as files. The read methods build a request on a shared Command, send it through
 * PortSerial, receive the reply, check the reply's command and first byte, and copy values at
 * fixed offsets into the public fields. The write methods first call the matching read, then
 * recreate a file in the configured output folder and emit XML through XmlFileWriter, returning
 * the concatenated text the writer calls return. Other methods copy raw reply bytes into text
 * files. Command.instance is reused across methods and also receives replies, so each exchange's
 * values must be copied out before the next reset.
 */
package objects.fiscal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.MainFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import objects.Settings;

import util.SysUtil;
import util.XML.XmlFileWriter;
import util.comPort.PortSerial;

public class State {
	
	/**
	 * Broj racuna iz kase
	 */
	public long billNumber = 0;
	
	/**
	 * Broj dnevnog izvestaja 
	 */
	public int dailyNumber = 0;
	
	
	// Samo za po racunu !
	public long medjuzbir, razlika, kes, kartica, cek;
	/**
	 * Item count from the int at offset 16 of the BILL_STATE reply. readBillState requests one
	 * BILL_ITEM per index from 0 to this count minus one, so artikli ends with this many entries
	 * when no exchange throws.
	 */
	public int brojArtikala;
	
	// Samo DI
	/**
	 * Ukuan kes iz dnevnog izvestaja
	 */
	public long kesDI;
	
	/**
	 * Ukupno kartica iz dnevnog izvestaja
	 */
	public long karticaDI;
	
	/**
	 * Ukupno ceka iz dnevnog izvestaja
	 */
	public long cekDI;
	
	/**
	 * Broj dnevnog izvestaja
	 */
	public int brojDI;
	
	/**
	 * Sume po poreskim stopama iz dnevnog izvestaja
	 */
	public long[] vatsDI = new long[9];
	
	/**
	 * Trenutno vreme u kasi
	 */
	public String currentTime;
	
	/**
	 * Vreme fiksalizacije
	 */
	public String fiscalisationTime;
	
	/**
	 * IBFM
	 */
	public String IBFM;
	
	/**
	 * PIB
	 */
	public String PIB;
	
	/**
	 * Raw Vector of SoldArticle, emptied at the start of each readBillState so entries never pile
	 * up across reads. writeBillState casts every element to SoldArticle, so nothing else may be
	 * stored here.
	 */
	public Vector artikli = new Vector();
	
	/**
	 * One bill line taken from a BILL_ITEM reply: code is the int at offset 0 and amount is the
	 * int at offset 4.
	 */
	public static class SoldArticle {
		public int code;
		public int amount;
	}
	
	
	
	/**
	 * Created eagerly and reachable only through getInstance, because the constructor is private.
	 * Every caller shares these fields, so each read overwrites the values that a later write will
	 * export.
	 */
	private static State instance = new State();
	
	public static State getInstance() {
		return instance;
	}
	
	private State() {
		
	}
	
	
	
	
	/**
	 * Fills the per-bill fields from one BILL_STATE exchange, then asks for each item by index. A
	 * count of zero sends no item requests and leaves artikli empty.
	 */
	public void readBillState() throws Exception {
		artikli.removeAllElements();
		
		Command cmd = Command.instance;

		
		PortSerial cp = PortSerial.getInstance();
		
		
		
		// The same Command object carries both the request and the reply, so reset clears the
		// previous exchange before the next request is built.
		cmd.reset();
		cmd.setCmd(Command.BILL_STATE);
		cp.sendFrame(cmd);
		cp.receiveFrame(cmd);

		// An error is recorded only when the reply command differs from BILL_STATE and this first
		// byte is also non-zero. A matching command or a zero byte lets the reply through.
		int code = cmd.getArray()[0] & 0xFF;

		if (Command.instance.getCmd() != Command.BILL_STATE && code != 0x00) {
			// Nije uredu
			CommandsErrors.instanceMain.setError(code);
		}

		// Reply layout: long subtotal at 0, long difference at 8, int item count at 16, then long
		// cash at 20, card at 28 and cheque at 36. The int occupies bytes 16 to 19, which is why
		// cash starts at 20.
		medjuzbir = cmd.getLong(0);
		razlika = cmd.getLong(8);
		kes = cmd.getLong(20);
		kartica = cmd.getLong(28);
		cek = cmd.getLong(36);
		brojArtikala = cmd.getInt(16);

		
		
		for (int i = 0; i < brojArtikala; i++) {
			
			// cmd still holds the previous reply here, so it must be reset before the item index
			// is added as the only argument.
			cmd.reset();
			cmd.setCmd(Command.BILL_ITEM);
			cmd.addInt(i);
			
			cp.sendFrame(cmd);
			cp.receiveFrame(cmd);

			code = cmd.getArray()[0] & 0xFF;

			if (Command.instance.getCmd() != Command.BILL_ITEM && code != 0x00) {
				// Nije uredu
				CommandsErrors.instanceMain.setError(code);
			}
			
			
			SoldArticle sa = new SoldArticle();
			sa.code = cmd.getInt(0);
			sa.amount = cmd.getInt(4);
			artikli.add(sa);
			
		}
	}


	/**
	 * Reads the register clock. The register counts milliseconds from 2000-01-01, so the Unix
	 * offset is added before formatting.
	 */
	public void readTime() throws Exception {
		// Vreme
		PortSerial cp = PortSerial.getInstance();
		
		Command.instance.reset();
		Command.instance.setCmd(Command.TIME_GET);
		cp.sendFrame(Command.instance);
		cp.receiveFrame(Command.instance);

		int code = Command.instance.getArray()[0] & 0xFF;

		int cmd = Command.instance.getCmd();
		// Unlike readBillState, an OK reply command is also accepted.
		if (cmd != Command.TIME_GET && cmd != Command.OK && code != 0x00) {
			// Nije uredu
			CommandsErrors.instanceMain.setError(code);
		}

		long tt = Command.instance.getLong(0);
		tt += 946684800000L;		// ovo je 00:00 1.jan.2000 u milisekundama unix timestamp
		
		// No time zone is set, so the JVM default zone applies. readRegisterState formats
		// fiscalisationTime in GMT instead.
		SimpleDateFormat dataf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		currentTime = dataf.format(new Date(tt));
	}
	

	/**
	 * Fills billNumber, dailyNumber, fiscalisationTime, IBFM, PIB and currentTime through several
	 * exchanges. The MainFrame model flags choose the memory addresses used and how the daily
	 * report number is obtained.
	 */
	public void readRegisterState() throws Exception {
	
		// Works out to 1005684, 48 below the address used for PRINTER.
		final int billNumberAddressBest = 1005732 - 48;		// Broj racuna
		final int billNumberAddressBestLcPlus = 499644;		// Broj racuna
		final int billNumberAddressPrima = 271352;			// Broj racuna
		final int billNumberAddress = 1005732;				// Broj racuna
		final int dailyNumberAddressPrima = 271336;			// Broj dnevnog izvestaja
		
		
		// Stanje racuna
		Command cmd = Command.bigInstance;
		cmd.reset();
		cmd.setCmd(Command.FISCAL_RAM_READ);
		
		
		// The flags are tested in this order, so PRINTER wins when more than one is set. When none
		// is set, the last address is used.
		if (MainFrame.PRINTER) {
			cmd.addInt(billNumberAddress);
		} else if (MainFrame.BESTLCPLUS) {
			cmd.addInt(billNumberAddressBestLcPlus);
		} else if (MainFrame.PRIMA) {
			cmd.addInt(billNumberAddressPrima);
		} else {
			cmd.addInt(billNumberAddressBest);
		}
		
		PortSerial cp = PortSerial.getInstance();
		cp.sendFrame(cmd);
		// This form of receiveFrame returns the reply as a separate Command, and the code below
		// reads the reply from outComm rather than from cmd.
		Command outComm = cp.receiveFrame();

		int code = outComm.getArray()[0] & 0xFF;

		int c = outComm.getCmd();		
		if (c != Command.FISCAL_RAM_READ && c != Command.OK && code != 0x00) {
		CommandsErrors.instanceMain.setError(code);
		}

		// The bill number is the int at offset 4 of the memory-read reply. For PRINTER it is
		// replaced further down.
		billNumber = outComm.getInt(4);


		// Broj dnevnog izvestaja
		if (MainFrame.PRIMA) {
			// On PRIMA the daily report number is read from register memory, at the same address
			// that getNumDailyPrima uses.
			cmd.reset();
			cmd.setCmd(Command.FISCAL_RAM_READ);
			cmd.addInt(dailyNumberAddressPrima);
			
			cp.sendFrame(cmd);
			outComm = cp.receiveFrame();

			code = outComm.getArray()[0] & 0xFF;

			c = outComm.getCmd();		
			if (c != Command.FISCAL_RAM_READ && c != Command.OK && code != 0x00) {
				CommandsErrors.instanceMain.setError(code);
			}
			
			dailyNumber = outComm.getInt(4);
		} else {
			// Byte offset 12, where the daily report number sits in the reply to command 0x37.
			final int COMMAND_DFP = 0x000C;
			cmd.reset();
			cmd.setCmd(0x37);
			
			cp.sendFrame(cmd);
			outComm = cp.receiveFrame();

			code = outComm.getArray()[0] & 0xFF;

			c = outComm.getCmd();		
			if (c != 0x37 && c != Command.OK && code != 0x00) {
				CommandsErrors.instanceMain.setError(code);
			}
			
			dailyNumber = outComm.getInt(COMMAND_DFP);
		}
		
	

		// Vreme
		
		Command.instance.reset();
		// Reply layout used below: long time at 0, IBFM bytes 8 to 15, PIB bytes 16 to 24.
		// readFiscalData writes these same byte ranges as its file headers.
		Command.instance.setCmd(Command.FISCAL_GET_FISCAL_DATA);
		cp.sendFrame(Command.instance);
		cp.receiveFrame(Command.instance);

		code = Command.instance.getArray()[0] & 0xFF;

		c = Command.instance.getCmd();
		if (c != Command.FISCAL_GET_FISCAL_DATA && c != Command.OK && code != 0x00) {
			// Nije uredu
			CommandsErrors.instanceMain.setError(code);
		}

		// As in readTime, the register counts from 2000; this time is formatted in GMT.
		long pom = Command.instance.getLong(0);
		// For example, a register value of 3600000 becomes "01.01.2000,01:00:00".
		pom += 946684800000L;
		SimpleDateFormat sdf;
		
		sdf = new SimpleDateFormat("dd.MM.yyyy,HH:mm:ss");
		Date d = new Date(pom);
		TimeZone zona = TimeZone.getTimeZone("GMT");
		sdf.setTimeZone(zona);
		fiscalisationTime = sdf.format(d);

		
		byte[] b = new byte[8];
		System.arraycopy(Command.instance.getArray(), 8, b, 0, b.length);
		// The eight IBFM bytes are copied out of the reply before SysUtil.formatForReceive turns
		// them into a string.
		IBFM = SysUtil.formatForReceive(b);
		
		PIB = "";
		// i runs from 16 to 24, giving nine characters, each byte cast straight to char with no
		// trimming.
		for (int i = 16; i < 16 + 9; i++) {
			PIB += (char) Command.instance.getArray()[i];
		}
		
		
		// readTime reuses Command.instance, so it must run only after the fiscal-data reply above
		// has been fully parsed.
		readTime();

		
		
		// For PRINTER the bill number from the BILL_STATE reply at offset 44 replaces the value
		// read from memory earlier.
		if (MainFrame.PRINTER) {
			Command.instance.reset();
			Command.instance.setCmd(Command.BILL_STATE);
			cp.sendFrame(Command.instance);
			cp.receiveFrame(Command.instance);

			code = Command.instance.getArray()[0] & 0xFF;

			c = Command.instance.getCmd();		
			if (c != Command.BILL_STATE && c != Command.OK && code != 0x00) {
				CommandsErrors.instanceMain.setError(code);
			}

			billNumber = Command.instance.getInt(44);
		}
	}
	
	/**
	 * Reads the daily report totals. Unlike the other reads, only a DAILY_STATE reply command
	 * counts as valid.
	 */
	public void readDIState() throws Exception {
		Command cmd = Command.instance;
		PortSerial cp = PortSerial.getInstance();
		
		cmd.reset();
		cmd.setCmd(Command.DAILY_STATE);
		cp.sendFrame(cmd);
		cp.receiveFrame(cmd);

		int code = cmd.getArray()[0] & 0xFF;

		if (Command.instance.getCmd() != Command.DAILY_STATE && code != 0x00) {
			// Nije uredu
			CommandsErrors.instanceMain.setError(code);
		}

		// Layout: int report number at 0, nine longs from 4 to 75, then cash at 76, card at 84 and
		// cheque at 92. For example, pos is 4 + 9 × 8 = 76 after the loop.
		int pos = 0;
		brojDI = cmd.getInt(pos); pos += 4;
		// The loop follows vatsDI.length, so resizing that array shifts the offsets of the three
		// totals read after it.
		for (int i = 0; i < vatsDI.length; i++) {
			vatsDI[i] = cmd.getLong(pos); pos += 8;
		}
		
		kesDI = cmd.getLong(pos); pos += 8;
		karticaDI = cmd.getLong(pos); pos += 8;
		cekDI = cmd.getLong(pos); pos += 8;
	}
	
	
	
	/**
	 * Builds STANJE_RACUNA from the fields of the last readBillState. BROJ_ARTIKALA is the
	 * register's count, while the PLU children come from artikli.
	 */
	private String writeBillState(XmlFileWriter writer) throws IOException {
		String s = "";
		
		s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		
		s += writer.writeLn("<STANJE_RACUNA" + 
				" MEDJUZBIR='" + medjuzbir + "'" +
				" RAZLIKA='" + razlika + "'" +
				" KES='" + kes + "'" +
				" KARTICA='" + kartica + "'" +
				" CEK='" + cek + "'" +
				" BROJ_ARTIKALA='" + brojArtikala + "'" +
				" >");

		for (int i = 0; i < artikli.size(); i++) {
			State.SoldArticle art = (State.SoldArticle) artikli.elementAt(i);
			// indent and unintent are paired for each PLU element, so the nesting level is back
			// where it started after each one.
			writer.indent();
			s += writer.write("<PLU" +
									  " KOD='" + art.code + "'");
			
			s += writer.write(" KOLICINA='" + art.amount + "'");
			
			s += writer.writeLn(">");
			
			s += writer.writeLn("</PLU>");
			writer.unintent();
		}
		
		s += writer.writeLn("</STANJE_RACUNA>");
		
		
		return s;
	}

	/**
	 * Writes one STANJE_KASE element from the last readRegisterState. A string field that was
	 * never read appears as "null", because Java concatenates null that way.
	 */
	private String writeRegisterState(XmlFileWriter writer) throws IOException {
		String s = "";
		
		s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		
		s += writer.write("<STANJE_KASE" +
				" BROJ_RACUNA='" + billNumber + "'");
		
		s += writer.write(" BROJ_DNEVNOG_IZVESTAJA='" + dailyNumber + "'");
		s += writer.write(" VREME='" + currentTime + "'");
		s += writer.write(" IBFM='" + IBFM + "'");
		s += writer.write(" PIB='" + PIB + "'");
		s += writer.write(" VREME_FISKALIZACIJE='" + fiscalisationTime + "'");
		
		
		s += writer.writeLn(">");

		s += writer.writeLn("</STANJE_KASE>");
		return s;
		
	}

	/**
	 * Writes one PS child per vatsDI entry, in array order and without an index attribute, so a
	 * child's position alone tells which rate it is.
	 */
	private String writeDIState(XmlFileWriter writer) throws IOException {
		String s = "";
		
		s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		
		s += writer.write("<STANJE_DI" +
				" BROJ_DNEVNOG_IZVESTAJA='" + brojDI + "'" +
				" KES='" + kesDI + "'" +
				" KARTICA='" + karticaDI + "'" +
				" CEK='" + cekDI + "'");
		
		
		s += writer.writeLn(">");

		for (int i = 0; i < vatsDI.length; i++) {
			writer.indent();
			s += writer.write("<PS" +
									  " SUMA='" + vatsDI[i] + "'");
			s += writer.writeLn(">");
			s += writer.writeLn("</PS>");
			writer.unintent();
		}

		s += writer.writeLn("</STANJE_DI>");
		return s;
		
	}
	
	
	/**
	 * Refreshes the bill state from the register, then writes bill_state.xml and returns the XML
	 * text.
	 */
	public String writeBill() throws Exception {
		// Provera stanja kase, pa se na osnovu toga formira fajl
		
		readBillState();
		
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "bill_state.xml");
		// mkdirs creates a directory named after the file, along with its parents. The delete that
		// follows removes that empty directory, or an old file, so FileOutputStream can then
		// create the file. Without the delete, the stream fails on the directory.
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		// UTF-8 here matches the encoding named in the XML declaration.
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		// The finally block closes the stream even when writing throws.
		try {
			return writeBillState(xmlWriter);
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Same pattern as writeBill, for register_state.xml.
	 */
	public String writeRegister() throws Exception {
		// Provera stanja kase, pa se na osnovu toga formira fajl
		
		readRegisterState();
		
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "register_state.xml");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		try {
			return writeRegisterState(xmlWriter);
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Same pattern as writeBill, for z_state.xml with the daily report totals.
	 */
	public String writeDI() throws Exception {
		// Provera DI, pa se na osnovu toga formira fajl
		
		readDIState();
		
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "z_state.xml");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		try {
			return writeDIState(xmlWriter);
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	
	/**
	 * Proverava da li je zapocet fiskalni dan.
	 * @throws Exception
	 */
	public void isFiscalDayStarted() throws Exception {
		
		
		// void method, so its only effects are the two exchanges and any error passed to setError.
		Command cmd = Command.instance;
		
		cmd.reset();
		cmd.setCmd(0x3D);
		
		PortSerial cp = PortSerial.getInstance();
		cp.sendFrame(cmd);
		cp.receiveFrame(cmd);
		
		int code = cmd.getArray()[0] & 0xFF;
		
		int c = cmd.getCmd();		
		if (c != 0x3D && c != Command.OK && code != 0x00) {
			CommandsErrors.instanceMain.setError(code);
		}
		
		
		// A short at offset 20 and a long at 22 are kept in locals, because the reset below clears
		// the reply held in cmd.
		int s = cmd.getShort(20);
		long l =  cmd.getLong(22);
		
		
		// Vrednosti iz prethodnog odgovora se salju nazad kasi
		cmd.reset();
		cmd.setCmd(0x3E);
		cmd.addShort(s);
		cmd.addLong(l);
		
		cp.sendFrame(cmd);
		cp.receiveFrame(cmd);
		
		code = cmd.getArray()[0] & 0xFF;
		
		c = cmd.getCmd();		
		if (c != 0x3E && c != Command.OK && code != 0x00) {
			CommandsErrors.instanceMain.setError(code);
		}
		
	}
	
	
	/**
	 * PLU first loads every article from the register, then writes articles.xml through the same
	 * writer.
	 */
	public String writeArticles() throws Exception {
		PLU.readAllFromCR();
		
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "articles.xml");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		try {
			return PLU.saveArticlesToFile(xmlWriter);		// Prosledjuje writer unutar metode
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Same as writeArticles, but for a single article into article.xml.
	 */
	public String writeArticle() throws Exception {
		PLU.readArticleFromCR();
		
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "article.xml");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		try {
			return PLU.saveArticleToFile(xmlWriter);		// Prosledjuje writer unutar metode
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	
	/**
	 * Fetches one daily report as ASCII and saves the reply bytes as daily_N.txt, for example
	 * daily_5.txt for report 5.
	 */
	public void getDailyData(int dailyNumber) throws Exception {
		
		PortSerial cp = PortSerial.getInstance();
		Command cmd = Command.instance;
		int code, c;
		
		cmd.reset();	
		cmd.setCmd(Command.FISCAL_ASCII_DAILY);
		cmd.addShort(dailyNumber);
		cp.sendFrame(cmd);
		cp.receiveFrame(cmd);
		
		code = cmd.getArray()[0] & 0xFF;
		
		c = cmd.getCmd();		
		if (c != Command.FISCAL_ASCII_DAILY && c != Command.OK && code != 0x00) {
			CommandsErrors.instanceMain.setError(code);
		}
		
		
		// getLength also counts the command byte, so a length of 101 writes 100 data bytes.
		int toWrite = cmd.getLength() - 1;
		
		
		File file;
		OutputStream out = null;
		file = new File(Settings.getInstance().FOLDER_OUT, "daily_" + dailyNumber + ".txt");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		
		try {
			out = new FileOutputStream(file);
			// The bytes are written raw, with no character conversion.
			out.write(cmd.getArray(), 0, toWrite);
			out.flush();
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
		
	}
	
	
	/**
	 * Writes three text files in turn: all daily reports to Fiscal.txt, all rate records to
	 * Vats.txt and all reset records to Resets.txt. Each file starts with a PIB and IBFM header
	 * line.
	 */
	public void readFiscalData() throws Exception {

		File file;
		// mkdirs is not called here, so FOLDER_OUT must already exist or opening the stream
		// throws.
		file = new File(Settings.getInstance().FOLDER_OUT, "Fiscal.txt");
		if (file.exists()) {
			file.delete();
		}
		
		OutputStream out = null;
		out = new FileOutputStream(file);
		
		PortSerial cp = PortSerial.getInstance();
		Command cmd = Command.instance;
		
		int code, c;
		
		try {
			cmd.reset();
			cmd.setCmd(Command.FISCAL_GET_FISCAL_DATA);	
			cp.sendFrame(cmd);	
			cp.receiveFrame(cmd);
			
			
			
			// Header line: the nine PIB bytes, a space, the eight IBFM bytes, then CRLF. This
			// first reply is written without the error check.
			out.write(cmd.getArray(), 16, 9);
			out.write(' ');
			out.write(cmd.getArray(), 8, 8);
			out.write('\r');
			out.write('\n');
			
			// The fiscal data is requested again so it can be checked. The report count is the int
			// at offset 25.
			cmd.reset();
			cmd.setCmd(Command.FISCAL_GET_FISCAL_DATA);
			cp.sendFrame(cmd);
			cp.receiveFrame(cmd);
			code = cmd.getArray()[0] & 0xFF;
			c = cmd.getCmd();		
			if (c != Command.FISCAL_GET_FISCAL_DATA && c != Command.OK && code != 0x00) {
				CommandsErrors.instanceMain.setError(code);
			}
			
			int numDaily = cmd.getInt(25);
			
			
			// On PRIMA the count comes from register memory instead of the reply.
			if (MainFrame.PRIMA) {
				numDaily = getNumDailyPrima(cp);
			}
			
			
			// Reports are numbered from 1, so after the increment the loop covers 1 to the count
			// inclusive. A count of 3 fetches 1, 2 and 3, and a count of 0 fetches none.
			numDaily++;
			
			
			for (int i = 1; i < numDaily; i++) {
				cmd.reset();	
				cmd.setCmd(Command.FISCAL_ASCII_DAILY);
				cmd.addShort(i);
				cp.sendFrame(cmd);
				cp.receiveFrame(cmd);
				
				code = cmd.getArray()[0] & 0xFF;
				
				c = cmd.getCmd();		
				if (c != Command.FISCAL_ASCII_DAILY && c != Command.OK && code != 0x00) {
					CommandsErrors.instanceMain.setError(code);
				}
				
				
				int toWrite = cmd.getLength() - 1;

				
				out.write(cmd.getArray(), 0, toWrite);
			}
			

			
			
			
			// PS
			file = new File(Settings.getInstance().FOLDER_OUT, "Vats.txt");
			if (file.exists()) {
				file.delete();
			}
			
			// The current file is closed before out is pointed at the next one. The finally block
			// closes only the last stream.
			out.close();
			out = new FileOutputStream(file);
			
			cmd.reset();
			cmd.setCmd(Command.FISCAL_GET_FISCAL_DATA);
			cp.sendFrame(cmd);
			cp.receiveFrame(cmd);
			code = cmd.getArray()[0] & 0xFF;
			c = cmd.getCmd();		
			if (c != Command.FISCAL_GET_FISCAL_DATA && c != Command.OK && code != 0x00) {
				CommandsErrors.instanceMain.setError(code);
			}
			
			// The count of rate records is the int at offset 33, fetched from 1 to that count
			// inclusive.
			int num = cmd.getInt(33);
			
			out.write(cmd.getArray(), 16, 9);
			out.write(' ');
			out.write(cmd.getArray(), 8, 8);
			out.write('\r');
			out.write('\n');
			
			
			num++;
			for (int i = 1; i < num; i++) {
				cmd.reset();	
				cmd.setCmd(Command.FISCAL_ASCII_VATS);
				cmd.addShort(i);
				cp.sendFrame(cmd);
				cp.receiveFrame(cmd);
				
				code = cmd.getArray()[0] & 0xFF;
				
				c = cmd.getCmd();		
				if (c != Command.FISCAL_ASCII_VATS && c != Command.OK && code != 0x00) {
					CommandsErrors.instanceMain.setError(code);
				}
				
				
				int toWrite = cmd.getLength();

				
				// Writes getLength() minus one bytes, the same amount as the other loops.
				out.write(cmd.getArray(), 0, toWrite - 1);
			}
			
			
			
			
			
			// RESET
			file = new File(Settings.getInstance().FOLDER_OUT, "Resets.txt");
			if (file.exists()) {
				file.delete();
			}
			
			out.close();
			out = new FileOutputStream(file);
			
			
			cmd.reset();
			cmd.setCmd(Command.FISCAL_GET_FISCAL_DATA);
			cp.sendFrame(cmd);
			cp.receiveFrame(cmd);
			code = cmd.getArray()[0] & 0xFF;
			c = cmd.getCmd();		
			if (c != Command.FISCAL_GET_FISCAL_DATA && c != Command.OK && code != 0x00) {
				CommandsErrors.instanceMain.setError(code);
			}
			
			// The count of reset records is the int at offset 29 of the same reply.
			num = cmd.getInt(29);
			
			out.write(cmd.getArray(), 16, 9);
			out.write(' ');
			out.write(cmd.getArray(), 8, 8);
			out.write('\r');
			out.write('\n');
			
			
			num++;
			for (int i = 1; i < num; i++) {
				cmd.reset();	
				cmd.setCmd(Command.FISCAL_ASCII_RESET);
				cmd.addShort(i);
				cp.sendFrame(cmd);
				cp.receiveFrame(cmd);
				
				code = cmd.getArray()[0] & 0xFF;
				
				c = cmd.getCmd();		
				if (c != Command.FISCAL_ASCII_RESET && c != Command.OK && code != 0x00) {
					CommandsErrors.instanceMain.setError(code);
				}
				
				
				int toWrite = cmd.getLength() - 1;

				
				out.write(cmd.getArray(), 0, toWrite);
			}
			
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	
	/**
	 * PLU loads the sold-article totals, then writes sold_articles.xml.
	 */
	public String writeSoldArticles() throws Exception {
		PLU.readAllSold();
		
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "sold_articles.xml");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		try {
			return PLU.saveSoldArticlesToFile(xmlWriter);		// Prosledjuje writer unutar metode
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Besides reading the rates through Vats, this writes vats.xml and returns its XML text.
	 */
	public String readVats() throws Exception {
		Vats.readFromPort();
		
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "vats.xml");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		try {
			return Vats.saveToXml(xmlWriter);
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	
	/**
	 * Reads the measures through Measures, then writes measures.xml and returns its XML text.
	 */
	public String readMeasure() throws Exception {
		Measures.readMeasureFromPort();
		
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "measures.xml");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		try {
			return Measures.saveToXml(xmlWriter);
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Saves the reply of a caller-supplied command as user_command_reply.xml. The caller must
	 * already have run the exchange.
	 */
	public String writeUserCommandReply(Command cmd) throws Exception {
		File file;
		OutputStreamWriter out;	
		
		file = new File(Settings.getInstance().FOLDER_OUT, "user_command_reply.xml");
		file.mkdirs();
		if (file.exists()) {
			file.delete();
		}
		out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		XmlFileWriter xmlWriter = new XmlFileWriter(out);
		
		try {
			return writeUserCommandReply(xmlWriter, cmd);
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
		
	}
	
	
	/**
	 * Builds a REPLY element with one DATA child for each data byte, as returned by getByte.
	 */
	private String writeUserCommandReply(XmlFileWriter writer, Command cmd) throws Exception {
		String s = "";
		
		s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");

		s += writer.writeLn("<REPLY>");
		
		writer.indent();
		
		// One DATA element is written per data byte of the reply; getLength() counts the command
		// byte too. An empty reply gives an empty REPLY element.
		for (int i = 0; i < cmd.getLength() - 1; i++) {
			s += writer.write("<DATA" +
									  " BYTE='" + cmd.getByte(i) + "'");
			s += writer.writeLn(" />");
		}
		
		writer.unintent();
		
		s += writer.writeLn("</REPLY>");
		
		return s;
	}
	
	
	/**
	 * Reads the daily report number from PRIMA register memory. readFiscalData uses it as the
	 * report count.
	 */
	private int getNumDailyPrima(PortSerial cp) throws Exception {
		// Broj dnevnog izvestaja
		final int dailyNumberAddressPrima = 271336;			// Broj dnevnog izvestaja
		
		Command cmd = Command.bigInstance;
		cmd.reset();
		cmd.setCmd(Command.FISCAL_RAM_READ);
		cmd.addInt(dailyNumberAddressPrima);
		
		cp.sendFrame(cmd);
		// cmd now refers to the reply object, not the request.
		cmd = cp.receiveFrame();

		int code = cmd.getArray()[0] & 0xFF;

		int c = cmd.getCmd();		
		if (c != Command.FISCAL_RAM_READ && c != Command.OK && code != 0x00) {
			CommandsErrors.instanceMain.setError(code);
		}
		
		// The daily report number is the int at offset 4, the same place readRegisterState reads
		// it from.
		return cmd.getInt(4);
	}
	
	
}
