/*
 * Journal record of type 3 carrying a cashier id, level, 8-byte amount and formatted time,
 * serialised as one XML element with CID, LEVEL, AMOUNT and TIME attributes.
 */
package journal;

import util.XML.XmlFileWriter;

public class JournalObjCashear  extends JournalObject {

    private int cashearId;
    private int level;
    private String time;
    private long amount;

    /**
     * Only the id is set here; other fields keep Java defaults, so numbers start at 0 and a time
     * never set prints as the text null.
     */
    public JournalObjCashear(){
        setId(3);
    }

    public String writeToXMLWriter(XmlFileWriter writer) throws Exception {
        String s = "";
        s += writer.write("<JOURNAL.ELEMENT ID= '3' ");
        s += writer.write(" CID='" + String.valueOf(cashearId) + "'");
        s += writer.write(" LEVEL='" + String.valueOf(level) + "'");
        s += writer.write(" AMOUNT='" + String.valueOf(amount) + "'");
        s += writer.write(" TIME='" + time + "'");
        s += writer.writeLn("/>");
        return s;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(final int level) {
        this.level = level;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(final String time) {
        this.time = time;
    }

    public final int getCashearId() {
        return cashearId;
    }

    public final void setCashearId(final int cashearId) {
        this.cashearId = cashearId;
    }

    public final long getAmount() {
        return amount;
    }

    public final void setAmount(final long amount) {
        this.amount = amount;
    }
}
