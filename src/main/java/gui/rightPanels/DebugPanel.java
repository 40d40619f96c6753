/*
 * Builds a debug tab with a west column of controls and a central help text, and ties the controls
 * to shared program state. The two buttons only set static flags on CommandWrapper to true, and
 * nothing in this class clears them. The check box flips Settings.useAutoClosure on each click
 * instead of copying its own state, so the box and the setting stay in step only if they start
 * equal. reset() lines the box up with the stored setting again.
 */
package gui.rightPanels;

import gui.HCPCheckBox;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPImage;
import gui.HelpLabel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.Settings;
import objects.fiscal.CommandWrapper;
import objects.lang.LanguageStrings;

public final class DebugPanel extends RightPanel {
	private static final long serialVersionUID = 1L;

	private JPanel controlPanel;

	private JPanel outerPanel;

	private JPanel inPanel;

	private HCPGreyButton stornoBill;

	private HCPGreyButton closeReceipt;

	public HCPCheckBox useAutoClosure;

	public DebugPanel() {
		super(LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_BUTTON"), 'D', LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_BUTTON_TOOLTIP"));
		setLayout(new BorderLayout(5, 5));

		// control panel
		controlPanel = new JPanel(new BorderLayout());
		controlPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		// Three rows, filled in this order: the storno button, the close button and, added at the
		// end of the constructor, the auto-closure check box.
		JPanel buttonsPanel = new JPanel(new GridLayout(3, 1, 5, 5));
		controlPanel.add(buttonsPanel, BorderLayout.NORTH);
		stornoBill = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_STORNO_BUTTON_LABEL"));
		stornoBill.setToolTipText(LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_STORNO_BUTTON_TOOLTIP"));
		closeReceipt = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_CLOSE_BUTTON_LABEL"));
		closeReceipt.setToolTipText(LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_CLOSE_BUTTON_TOOLTIP"));
		stornoBill.setIcon(new HCPImage("images/arrow_small.png"));
		closeReceipt.setIcon(new HCPImage("images/arrow_small.png"));
		buttonsPanel.add(stornoBill);
		buttonsPanel.add(closeReceipt);
		// The empty filler takes the spare height, so the button grid in NORTH keeps its preferred
		// size at the top.
		controlPanel.add(new JPanel(), BorderLayout.CENTER);

		// main panel
		outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10, 10));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_HELP_LABEL")), BorderLayout.NORTH);
		add(outerPanel, BorderLayout.CENTER);

		inPanel = new JPanel();
		inPanel.setLayout(new BorderLayout(10, 10));
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));

		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		// The three help texts are joined with a blank line between each pair and after the last,
		// using \r\n line breaks.
		text.setText(LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_HELP_TEXT_1") + "\r\n" + "\r\n" + LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_HELP_TEXT_2") + "\r\n" + "\r\n" + LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_HELP_TEXT_3") + "\r\n" + "\r\n");
		// Word wrap plus no horizontal scroll bar means long help lines wrap and only vertical
		// scrolling is offered.
		JScrollPane scrText = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		inPanel.add(scrText, BorderLayout.CENTER);
		outerPanel.add(inPanel, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.WEST);

		stornoBill.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only raises the flag; repeated clicks leave it true.
				CommandWrapper.storno_bill = true;
			}
		});

		closeReceipt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CommandWrapper.close_bill = true;
			}
		});

		// Starts checked or unchecked from the stored setting at construction time.
		useAutoClosure = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("DEBUG_PANEL_AUTO_CLOSE_CHECKBOX_LABEL"), Settings.getInstance().useAutoClosure);
		useAutoClosure.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggles the setting rather than reading isSelected(), so if the box and the
				// setting ever differ, each click keeps them different until reset() runs.
				Settings.getInstance().useAutoClosure = !Settings.getInstance().useAutoClosure;
			}
		});

		buttonsPanel.add(useAutoClosure);
	}

	/** Shows the stored auto-closure setting again, as after a settings file. */
	public final void reset() {
		useAutoClosure.setSelected(Settings.getInstance().useAutoClosure);
	}

}
