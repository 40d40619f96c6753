package org.quatelin.jcalendar;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Izbor datuma (dan.mesec.godina); pocinje od danasnjeg dana.
 */
public class JCalendarCombo extends JSpinner {
	private static final long serialVersionUID = 1L;

	public JCalendarCombo() {
		super(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH));
		setEditor(new JSpinner.DateEditor(this, "dd.MM.yyyy"));
	}

	public Date getDate() {
		return (Date) getValue();
	}
}
