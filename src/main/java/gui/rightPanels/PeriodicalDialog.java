/*
 * A non-modal dialog, owned by the main frame, lets the user pick a from-date and a to-date in two
 * calendar combos and print a periodical report for that range. getInstance creates one shared
 * dialog lazily. The constructor itself lays out and shows the window, so the first call is what
 * makes it appear. The print button passes both dates, converted by periodicni, to
 * CommandWrapper.printPeriodicalReport, and closes the dialog only if that call returns normally.
 */
package gui.rightPanels;

import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.MainFrame;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import objects.fiscal.CommandWrapper;
import objects.lang.LanguageStrings;

import org.quatelin.jcalendar.JCalendarCombo;

public class PeriodicalDialog extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	
	private JPanel periodicniPanel;
	private HCPGreyButton periodicni;
	private JCalendarCombo cod, cdo;
	
	public static PeriodicalDialog instance;

	public static boolean status, statusTmp;
	
	private ImageIcon slikaPrint = new ImageIcon("images/printer.png");
	
	/**
	 * Later calls return the stored instance as it is and neither rebuild it nor show it again.
	 */
	public static PeriodicalDialog getInstance() {
		if (PeriodicalDialog.instance == null) {
			PeriodicalDialog.instance = new PeriodicalDialog();
		}
		return PeriodicalDialog.instance;
	}

	public PeriodicalDialog() {
		super(MainFrame.getInstance(), LanguageStrings.getInstance().getStringByName("PERIODICAL_REPORT_PANEL_LABEL"),false);

		// Six rows, added in this order: from label, from combo, to label, to combo, an empty
		// spacer and the print button panel.
		this.periodicniPanel = new JPanel(new GridLayout(6, 1, 5, 5));
		this.periodicniPanel.setBorder(new EmptyBorder(5, 15, 10, 15));
		this.periodicniPanel.setIgnoreRepaint(true);
		this.periodicniPanel.setBackground(HCPColors.getColorM2st());

		this.cod = new JCalendarCombo();
		this.cdo = new JCalendarCombo();
		this.periodicniPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("PERIODICAL_REPORT_PANEL_FROM_LABEL"), SwingConstants.CENTER));
		this.periodicniPanel.add(this.cod);
		this.periodicniPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("PERIODICAL_REPORT_PANEL_TO_LABEL"), SwingConstants.CENTER));
		this.periodicniPanel.add(this.cdo);

		this.periodicniPanel.add(new HCPLabel());
		
		JPanel printPanel = new JPanel(new GridLayout(1, 1, 5, 5));
		printPanel.setBorder(new EmptyBorder(0, 30, 0, 30));
		printPanel.setBackground(HCPColors.getColorM2st());
		this.periodicni = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("PERIODICAL_REPORT_PANEL_BUTTON_LABEL"));
		this.periodicni.setToolTipText(LanguageStrings.getInstance().getStringByName("PERIODICAL_REPORT_PANEL_BUTTON_TOOLTIP"));
		this.periodicni.setIcon(slikaPrint);
		this.periodicni.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				// If printing throws, dispose is skipped, so the dialog stays open with its chosen
				// dates while the exception message appears in an error box over the main frame.
				try{
					periodicni();
					dispose();
				}catch(Exception e){
					JOptionPane.showMessageDialog(MainFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		printPanel.add(this.periodicni);
		this.periodicniPanel.add(printPanel);
		
		this.add(periodicniPanel);
		
		this.setPreferredSize(new Dimension (280, 220));
		this.setResizable(false);
		// pack runs after the fixed preferred size is set, so the dialog takes 280 by 220. It runs
		// before setLocationRelativeTo, so the centring uses that final size.
		this.pack();
		this.setLocationRelativeTo(MainFrame.getInstance());
		
		this.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
	}
	
	/**
	 * Prints the periodical report; dates are shifted to device time (seconds base 2000-01-01) plus 12 hours.
	 */
	public void periodicni() throws Exception {
		// Both dates are converted the same way: subtract 946684800000 and add 43200000 (12 *
		// 3600000). For example, a date whose getTime() is exactly 946684800000 becomes 43200000.
		CommandWrapper.printPeriodicalReport(cod.getDate().getTime()-946684800000L+(12*3600000), cdo.getDate().getTime()-946684800000L+(12*3600000));
	}
}
