/*
 * Reads the register's fifteen two-byte measure units over the serial port into the shared static
 * array, then writes them as attributes of a single XML element; readMeasureFromPort must run
 * first, or saveToXml writes null for indexes 1 to 14.
 */
package objects.fiscal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import util.SysUtil;
import util.XML.XmlFileWriter;
import util.comPort.PortSerial;

public class Measures {

	// cuva 15 stringova velicine 2 bajta, ovi stringovi predstavljaju mjerne jedinice
	// deklarisane u kasi. 
	public static String[] measure = new String[15];
	
	
	/**
	 * metoda vrši čitanje mjernih jedinica po slovima standarda CR_KOJ
	 * @throws Exception
	 */
	public static void readMeasureFromPort() throws Exception { 
		Command cmd = Command.instance;
		
		cmd.reset();
		
		cmd.setCmd(Command.MEASURES_READ);
		PortSerial ps = PortSerial.getInstance();
		
		ps.sendFrame(cmd);
		ps.receiveFrame(cmd);
		
		// An error is recorded only when the reply is neither MEASURES_READ nor OK and the first
		// byte is nonzero; parsing continues either way.
		int bez = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != Command.MEASURES_READ)
			if (command != Command.OK)
				if (bez != 0x00){
					CommandsErrors.instanceMain.setError(bez);
				}
		byte[] b = new byte[32];
		
		String pom;
		for (int i = 0; i < 15; i++){
			// Unit i occupies bytes 2i and 2i+1, so i=3 reads bytes 6 and 7.
			pom = new String(cmd.getArray(), i<<1, 2);
			pom = SysUtil.formatForReceive(pom.getBytes());
			measure[i] = pom;
		}
		
	}
	

	public static String saveToXml(XmlFileWriter xw) throws Exception {
		String linija = "";
		
		linija += xw.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		linija += xw.writeLn("<MEASURES>");
		xw.indent();
	
		linija += xw.write("<DATA");
		for (int i = 0; i < measure.length; i++){
			// Index 0 is always written as "kom", whatever measure[0] holds.
			if (i == 0){
				linija += xw.write(" JM" + i + "='" + ("kom")             +"'");
			}else{
				linija += xw.write(" JM" + i + "='" + (measure[i])        +"'");
			}
		}
		linija += xw.writeLn("/>");
		
		
		xw.unintent();
		linija += xw.writeLn("</MEASURES>");
		return linija;
	}
}
