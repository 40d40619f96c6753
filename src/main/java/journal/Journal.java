/*
 * Reads the device's journal over the serial port page by page and writes it out as journal.xml.
 * writeJournal drives the flow. First, readJournal keeps sending a JOURNAL_READ frame with the
 * current address. Next, regulateJournalRecord decodes each reply into journal objects, appends
 * them to the shared vector and returns the next address. Finally, writeToXML serialises that
 * vector. The vector and formatter are static, so readJournal must run before writeToXML, and each
 * read replaces the previous records.
 */
package journal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import objects.Settings;

import util.XML.XmlFileWriter;
import util.comPort.PortSerial;

public class Journal {

    /**
     * Epoch milliseconds of the device's time base; record timestamps arrive as unsigned seconds
     * counted from this point.
     */
    private static final long START_TIME = 946_684_800_000L; // 01.01.2000

    /**
     * Shared formatter for every record time; the constructor sets it to GMT, so times are printed
     * without a local offset.
     */
    private static final SimpleDateFormat dataf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int rnCount = 0;

    /**
     * Cap checked in regulateJournalRecord: once rnCount reaches one below this value, parsing
     * returns -1, which ends the read loop.
     */
    private static final int MAX_NUMBER_OF_JOURFNAL_RECORDS = 19659;

    /**
     * Holds the decoded JournalObject records of the last read in frame order; readJournal clears
     * it first and writeToXML reads it.
     */
    private static final Vector vec = new Vector(); 

    private static Journal instance = null; 

    /**
     * Lazily creates the single instance, whose constructor is where the formatter's time zone is
     * set.
     */
    public static Journal getInstance(){
        if(instance == null){
            instance = new Journal();
        }
        return instance;
    }

    private Journal(){
        dataf.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Pages through the journal: each reply holds the next page address followed by records, and
     * the loop continues while the parser returns a positive address.
     */
    private void readJournal() throws Exception {
        vec.removeAllElements();
        rnCount = 0;
        // -1 is the address sent with the first request.
        int address = -1;
        int startAddress = -1;
        final PortSerial port = PortSerial.getInstance();
        do{
            // The shared command object is reset before being filled again for each request.
            Command.bigInstance.reset();
            Command.bigInstance.setCmd(Command.JOURNAL_READ);
            Command.bigInstance.addInt(address);
            port.sendFrame(Command.bigInstance);
            Command cmd = port.receiveFrame();
            // The first reply byte is taken as an error code. An error is recorded only when the
            // reply command is neither JOURNAL_READ nor OK and this byte is non-zero. Parsing
            // continues either way.
            int errorCode = cmd.getArray()[0] & 0xFF;
            int command = cmd.getCmd();
            if(command != Command.JOURNAL_READ && command != Command.OK && errorCode != 0x00){
                CommandsErrors.instanceMain.setError(errorCode);
            }
            address = regulateJournalRecord(cmd);
        }while(address > 0 && address != startAddress);
    }

    /**
     * Decodes one reply: the first 4 bytes give the next address, then records of 20 bytes each (a
     * type byte plus 19 data bytes for every known type) follow until an unknown type byte.
     * Returns that next address, or -1 when the record cap is hit or the page ends in blank bytes.
     */
    private int regulateJournalRecord(Command cmd) throws Exception {
        int newAddres = 0;
        int pos = 0;
        int type = 0;
        long value = 0;
        int field = 0;
        newAddres = cmd.getInt(pos);
        pos += 4;
        while(true){
            if(rnCount >= MAX_NUMBER_OF_JOURFNAL_RECORDS - 1){
                return -1;
            }
            type = cmd.getArray()[pos++] & 0xFF;
            switch(type){
                case 1:{
                    final JournalObjArticle article = new JournalObjArticle();
                    // One byte after the type is skipped before the 2-byte code.
                    pos++;
                    field = cmd.getShort(pos);
                    pos += 2;
                    article.setCode(field);
                    // The 4 bytes are read as unsigned seconds, scaled to milliseconds and offset
                    // by START_TIME; for example raw 90 gives START_TIME + 90000 ms, formatted as
                    // 1 minute 30 seconds past the base time in GMT.
                    value = ((long)cmd.getInt(pos) & 0x00000000FFFFFFFFL);
                    pos += 4;
                    value *= 1000L;
                    value += START_TIME;
                    article.setTime(dataf.format(new Date(value)));
                    field = cmd.getInt(pos);
                    pos += 4;
                    article.setNumOfRec(field);
                    field = cmd.getInt(pos);
                    pos += 4;
                    article.setPrice(field);
                    field = cmd.getInt(pos);
                    pos += 4;
                    article.setAmount(field);
                    vec.add(article);
                    break;
                }
                case 2:{
                    final JournalObjPaid paid = new JournalObjPaid();
                    // Two bytes are skipped before the payment type byte; the amount is a full
                    // 8-byte value.
                    pos += 2;
                    field = cmd.getArray()[pos++] & 0xFF;
                    paid.setType(field);
                    value = cmd.getLong(pos);
                    pos += 8;
                    paid.setAmount(value);
                    field = cmd.getInt(pos);
                    pos += 4;
                    paid.setNumOfRec(field);
                    value = ((long)cmd.getInt(pos) & 0x00000000FFFFFFFFL);
                    pos += 4;
                    value *= 1000L;
                    value += START_TIME;
                    paid.setTime(dataf.format(new Date(value)));
                    vec.add(paid);
                    break;
                }
                case 3:{
                    final JournalObjCashear cashear = new JournalObjCashear();
                    // Five bytes are skipped before the one-byte cashier id and level.
                    pos += 5;
                    field = cmd.getArray()[pos++] & 0xFF;
                    cashear.setCashearId(field);
                    field = cmd.getArray()[pos++] & 0xFF;
                    cashear.setLevel(field);
                    value = cmd.getLong(pos);
                    pos += 8;
                    cashear.setAmount(value);
                    value = ((long)cmd.getInt(pos) & 0x00000000FFFFFFFFL);
                    pos += 4;
                    value *= 1000L;
                    value += START_TIME;
                    cashear.setTime(dataf.format(new Date(value)));
                    vec.add(cashear);
                    break;
                }
                case 7:{
                    final JournalObjArticleBarcode barcodeArticle = new JournalObjArticleBarcode();
                    // The record number has only 3 bytes: a 4-byte read is masked to its low 24
                    // bits and pos advances by 3, so the next field starts at the fourth byte of
                    // that read.
                    field = cmd.getInt(pos);
                    field = field & 0x00FFFFFF;
                    pos += 3;
                    barcodeArticle.setNumOfRec(field);
                    // Likewise the barcode is an 8-byte read cut to 48 bits, consuming 6 bytes.
                    value = cmd.getLong(pos) & 0x0000FFFFFFFFFFFFL;
                    pos += 6;
                    barcodeArticle.setBarcode(value);
                    field = cmd.getByte(pos++) & 0xFF;
                    barcodeArticle.setOrdinalNum(field);
                    field = cmd.getByte(pos++) & 0xFF;
                     // 4 bita za odel 4 bita za vat
                    int poreskaStopa = 0;
                    int odeljenje = 0;
                    // One byte holds two nibbles: the high nibble is the department, the low
                    // nibble is VAT; for example 0x35 gives department 3 and VAT 5.
                    odeljenje |= (field & 0xF0) >> 4;
                    poreskaStopa |= (field & 0x0F);
                    barcodeArticle.setDepartment(odeljenje);
                    barcodeArticle.setVat(poreskaStopa);
                    field = cmd.getInt(pos);
                    pos += 4;
                    barcodeArticle.setPrice(field);
                    field = cmd.getInt(pos);
                    pos += 4;
                    barcodeArticle.setAmount(field);
                    vec.add(barcodeArticle);
                    break;
                }
                // Any other type byte ends the page's records. If the 20 bytes after it are all
                // 0xFF, the journal has no more data and -1 stops reading. Otherwise, or if the
                // frame is too short to check, the next page address is returned.
                default:{
                    try{
                         //dodatna provera kada se vrati od 20 0xff onda to stvarno znaci kraj
                        for(int i = 0; i < 20; ++i){
                            if(cmd.getArray()[pos + i] != (byte)0xFF){
                                return newAddres;
                            }
                        }
                        return -1;
                    }catch(Exception e){
                        return newAddres;
                    }
                }
            }
        }
    }

    /**
     * Emits the XML declaration, a JOURNAL root and one element per stored record through each
     * record's own writer, indenting the children; returns all written text concatenated.
     */
    private String writeToXML(XmlFileWriter writer) throws Exception{
        String s = "";
        final int size = vec.size();
        s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
        s += writer.writeLn("<JOURNAL>");
        writer.indent();
        for(int i = 0; i < size; ++i){
            final JournalObject obj = (JournalObject)vec.get(i);
            s += obj.writeToXMLWriter(writer);
        }
        writer.unintent();
        s += writer.writeLn("</JOURNAL>");
        return s;
    }

    /**
     * Public entry point: refreshes the records from the device first, then writes them to
     * journal.xml in the configured output folder and returns the same XML text.
     */
    public String writeJournal() throws Exception {
        readJournal();
        final File file  = new File(Settings.getInstance().FOLDER_OUT,"journal.xml");
        // mkdirs followed by deleting the existing entry leaves the parent folders present and
        // nothing at the file path when the stream opens it.
        file.mkdirs();
        if(file.exists()){
            file.delete();
        }
        // Opened as UTF-8 to match the declared encoding; the finally block closes the stream even
        // when writing fails.
        final OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
        final XmlFileWriter xmlWriter = new XmlFileWriter(out);
        try{
            return writeToXML(xmlWriter);
        }finally{
            if(out != null){
                out.close();
            }
        }
    }
}
