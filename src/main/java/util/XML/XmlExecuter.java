/*
 * A shared singleton that writes an XmlObject to a path through an XmlFileWriter on a UTF-8
 * stream, and reads one back by handing the object the file to parse itself.
 */
package util.XML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Upisuje XmlObject u fajl (UTF-8) i cita ga iz fajla.
 */
public class XmlExecuter {

	private static final XmlExecuter instance = new XmlExecuter();

	public static XmlExecuter getInstance() {
		return instance;
	}

	public void write(XmlObject obj, String path) throws Exception {
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			obj.writeToXML(new XmlFileWriter(out));
		} finally {
			out.close();
		}
	}

	public void read(XmlObject obj, String path) throws Exception {
		obj.readFromXML(new File(path));
	}
}
