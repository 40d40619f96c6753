/*
 * A date spinner showing dd.MM.yyyy that starts at today's local midnight, has no lower or upper
 * bound and steps by day of month.
 */
package org.quatelin.jcalendar;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Izbor datuma (dan.mesec.godina); pocinje od danasnjeg dana u ponoc, pa getDate daje sam datum.
 */
public class JCalendarCombo extends JSpinner {
	private static final long serialVersionUID = 1L;

	public JCalendarCombo() {
		super(new SpinnerDateModel(today(), null, null, Calendar.DAY_OF_MONTH));
		setEditor(new JSpinner.DateEditor(this, "dd.MM.yyyy"));
	}

	private static Date today() {
		Calendar c = Calendar.getInstance();
		// Zeroing the time fields makes the value a pure date, so two values for the same day
		// compare equal.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public Date getDate() {
		return (Date) getValue();
	}
}
