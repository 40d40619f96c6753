package objects;

import cashRegister.CommandsErrors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import objects.fiscal.CommandWrapper;

/**
 * Obradjuje jedan XML zahtev klijenta servera: komande, nefiskalni tekst, artikle ili racun, u
 * istom obliku kao KOM_, TXT_, ART_ i RAC_ fajlovi, i salje tacno jedan odgovor.
 */
public class XmlServerWrapper
{
	public static void readXmlFile(InputStream inStream)
	{
		File file = null;
		try
		{
			// zahtev se cita do kraja i parsira istim metodama kao ulazni fajlovi
			file = File.createTempFile("request", ".xml");
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buf = new byte[4096];
				int n;
				while((n = inStream.read(buf)) != -1)
					out.write(buf, 0, n);
			}
			finally
			{
				out.close();
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			String root = dbf.newDocumentBuilder().parse(file).getDocumentElement().getTagName();

			if(root.equals("KOMANDE"))
			{
				XmlFileWrapper.readCommandFromXml(file);
				CommandWrapper.execAll();
			}
			else if(root.equals("NEFISKALNI_TEKST"))
				XmlFileWrapper.readTextFromXmlFile(file);
			else if(root.equals("ARTIKLI"))
				XmlFileWrapper.programArticles(file);
			else if(root.equals("RACUN"))
				XmlFileWrapper.sellBill(file);
			else
				throw new Exception("Nepoznata komanda!");

			XmlServerThread.sendReplyToClient(new byte[0], 0, 0);
		}
		catch(XmlServerReplyException e)
		{
			XmlServerThread.sendXmlReplyToClient(e.replyXmlString);
		}
		catch(CommandsErrors e)
		{
			XmlServerThread.sendToErrorClient(e.getNumError(), e);
		}
		catch(Exception e)
		{
			CommandWrapper.clearAll();
			XmlServerThread.sendToErrorClient(-1, e);
		}
		finally
		{
			if(file != null)
				file.delete();
		}
	}
}
