/*
 * Holds the program's configuration in one eagerly created object, reached through getInstance,
 * and saves it to or loads it from an XML file whose single DATA element carries every setting as
 * an attribute. The constructor fills in defaults and creates the working folders. readFromXML
 * then overwrites each group of fields whose attributes parse, and writeToXML writes the same
 * attribute names back out. Several settings also live in static fields of MainFrame, PortSerial
 * and XmlServerThread. The setters keep those copies in step, but loading assigns fields directly
 * and does not call the setters.
 */
package objects;

import gui.MainFrame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.PortSerial;

public class Settings implements XmlObject{
	
	/**
	 * File-type codes stored in fileType and saved as FILE_TYPE; the constructor picks
	 * FILE_TYPE_XML.
	 */
	public static final int FILE_TYPE_CSV = 1;
	public static final int FILE_TYPE_DBF = 2;
	public static final int FILE_TYPE_XML = 3;
	public static final int FILE_TYPE_FISCTT = 4;
	
	/**
	 * Starts at 0, which matches no FILE_TYPE_* code, but the constructor replaces it before the
	 * instance is published.
	 */
	private volatile int fileType = 0;

	public static final int FILE_MODE = 1;
	public static final int SERVER_MODE = 2;
	
	/**
	 * Stays 0, which is neither FILE_MODE nor SERVER_MODE, until a settings file supplies
	 * WORKING_MODE.
	 */
	public volatile int mode = 0;

	private String language;
	
	public File FOLDER_OUT;
	public File FOLDER_IN;
	public File SET_FOLDER;
	
	/**
	 * Codes passed to checkPath to say which folder field to replace when a path is missing.
	 */
	public static int in = 1, out = 2, set = 3;
	
	public boolean EMPTY_OUT;
	public boolean EMPTY_IN;
	
	private int posx; 
	private int posy; 
	
	/**
	 * Only stored and persisted as STATE; nothing in this class reads it.
	 */
	private int state;
	
	public volatile boolean bold 				= false; //Настройка - выбрать жирный шрифт
	public static volatile boolean printer 				= false; //Настройка - если подключен принтер чеков к кассе ,тикеты выдавать на него
	public static volatile boolean secunda 				= false; //Настройка - Использовать секунды в формате даты
	public static volatile boolean bestlcplus 			= false; //Настройка - обработка на BestLcPlus
	public volatile boolean serial_open 		= false; //Настройка - держать открытым com порт при выходе в бд или настройки
	public volatile boolean prima 				= false;
	public static volatile boolean epson 		= false;
	public volatile boolean start 				= true;
	public volatile boolean log_start 			= false;
	public volatile boolean serial_monitor 		= true;//Настройка - отладка данных с ком-порта(для программиста)
	public volatile boolean big_amount 			= false;//Настройка - сумма транзакции в файлах full и fulltt писать в виде float 
	public volatile boolean show_error_dialog 	= true;
	public volatile boolean restart 			= false; // необходимо ли перезапускать данную утилиту при ошибках
	
	public volatile int timeoutThread; 
	public volatile int timeoutDeleteInput;
	public volatile int timeoutDeleteOutput;
	
	public volatile boolean useThreadTimeout;
	public volatile boolean useThreadDeleteInput;
	public volatile boolean useThreadDeleteOutput;

	public volatile int timeoutErrorClient;
	public volatile boolean useAutoClosure;
	
	public volatile int bindingPort;

	/**
	 * Created when the class loads, so the first use of Settings queries the screen size and
	 * creates folders relative to the working directory.
	 */
	private static Settings instance = new Settings();
	
	public static Settings getInstance(){
		return instance;
	}
	
	private Settings(){

		// Places the saved position 320 left of and 240 above the screen centre; on a 1920x1080
		// screen posx is 640 and posy is 300.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize(); 
		posx = d.width/2-320; 
		posy = d.height/2-240;			

		bold = false;
		state = 0;

		restart = false;

		fileType = FILE_TYPE_XML;
		mode = 0;
		
		FOLDER_OUT = new File("HCP/FROM_FP");
		FOLDER_IN = new File ("HCP/TO_FP");
		SET_FOLDER = new File("HCP/log");					
		
		// mkdirs does nothing for folders that already exist, so this is harmless on every start.
		FOLDER_IN.mkdirs();
		FOLDER_OUT.mkdirs();
		SET_FOLDER.mkdirs();
		
		EMPTY_OUT = false;
		EMPTY_IN = false;
						
		timeoutThread = 200;
		timeoutDeleteInput = 200;
		timeoutDeleteOutput = 200;
		
		useThreadTimeout = false;
		useThreadDeleteInput = false;
		useThreadDeleteOutput = false;
												
		language = "";
								
		bindingPort = 9999;
		
		timeoutErrorClient = 10000;
		useAutoClosure = true;
	
		// The constructor seeds these XmlServerThread statics, so they hold defaults even if no
		// settings file is ever read.
		XmlServerThread.commandServerPort = 3535;
		XmlServerThread.SERVER_IP = "localhost";
	}
	
	public void writeToXML(XmlFileWriter writer) throws Exception {	
		writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		writer.writeLn("<SETTINGS>");		
				
		if ( writer == null ) return;								
		
		writer.indent();
		
		// Every attribute name here must match the name readFromXML looks up; renaming one side
		// only makes that setting fall back to its default on the next load.
		writer.write("<DATA POSX='"+posx+"'"); //PX
		writer.write(" POSY='"+posy+"'"); //PY
		writer.write(" FILE_TYPE='"+fileType+"'");
		writer.write(" WORKING_MODE='"+mode+"'");
		
		writer.write(" PORT='"+PortSerial.sPort+"'");
		writer.write(" SPEED='"+PortSerial.speed+"'");			
		writer.write(" BOLD='"+bold+"'");
		writer.write(" PRINTER='"+printer+"'");
		// LANG and the three folder paths go through attr because they hold free text; the numbers
		// and booleans cannot contain quote characters.
		writer.write(" LANG='"+attr(language)+"'");
		writer.write(" SECUNDA='"+secunda+"'");
		writer.write(" EPSON='"+epson+"'");
		writer.write(" BESTLCPLUS='"+bestlcplus+"'");
		
		writer.write(" PRIMA='"+prima+"'");
		writer.write(" SERIAL_OPEN='"+serial_open+"'");
		writer.write(" WHEN_WIN_START='"+start+"'");
		writer.write(" LOG_START='"+log_start+"'");
		
		writer.write(" SERIAL_MONITOR='"+serial_monitor+"'");
		writer.write(" BIG_AMOUNT_PARSER='"+big_amount+"'");
		writer.write(" SHOW_ERROR_DIALOG='"+show_error_dialog+"'");
		writer.write(" STATE='"+state+"'");
		
		writer.write(" RESTART='"+restart+"'");			
		
		writer.write(" EMPTY_OUT='"+EMPTY_OUT+"'");
		writer.write(" EMPTY_IN='"+EMPTY_IN+"'");
		
		writer.write(" FOLDER_OUT='"+attr(FOLDER_OUT)+"'");
		writer.write(" FOLDER_IN='"+attr(FOLDER_IN)+"'");
		writer.write(" SET_FOLDER='"+attr(SET_FOLDER)+"'");
		
		writer.write(" T1='"+timeoutThread+"'");
		writer.write(" T2='"+timeoutDeleteInput+"'");
		writer.write(" T3='"+timeoutDeleteOutput+"'");
							
		writer.write(" useT1='"+useThreadTimeout+"'");
		writer.write(" useT2='"+useThreadDeleteInput+"'");
		writer.write(" useT3='"+useThreadDeleteOutput+"'");

		writer.write(" BINDING_PORT='"+bindingPort+"'");
		
		writer.write(" TE='"+timeoutErrorClient+"'");
		writer.write(" useAC='"+useAutoClosure+"'");
		
		writer.write(" COMMAND_PORT='"+XmlServerThread.commandServerPort+"'");
		writer.write(" SERVER_IP='"+XmlServerThread.SERVER_IP+"'");
																						
		writer.writeLn(">");
		writer.writeLn("</DATA>");				
				
		writer.unintent();
				
		writer.writeLn("</SETTINGS>");
	};
	
	/**
	 * Text for a quoted attribute: &, ' and < become entities, so the saved file still parses.
	 */
	private static String attr(Object value) {
		// Replacing & first keeps the entities added by the later replacements from being escaped
		// again; "a&b's" becomes "a&amp;b&apos;s".
		return String.valueOf(value).replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;");
	}

	public void readFromXML(File file) throws Exception { 
				
		Document doc = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Turning this feature on rejects any file that contains a DOCTYPE, so the settings file
		// may not declare entities.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(file);					
				
		Element artEl = doc.getDocumentElement(); 
		
		NodeList dataNode = artEl.getElementsByTagName("DATA");				
				
		// Only the first DATA element is used; if there is none, the method returns and every
		// field keeps its current value.
		Element elem = (Element) dataNode.item(0);
		
		if(elem == null) {
			return;
		}
		
		try {		
			
			// A missing attribute yields an empty string, and new File("") does not exist, so
			// checkPath swaps in the default folder.
			FOLDER_IN = new File(elem.getAttribute("FOLDER_IN"));
			checkPath(FOLDER_IN, in);
			FOLDER_OUT = new File(elem.getAttribute("FOLDER_OUT"));
			checkPath(FOLDER_OUT, out);
			SET_FOLDER = new File(elem.getAttribute("SET_FOLDER"));
			checkPath(SET_FOLDER, set);
												
		}catch (Exception e) {
			
			// The defaults here and in checkPath are absolute C: paths, unlike the relative HCP
			// paths the constructor uses.
			FOLDER_OUT = new File("C:/HCP/FROM_FP");
			FOLDER_IN = new File("C:/HCP/TO_FP");
			SET_FOLDER = new File("C:/HCP/log");					
						
		}finally {
			
			// Runs whether the paths came from the file, from checkPath or from the catch, so all
			// three folders exist afterwards.
			FOLDER_IN.mkdirs();
			FOLDER_OUT.mkdirs();
			SET_FOLDER.mkdirs();
			
		}

		// The integer parses can throw. A parse that throws skips the rest of its own try only,
		// so a file without STATE still loads PORT, SPEED, the flags, LANG and EMPTY_*.
		try {			
			
			// The order matters: a bad POSX skips POSY, FILE_TYPE, WORKING_MODE and STATE, which
			// then keep their earlier values.
			setPosx( Integer.parseInt(elem.getAttribute("POSX")  ) );
			setPosy( Integer.parseInt(elem.getAttribute("POSY")) );
			fileType = Integer.parseInt(elem.getAttribute("FILE_TYPE"));
			mode = Integer.parseInt(elem.getAttribute("WORKING_MODE"));
			
			setState(Integer.parseInt(elem.getAttribute("STATE")));												
		}catch (Exception e) {}
		try {
										
			// PORT is stored before SPEED is parsed, so a bad SPEED still leaves the new port name
			// in place.
			PortSerial.sPort = elem.getAttribute("PORT");
			PortSerial.speed = Integer.parseInt(elem.getAttribute("SPEED"));
		}catch (Exception e) {}
		try {

			// Boolean.parseBoolean never throws and returns false for anything but "true",
			// ignoring case. The hasAttribute guards therefore keep current values when an
			// attribute is missing instead of forcing false.
			if(elem.hasAttribute("BOLD")) 	bold = Boolean.parseBoolean( elem.getAttribute("BOLD") );
			// These assignments skip setPrinter and the other setters, so MainFrame's copies and
			// PortSerial.SOX are not updated by loading.
			if(elem.hasAttribute("PRINTER")) 	printer = Boolean.parseBoolean( elem.getAttribute("PRINTER") );
			if(elem.hasAttribute("SECUNDA")) 	secunda = Boolean.parseBoolean( elem.getAttribute("SECUNDA") );
			if(elem.hasAttribute("EPSON")) 	epson = Boolean.parseBoolean( elem.getAttribute("EPSON") );
			if(elem.hasAttribute("BESTLCPLUS")) 	bestlcplus = Boolean.parseBoolean( elem.getAttribute("BESTLCPLUS") );
			
			if(elem.hasAttribute("PRIMA")) 	prima = Boolean.parseBoolean( elem.getAttribute("PRIMA") );
			if(elem.hasAttribute("SERIAL_OPEN")) 	serial_open = Boolean.parseBoolean( elem.getAttribute("SERIAL_OPEN") );
			if(elem.hasAttribute("WHEN_WIN_START")) 	start = Boolean.parseBoolean( elem.getAttribute("WHEN_WIN_START") );
			if(elem.hasAttribute("LOG_START")) 	log_start = Boolean.parseBoolean( elem.getAttribute("LOG_START") );

			if(elem.hasAttribute("SERIAL_MONITOR")) 	serial_monitor = Boolean.parseBoolean( elem.getAttribute("SERIAL_MONITOR") );
			if(elem.hasAttribute("BIG_AMOUNT_PARSER")) 	big_amount = Boolean.parseBoolean( elem.getAttribute("BIG_AMOUNT_PARSER") );
			if(elem.hasAttribute("SHOW_ERROR_DIALOG")) 	show_error_dialog = Boolean.parseBoolean( elem.getAttribute("SHOW_ERROR_DIALOG") );
			if(elem.hasAttribute("RESTART")) 	restart = Boolean.parseBoolean( elem.getAttribute("RESTART") );

			// A missing LANG replaces the language with an empty string.
			language = elem.getAttribute("LANG");
			
			// These two are not guarded by hasAttribute, so a file without them sets both to
			// false.
			EMPTY_OUT = Boolean.parseBoolean( elem.getAttribute("EMPTY_OUT") );
			EMPTY_IN = Boolean.parseBoolean( elem.getAttribute("EMPTY_IN") );

		}catch (Exception e) {}
		
		try {
			
			// If any of T1 to T3 fails to parse, the useT flags after it are not read either.
			timeoutThread = Integer.parseInt( elem.getAttribute("T1") );
			timeoutDeleteInput = Integer.parseInt( elem.getAttribute("T2") );
			timeoutDeleteOutput = Integer.parseInt( elem.getAttribute("T3") );
			
			useThreadTimeout = Boolean.parseBoolean( elem.getAttribute("useT1") );
			useThreadDeleteInput = Boolean.parseBoolean( elem.getAttribute("useT2") );
			useThreadDeleteOutput = Boolean.parseBoolean( elem.getAttribute("useT3") );
			
		}catch (Exception e) {}

		try {
			bindingPort = Integer.parseInt( elem.getAttribute("BINDING_PORT") );
		}catch (Exception e) {}

		try {
			// A bad TE skips COMMAND_PORT and SERVER_IP; a missing SERVER_IP sets the address to
			// an empty string.
			timeoutErrorClient = Integer.parseInt( elem.getAttribute("TE") );	

			XmlServerThread.commandServerPort =  Integer.parseInt( elem.getAttribute("COMMAND_PORT") );
			XmlServerThread.SERVER_IP = elem.getAttribute("SERVER_IP");
			
		}catch (Exception e) {}
		
		try {
			// Guarded so that a file without useAC keeps the constructor's default of true.
			if(elem.hasAttribute("useAC")) useAutoClosure = Boolean.parseBoolean( elem.getAttribute("useAC") );
		}catch (Exception e) {}
		
	};
	
	public int getPosx() { return posx; }
	public int getPosy() { return posy; }
	
	public void setPosx(int posx) {	this.posx = posx; }
	public void setPosy(int posy) { this.posy = posy; }
	
	public final boolean isBold() {	return bold; }
	public final void setBold(boolean bold) { this.bold = bold; }

	public final int getFileType() { return fileType; }
	public final void setFileType(int fileType) { this.fileType = fileType; }

	public final boolean isPrinter() { return printer; }
	public final boolean isSecunda() { return secunda; }
	public final boolean isEpson() { return epson; }
	public final boolean isBestLcPlus() { return bestlcplus; }
	public final boolean isSerialOpen() { return serial_open; }
	public final boolean isStartUp() { return start; }
	public final boolean isLogStart() { return log_start; }
	public final boolean isSerialMonitor() { return serial_monitor; }
	public final boolean isBigAmount() { return big_amount; }
	public final boolean isErrorDialog() { return show_error_dialog; }
	public final boolean isRestart() { return restart; }

	public final String getLanguage() { return language; }
	public final void setLanguage(String language) {
		this.language = language;
	}

	public final void setPrinter(boolean printer) { 
		// Both copies must change together because MainFrame keeps its own PRINTER flag.
		Settings.printer = printer; 
		MainFrame.PRINTER = printer; 
		
		// Chooses which of the two values PortSerial.SOX holds: 0x03 with the printer on, 0x01
		// with it off.
		if( MainFrame.PRINTER ) {
			PortSerial.SOX = 0x03;
		}else{
			PortSerial.SOX = 0x01;
		}
	}

	public final void setSecunda(boolean secunda) { 
		// printer, secunda, epson and bestlcplus are static, so these instance setters write
		// class-wide values.
		Settings.secunda = secunda;
		MainFrame.SECUNDA = secunda;
	}
		
	public final void setEpson(boolean epson) { 
		Settings.epson = epson; 
		MainFrame.EPSON = epson; 
	}

	public final void setBestLcPlus(boolean bestlcplus) { 
		Settings.bestlcplus = bestlcplus; 
		MainFrame.BESTLCPLUS = bestlcplus; 
	}

	public final void setSerialOpen(boolean serial_open) { 
		// Each remaining setter writes both this field and its MainFrame mirror; assigning the
		// public field directly updates only this object.
		this.serial_open = serial_open; 
		MainFrame.SERIAL_KEEP_OPENED = serial_open; 
	}

	public final void setStartUp(boolean start) { 
		this.start = start; 
		MainFrame.START = start; 
	}
	
	public final void setLogStart(boolean log_start) { 
		this.log_start = log_start; 
		MainFrame.LOG_START = log_start; 
	}

	public final void setSerialMonitor(boolean serial_monitor) { 
		this.serial_monitor = serial_monitor; 
		MainFrame.SERIAL_MONITOR = serial_monitor; 
	}

	public final void setBigAmount(boolean big_amount) { 
		this.big_amount = big_amount;
		MainFrame.BIG_AMOUNT = big_amount; 
	}

	public final void setErrorDialog(boolean show_error_dialog) { 
		this.show_error_dialog = show_error_dialog; 
		MainFrame.SHOW_ERROR_DIALOG = show_error_dialog; 
	}

	public final void setRestart(boolean restart) { 
		this.restart = restart; 
		MainFrame.RESTART = restart; 
	}
	
	public final boolean isPrima() {
		return prima;
	}

	public final void setPrima(boolean prima) {
		this.prima = prima;
		MainFrame.PRIMA = prima;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	// Falls back to the default folder when the configured one does not exist
	public void checkPath(File fj, int i) throws Exception {
		
		// Does nothing when the folder exists or when i is not 1, 2 or 3. Otherwise it replaces
		// the matching field and raises the matching MainFrame flag.
		if (!fj.exists()) {
			
			if(i == 1) {				
				FOLDER_IN =  new File("C:/HCP/TO_FP");
				MainFrame.fIn = true;
			}else if(i == 2) {
				FOLDER_OUT = new File("C:/HCP/FROM_FP");
				MainFrame.fOut = true;
			}else if(i == 3) {
				SET_FOLDER = new File("C:/HCP/log");				
				MainFrame.fFolder = true;
			}
			
		}		
	}
}
