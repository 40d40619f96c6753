package util.XML;

import java.io.File;

/**
 * Objekat koji se upisuje u XML fajl i cita iz njega.
 */
public interface XmlObject {

	public void writeToXML(XmlFileWriter writer) throws Exception;

	public void readFromXML(File file) throws Exception;
}
