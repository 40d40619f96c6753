/*
 * Turns XML input files into actions on the fiscal device: programming articles, selling bills,
 * running commands and printing text. Each public parse method optionally waits, processes the
 * file, and writes an OK or error file under the input's name. It then optionally waits again and
 * deletes the input, so a processing failure becomes an error file rather than a thrown exception.
 * Processing echoes the raw file to LogPanel, parses it with the shared factory and walks its DATA
 * elements. These fill static PLU queues or raise static CommandWrapper flags, which are then
 * executed and cleared so they do not reach the next file (commands are cleared only on failure).
 */
package objects;

import cashRegister.Command;

import gui.MainFrame;
import gui.rightPanels.ControlPanel;
import gui.rightPanels.LogPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import objects.fiscal.CommandWrapper;
import objects.fiscal.PLU;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.SysUtil;

public class XmlFileWrapper
{
	/**
	 * One factory, configured once in the static block, serves every read; each read creates its
	 * own DocumentBuilder from it.
	 */
	private static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
	// input files come from outside, so external entities are not resolved
	static
	{
		// setFeature throws ParserConfigurationException when the parser lacks a feature, and the
		// rest of this try is then skipped; the two settings below still apply because they sit
		// outside it.
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
	}
	
	/**
	 * Handles an ART file through programArticles. An exception from processing goes into the
	 * error file and is not rethrown, and the finally deletes the input on success and failure
	 * alike.
	 */
	public static void parseArtFile(File file) throws Exception
	{
		// Optional pause before the file is read, its length taken from Settings.timeoutThread.
		if(Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);		
		
		String name = file.getName();
		
		try
		{
			programArticles(file);
			
			SysUtil.writeOkFile(name);
		}
		catch(Exception e)
		{
			SysUtil.writeErrorFile(name,e);
		}
		finally
		{
			// Optional second pause, from Settings.timeoutDeleteInput, before the input is
			// removed.
			if(Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);
			
			file.delete();
		}
	}

	/**
	 * Same flow as parseArtFile, but the file is processed as a bill by sellBill.
	 */
	public static void parseBonFile(File file) throws Exception
	{
		if(Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);
		
		String name = file.getName();

		try
		{
			sellBill(file);
			
			SysUtil.writeOkFile(name);
		}
		catch(Exception e)
		{
			SysUtil.writeErrorFile(name,e);
		}
		finally
		{
			if(Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);
			
			file.delete();
		}
	}
	
	/**
	 * Reads the articles of an ART file (or server request) and programs them. Shared by
	 * parseArtFile and XmlServerWrapper.
	 */
	static void programArticles(File file) throws Exception
	{
		try
		{
			// The steps run in a fixed order whatever the order of DATA elements in the file:
			// deletions by code and by barcode first, then programming of new articles, then price
			// changes.
			readArticlesFromXML(file);
			PLU.deleteAllByCode();
			PLU.deleteAllByBarcode();
			PLU.programmAll();
			PLU.changeAllPrices();
			PLU.changeAllPricesBarcode();
		}
		finally
		{
			// Emptied in finally, so a failure part way through leaves no queued articles for the
			// next file or server request.
			PLU.vecDelCode.removeAllElements();
			PLU.vecDelBarcode.removeAllElements();
			PLU.vecNew.removeAllElements();
			PLU.vecPrice.removeAllElements();
			PLU.vecPriceBarcode.removeAllElements();
		}
	}
	
	/**
	 * Reads a RAC file (or server request), sells its items, then applies its payments. Shared by
	 * parseBonFile and XmlServerWrapper.
	 */
	static void sellBill(File file) throws Exception
	{
		try
		{
			// All items are sold before any payment is applied, whatever order the DATA elements
			// had in the file.
			readBonFromXml(file);
			PLU.sellAll();
			PLU.payAll();
		}
		finally
		{
			// Cleared even on failure, so a broken bill's items and payments do not carry into the
			// next one.
			PLU.vecPay.removeAllElements();
			PLU.vecBon.removeAllElements();
		}
	}
	
	/**
	 * Handles a command file: readCommandFromXml raises flags and execAll carries them out. The
	 * catch covers a failure in either call, and it is the only place the flags are cleared here.
	 */
	public static void parseCmdFile(File file) throws Exception
	{
		if(Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);
		
		String name = file.getName();

		try
		{
			readCommandFromXml(file);
			CommandWrapper.execAll();
			
			SysUtil.writeOkFile(name);
		}
		catch(Exception e)
		{
			CommandWrapper.clearAll();
			SysUtil.writeErrorFile(name,e);
		}
		finally
		{
			if(Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);
			
			file.delete();
		}
	}
	
	/**
	 * Handles a text file by printing each DATA line; no queue is involved, so nothing needs
	 * clearing on failure.
	 */
	public static void parseTxtFile(File file) throws Exception
	{
		if(Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);
		
		String name = file.getName();

		try
		{
			readTextFromXmlFile(file);

			SysUtil.writeOkFile(name);
		}
		catch(Exception e)
		{
			SysUtil.writeErrorFile(name,e);
		}
		finally
		{
			if(Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);
			
			file.delete();
		}
	}
	
	/**
	 * Prints one line per DATA element, taking the first non-empty attribute of TXT, T1D and T2D
	 * and passing mode 0, 1 or 2 to CommandWrapper.print. T1D is trimmed and limited to 13
	 * characters, and T2D is limited to 64. Example: T1D="  TOTAL  " trims to "TOTAL", 5
	 * characters, and prints with mode 1. Lines before a failing element are already printed when
	 * the exception is thrown.
	 */
	static void readTextFromXmlFile(File file) throws Exception
	{
		// The file is read twice: first as plain text to echo it into the log, then by the DOM
		// parser; the reader is closed before parsing.
		BufferedReader in = new BufferedReader(new FileReader(file));
		try
		{
			LogPanel.println("FILE CONTENT START:");
			String str;
			while((str = in.readLine()) != null)
				LogPanel.println(str);
			LogPanel.println("FILE CONTENT END:");
		}
		finally
		{
			in.close();
		}
		
		Document doc = null;
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(file);

		Element dataEl = doc.getDocumentElement();
		NodeList dataNode = dataEl.getElementsByTagName("DATA");
		int dataList = dataNode.getLength();
		
		for (int i = 0; i < dataList; i++)
		{
			Element elem = (Element)dataNode.item(i);
			
			String text = elem.getAttribute("TXT");
			
			if(text.length() != 0)
			{
				if (text.length() == 0) 
					throw new Exception("Nepoznata komanda!");
				CommandWrapper.print(text,0);
			}
			else
			{
				// An absent attribute reads as an empty string in DOM, so emptiness is what moves
				// the choice on to the next attribute.
				text = elem.getAttribute("T1D");
				if (text.length() != 0)
				{
					text = text.trim();
					if (text.length() == 0)
						throw new Exception("Nepoznata komanda!");
					if (text.length() > 13)
						throw new Exception("Predugacak string!");
					
					CommandWrapper.print(text,1);
				}
				else
				{
					text = elem.getAttribute("T2D");
					if (text.length() == 0)
						throw new Exception("Nepoznata komanda!");
					if (text.equals(""))
						throw new Exception("Nepoznata komanda!");
					if (text.length() > 64)
						throw new Exception("Predugacak string!");
					
					CommandWrapper.print(text,2);
				}
			}
		}		
	}
	
	/**
	 * Builds one PLU per DATA element from PLU, DESC, VAT, PRC and MES, plus BCR and DEP unless
	 * MainFrame.PRINTER is set. A missing or non-numeric number attribute throws
	 * NumberFormatException and fails the whole file. PRC is a plain integer here, whereas
	 * readBonFromXml passes it through SysUtil.parseLong with 2.
	 */
	private final static void readArticlesFromXML(File file) throws Exception
	{
		BufferedReader in = new BufferedReader(new FileReader(file));
		try
		{
			LogPanel.println("FILE CONTENT START:");
			String str;
			while((str = in.readLine()) != null)
				LogPanel.println(str);
			LogPanel.println("FILE CONTENT END:");
		}
		finally
		{
			in.close();
		}		

		Document doc = null;
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(file);

		Element artEl = doc.getDocumentElement();
		NodeList dataNode = artEl.getElementsByTagName("DATA");
		int dataList = dataNode.getLength();
		
		PLU.vecNew.removeAllElements();
		PLU.vecPrice.removeAllElements();
		PLU.vecDelCode.removeAllElements();		
		PLU.vecDelBarcode.removeAllElements();
		
		for (int i = 0; i < dataList; i++)
		{
			Element elem = (Element)dataNode.item(i);
			
			PLU plu = new PLU();
			
			plu.code = Integer.parseInt(elem.getAttribute("PLU"));
			plu.desc = elem.getAttribute("DESC");
			plu.poreskaStopa = Byte.parseByte(elem.getAttribute("VAT"));
			if(!MainFrame.PRINTER)
				plu.barCode = Long.parseLong(elem.getAttribute("BCR"));
			plu.cena = Integer.parseInt(elem.getAttribute("PRC"));
			if(!MainFrame.PRINTER)
				plu.odeljenje = Byte.parseByte(elem.getAttribute("DEP"));
			plu.jedinicaMere = Byte.parseByte(elem.getAttribute("MES"));
			// CMD routes the article: empty (which includes absent) or N goes to vecNew, D to
			// vecDelCode and P to vecPrice; any other value leaves it unqueued. Example: CMD="P"
			// with PRC="1500" queues a price change with cena 1500.
			String pom = elem.getAttribute("CMD");
		
			if(pom == null) 
				PLU.vecNew.add(plu);
			if(pom.equals("")) 
				PLU.vecNew.add(plu);
			if(pom.equals("N")) 
				PLU.vecNew.add(plu);
			if(pom.equals("D")) 
				PLU.vecDelCode.add(plu);
			if(pom.equals("P")) 
				PLU.vecPrice.add(plu);	
		}
	}
	
	/**
	 * Splits DATA elements into payments, those with a non-empty PAY, and bill items. Payment
	 * entries use PLU fields as carriers: the AMN amount goes to barCode for G, to prodato for C
	 * and to kolicina for K. Items read BCR as the barcode, and AMN with 3 and PRC with 2 through
	 * SysUtil.parseLong, with the price cast to int.
	 */
	private static void readBonFromXml(File file) throws Exception 
	{
		BufferedReader in = new BufferedReader(new FileReader(file));
		try
		{
			LogPanel.println("FILE CONTENT START:");
			String str;
			while((str = in.readLine()) != null)
				LogPanel.println(str);
			LogPanel.println("FILE CONTENT END:");
		}
		finally
		{
			in.close();
		}		

		Document doc = null;
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(file);

		Element dataEl = doc.getDocumentElement();
		NodeList dataNode = dataEl.getElementsByTagName("DATA");
		int dataList = dataNode.getLength();
		
		PLU.vecBon.removeAllElements();
		PLU.vecPay.removeAllElements();
		
		for (int i = 0; i < dataList; i++)
		{
			Element elem = (Element)dataNode.item(i);
		
			PLU plu = new PLU();
			plu.barCode = 0;
			
			String pom = elem.getAttribute("PAY");
			
			if ((pom != null) && (!pom.equals("")))
			{
				if (pom.equals("G"))
					plu.barCode = SysUtil.parseLong(elem.getAttribute("AMN"),2);
				if (pom.equals("C"))
					plu.prodato = SysUtil.parseLong(elem.getAttribute("AMN"),2);
				if (pom.equals("K"))
					plu.kolicina = SysUtil.parseLong(elem.getAttribute("AMN"),2);
				
				// A PAY value other than G, C or K is still queued, with barCode 0 and no amount
				// set.
				PLU.vecPay.add(plu);
			}
			else 
			{
				// A missing BCR makes Long.parseLong throw, failing the whole bill before anything
				// is sold.
				plu.barCode = Long.parseLong(elem.getAttribute("BCR"));
				plu.kolicina = SysUtil.parseLong(elem.getAttribute("AMN"),3);
				plu.cena = (int)SysUtil.parseLong(elem.getAttribute("PRC"),2);
				PLU.vecBon.add(plu);
			}
		}
	}
		
	/**
	 * Every DATA element needs a known CMD; several elements raise several flags. A repeated
	 * command overwrites the earlier values. An unknown or missing CMD throws; the caller then
	 * lowers the flags raised before it with CommandWrapper.clearAll.
	 */
	static void readCommandFromXml(File file) throws Exception
	{
		BufferedReader in = new BufferedReader(new FileReader(file));
		try
		{
			LogPanel.println("FILE CONTENT START:");
			String str;
			while((str = in.readLine()) != null)
				LogPanel.println(str);
			LogPanel.println("FILE CONTENT END:");
		}
		finally
		{
			in.close();
		}		
		
		Document doc = null;
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(file);

		Element dataEl = doc.getDocumentElement();
		NodeList dataNode = dataEl.getElementsByTagName("DATA");
		int dataList = dataNode.getLength();
		
		for (int i = 0; i < dataList; i++) 
		{
			Element elem = (Element)dataNode.item(i);
			
			String pom = elem.getAttribute("CMD");
			if ((pom == null) || (pom.equals(""))) 
				throw new Exception("Nepoznata komanda!");
			// Each CMD name maps to one CommandWrapper flag; some branches first store parameters
			// in static fields of CommandWrapper or PLU.
			if (pom.equals("DNEVNI_IZVESTAJ")) 
				CommandWrapper.daily = true;
			else if (pom.equals("PRESEK_STANJA")) 
				CommandWrapper.state = true;
			else if (pom.equals("PERIODICNI_IZVESTAJ")) 
			{
				// The digits are split by field width and the year takes the rest, so "01012017"
				// reads as 1 January 2017. A two-digit year, as in "010117", is placed in the
				// format's default century window.
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
				try
				{
					sdf.parse(elem.getAttribute("FROM"));
				}
				catch(ParseException e)
				{
					// The modal dialog blocks this thread until the user closes it, and only then
					// is the exception rethrown.
					JOptionPane.showMessageDialog(
							MainFrame.getInstance(), 
							"Pogre\u0161an format datuma!\n" + e.getMessage() + "\n Ispravan format = \"01012017\"", 
							"GRE\u0160KA", 
							JOptionPane.ERROR_MESSAGE);				
					// The whole file fails, as with any other bad DATA element.
					throw e;
				}
				// The value returned by parse is unused; the date is read back from the format's
				// own calendar, which parse sets to midnight local time of that day. FROM must be
				// taken here, before the same format parses TO.
				CommandWrapper.from = sdf.getCalendar().getTimeInMillis();

				try
				{
					sdf.parse(elem.getAttribute("TO"));
				}
				catch(ParseException e)
				{
					JOptionPane.showMessageDialog(
							MainFrame.getInstance(), 
							"Pogre\u0161an format datuma!\n" + e.getMessage() + "\n Ispravan format = \"01012017\"", 
							"GRE\u0160KA", 
							JOptionPane.ERROR_MESSAGE);
					throw e;
				}
				CommandWrapper.to = sdf.getCalendar().getTimeInMillis();

				CommandWrapper.periodical = true;
			}
			else if(pom.equals("OBRISI_SVE_ARTIKLE"))
				CommandWrapper.deleteAll = true;
			else if(pom.equals("STANJE_RACUNA")) 
				CommandWrapper.bill_state = true;
			else if(pom.equals("STANJE_KASE"))
				CommandWrapper.register_state = true;
			else if(pom.equals("STANJE_DNEVNOG_IZVESTAJA"))
				CommandWrapper.z_state = true;
			else if(pom.equals("FISKALNI_PODACI"))
				CommandWrapper.read_fiscal_data = true;
			else if(pom.equals("ARTIKLI"))
				CommandWrapper.read_articles = true;
			else if(pom.equals("ARTIKAL"))
			{
				// BRC is parsed as an int and kept in the static PLU.kod rather than in
				// CommandWrapper.
				int kod = Integer.parseInt(elem.getAttribute("BRC"));
				CommandWrapper.read_article = true;
				
				PLU.kod = kod;
			}
			else if(pom.equals("ZURNAL"))
				CommandWrapper.read_journal = true;
			else if(pom.equals("PORESKE_STOPE"))
				CommandWrapper.read_vats = true;
			else if(pom.equals("JEDINICE_MERE"))
				CommandWrapper.read_measures = true;
			else if(pom.equals("PRODATI_ARTIKLI"))
				CommandWrapper.read_sold_articles = true;
			else if(pom.equals("PRIJAVA_KASIRA")) 
			{
				CommandWrapper.log_in_code = Integer.parseInt(elem.getAttribute("CODE"));
				CommandWrapper.log_in = true;
			}
			else if(pom.equals("STAMPAJ_KASIRE"))
				CommandWrapper.cashier_print = true;
			else if(pom.equals("PROVERI_FISKALNI_DAN"))
				CommandWrapper.fiscal_day_started = true;
			else if(pom.equals("PROCITAJ_FISKALNI_DAN")) 
			{
				CommandWrapper.read_daily_num = Integer.parseInt(elem.getAttribute("NO"));
				CommandWrapper.read_daily = true;
			}
			else if(pom.equals("OTVORI_FIOKU")) 
			{
				// Opening the drawer is accepted only while the ControlPanel printer box is
				// selected; otherwise the whole file fails.
				if (!ControlPanel.printer.isSelected())
					throw new Exception("Command is not supported on cash register!");
				CommandWrapper.open_drawer = true;
			}
			else if(pom.equals("REKLAMA")) 
			{
				CommandWrapper.adver_type = Integer.parseInt(elem.getAttribute("TYPE"));
				CommandWrapper.adver = true;
			}
			else if(pom.equals("DISPLEJ")) 
			{
				// A missing RED_1 or RED_2 becomes an empty string rather than failing.
				CommandWrapper.display_1 = elem.getAttribute("RED_1");
				CommandWrapper.display_2 = elem.getAttribute("RED_2");
				CommandWrapper.display = true;
			}
			else if(pom.equals("STORNO_RACUN"))
				CommandWrapper.storno_bill = true;			
			else if(pom.equals("USER_COMMAND")) 
			{
				// Rebuilds Command.userInstance: reset drops earlier data and COMMAND_BYTE sets
				// the command. Each COMMAND_DATA child is then appended in document order, TXT
				// through SysUtil.formatForSend, otherwise VALUE through addLong with LENGTH.
				// Example: LENGTH="2" VALUE="300" calls addLong(300, 2).
				int ccc = Integer.parseInt(elem.getAttribute("COMMAND_BYTE"));
				Command.userInstance.reset();
				Command.userInstance.setCmd(ccc);

				NodeList cdNode = elem.getElementsByTagName("COMMAND_DATA");
				for(int j=0; j<cdNode.getLength(); j++)
				{
					Element cdElem = (Element)cdNode.item(j);
					//odgovor se obradjuje posle izvrsenja, dodajem samo podatke za komandu
					if(cdElem.hasAttribute("TXT"))
					{
						String txt = cdElem.getAttribute("TXT");
						SysUtil.formatForSend(txt, Command.userInstance);
					}
					else
					{
						int len = Integer.parseInt(cdElem.getAttribute("LENGTH"));
						long value = Long.parseLong(cdElem.getAttribute("VALUE"));
						Command.userInstance.addLong(value, len);
					}
				}
				
				CommandWrapper.user_command = true;				
			}
			else
				throw new Exception("Nepoznata komanda!");
		}
	}
}
