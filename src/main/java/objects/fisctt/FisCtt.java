/*
 * Runs one request read from a file: execute reads MainIn.dat from the input folder, deletes it
 * and lets its first character choose an action on the fiscal device, such as defining,
 * programming, selling or reading articles, paying a bill or setting report flags. Article data
 * flows from XML files into the shared PLU.hash, then to the device through programmAll or one
 * article at a time while selling. Several actions only set static flags on CommandWrapper, whose
 * execAll runs after every request. printOk and printError write the status files MainOut.dat and
 * Greska.dat in the output folder.
 */
package objects.fisctt;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.MainFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.Settings;
import objects.fiscal.CommandWrapper;
import objects.fiscal.PLU;
import objects.fiscal.PLU_Wrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.SysUtil;
import util.XML.XmlFileWriter;
import util.comPort.PortSerial;

public class FisCtt {
	public final static int	TEST_CONN			= 0;
	public final static int	DEFINE_ARTICLES 	= 1;
	public final static int	SELL_ARTICLES		= 2;
	public final static int	DAILY_RAP			= 3;
	public final static int	CURR_RAP			= 4;
	public final static int	FINISH_BILL			= 5; // zavrsi placanje
	public final static int	STORNO_BILL			= 6;
	public final static int	DELETE_ALL			= 7;
	public final static int	SEND_ARTICLES 		= 8;
	public final static int	EXIT_APP			= 9;

	/**
	 * These codes are compared with the first input byte minus 48, so they are selected by 'r'
	 * (114), 'p' (112) and 'd' (100).
	 */
	public final static int	READ_ARTICLES		= 0x42;
	public final static int	RESET_SOLD			= 0x40;
	
	public final static int	PERIODICAL			= 0x34;
	
	/**
	 * The paths are built once, when the class loads, from the folders in Settings at that moment.
	 */
	public static File fileIn = new File(Settings.getInstance().FOLDER_IN, "MainIn.dat");
	public static File fileOut = new File(Settings.getInstance().FOLDER_OUT, "MainOut.dat");
	public static File fileGreska = new File(Settings.getInstance().FOLDER_OUT, "Greska.dat");
	public static File fileArtikli = new File(Settings.getInstance().FOLDER_IN, "Artikli.xml");
	public static File fileArtikliRead = new File(Settings.getInstance().FOLDER_OUT, "ArtikliRead.xml");
	public static File fileArtRacun = new File(Settings.getInstance().FOLDER_IN, "ArtRacun.xml");
	public static File filePlacanja = new File(Settings.getInstance().FOLDER_IN, "Placanja.xml");
	/**
	 * Raw bytes of the last input file, shared by execute and executeConnection.
	 */
	private static byte[] data;
	/**
	 * Writes "1" and the message, or the exception itself when it has none. Any failure here is
	 * swallowed, so callers cannot tell whether the status files exist.
	 */
	public static void printError(Exception e) {
		OutputStream out = null;
		
		try {
			
			if (fileOut.exists()) {
				if (Settings.getInstance().useThreadDeleteOutput)
					SysUtil.delay(Settings.getInstance().timeoutDeleteOutput);
				
				fileOut.delete();
			}
			
			out = new FileOutputStream(fileOut);
			out.write("1".getBytes());
			out.close();
			
			if (fileGreska.exists()) {
				if (Settings.getInstance().useThreadDeleteOutput)
					SysUtil.delay(Settings.getInstance().timeoutDeleteOutput);
				
				fileGreska.delete();
			}
			
			out = new FileOutputStream(fileGreska);
			out.write(String.valueOf(e.getMessage() != null ? e.getMessage() : e).getBytes());
			out.close();
			
		} catch (Exception exc) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException ioe) {
			}
		}
	}
	/**
	 * Writes "0" to MainOut.dat and removes any Greska.dat left by an earlier failure; errors are
	 * swallowed as in printError.
	 */
	public static void printOk() {
		OutputStream out = null;
		try {
			if (fileOut.exists()) {
				if (Settings.getInstance().useThreadDeleteOutput)
					SysUtil.delay(Settings.getInstance().timeoutDeleteOutput);
				
				fileOut.delete();
			}
			out = new FileOutputStream(fileOut);
			out.write("0".getBytes());
			out.close();
			
			if (fileGreska.exists()) {
				if (Settings.getInstance().useThreadDeleteOutput)
					SysUtil.delay(Settings.getInstance().timeoutDeleteOutput);
				
				fileGreska.delete();
			}
			
		} catch (Exception exc) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException ioe) {
			}
		}
	}
	public static void execute() throws Exception {
		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);
		
		// Only the first 128 bytes are read and a longer file is cut there; pos ends as the number
		// of bytes read.
		data = new byte[128];
		
		InputStream in = new FileInputStream(fileIn);
		int pos = 0;
		int len = 0;
		
		while ((len = in.read(data, pos, data.length - pos)) > 0)				
			pos += len;
				
		in.close();
		
		if (Settings.getInstance().useThreadDeleteInput)
			SysUtil.delay(Settings.getInstance().timeoutDeleteInput);
		
		// The input file is deleted before the command runs, so it is gone even when the command
		// fails.
		fileIn.delete();

			try {
				// the first character of the input file selects the command
				switch (data[0] - 48) {
				case TEST_CONN:
					executeConnection();
					break;
				case DEFINE_ARTICLES:
					
					defineArticles();
					
					break;
				case SELL_ARTICLES:
					
					sellArticles();
					
					payBill();
					
					break;
				// Reports, deleting and resetting only set a flag on CommandWrapper here, before
				// execAll runs in the finally block.
				case DAILY_RAP:
					CommandWrapper.daily = true;
					break;
				case CURR_RAP:
					CommandWrapper.state = true;
					break;
				case FINISH_BILL:
					
					payBill();
					
					break;
				case STORNO_BILL:
					PLU_Wrapper.stornoBILL();
					break;
				case DELETE_ALL:
					CommandWrapper.deleteAll = true;
					break;
				case SEND_ARTICLES:
					
					// After programming the map is emptied, so a later sale finds no entry there
					// to program.
					programmAll();
					PLU.hash.clear();
					
					break;
				case EXIT_APP:
					System.exit(0);
					break;
				case READ_ARTICLES:
					readArticles();
					break;
				case RESET_SOLD:
					CommandWrapper.resetSold = true;
					break;
				// Expects the start date as ddMMyy in characters 2 to 7 and the end date in 9 to
				// 14; each parse leaves its result in the formatter's calendar, which gives the
				// millisecond value.
				case PERIODICAL:
					{
						String str = new String(data, 0, pos);
						SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
						sdf.parse(str.substring(2,8));
						CommandWrapper.from = sdf.getCalendar().getTimeInMillis();
						sdf.parse(str.substring(9,15));
						CommandWrapper.to = sdf.getCalendar().getTimeInMillis();
						CommandWrapper.periodical = true;
					}
					break;
				}
					
			} finally {
				// execAll runs after every request, whether a case threw or the first character
				// matched no case.
				CommandWrapper.execAll();
			}
		
	}
	/**
	 * Reads all articles from the device into PLU.vec and writes them to ArtikliRead.xml, one Plu
	 * element each, with the bar code as text when MainFrame.PRINTER is false and the article code
	 * otherwise; null entries are skipped.
	 */
	public static void readArticles() throws Exception {
		PLU.readAllFromCR();
		if (Settings.getInstance().useThreadDeleteInput)
			SysUtil.delay(Settings.getInstance().timeoutDeleteInput);
		
		if (fileArtikliRead.exists())
			fileArtikliRead.delete();
		
		OutputStreamWriter out = new OutputStreamWriter(
				new FileOutputStream(fileArtikliRead),
				"UTF-8");
		
		XmlFileWriter writer = new XmlFileWriter(out);
		
		try {
			int size = PLU.vec.size();
	
			writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
			writer.writeLn("<!DOCTYPE Artikli SYSTEM 'ArtikliRead.dtd'>");
			writer.writeLn("<ArtikliRead>");
	
			for (int i = 0; i < size; i++) {
	
				PLU art = (PLU) PLU.vec.get(i);
	
				if (art != null) {
	
	
					if (writer == null)
						return;
	
					writer.indent();
				
	
					writer.write("<Plu");
					writer.write(" Desc='" + XmlFileWriter.compileString(art.desc) + "'");
					writer.write(" Vat='" + art.poreskaStopa + "'");
					writer.write(" Price='" + SysUtil.putVisibleNumberFormat(art.cena, 2) + "'");
					writer.write(" Dep='" + art.odeljenje + "'");
					writer.write(" Mes='" + art.jedinicaMere + "'");
					writer.write(" amount='" + SysUtil.putVisibleNumberFormat(art.kolicina, 2) + "'");
					if(!MainFrame.PRINTER)
						writer.write(">" + art.barCode);
					else
						writer.write(">" + art.code);
					writer.writeLn("</Plu>");
	
					writer.unintent();
					
					
				}
			}
			writer.writeLn("</ArtikliRead>");
		} finally {
			if (out != null) {
				out.close();
				out = null;
			}
		}
		
	}
	/**
	 * Sends every article in PLU.hash as ARTICLE_PROGRAM frames in Command.bigInstance, several
	 * articles per frame, checking the reply after each frame.
	 */
	public final static void programmAll() throws Exception {
		Command command = Command.bigInstance;
		
		PortSerial port = PortSerial.getInstance();
	
		int descSize = 0;
		
		Iterator it = PLU.hash.values().iterator();
		// an article that did not fit into the last frame starts the next one
		PLU plu = null;
		while (plu != null || it.hasNext()) {
			command.reset();
			command.setCmd(Command.ARTICLE_PROGRAM);
			
			// pack as many articles as fit into one 512-byte frame
			while(command.getPos() + 30 < 512 && (plu != null || it.hasNext())) {
				if (plu == null)
					plu = (PLU) it.next();
				descSize = plu.desc.length();
				
				// a frame always takes its first article, so one that never fits cannot stall the loop
				if(command.getPos() > 0 && command.getPos() + 30 + descSize >= 512)
					break;
				// The length byte counts at most 34 description characters: a 40-character
				// description gives 18 + 34 = 52 without PRINTER and 9 + 34 = 43 with it.
				if(descSize>34)
					descSize=34;
				
				
				if(!MainFrame.PRINTER)
					command.addByte(18 + descSize);
				else
					command.addByte(9 + descSize);
					
					
				command.addInt(plu.code);
				
				if(!MainFrame.PRINTER)
					command.addLong(plu.barCode);
				
				System.out.println("PLU: " + plu.barCode);
				System.out.println("-----------------------------");
	
				SysUtil.formatForSend(plu.desc, command);
				if(!MainFrame.PRINTER)
					command.addByte(plu.odeljenje);
				
				// unit of measure in the high nibble, tax rate in the low nibble
				descSize = plu.jedinicaMere;
				// Measure 2 and rate 5 give 0x25; only the low four bits of each are kept.
				descSize = descSize&0xf;
				descSize <<= 4;
				descSize |= (plu.poreskaStopa&0xf);
				command.addByte(descSize);
				command.addInt(plu.cena);
				// Clearing plu marks the article as packed; the break above leaves it set, so it
				// opens the next frame.
				plu = null;
			}
			
			port.sendFrame(command);
			// The reply comes back as a separate Command; an error is set only when it is not
			// ARTICLE_PROGRAM and its first byte is non-zero.
			Command ccc = port.receiveFrame();
			
			int e = (ccc.getArray()[0]&0xff);
			
			if(Command.ARTICLE_PROGRAM != ccc.getCmd() && e!=0x00)
				CommandsErrors.instanceMain.setError(e);
		}
	}
	/**
	 * Pays from Placanja.xml: each Vrsta element gives an amount in its kol attribute and a
	 * payment type number as text, lowered by one. Text 2 gives index 1, which the swap turns into
	 * 2.
	 */
	private static void payBill() throws Exception {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs from input files
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(filePlacanja);

		Element artEl = doc.getDocumentElement();

		NodeList dataNode = artEl.getElementsByTagName("Vrsta");
		int dataList = dataNode.getLength();

		for (int i = 0; i < dataList; i++) {
			Element elem = ((Element) dataNode.item(i));

			long kol = SysUtil.parseLong(elem.getAttribute("kol"), 2);
			int pom = Integer.parseInt(elem.getTextContent()) - 1;
			// payment types 1 and 2 are swapped
			if(pom==1)
				pom=2;
			else if(pom==2)
				pom=1;
			PLU_Wrapper.plati(pom, kol);
		}
		// Finally pays the remaining difference with type 0; a failure of that call is ignored.
		try {
			PLU_Wrapper.plati(0, PLU_Wrapper.getDiference());
		} catch(Exception e) {
		}
	}
	/**
	 * Sells each Plu of ArtRacun.xml: the text is the article number and kol the quantity, parsed
	 * with 3 as argument and narrowed to int for the sale.
	 */
	private static void sellArticles() throws Exception {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs from input files
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(fileArtRacun);

		Element artEl = doc.getDocumentElement();

		NodeList dataNode = artEl.getElementsByTagName("Plu");
		int dataList = dataNode.getLength();

		for (int i = 0; i < dataList; i++) {
			Element elem = ((Element) dataNode.item(i));

			long kol = SysUtil.parseLong(elem.getAttribute("kol"), 3);
			long code = Long.parseLong(elem.getTextContent());
			PLU plu = (PLU) PLU.hash.get(code);
			if(plu!=null)
			{
				// odmah preprogramiraj iz hash map-e, tako da ne moze da se ponovi
				plu.programmToCR();
				PLU.hash.remove(code);
			}
			// The sale goes ahead even when the number is not in PLU.hash.
			PLU_Wrapper.prodaj(code, (int) kol, false);			
			
		}
	}
	/**
	 * Replaces PLU.hash with the articles in Artikli.xml, keyed by the bar code in the element
	 * text, or by the article code when MainFrame.PRINTER is set; a later Plu with the same key
	 * overwrites the earlier one.
	 */
	private static void defineArticles() throws Exception {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs from input files
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(fileArtikli);

		Element artEl = doc.getDocumentElement();

		NodeList dataNode = artEl.getElementsByTagName("Plu");
		int dataList = dataNode.getLength();

		PLU.hash.clear();
		
		for (int i = 0; i < dataList; i++) {
			Element elem = ((Element) dataNode.item(i));

			PLU plu = new PLU();
			plu.desc = elem.getAttribute("Des");
			plu.poreskaStopa = Byte.parseByte(elem.getAttribute("Vat"));
			plu.cena = (int) SysUtil.parseLong(elem.getAttribute("Price"), 2);
			plu.odeljenje = Byte.parseByte(elem.getAttribute("Dep"));
			plu.jedinicaMere = Byte.parseByte(elem.getAttribute("Mes"));
			
			if(!MainFrame.PRINTER)
			{
				plu.barCode = Long.parseLong(elem.getTextContent());
				PLU.hash.put(plu.barCode, plu);
				System.out.println("DEFINE1 PLU: " + plu.barCode);
			}
			else
			{
				plu.code = Integer.parseInt(elem.getTextContent());
				PLU.hash.put((long) plu.code, plu);
				System.out.println("DEFINE1 PLU: " + plu.barCode);
			}
		}
		
	}	
	/**
	 * Takes the port number from the third input byte and the speed choice from the fifth, then
	 * tests the port: "0 3 2" selects COM3 at 19200, and any speed digit other than 1 to 4 gives
	 * 115200.
	 */
	private static void executeConnection() throws Exception {
		// A digit of 0 or lower is reported as VALUE_NOT_CORRECT, and the port name is still built
		// from it.
		if (data[2] - '0' <= 0)
			CommandsErrors.instanceMain.setError(CommandsErrors.VALUE_NOT_CORRECT);
		
		PortSerial.sPort = "COM" + (data[2] - '0');
		
		switch (data[4] - '0') {
		case 1:
			PortSerial.speed = 9600;
			break;
		case 2:
			PortSerial.speed = 19200;
			break;
		case 3:
			PortSerial.speed = 38400;
			break;
		case 4:
			PortSerial.speed = 57600;
			break;
		default:
			PortSerial.speed = 115200;
			break;
		}
		PortSerial.getInstance().test(PortSerial.speed);
	}
}
