/*
 * Journal record of type 7, a barcode article sale. It holds a 48-bit barcode, price, amount,
 * ordinal number, record number, and the department and VAT codes that the reader splits from one
 * byte. It serialises itself as one self-closing XML element.
 */
package journal;

import util.XML.XmlFileWriter;

public class JournalObjArticleBarcode extends JournalObject {

    private int price;
    private int numOfRec;
    private int amount;
    private long barcode;
    private int ordinalNum;
    private int department;
    private int vat;

    /**
     * Price, amount, ordinal number, record number and barcode default to -1 so unset values are
     * visible in the XML; department and VAT are left at 0.
     */
    public JournalObjArticleBarcode(){
        setId(7);
        numOfRec = -1;
        amount = -1;
        price = -1;
        ordinalNum = -1;
        barcode = -1;
    }

    /**
     * Attribute order is BARCODE, PRC, AMN, NO for the ordinal number, NOR for the record number,
     * DEP and VAT. Unlike type 1, no TIME attribute is written, since this record has no time
     * field.
     */
    public String writeToXMLWriter(XmlFileWriter writer) throws Exception {
        String s = "";
        s += writer.write("<JOURNAL.ELEMENT ID= '7' ");
        s += writer.write(" BARCODE='" + String.valueOf(barcode) + "'");
        s += writer.write(" PRC='" + String.valueOf(price) + "'");
        s += writer.write(" AMN='" + String.valueOf(amount) + "'");
        s += writer.write(" NO='" + String.valueOf(ordinalNum)+"'");
        s += writer.write(" NOR='" + String.valueOf(numOfRec) + "'");
        s += writer.write(" DEP='" + String.valueOf(department) + "'");
        s += writer.write(" VAT='" + String.valueOf(vat) + "'");
        s += writer.writeLn("/>");
        return s;
    }

    public final int getAmount() {
        return amount;
    }

    public final void setAmount(final int amount) {
        this.amount = amount;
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

    public int getOrdinalNum() {
        return ordinalNum;
    }

    public void setOrdinalNum(int ordinalNum) {
        this.ordinalNum = ordinalNum;
    }

    public final long getBarcode() {
        return barcode;
    }

    public final void setBarcode(final long barcode) {
        this.barcode = barcode;
    }

    public final int getDepartment() {
        return department;
    }

    public final void setDepartment(final int department) {
        this.department = department;
    }

    public final int getVat() {
        return vat;
    }

    public final void setVat(final int vat) {
        this.vat = vat;
    }
}
