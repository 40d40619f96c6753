/*
 * Journal record of type 2, a payment with a type code, 8-byte amount, record number and formatted
 * time. It is written as one self-closing XML element with TYPE, AMN, NOR and TIME attributes.
 */
package journal;

import util.XML.XmlFileWriter;

public class JournalObjPaid extends JournalObject {

   private int type;
   private int numOfRec;
   private long amount;
   private String time; 

   /**
    * MySQL DDL for a journal_paid table. Time is both the primary and the unique key, so two rows
    * with the same time value cannot both be stored. Amount and receipt number are unsigned.
    */
   public static final String sqlCreateTable= 
      "CREATE TABLE IF NOT EXISTS `journal_paid` ("
    +"  `number_of_receipt` bigint(20) unsigned NOT NULL default '0',"
    +"  `id` tinyint(1) unsigned NOT NULL default '0',"
    +"  `amount` bigint(20) unsigned NOT NULL default '0',"
    +"  `time` datetime NOT NULL default '0000-00-00 00:00:00',"
    +"  PRIMARY KEY  (`time`),"
    +"  UNIQUE KEY `time` (`time`)"
    +") ENGINE=MyISAM DEFAULT CHARSET=utf8;";

   /**
    * Fields other than the id keep Java defaults: 0 for numbers and null for time, which prints as
    * the text null.
    */
   public JournalObjPaid(){
      setId(2);
   }

   public String writeToXMLWriter(XmlFileWriter writer) throws Exception {
      String s = "";
      s += writer.write("<JOURNAL.ELEMENT ID= '2' ");
      s += writer.write(" TYPE='" + String.valueOf(type) + "'");
      s += writer.write(" AMN='" + String.valueOf(amount) + "'");
      s += writer.write(" NOR='" + String.valueOf(numOfRec) + "'");
      s += writer.write(" TIME='" + time + "'");
      s += writer.writeLn("/>");
      return s;
   }

   public final int getNumOfRec() {
      return numOfRec;
   }

   public final void setNumOfRec(final int numOfRec) {
      this.numOfRec = numOfRec;
   }

   public final int getType() {
      return type;
   }

   public final void setType(final int type) {
      this.type = type;
   }

   public final long getAmount() {
      return amount;
   }

   public final void setAmount(final long amount) {
      this.amount = amount;
   }

   public final String getTime() {
      return time;
   }

   public final void setTime(final String time) {
      this.time = time;
   }
}
