/*
 * Holds one cashier record (number, access level, name, code and a finance total) and moves it to
 * and from the fiscal device over the serial port. Every port method borrows the shared
 * Command.instance buffer: it resets it, sets a command code, appends fields, sends the frame and
 * receives the reply into that same buffer, so these calls must not overlap with other users of
 * it. The XML, fixed-width text and quoted comma-line loaders each build a fresh Users per record
 * and send it at once, so records before a failing one are already on the device.
 */
package objects.fiscal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.rightPanels.LogPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.Settings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.SysUtil;
import util.comPort.PortSerial;

public class Users {
	public String ime;
	public long finance = 0;
	public int no;
	
	public long code = 0;
	public byte level = 0;
	
	private static Users instance;
	
	public static final Users getInstance() {
		if(instance==null)
			instance = new Users();
		return instance;
	}


	/**
	 * Writes this cashier as one CASHIERS_PROGRAMM frame: number byte, level byte, a 22-byte
	 * space-padded name, then the code as a long; the reply is read back into Command.instance.
	 */
	public final void sendToPort() throws Exception {
		Command command = Command.instance;
		
		PortSerial port = PortSerial.getInstance();
	
		Command.instance.reset();
		Command.instance.setCmd(Command.CASHIERS_PROGRAMM);
		
		command.addByte(no);
		command.addByte(level);
		// a longer name is cut to the 22 characters of its field
		SysUtil.formatForSend(ime.length() > 22 ? ime.substring(0, 22) : ime, Command.instance);	
		// pad the name with spaces to 22 characters
		int k = ime.length();
		// A 5-character name gets 17 spaces. A name of 22 or more characters gets none.
		while(k++<22)
			command.addByte(0x20);
		
		command.addLong(code);
		
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);
		
		int e = (Command.instance.getArray()[0]&0xff);
		int k2 = Command.instance.getCmd();
		// An error is reported only when the reply's command is neither CASHIERS_PROGRAMM nor OK
		// and its first byte is non-zero; that first byte is passed on as the error code.
		if(k2!=Command.CASHIERS_PROGRAMM && Command.OK!=k2 && e!=0x00) // error
		{				
			CommandsErrors.instanceMain.setError(e);
		}
	}

	/**
	 * Asks the device for cashier no and fills the fields from the reply: level at byte 1, the
	 * 22-byte name at bytes 2 to 23, the code as a long at offset 24 and finance at offset 32.
	 */
	public final void readFromPort() throws Exception {
		Command command = Command.instance;
		
		PortSerial port = PortSerial.getInstance();
	
		Command.instance.reset();
		Command.instance.setCmd(Command.CASHIERS_READ);
		command.addByte(no);
		
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);
		
		int e = (Command.instance.getArray()[0]&0xff);
		int k2 = Command.instance.getCmd();
		if(k2!=Command.CASHIERS_READ && Command.OK!=k2 && e!=0x00) // error
		{
			CommandsErrors.instanceMain.setError(e);
		}
		level = Command.instance.getArray()[1];
		
		byte bb[] = new byte[22];
		System.arraycopy(Command.instance.getArray(),2,bb,0,22);
		ime = SysUtil.formatForReceive(bb);
		code = Command.instance.getLong(24);
		finance = Command.instance.getLong(32);
	}

	/**
	 * Programs one cashier per DATA element from its NO, CODE, NAME and LEVEL attributes, in
	 * document order; a non-numeric attribute throws from its parse and ends the loop.
	 */
	public final static void readFromXML(File sourceFile) throws Exception {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs from input files
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(sourceFile);

		Element docEl = doc.getDocumentElement();

		NodeList dataNode = docEl.getElementsByTagName("DATA");
		int dataList = dataNode.getLength();

		for (int i = 0; i < dataList; i++) {
			Element elem = ((Element) dataNode.item(i));

			if (elem == null)
				return;

			Users user = new Users();

			user.no = Integer.parseInt(elem.getAttribute("NO"));
			user.code = Long.parseLong(elem.getAttribute("CODE"));
			user.ime = elem.getAttribute("NAME");
			user.level = Byte.parseByte(elem.getAttribute("LEVEL"));
			
			
			user.sendToPort();
			
		}
	}
	/**
	 * Reads one cashier per line in fixed columns: column 0 is the number, column 1 the level,
	 * columns 2 to 23 the trimmed name and the rest the code. "13ABC" followed by 19 spaces and
	 * "4711" gives number 1, level 3, name ABC and code 4711.
	 */
	public static void readFromTXT(File sourceFile) throws Exception {
		if (Settings.getInstance().useThreadTimeout)
			SysUtil.delay(Settings.getInstance().timeoutThread);
		
		BufferedReader input = new BufferedReader(new FileReader(sourceFile));
		String str = null;
		String name = sourceFile.getName();
		
		// Any failure, such as a line shorter than 24 characters or a number that does not parse,
		// skips the remaining lines and goes to the error file; the OK file is written only when
		// every line was sent.
		try {
			if (sourceFile.length() <= 1)
				throw new Exception("File is too small!");
			
			LogPanel.println("FILE CONTENT START:");
			while ((str = input.readLine()) != null) {
				LogPanel.println(str);
				Users user = new Users();
				user.no = Integer.parseInt(str.substring(0, 1));
				user.level = Byte.parseByte(str.substring(1, 2));
				user.ime = str.substring(2, 24).trim();
				LogPanel.println("FILE CONTENT START: "+str.substring(24, str.length()));
				user.code = Long.parseLong(str.substring(24, str.length()));
				user.sendToPort();
			}
			LogPanel.println("FILE CONTENT END:");
			SysUtil.writeOkFile(name);
		} catch (Exception e) {
			SysUtil.writeErrorFile(name, e);
		} finally {
			input.close();

			if (Settings.getInstance().useThreadDeleteInput)
				SysUtil.delay(Settings.getInstance().timeoutDeleteInput);
			
			sourceFile.delete();
		}
	}
	
	/**
	 * Builds a new Users from number, name, code and level, with double quotes removed after
	 * splitting, and sends it; this object's own fields stay unchanged.
	 */
	public void parseUsrString(String str) throws Exception{
		HCPStringTokenizer st = new HCPStringTokenizer(str,',');
		Users user = new Users();
		user.no = Integer.parseInt(st.nextToken().replaceAll("\"", ""));
		user.ime = st.nextToken().replaceAll("\"", "");
		user.code = Long.parseLong(st.nextToken().replaceAll("\"", ""));
		user.level = Byte.parseByte(st.nextToken().replaceAll("\"", ""));
		user.sendToPort();
	}
	private static class HCPStringTokenizer{
		private String string;
		private char token;
		private int pos;
	
		public HCPStringTokenizer(String str,char tok){
			string = str;
			token = tok;
			pos=0;
		}
		/**
		 * Returns the characters up to the next separator and moves past it; at the end it returns
		 * the rest, then an empty string on every later call. "1,ABC" gives "1", "ABC", then "".
		 */
		public String nextToken(){
			String s="";
			char c=0;
			while(pos!=string.length()){
				c = string.charAt(pos++);
				if(c==token)
					return s;
				s+=c;
			}
			return s;
		}
	}
	public final static void readFromCSV(File sourceFile) throws Exception {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs from input files
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(sourceFile);

		Element docEl = doc.getDocumentElement();

		NodeList dataNode = docEl.getElementsByTagName("DATA");
		int dataList = dataNode.getLength();

		for (int i = 0; i < dataList; i++) {
			Element elem = ((Element) dataNode.item(i));

			if (elem == null)
				return;

			Users user = new Users();

			user.no = Integer.parseInt(elem.getAttribute("NO"));
			user.code = Long.parseLong(elem.getAttribute("CODE"));
			user.ime = elem.getAttribute("NAME");
			user.level = Byte.parseByte(elem.getAttribute("LEVEL"));
			
			
			user.sendToPort();
			
		}
	}
	
	/**
	 * Sends CASHIERS_LOGIN with i appended as an int and reports an error under the same rule as
	 * sendToPort.
	 */
	public static void login(int i) throws Exception {
		Command command = Command.instance;
		command.reset();
		command.setCmd(Command.CASHIERS_LOGIN);
		command.addInt(i);
		
		PortSerial port = PortSerial.getInstance();	

		port.sendFrame(command);
		port.receiveFrame(command);
		
		int e = (command.getArray()[0]&0xff);
		int k2 = command.getCmd();
		if(k2!=Command.CASHIERS_LOGIN && Command.OK!=k2 && e!=0x00) // error
			CommandsErrors.instanceMain.setError(e);			
		
	}
	
}
