/*
 * Edits the advanced runtime options held in the Settings singleton and shows a scrollable help
 * text beside them. Each spinner's change listener writes its value straight into Settings. Each
 * timeout checkbox stores a flag and toggles whether its spinner is enabled. The serial,
 * big-amount and error-dialog checkboxes update Settings and also mirror the value into static
 * MainFrame fields. The constructor loads the initial state from Settings, and reset() reloads
 * every control and the MainFrame mirrors when the stored settings have changed.
 */
package gui.rightPanels;

import gui.HCPCheckBox;
import gui.HCPColors;
import gui.HCPLabel;
import gui.HCPSpinner;
import gui.HCPTextField;
import gui.HelpLabel;
import gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import objects.Settings;
import objects.XmlServerThread;
import objects.lang.LanguageStrings;

public final class AdvancedSettingsPanel extends RightPanel {
	private static final long serialVersionUID = 1L;
	// left control panel
	private JPanel controlPanel;
	private JPanel outerPanel;
	// panel holding the scrollable help text
	private JPanel inPanel;

    /**
     * Public so other code can read or drive these controls directly.
     */
    public HCPSpinner timeoutThread;
    public HCPSpinner timeoutDeleteInput;
    public HCPSpinner timeoutDeleteOutput;
    public HCPCheckBox useThreadTimeout;
    public HCPCheckBox useThreadDeleteInput;
    public HCPCheckBox useThreadDeleteOutput;
    public HCPCheckBox keepSerialOpen;
    /**
     * These two fields are static, so constructing a second panel replaces the checkboxes that
     * every reference sees.
     */
    public static HCPCheckBox bigAmount;
    public static HCPCheckBox showErrorDialog;
    public HCPSpinner timeoutErrorClient;

	public AdvancedSettingsPanel() {
		super(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_BUTTON"), 'A', LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_BUTTON_TOOLTIP"));

		this.setLayout(new BorderLayout(5, 5));

		this.controlPanel = new JPanel(new BorderLayout());
		this.controlPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		// panel for control buttons
		JPanel buttonsPanel = new JPanel(new GridLayout(11, 2, 5, 5));
		// The constructor fills exactly 22 cells, which make 11 rows of two. Because GridLayout
		// derives the column count from the fixed row count, a 23rd cell would give ceil(23/11) =
		// 3 columns and shift every row.
		this.controlPanel.add(buttonsPanel, BorderLayout.NORTH);
        // One row for each of the five components, so the grid above keeps its own height.
        JPanel buttonsPanelDown = new JPanel(new GridLayout(5, 1, 5, 5));
        this.controlPanel.add(buttonsPanelDown, BorderLayout.SOUTH);

        buttonsPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_SET_TIMEOUT_LABEL"), SwingConstants.LEFT));
		buttonsPanel.add(new HCPLabel());

		this.timeoutThread = new HCPSpinner();
		// SpinnerNumberModel rejects an initial value outside 100..5000 with
		// IllegalArgumentException, so the stored timeout must already lie in that range. The
		// arrows step by 100, for example from 300 to 400.
		this.timeoutThread.setModel(new SpinnerNumberModel(Settings.getInstance().timeoutThread, 100, 5000, 100));
		this.timeoutThread.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
			    // The cast holds because a model built from int arguments produces Integer values.
			    Settings.getInstance().timeoutThread = (Integer)AdvancedSettingsPanel.this.timeoutThread.getValue();
			}
		});
		buttonsPanel.add(this.timeoutThread);

		this.useThreadTimeout = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_SET_TIMEOUT_MAIN_LABEL"));
		this.useThreadTimeout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
                // The flag is taken from the spinner's enabled state before the toggle, not from
                // the checkbox. For example, if the spinner is disabled when the box is ticked,
                // the flag becomes true and the spinner is enabled. This keeps them in step only
                // while the enabled state matches the selection, which the constructor and reset()
                // set up.
                Settings.getInstance().useThreadTimeout = !AdvancedSettingsPanel.this.timeoutThread.isEnabled();
				AdvancedSettingsPanel.this.timeoutThread.setEnabled(!AdvancedSettingsPanel.this.timeoutThread.isEnabled());
			}
		});
		buttonsPanel.add(this.useThreadTimeout);

        this.timeoutDeleteInput = new HCPSpinner();
        this.timeoutDeleteInput.setModel(new SpinnerNumberModel(Settings.getInstance().timeoutDeleteInput, 100, 5000, 100));
        this.timeoutDeleteInput.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                Settings.getInstance().timeoutDeleteInput = (Integer)AdvancedSettingsPanel.this.timeoutDeleteInput.getValue();
            }
        });
        buttonsPanel.add(this.timeoutDeleteInput);

        this.useThreadDeleteInput = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_SET_TIMEOUT_DELETE_INPUT_LABEL"));
        this.useThreadDeleteInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Uses the same toggle-from-enabled-state pattern as the thread timeout, applied
                // to the input-delete spinner.
                Settings.getInstance().useThreadDeleteInput = !AdvancedSettingsPanel.this.timeoutDeleteInput.isEnabled();
                AdvancedSettingsPanel.this.timeoutDeleteInput.setEnabled(!AdvancedSettingsPanel.this.timeoutDeleteInput.isEnabled());
            }
        });
        buttonsPanel.add(this.useThreadDeleteInput);

        this.timeoutDeleteOutput = new HCPSpinner();
        this.timeoutDeleteOutput.setModel(new SpinnerNumberModel(Settings.getInstance().timeoutDeleteOutput, 100, 5000, 100));
        this.timeoutDeleteOutput.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                Settings.getInstance().timeoutDeleteOutput = (Integer)AdvancedSettingsPanel.this.timeoutDeleteOutput.getValue();
            }
        });
        buttonsPanel.add(this.timeoutDeleteOutput);

        this.useThreadDeleteOutput = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_SET_TIMEOUT_DELETE_OUTPUT_LABEL"));
        this.useThreadDeleteOutput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Uses the same toggle pattern again, for the output-delete spinner.
                Settings.getInstance().useThreadDeleteOutput = !AdvancedSettingsPanel.this.timeoutDeleteOutput.isEnabled();
                AdvancedSettingsPanel.this.timeoutDeleteOutput.setEnabled(!AdvancedSettingsPanel.this.timeoutDeleteOutput.isEnabled());
            }
        });
        buttonsPanel.add(this.useThreadDeleteOutput);

        this.keepSerialOpen = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_KEEP_SERIAL_OPENED_CHECKBOX"));
        this.keepSerialOpen.setSelected(false);
        // Writes both Settings and the static MainFrame field, so that code reading either copy
        // sees the same choice.
        this.keepSerialOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                Settings.getInstance().setSerialOpen(AdvancedSettingsPanel.this.keepSerialOpen.isSelected());
                MainFrame.SERIAL_KEEP_OPENED = AdvancedSettingsPanel.this.keepSerialOpen.isSelected();
            }
        });

        AdvancedSettingsPanel.bigAmount = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_BIG_AMOUNT_PARSER_CHECKBOX"));
        AdvancedSettingsPanel.bigAmount.setSelected(false);
        // Refers to the static field rather than a local, so the listener always reads whichever
        // checkbox was assigned last.
        AdvancedSettingsPanel.bigAmount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                Settings.getInstance().setBigAmount(AdvancedSettingsPanel.bigAmount.isSelected());
                MainFrame.BIG_AMOUNT = AdvancedSettingsPanel.bigAmount.isSelected();
            }
        });

        AdvancedSettingsPanel.showErrorDialog = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_SHOW_ERROR_DIALOG_CHECKBOX"));
        AdvancedSettingsPanel.showErrorDialog.setSelected(false);
        AdvancedSettingsPanel.showErrorDialog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                Settings.getInstance().setErrorDialog(AdvancedSettingsPanel.showErrorDialog.isSelected());
                MainFrame.SHOW_ERROR_DIALOG = AdvancedSettingsPanel.showErrorDialog.isSelected();
            }
        });

        buttonsPanel.add(new HCPLabel());
        buttonsPanel.add(new HCPLabel());

        // Shows the binding port as a read-only field paired with a fixed English caption.
        addLabel(buttonsPanel, Settings.getInstance().bindingPort, "binding port");

        buttonsPanel.add(new HCPLabel());
        buttonsPanel.add(new HCPLabel());

        buttonsPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_SET_REPLY_TIMEOUT_LABEL"), SwingConstants.LEFT));
        buttonsPanel.add(new HCPLabel());

        this.timeoutErrorClient = new HCPSpinner();
        // Settings keeps this timeout in milliseconds while the spinner shows whole seconds from 1
        // to 30. Integer division truncates, so 5500 ms appears as 5. A stored value below 1000
        // gives 0, which is under the minimum and makes the model constructor throw.
        this.timeoutErrorClient.setModel(new SpinnerNumberModel(Settings.getInstance().timeoutErrorClient / 1000, 1, 30, 1));
        this.timeoutErrorClient.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                // Converts seconds back to milliseconds, so choosing 7 stores 7000.
                Settings.getInstance().timeoutErrorClient = ((Integer)AdvancedSettingsPanel.this.timeoutErrorClient.getValue()) * 1000;
            }
        });
        buttonsPanel.add(this.timeoutErrorClient);

        buttonsPanel.add(new HCPLabel());
        buttonsPanel.add(new HCPLabel());
        buttonsPanel.add(new HCPLabel());

		// The port is read from the static server field once, at construction, and the field is
		// not refreshed afterwards.
		addLabel(buttonsPanel, XmlServerThread.commandServerPort, LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_COMMAND_SERVER_PORT_LABEL"));

		// The empty labels in this column act as spacers between the checkboxes.
		buttonsPanelDown.add(new HCPLabel());

        buttonsPanelDown.add(this.keepSerialOpen);

        buttonsPanelDown.add(new HCPLabel());

        buttonsPanelDown.add(AdvancedSettingsPanel.showErrorDialog);

        buttonsPanelDown.add(AdvancedSettingsPanel.bigAmount);

        // Restores the selections and enabled states from Settings. setSelected fires no
        // ActionEvent, so the toggle listeners do not run and Settings is not rewritten.
        this.useThreadTimeout.setSelected(Settings.getInstance().useThreadTimeout);
        this.useThreadDeleteInput.setSelected(Settings.getInstance().useThreadDeleteInput);
        this.useThreadDeleteOutput.setSelected(Settings.getInstance().useThreadDeleteOutput);
        this.timeoutThread.setEnabled(Settings.getInstance().useThreadTimeout);
        this.timeoutDeleteInput.setEnabled(Settings.getInstance().useThreadDeleteInput);
        this.timeoutDeleteOutput.setEnabled(Settings.getInstance().useThreadDeleteOutput);
		// Acts only when the stored flag is true. Otherwise the checkbox keeps the false set
		// above, and MainFrame.SERIAL_KEEP_OPENED is left as it was.
		if(Settings.getInstance().isSerialOpen()) {
		    this.keepSerialOpen.setSelected(true);
            MainFrame.SERIAL_KEEP_OPENED = true;
        }

		// An empty centre panel takes up the leftover height, which keeps the north grid and the
		// south grid at their preferred sizes, pinned to the top and bottom.
		this.controlPanel.add(new JPanel(), BorderLayout.CENTER);

		this.outerPanel = new JPanel();
		this.outerPanel.setLayout(new BorderLayout(10, 10));
		this.outerPanel.setIgnoreRepaint(true);
		this.outerPanel.setBackground(HCPColors.getColorM2st());
		this.outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		this.outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_LABEL")), BorderLayout.NORTH);
		this.add(this.outerPanel, BorderLayout.CENTER);

		this.inPanel = new JPanel();
		this.inPanel.setLayout(new BorderLayout(10, 10));
		this.inPanel.setIgnoreRepaint(true);
		this.inPanel.setBackground(HCPColors.getColorM2st());
		this.inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		// The help keys are joined in the order 1-6, 10, 7, 8, 9. Texts 5 and 6 are concatenated
		// with no separator, and every other break is CRLF.
		text.setText(LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_1")
				+ "\r\n" + LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_2")
				+ "\r\n" + LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_3")
				+ "\r\n\r\n" + LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_4")
				+ "\r\n\r\n" + LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_5")
				+ LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_6")
				+ "\r\n\r\n" + LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_10")
				+ "\r\n\r\n" + LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_7")
				+ "\r\n\r\n" + LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_8")
				+ "\r\n\r\n" + LanguageStrings.getInstance().getStringByName("ADVANCED_PANEL_HELP_TEXT_9"));
		JScrollPane scrText = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.inPanel.add(scrText, BorderLayout.CENTER);

		this.outerPanel.add(this.inPanel, BorderLayout.CENTER);
		// In the BorderLayout, the control panel on the west gets its preferred width and the help
		// area in the centre takes the rest.
		this.add(this.controlPanel, BorderLayout.WEST);
	}

	/**
	 * Re-synchronizes every control with the current Settings. The enabled states are set from the
	 * stored flags rather than by toggling, so the state matching that the checkbox listeners rely
	 * on is re-established.
	 */
	public final void reset() {
        this.useThreadTimeout.setSelected(Settings.getInstance().useThreadTimeout);
        this.useThreadDeleteInput.setSelected(Settings.getInstance().useThreadDeleteInput);
        this.useThreadDeleteOutput.setSelected(Settings.getInstance().useThreadDeleteOutput);
        this.timeoutThread.setEnabled(Settings.getInstance().useThreadTimeout);
        this.timeoutDeleteInput.setEnabled(Settings.getInstance().useThreadDeleteInput);
        this.timeoutDeleteOutput.setEnabled(Settings.getInstance().useThreadDeleteOutput);
        this.timeoutThread.setValue(Settings.getInstance().timeoutThread);
        this.timeoutDeleteInput.setValue(Settings.getInstance().timeoutDeleteInput);
        this.timeoutDeleteOutput.setValue(Settings.getInstance().timeoutDeleteOutput);
        // the spinner shows seconds, the setting is kept in milliseconds
        this.timeoutErrorClient.setValue(Settings.getInstance().timeoutErrorClient / 1000);
        this.keepSerialOpen.setSelected(Settings.getInstance().isSerialOpen());
        AdvancedSettingsPanel.bigAmount.setSelected(Settings.getInstance().isBigAmount());
        AdvancedSettingsPanel.showErrorDialog.setSelected(Settings.getInstance().isErrorDialog());
        // setSelected does not fire the checkbox ActionListeners, so the MainFrame mirrors must be
        // assigned here explicitly.
        MainFrame.SERIAL_KEEP_OPENED = Settings.getInstance().isSerialOpen();
        MainFrame.BIG_AMOUNT = Settings.getInstance().isBigAmount();
        MainFrame.SHOW_ERROR_DIALOG = Settings.getInstance().isErrorDialog();
	}

	/**
	 * Always adds exactly two grid cells, a non-editable field showing the number in decimal and
	 * then a left-aligned caption, so the two-column pairing is kept.
	 */
	private void addLabel(JPanel buttonsPanel, int val, String title) {
		HCPTextField port = new HCPTextField();
		port.setEditable(false);
		port.setText("" + val);
		buttonsPanel.add(port);

		buttonsPanel.add(new HCPLabel(title, SwingConstants.LEFT));
	}
}
