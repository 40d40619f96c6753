/*
 * Reads the nine tax rates from the fiscal device into the static vats array and writes them as
 * one XML DATA element with attributes PS0 to PS8.
 */
package objects.fiscal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import util.SysUtil;
import util.XML.XmlFileWriter;
import util.comPort.PortSerial;

public class Vats {
	public static int vats[] = new int[9];
	public static int measure[] = new int[15];

	public static void readFromPort() throws Exception {
		Command cmd = Command.instance;
		cmd.reset();
		cmd.setCmd(Command.VATS_READ);
		
		PortSerial port = PortSerial.getInstance();
		
		port.sendFrame(cmd);
		port.receiveFrame(cmd);
		
		int e = (cmd.getArray()[0]&0xff);
		int k = cmd.getCmd();
		if(k!=Command.VATS_READ && Command.OK!=k && e!=0x00) // error
			CommandsErrors.instanceMain.setError(e);
		byte b[] = new byte[18];
		System.arraycopy(cmd.getArray(),0,b,0,b.length);
        int pomi = 0;
        // each rate is a little-endian 16-bit value
        for(int i=0;i<9;i++)
        {
                pomi = 0;
                // Bytes 0xD0 then 0x07 give 0x07D0, which is 2000.
                pomi = b[i*2]&0xff;
                pomi|=(b[i*2+1]&0xff)<<8;
                vats[i]=pomi;
        }
    }

	public static String saveToXml(XmlFileWriter writer) throws Exception {
		// Returns the text from every writer call, joined in order.
		String s = "";
		
		s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		s += writer.writeLn("<VATS>");
		writer.indent();

		s += writer.write("<DATA");

		for (int j = 0; j < vats.length; j++) {
			// Rates of 10000 or more are written as *.** instead of being formatted with two
			// decimals.
			if (vats[j] < 10000)
				s += writer.write(" PS" + j + "='" + SysUtil.putVisibleNumberFormat(vats[j], 2) + "'");
			else
				s += writer.write(" PS" + j + "='" + "*.**" + "'");
		}

		s += writer.writeLn("/>");
		writer.unintent();
		s += writer.writeLn("</VATS>");
		return s;
	}
}
