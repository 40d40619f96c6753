package journal;

import util.XML.XmlFileWriter;

/**
 * JournalObject.java <BR>
 * This abstract class represents journal item data. Intended for inheritance.
 */
public abstract class JournalObject {

    /**
     * id of object
     */
    private int id;

    /**
     * Abstract method for writing to xml file.
     * @param writer Writer just for that case.
     * @return the written XML text
     */
    public abstract String writeToXMLWriter(XmlFileWriter writer)throws Exception;

    public final int getId() {
        return id;
    }

    /**
     * Rejects ids below 1 with NumberFormatException. Subclasses set 1, 2, 3 or 7 in their
     * constructors.
     */
    public final void setId(final int id) {
        if(id < 1){
            throw new NumberFormatException("Wrong id.");
        }
        this.id = id;
    }
}
