/*
 * Writes indented text lines to a character stream and escapes text for XML. Callers raise and
 * lower the depth with indent and unintent. write puts two spaces per level before the first text
 * of a line, and writeLn ends the line so that the next write indents again. The writer never
 * flushes or closes the stream, so that stays with the caller.
 */
package util.XML;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class XmlFileWriter {

  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private OutputStreamWriter out;

  private static final String INDENT = "  ";

  private int currentIndent;

  /**
   * Stays true until text is written on the current line, and starts true so that the very first
   * write is indented.
   */
  private boolean newLine = true;

  public XmlFileWriter(OutputStreamWriter newOut) {
    this.out = newOut;
  }

  public void indent() {
    this.currentIndent++;
  }

  /**
   * The depth is not checked; below zero the loop in write just adds no spaces.
   */
  public void unintent() {
    this.currentIndent--;
  }

  public String write(String s) throws IOException {

    if (newLine) {
      for (int i = 0; i < currentIndent; i++) {
        out.write(INDENT);
      }
    }
    out.write(s);
    newLine = false;
    return s;
  }

  public String writeLn(String s) throws IOException {

    this.write(s);
    out.write(LINE_SEPARATOR);
    newLine = true;
    // Returns the given text plus the separator, built from the argument rather than read back
    // from the stream.
    return s += LINE_SEPARATOR;
  }

  /**
   * Escapes XML special characters; returns an empty string for null, empty or "null".
   */
  public static String compileString(String str) {

    if (str != null && !str.equalsIgnoreCase("null") && str.length() > 0) {
      // "&" is replaced first. Done later, it would turn the "&" of "&lt;" and the others into
      // "&amp;lt;".
      String patternStr = "&";
      String replaceStr = "&amp;";
      str = str.replaceAll(patternStr, replaceStr);
      patternStr = "<";
      replaceStr = "&lt;";
      str = str.replaceAll(patternStr, replaceStr);
      patternStr = ">";
      replaceStr = "&gt;";
      str = str.replaceAll(patternStr, replaceStr);
      patternStr = "'";
      replaceStr = "&#39;";
      str = str.replaceAll(patternStr, replaceStr);
      patternStr = "\"";
      replaceStr = "&quot;";
      str = str.replaceAll(patternStr, replaceStr);
      return str;
    } else {
      return "";
    }
  }
}
