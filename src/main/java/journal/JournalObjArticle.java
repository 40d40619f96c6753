/*
 * Journal record of type 1, an article sale with code, time, price, amount and record number. The
 * journal reader fills it, and it serialises itself as one self-closing XML element.
 */
package journal;

import util.XML.XmlFileWriter;

public class JournalObjArticle extends JournalObject {

    private int code;
    private int price;
    private int numOfRec;
    private String time;
    private int amount;

    /**
     * Price, amount and record number start at -1, so a value the reader never set shows as -1 in
     * the XML; code starts at 0.
     */
    public JournalObjArticle(){
        setId(1);
        numOfRec = -1;
        amount = -1;
        price = -1;
        code = 0;
    }

    /**
     * Writes CODE, TIME, PRC, AMN and NOR in that order, each in single quotes; a time never set
     * prints as the text null.
     */
    public String writeToXMLWriter(XmlFileWriter writer) throws Exception {
        String s = "";
        s += writer.write("<JOURNAL.ELEMENT ID= '1' ");
        s += writer.write(" CODE='" + String.valueOf(code) + "'");
        s += writer.write(" TIME='" + time + "'");
        s += writer.write(" PRC='" + String.valueOf(price) + "'");
        s += writer.write(" AMN='" + String.valueOf(amount) + "'");
        s += writer.write(" NOR='" + String.valueOf(numOfRec) + "'");
        s += writer.writeLn("/>");
        return s;
    }

    public final int getAmount() {
        return amount;
    }

    public final void setAmount(final int amount) {
        this.amount = amount;
    }

    public final int getCode() {
        return code;
    }

    public final void setCode(final int code) {
        this.code = code;
    }

    public final int getPrice() {
        return price;
    }

    public final void setPrice(final int price) {
        this.price = price;
    }

    public final int getNumOfRec() {
        return numOfRec;
    }

    public final void setNumOfRec(final int numOfRec) {
        this.numOfRec = numOfRec;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(final String time) {
        this.time = time;
    }
}
