/*
 * Reads input files, logs each line to LogPanel and hands the contents to the fiscal classes:
 * whole text to CommandWrapper.print, advertisement and user lines to their singletons, command
 * lines to CommandWrapper flags, and bill, payment and article rows into PLU's static vectors
 * before PLU's batch methods run. Every public parser follows one sequence: optional delay, open
 * the reader, reject files of 0 or 1 bytes, read and dispatch lines, run the batch, then write an
 * OK file. On any exception inside the try it writes an error file instead, and in every case it
 * clears the vectors it used, closes the reader, optionally delays and deletes the input. The
 * reader fields are static and shared by every parser. parseAbcFile also keeps a key-to-number
 * table in baza_artikla.txt, which it appends to across calls.
 */
package objects;

import gui.rightPanels.ControlPanel;
import gui.rightPanels.LogPanel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

import objects.fiscal.AdvertisementWrapper;
import objects.fiscal.CommandWrapper;
import objects.fiscal.PLU;
import objects.fiscal.Users;

import util.SysUtil;

public class CsvFileWrapper {

	/**
	 * Reader for the input being parsed; each public parser replaces it and closes it in its
	 * finally block.
	 */
	private static BufferedReader in;
	/**
	 * Reader over fileOut, reopened for each scan by brojac and pretrazi.
	 */
	private static BufferedReader searchArt;
	/**
	 * Append-mode writer to fileOut, used only by parseAbcFile.
	 */
	private static BufferedWriter out;
	/**
	 * Relative path, so it resolves against the working directory; each line is a 20-character key
	 * followed by its assigned number.
	 */
	private static File fileOut = new File("baza_artikla.txt");
	/**
	 * Line counter for fileOut: reset to 0 by parseAbcFile, raised by brojac, then incremented per
	 * new key, so a file with 5 lines gives the next new key number 6.
	 */
	private static int brojLinija;


	/**
	 * Joins every line, each followed by '\n', into one string and passes it to
	 * CommandWrapper.print with 0; lines "A" and "B" give "A\nB\n".
	 */
	public static void parseTxtFile(File file) throws Exception {

		// The reader is opened before the try, so if opening throws, no error file is written and
		// the input is not deleted.
		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);

		in = new BufferedReader(new FileReader(file));

		String str = "";
		String dataFileLine = null;
		String fileName = file.getName();


		try {

			if (file.length() <= 1)
				throw new Exception("File is too small!");

			LogPanel.println("FILE CONTENT START:");

			while ((dataFileLine = in.readLine()) != null) {
				LogPanel.println(dataFileLine);
				str += dataFileLine;
				str += '\n';

			}

			LogPanel.println("FILE CONTENT END:");


			CommandWrapper.print(str, 0);
			// Reached only if reading and printing finished without an exception.
			SysUtil.writeOkFile(fileName);

		} catch (Exception e){

			SysUtil.writeErrorFile(fileName, e);

		} finally {

			in.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

			// Runs after success and failure alike, so a given file is processed once.
			file.delete();

		}



	}

	/**
	 * Each line is passed with its zero-based position, counting empty lines too; programToCR runs
	 * only after the whole file has been read.
	 */
	public static void parseAdvFile(File file) throws Exception {

		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);

		in = new BufferedReader(new FileReader(file));

		String dataFileLine = null;
		String fileName = file.getName();
		int advIndex = 0;

		try {

			if (file.length() <= 1)
				throw new Exception("File is too small!");

			LogPanel.println("FILE CONTENT START:");

			while ((dataFileLine = in.readLine()) != null) {
				LogPanel.println(dataFileLine);
				AdvertisementWrapper.getInstance().parseAdvString(dataFileLine, advIndex);
				advIndex++;
			}

			LogPanel.println("FILE CONTENT END:");

			AdvertisementWrapper.getInstance().programToCR();

			SysUtil.writeOkFile(fileName);

		} catch (Exception e){

			SysUtil.writeErrorFile(fileName, e);

		} finally {

			in.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

			file.delete();

		}

	}

	/**
	 * Each line goes to Users.parseUsrString as soon as it is read; no batch step follows the
	 * loop.
	 */
	public static void parseUsrFile(File file) throws Exception {

		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);

		in = new BufferedReader(new FileReader(file));

		String dataFileLine = null;
		String fileName = file.getName();

		try {

			if (file.length() <= 1)
				throw new Exception("File is too small!");

			LogPanel.println("FILE CONTENT START:");

			while ((dataFileLine = in.readLine()) != null) {
				LogPanel.println(dataFileLine);
				Users.getInstance().parseUsrString(dataFileLine);

			}

			LogPanel.println("FILE CONTENT END:");

			SysUtil.writeOkFile(fileName);

		} catch (Exception e){

			SysUtil.writeErrorFile(fileName, e);

		} finally {

			in.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

			file.delete();

		}

	}

	/**
	 * Lines only set CommandWrapper flags through parseCmdString; execAll acts on them after the
	 * whole file is read.
	 */
	public static void parseCmdFile(File file) throws Exception {

		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);

		in = new BufferedReader(new FileReader(file));

		String dataFileLine = null;
		String fileName = file.getName();

		try {

			if (file.length() <= 1)
				throw new Exception("File is too small!");

			LogPanel.println("FILE CONTENT START:");

			while ((dataFileLine = in.readLine()) != null) {
				LogPanel.println(dataFileLine);
				parseCmdString(dataFileLine);
			}

			LogPanel.println("FILE CONTENT END:");

			CommandWrapper.execAll();

			SysUtil.writeOkFile(fileName);

		} catch (Exception e){

			// Runs for any exception, including one thrown by execAll, before the error file is
			// written.
			CommandWrapper.clearAll();
			SysUtil.writeErrorFile(fileName, e);

		} finally {

			in.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

			file.delete();

		}

	}

	/**
	 * The first field, with quotes stripped, is the command type; each recognised type sets its
	 * flag plus any values it needs from later fields. An unrecognised type sets nothing and
	 * throws nothing, while a non-numeric type throws NumberFormatException and fails the file.
	 */
	private static void parseCmdString(String str) throws Exception {

		HCPStringTokenizer tokenizer = new HCPStringTokenizer(str, ',');
		int cmdType = Integer.parseInt(tokenizer.nextToken().replaceAll("\"", ""));


		if (cmdType == 80)
			CommandWrapper.state = true;

		if (cmdType == 90)
			CommandWrapper.daily = true;
		

		// The second field holds two ddMMyy values split at the first '-'; each is parsed, and the
		// formatter's calendar time in millis is stored in from and to. Without a '-', indexOf
		// gives -1 and substring throws.
		if (cmdType == 100) {
			String range = tokenizer.nextToken().replaceAll("\"", "");
			String startSeg = range.substring(0, range.indexOf('-'));
			String endSeg 	= range.substring(range.indexOf('-')+1, range.length());
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");

			sdf.parse(startSeg);
			CommandWrapper.from = sdf.getCalendar().getTimeInMillis();

			sdf.parse(endSeg);
			CommandWrapper.to = sdf.getCalendar().getTimeInMillis();

			CommandWrapper.periodical = true;
		}

		if (cmdType == 110)
			CommandWrapper.deleteAll = true;

		
		if (cmdType == 120) {
			String display_1 = tokenizer.nextToken().replaceAll("\"", "");
			String display_2 = tokenizer.nextToken().replaceAll("\"", "");
			CommandWrapper.display_1 = display_1;
			CommandWrapper.display_2 = display_2;
			CommandWrapper.display = true;
		}


		if (cmdType == 130) {
			String code = tokenizer.nextToken().replaceAll("\"", "");
			// A non-numeric code throws and fails the file.
			CommandWrapper.log_in_code = Integer.parseInt(code);
			CommandWrapper.log_in = true;
		}


		if (cmdType == 131) {
			CommandWrapper.cashier_print = true;
		}


		if (cmdType == 132) {
			String type = tokenizer.nextToken().replaceAll("\"", "");
			CommandWrapper.adver_type = Integer.parseInt(type);
			CommandWrapper.adver = true;
		}
		
		if (cmdType == 133) {
			
			// Accepted only while the printer checkbox in ControlPanel is selected; otherwise the
			// exception fails the whole file.
			if (!ControlPanel.printer.isSelected())
				throw new Exception("Command is not supported on cash register!");
			
			CommandWrapper.open_drawer = true;
		}
		
		if (cmdType == 134) {
			CommandWrapper.bill_state = true;
		}
		
		if (cmdType == 135) {
			CommandWrapper.register_state = true;
		}
		
		
	}

	/**
	 * Takes a bill file's name: upper-cased, with "BON" replaced by "PAY", it names the payment
	 * file in FOLDER_IN, so "bon12.txt" becomes "PAY12.TXT". When that file is missing, payAll
	 * runs and the method returns without writing an OK or error file.
	 */
	public static void parsePayFile(String fileName) throws Exception {

			
		String dataFileLine = null;
		fileName = fileName.toUpperCase().replace("BON", "PAY");
		
		File file = new File(Settings.getInstance().FOLDER_IN, fileName);
		
		if (!file.exists()){			 //ZA SLUCAJ KAD NEMA PLACANJA
			// vecPay is neither filled nor cleared on this path.
			PLU.payAll();
			return;
		}
		
		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);

		in = new BufferedReader(new FileReader(file));

		try {
			
			if (file.length() <= 1)
				throw new Exception("File is too small!");
			
			LogPanel.println("FILE CONTENT START:");
			
			while ((dataFileLine = in.readLine()) != null) {
				LogPanel.println(dataFileLine);
				parsePayString(dataFileLine);
			}
			
			LogPanel.println("FILE CONTENT END:");
			
			PLU.payAll();
			SysUtil.writeOkFile(fileName);


		} catch (Exception e){

			SysUtil.writeErrorFile(fileName, e);

		} finally {

			// Cleared on success and failure, so rows from this file are not carried into the next
			// call.
			PLU.vecPay.removeAllElements();
			in.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

			file.delete();

		}
		
	}	

	/**
	 * Reads three comma-separated fields in order into barCode, kolicina and prodato, each with
	 * quotes stripped and passed to SysUtil.parseLong with 2; a missing field arrives as ""
	 * because nextToken returns "" at the end.
	 */
	private static void parsePayString(String str) {
		
		PLU plu = new PLU();
		plu.barCode = 0;
		
		HCPStringTokenizer tokenizer = new HCPStringTokenizer(str, ',');
		
		plu.barCode = SysUtil.parseLong( tokenizer.nextToken().replaceAll("\"", "") , 2);
		plu.kolicina = SysUtil.parseLong( tokenizer.nextToken().replaceAll("\"", "") , 2);
		plu.prodato = SysUtil.parseLong( tokenizer.nextToken().replaceAll("\"", "") , 2);
		
		PLU.vecPay.add(plu);
	}

	/**
	 * Each line becomes a PLU in vecBon; sellAll processes them together after the whole file is
	 * read.
	 */
	public static void parseBonFile(File file) throws Exception {

		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);

		in = new BufferedReader(new FileReader(file));
		
		String dataFileLine = null;
		String fileName = file.getName();
			
		try {
			
			if (file.length() <= 1)
				throw new Exception("File is too small!");
			
			LogPanel.println("FILE CONTENT START:");
			
			while ((dataFileLine = in.readLine()) != null) {
				LogPanel.println(dataFileLine);
				parseBonString(dataFileLine);
			}
			
			LogPanel.println("FILE CONTENT END:");

			PLU.sellAll();
			SysUtil.writeOkFile(fileName);

		} catch (Exception e){

			SysUtil.writeErrorFile(fileName, e);

		} finally {

			PLU.vecBon.removeAllElements();
			in.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

			file.delete();

		}
			
	}

	/**
	 * Barcode is a plain long; quantity goes through SysUtil.parseLong with 3 and price with 2,
	 * both cast to int.
	 */
	private static void parseBonString(String str) {
		
		PLU plu = new PLU();
		
		HCPStringTokenizer tokenizer = new HCPStringTokenizer(str, ',');
		
		plu.barCode = Long.parseLong( tokenizer.nextToken().replaceAll("\"", "") );
		plu.kolicina = (int)SysUtil.parseLong( tokenizer.nextToken().replaceAll("\"", "") , 3);
		plu.cena = (int)SysUtil.parseLong( tokenizer.nextToken().replaceAll("\"", "") , 2);

		PLU.vecBon.add(plu);
	}

	
	/**
	 * Rows are sorted by their operation letter into vecNew, vecDelCode and vecPrice; all five PLU
	 * vectors are cleared in finally.
	 */
	public static void parseArtFile(File file) throws Exception {
		
		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);
		
		in = new BufferedReader(new FileReader(file));
		
		String str = null;
		String fileName = file.getName();
			
		try {
			
			if (file.length() <= 1)
				throw new Exception("File is too small!");
			
			LogPanel.println("FILE CONTENT START:");
			
			while ((str = in.readLine()) != null) {
				LogPanel.println(str);
				parseArtString(str);
			}
			
			LogPanel.println("FILE CONTENT END:");

			// Batches run in a fixed order: deletions by code and by barcode, programming of new
			// articles, then price changes by code and by barcode.
			PLU.deleteAllByCode();	
			PLU.deleteAllByBarcode();
			PLU.programmAll();
			PLU.changeAllPrices();	
			PLU.changeAllPricesBarcode();
			
			SysUtil.writeOkFile(fileName);

		} catch (Exception e){

			SysUtil.writeErrorFile(fileName, e);

		} finally {

			PLU.vecDelCode.removeAllElements();
			PLU.vecDelBarcode.removeAllElements();
			PLU.vecNew.removeAllElements();	
			PLU.vecPrice.removeAllElements();		
			PLU.vecPriceBarcode.removeAllElements();
			in.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

			file.delete();

		}
			
	}
	
	/**
	 * Field 1 is skipped; fields 2 to 7 are barcode, code, poreskaStopa (byte), description,
	 * odeljenje (byte) and price (parseLong with 2). Fields 8 to 11 are skipped, and field 12 is
	 * the operation: "N" queues to vecNew, "D" to vecDelCode, "P" to vecPrice, and anything else
	 * throws and fails the file. Byte fields outside -128..127 also throw.
	 */
	private static void parseArtString(String str) throws Exception {

		PLU plu = new PLU();
		
		HCPStringTokenizer tokenizer = new HCPStringTokenizer(str, ',');
		
		tokenizer.nextToken();
		plu.barCode = Long.parseLong( tokenizer.nextToken().replaceAll("\"", "") );
		plu.code = Integer.parseInt( tokenizer.nextToken().replaceAll("\"", "") );
		plu.poreskaStopa = Byte.parseByte( tokenizer.nextToken().replaceAll("\"", "") );
		plu.desc = tokenizer.nextToken().replaceAll("\"", "");
		plu.odeljenje = Byte.parseByte( tokenizer.nextToken().replaceAll("\"", "") );
		plu.cena = (int)SysUtil.parseLong( tokenizer.nextToken().replaceAll("\"", "") , 2);
		tokenizer.nextToken(); // unused columns
		tokenizer.nextToken();
		tokenizer.nextToken();
		tokenizer.nextToken();
		String operation = tokenizer.nextToken().replaceAll("\"", ""); //OPERATION
		
		if (operation.equals("N"))
			PLU.vecNew.add(plu);
		
		else if (operation.equals("D"))
			PLU.vecDelCode.add(plu);
		
		else if (operation.equals("P"))
			PLU.vecPrice.add(plu);
		
		else
			throw new Exception("Nepoznata operacija");
			
	}


	/**
	 * Reads a fixed-width file in two passes. The first pass, up to END_OF_SALE, maps each line's
	 * 20-character key to a number in fileOut, adding unseen keys, and programs articles with that
	 * number as code. The second pass reopens the file: lines before END_OF_SALE become sale rows,
	 * and lines from END_OF_SALE up to the line starting END_OF_PAY become payment rows. sellAll
	 * and payAllAbc then run.
	 */
	public static synchronized void parseAbcFile(File file) throws Exception {

		
		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);

		// Append mode keeps keys written for earlier files.
		out = new BufferedWriter(new FileWriter(fileOut, true));
		in = new BufferedReader(new FileReader(file));

		String dataFileLine = null;
	    String fileName = file.getName();
	    boolean prog = false;
	    brojLinija = 0;
	    int citaj = 0;
	    int nadji = 0;

		try {
			
			// brojac adds to brojLinija, which was just reset to 0, so this yields the current
			// line count of fileOut.
			brojLinija = brojac(fileOut);

			if (file.length() <= 1)
				throw new Exception("File is too small!");
			
			if (!prog) { // PROGRAMMING

				LogPanel.println("FILE CONTENT START:");
				
				while ((dataFileLine = in.readLine().trim()) != null) {
					if (dataFileLine.substring(0, 11).equals("END_OF_SALE")) {
						prog = true;
						out.close();
						break;
					}
						// pretrazi returns 0 when no line matches, which marks the key as new;
						// lines shorter than 20 characters throw here.
						nadji = pretrazi(fileOut, dataFileLine.substring(0, 20).trim());
					    if (nadji == 0) {
					    		// Writes the untrimmed 20-character prefix followed directly by
					    		// the new number, which pretrazi reads back from column 20 onward.
					    		out.append(dataFileLine.substring(0, 20) + ++brojLinija);
					    		out.append("\n");
					    		// flushed at once, so a later line with the same key finds it
					    		out.flush();
					    		nadji = brojLinija;
					    }
					LogPanel.println(dataFileLine);
					parseArtAbcString(dataFileLine, nadji);
				}
				
				PLU.deleteAllByCode();
				PLU.deleteAllByBarcode();
				PLU.programmAll();
				PLU.changeAllPrices();
				PLU.changeAllPricesBarcode();
				
			}

			// The first pass left the reader past END_OF_SALE, so the file is reopened to read the
			// sale rows.
			in.close();
			in = new BufferedReader(new FileReader(file));
			dataFileLine = null;
			
			
			if (file.length() <= 1)
				throw new Exception("File is too small!");
			
			
			while ((dataFileLine = in.readLine().trim()) != null) { // SELL, STORNO AND PAY
				// citaj is set before the checks below, so the END_OF_SALE line itself reaches
				// parsePayAbcString, which adds a row with barCode 0 because it starts with
				// neither CASH nor CARD.
				if (dataFileLine.startsWith("END_OF_SALE")) {
					citaj = 1;
				}
				
				if (dataFileLine.substring(0, 10).equals("END_OF_PAY")) {
					break;
				}
		
				if (citaj == 0) {
					LogPanel.println(dataFileLine);
					// Sale rows use the key numbers written during the first pass.
					nadji = pretrazi(fileOut, dataFileLine.substring(0, 20).trim());
					parseAbcString(dataFileLine, nadji);
				}
				
				if (citaj == 1) {
					LogPanel.println(dataFileLine);
					parsePayAbcString(dataFileLine);
				}
				
			}
			
			LogPanel.println("FILE CONTENT END:");
			
			PLU.sellAll();
			PLU.payAllAbc();
		    
			SysUtil.writeOkFile(fileName);

		} catch (Exception e){

			SysUtil.writeErrorFile(fileName, e);

		} finally {

			// Clears all seven PLU vectors, since this method fills sale, payment and article
			// batches.
			PLU.vecBon.removeAllElements();
			PLU.vecPay.removeAllElements();
			PLU.vecDelCode.removeAllElements();
			PLU.vecDelBarcode.removeAllElements();
			PLU.vecNew.removeAllElements();
			PLU.vecPrice.removeAllElements();
			PLU.vecPriceBarcode.removeAllElements();
		    in.close();
		    out.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

			file.delete();

		}
			
	}

	/**
	 * Fixed columns: quantity from characters 73 to 82 with 3, and trimmed price from 63 to 72
	 * with 2; lines shorter than 83 characters throw.
	 */
	private static void parseAbcString(String str, int code) {

		PLU plu = new PLU();
		plu.barCode = code; // barcode temporary
		plu.kolicina = (int)SysUtil.parseLong(str.substring(73,83) , 3);
		plu.cena = (int)SysUtil.parseLong(str.substring(63,73).trim() , 2);
		
		PLU.vecBon.add(plu);
	}

	/**
	 * The amount sits in columns 63 to 72. A CASH line stores it in barCode and a CARD line in
	 * kolicina; any other line still adds a row with barCode 0.
	 */
	private static void parsePayAbcString(String str) {
	
		PLU plu = new PLU();
		plu.barCode = 0;
	
		if (str.substring(0, 4).equals("CASH"))
			plu.barCode = SysUtil.parseLong( str.substring(63,73).trim() , 2);
		

		if (str.substring(0, 4).equals("CARD"))
			plu.kolicina = SysUtil.parseLong( str.substring(63,73).trim() , 2);
	
		PLU.vecPay.add(plu);
	}	
	
	/**
	 * barCode comes from the first two characters, code is the key number, poreskaStopa is the
	 * character at column 20 and odeljenje is fixed at 0. The description is columns 22 to 61,
	 * trimmed, with its last character dropped, so "ABC." becomes "ABC"; an empty description
	 * makes substring(0, -1) throw.
	 */
	private static void parseArtAbcString(String str, int code) throws Exception {

		PLU plu = new PLU();
		
		plu.barCode = Long.parseLong( str.substring(0,2).trim() );
		plu.code = code;
		plu.poreskaStopa = Byte.parseByte( str.substring(20,21) );
		String desc = str.substring(22,62).trim();
		plu.desc = desc.substring(0, desc.length() - 1);
		plu.odeljenje = Byte.parseByte( "0" );
		plu.cena = (int)SysUtil.parseLong( str.substring(63,73).trim() , 2);
		
		PLU.vecNew.add(plu);
			
	}

	/**
	 * Adds each line of the file to brojLinija and returns the field, so the result includes
	 * whatever it held before the call; a file of 0 or 1 bytes throws.
	 */
	private static int brojac(File file) throws Exception {

		searchArt = new BufferedReader(new FileReader(file));

		try {
			if (file.length() <= 1)
				throw new Exception("File is too small!");
		
			while(searchArt.readLine() != null) {
				brojLinija++;		
			}

			return brojLinija;
		} finally {
			searchArt.close();
		}

	}

	/**
	 * Scans every line. A line matches when its first 20 characters, trimmed, equal searchWord,
	 * and the number after column 20 is then parsed; the last match wins, and 0 means no match.
	 * For example, "MILK" padded to 20 characters followed by "7" returns 7 for "MILK". Each line
	 * read is also printed to standard output.
	 */
	private synchronized static int pretrazi(File file, String searchWord) throws Exception {

		int num = 0;
		searchArt = new BufferedReader(new FileReader(file));
			
		try {
			if (file.length() <= 1)
					throw new Exception("File is too small!");
	
			String line;
			while ((line = searchArt.readLine()) != null) {
				System.out.println("Trazi se: " +  searchWord + " --- " + line );
				if (line.substring(0, 20).trim().equals(searchWord)) {
					num = Integer.parseInt(line.substring(20,line.length()).trim());
				}
			
			}
	
			return num;
		} finally {
			searchArt.close();
		}

	}
	
	/**
	 * Splits on a single character and ignores quotes, so a delimiter inside a quoted field still
	 * splits it; callers strip the quote characters afterwards.
	 */
	private static class HCPStringTokenizer {

		private String string;
		private char token;
		/**
		 * Index of the next character to read; it moves past each delimiter it consumes.
		 */
		private int pos;

		public HCPStringTokenizer (String str, char tok) {

			string = str;
			token = tok;
			pos = 0;

		}

		/**
		 * Returns the characters up to the next delimiter and consumes that delimiter; at the end
		 * it returns the rest, then "" on every later call. For example, "a,,b" yields "a", "",
		 * "b", then "".
		 */
		public String nextToken() {

			String ret = "";
			char charac = '\0';

			while (pos != string.length()) {
				charac = string.charAt(pos++);
				if (charac == token)
					return ret;
				ret += charac;
			}

			return ret;

		}

	}

}
