package org.quatelin.jcalendar;

import java.util.Calendar;
import java.util.EventObject;

/**
 * The DateEvent class represents the descriptor of a
 * particular date selection.
 **/
public class DateEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    
    /**
     * The selectedDate is the date that was the target of the current selection.
     **/
    private Calendar selectedDate;

    /**
     * Create a DateEvent object with the given source and selectedDate.
     **/
    public DateEvent(Object obj, Calendar chosen) {
        super(obj);
        // The caller's Calendar is kept by reference, so later changes to it show through
        // getSelectedDate.
        selectedDate = chosen;
    }

    /**
     * @return the selectedDate for this DateEvent
     **/
    public Calendar getSelectedDate() {
        return selectedDate;
    }

    public String toString() {
        // A null selectedDate makes this throw NullPointerException.
        return super.toString() + ",selectedDate=" + selectedDate.getTime().toString();
    }

}
