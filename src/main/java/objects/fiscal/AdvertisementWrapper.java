/*
 * Keeps one shared list of advertisement lines, filled from an XML file, a text file or CSV rows,
 * and sends it to the fiscal device over the serial port. Every device call reuses the single
 * Command.instance: reset it, set the command, add data, then send, which writes the frame and
 * reads the reply into the same object. programToCR first clears the device's advertisement
 * buffers and then programs each stored line under its index. turnOn and turnOff read the device
 * parameters, change one byte and write them all back.
 */
package objects.fiscal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.rightPanels.LogPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.SysUtil;
import util.comPort.PortSerial;

/**
 * Reklamne poruke fiskalnog stampaca: citanje iz fajla, programiranje, stampa i ukljucivanje.
 */
public class AdvertisementWrapper {

	private static AdvertisementWrapper instance;

	/** Redovi reklame, redom kako se programiraju. */
	private final Vector<String> lines = new Vector<String>();

	public static final AdvertisementWrapper getInstance() {
		if (instance == null)
			instance = new AdvertisementWrapper();
		return instance;
	}

	/** Svaki DATA element (atribut TXT) je jedan red reklame. */
	public void readFromXML(File file) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		NodeList dataNode = db.parse(file).getDocumentElement().getElementsByTagName("DATA");
		// The lines are cleared only after parsing succeeds, so a file that fails to parse leaves
		// the earlier lines in place.
		lines.clear();
		for (int i = 0; i < dataNode.getLength(); i++) {
			lines.add(((Element) dataNode.item(i)).getAttribute("TXT"));
		}
	}

	/** Svaki red fajla je jedan red reklame. */
	public void readFromTXT(File file) throws Exception {
		// A file of zero or one byte fails here, before the stored lines are touched.
		if (file.length() <= 1)
			throw new Exception("File is too small!");
		BufferedReader input = new BufferedReader(new FileReader(file));
		try {
			lines.clear();
			String str;
			LogPanel.println("FILE CONTENT START:");
			while ((str = input.readLine()) != null) {
				LogPanel.println(str);
				lines.add(str);
			}
			LogPanel.println("FILE CONTENT END:");
		} finally {
			input.close();
		}
	}

	/** Jedan CSV red je red reklame na mestu index; prvi red brise ranije ucitane. */
	public void parseAdvString(String str, int index) {
		// The index only decides when to clear: row 0 starts a new advertisement, and every row,
		// row 0 included, is appended at the end of the list, not stored at that index.
		if (index == 0)
			lines.clear();
		// Double quotes from the CSV field are stripped, so "Popust 10%" is stored as Popust 10%.
		lines.add(str.replaceAll("\"", ""));
	}

	/** Brise reklamne bafere uredjaja, pa programira svaki red. */
	public void programToCR() throws Exception {
		Command cmd = Command.instance;
		cmd.reset();
		cmd.setCmd(Command.ADVERTISEMENT_DELETE_RAW);
		send(cmd);
		for (int i = 0; i < lines.size(); i++) {
			cmd.reset();
			cmd.setCmd(Command.ADVERTISEMENT_PROGRAM_RAW);
			// The slot number goes first, then the line's text at one byte per character.
			cmd.addByte(i);
			SysUtil.formatForSend(lines.get(i), cmd);
			send(cmd);
		}
	}

	public void print() throws Exception {
		Command cmd = Command.instance;
		cmd.reset();
		cmd.setCmd(Command.ADVERTISEMENT_PRINT);
		send(cmd);
	}

	public void turnOn() throws Exception {
		setAdvertisement(1);
	}

	public void turnOff() throws Exception {
		setAdvertisement(0);
	}

	/** Cita parametre uredjaja, menja bajt reklame i vraca ih. */
	private void setAdvertisement(int value) throws Exception {
		Command cmd = Command.instance;
		cmd.reset();
		cmd.setCmd(Command.PARAM_READ);
		send(cmd);
		// Copies the reply's first getPos() bytes, because reset below reuses the same buffer for
		// the program command.
		byte[] params = new byte[cmd.getPos()];
		System.arraycopy(cmd.getArray(), 0, params, 0, params.length);
		// Only the advertisement byte changes; every other parameter is sent back as it was read.
		params[Command.OFFSET_ADVERTISEMENT] = (byte) value;
		cmd.reset();
		cmd.setCmd(Command.PARAM_PROGRAM);
		cmd.addToArray(params, 0, params.length);
		send(cmd);
	}

	private static void send(Command cmd) throws Exception {
		// Kept because the reply read into cmd may replace the command code.
		int sent = cmd.getCmd();
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(cmd);
		port.receiveFrame(cmd);
		int e = cmd.getArray()[0] & 0xFF;
		// An error is raised only when the reply's code is neither the sent command nor Command.OK
		// and its first data byte is non-zero; that byte is passed on as the error number.
		if (cmd.getCmd() != sent && cmd.getCmd() != Command.OK && e != 0) {
			CommandsErrors.instanceMain.setError(e);
		}
	}
}
