/*
 * Builds the control panel where the user sets up serial port and speed, work mode, print font,
 * input file type, device (printer or register, with Secunda, Epson and BestLcPlus boxes), report
 * commands and the input and output folders. Each listener writes its choice into the Settings
 * singleton and into static flags on MainFrame, MainThread, XmlServerThread and CommandWrapper.
 * The report and port-test buttons only raise CommandWrapper flags for code that reads them. The
 * constructor first builds every control and then restores the stored state, mostly through
 * doClick so that the listeners run; reset() replays that restore from Settings. Several widgets
 * are held in static fields so the static methods can drive the panel from outside, and those
 * methods need a constructed panel first.
 */
package gui.rightPanels;

import gnu.io.CommPortIdentifier;

import gui.HCPCheckBox;
import gui.HCPColors;
import gui.HCPComboBox;
import gui.HCPGreyButton;
import gui.HCPImage;
import gui.HCPLabel;
import gui.HCPRadioButton;
import gui.HCPTextField;
import gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.MainThread;
import objects.Settings;
import objects.XmlServerThread;
import objects.fiscal.CommandWrapper;
import objects.lang.LanguageStrings;

import org.quatelin.tablelayout.TableLayout;

import util.comPort.PortSerial;

/**
 * User can choose folders for input and output files. Buttons for print
 * reports and other purposes.
 *
 */
public final class ControlPanel extends RightPanel {
    private static final long serialVersionUID = 1L;

    private JPanel mainPanel;
    private JPanel portPCPanel;
    private JPanel controlPanel;
    private JPanel printPanel;
    private JPanel typePanel;
    private JPanel pathsPanel;
    private HCPComboBox comboPCSpeeds;
    /**
     * Static so clearComboPCPort and setComboPort can reach it; it holds the combo of the panel
     * constructed last.
     */
    private static HCPComboBox comboPCPort;
    private HCPGreyButton testPCButton;
    private HCPGreyButton refreshPortButton;
    private HCPRadioButton startMainThread;
    private HCPRadioButton startServerThread;
    private HCPRadioButton stop;
    private HCPLabel state;
    private HCPLabel printerState;
    /**
     * Read-only fields showing the folders. Only the folder buttons and reset() change their text.
     */
    public static HCPTextField inPath;
    public static HCPTextField outPath;
    private SpringLayout osl;
    private HCPRadioButton dbf;

    private HCPRadioButton csv;
    private HCPRadioButton xml;
    private HCPRadioButton fisctt;
    private HCPRadioButton regular;
    private HCPRadioButton bold;
    private HCPGreyButton daily_user;
    private HCPGreyButton state_user;
    private HCPGreyButton print_settings;
    private HCPGreyButton periodical_report;
    /**
     * Static so the static set methods can click them; the ButtonGroup bg2 keeps at most one of
     * the two selected.
     */
    public static HCPRadioButton printer;
    public static HCPRadioButton register;
    /**
     * The device label and the three check boxes are static for the same reason as printer and
     * register.
     */
    private static HCPLabel registerState;
    private static HCPCheckBox secundaBox;
    private static HCPCheckBox epsonBox;
    private static HCPCheckBox bestLcPlusBox;

    public ControlPanel() {

        super(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_BUTTON"), 'P', LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_BUTTON_TOOLTIP"));
        this.setLayout(new BorderLayout());

        // Shared icon for the test and refresh buttons.
        HCPImage slikaTest = new HCPImage("images/Control-Panel_Small.png");

//		Main panel
        mainPanel = new JPanel();
        // Each sub-panel gets its position from this SpringLayout through the putConstraint calls
        // at the end of the constructor.
        osl = new SpringLayout();
        mainPanel.setLayout(osl);
        mainPanel.setIgnoreRepaint(true);
        mainPanel.setBackground(HCPColors.getColorM2st());

//		Panel for input and output folders
        pathsPanel = new JPanel();
        // Eight columns fit exactly one button ("cspan=1") and its path field ("cspan=7"), so each
        // folder takes one row.
        pathsPanel.setLayout(new TableLayout("cols=8 rgap=10 cgap=10"));
        pathsPanel.setPreferredSize(new Dimension(470, 90));
        pathsPanel.setBackground(HCPColors.getColorM2st());
        pathsPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

        HCPGreyButton folderIn = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_BUTTON_FOLDER_IN"));
        folderIn.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_BUTTON_FOLDER_IN_TOOLTIP"));
        folderIn.setIcon(MainFrame.slika);

        // Opens a directory-only chooser at the current FOLDER_IN. An existing choice is stored in
        // Settings and shown; otherwise MainFrame shows an error and Settings is left unchanged.
        folderIn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fc = new JFileChooser();
                fc.setCurrentDirectory(Settings.getInstance().FOLDER_IN);
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                // Cancel keeps the old folder, whatever was highlighted.
                if (fc.showOpenDialog(MainFrame.getInstance()) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File in = fc.getSelectedFile();
                // Guards against an approved dialog that returns no file.
                if (in == null) {
                    return;
                }
                // A name typed into the chooser can name a folder that is not there, so the path
                // is only stored if it exists.
                if (in.exists()) {
                    Settings.getInstance().FOLDER_IN = in;
                    inPath.setText(in.getAbsolutePath());
                    inPath.setBackground(HCPColors.getColorM2st());
                } else {
                    try {
                        // Any exception raised while showing the error is printed and not passed
                        // on, so the listener always returns normally.
                        MainFrame.getInstance().displayError(new Exception("Path = " + in.toString() + " not exists!"));
                    } catch (Exception eg) {
                        eg.printStackTrace();
                    }
                }
            }
        });

        pathsPanel.add(folderIn, "cspan=1");

        // FOLDER_IN must be set before the panel is built, because getAbsolutePath is called on it
        // directly.
        inPath = new HCPTextField(Settings.getInstance().FOLDER_IN.getAbsolutePath());
        inPath.setEditable(false);
        pathsPanel.add(inPath, "cspan=7");

        HCPGreyButton folderOut = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_BUTTON_FOLDER_OUT"));
        folderOut.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_BUTTON_FOLDER_OUT_TOOLTIP"));
        folderOut.setIcon(MainFrame.slika);

        // Same flow as the input-folder listener, applied to FOLDER_OUT and outPath.
        folderOut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fc = new JFileChooser();
                fc.setCurrentDirectory(Settings.getInstance().FOLDER_OUT);

                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                if (fc.showOpenDialog(MainFrame.getInstance()) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File out = fc.getSelectedFile();
                if (out == null) {
                    return;
                }
                if (out.exists()) {
                    Settings.getInstance().FOLDER_OUT = out;
                    outPath.setText(out.getAbsolutePath());
                    outPath.setBackground(HCPColors.getColorM2st());
                } else {
                    try {
                        MainFrame.getInstance().displayError(new Exception("Path = " + out.toString() + " not exists!"));
                    } catch (Exception eg) {
                        eg.printStackTrace();
                    }
                }
            }
        });

        pathsPanel.add(folderOut, "cspan=1");

        outPath = new HCPTextField(Settings.getInstance().FOLDER_OUT.getAbsolutePath());
        outPath.setEditable(false);
        pathsPanel.add(outPath, "cspan=7");

//		Panel for choosing input file type
        typePanel = new JPanel();
        // Five rows: the heading label and the four type buttons.
        typePanel.setLayout(new GridLayout(5, 1, 10, 10));
        typePanel.setPreferredSize(new Dimension(153, 185));
        typePanel.setBackground(HCPColors.getColorM2st());
        typePanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

        typePanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_LABEL")));

        fisctt = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_FISCTT_LABEL"));
        fisctt.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_FISCTT_TOOLTIP"));
        // Each file-type listener stores only its own constant in Settings; no other state
        // changes.
        fisctt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Settings.getInstance().setFileType(Settings.FILE_TYPE_FISCTT);
            }
        });
        typePanel.add(fisctt);

        dbf = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_DBF_LABEL"));
        dbf.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_DBF_TOOLTIP"));
        dbf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Settings.getInstance().setFileType(Settings.FILE_TYPE_DBF);
            }
        });
        typePanel.add(dbf);

        csv = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_CSV_LABEL"));
        csv.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_CSV_TOOLTIP"));
        csv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Settings.getInstance().setFileType(Settings.FILE_TYPE_CSV);
            }
        });
        typePanel.add(csv);

        xml = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_XML_LABEL"));
        xml.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FILE_TYPE_XML_TOOLTIP"));
        xml.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Settings.getInstance().setFileType(Settings.FILE_TYPE_XML);
            }
        });
        typePanel.add(xml);

        // Puts the four types into one group so exactly one can be selected.
        ButtonGroup bg1 = new ButtonGroup();
        bg1.add(dbf);
        bg1.add(csv);
        bg1.add(xml);
        bg1.add(fisctt);
        // file types: 1 = CSV, 2 = DBF, 3 = XML, 4 = FISCTT
        switch (Settings.getInstance().getFileType()) {
            case Settings.FILE_TYPE_CSV:
                csv.doClick();
                break;
            case Settings.FILE_TYPE_DBF:
                dbf.doClick();
                break;
            case Settings.FILE_TYPE_XML:
                xml.doClick();
                break;
            case Settings.FILE_TYPE_FISCTT:
                fisctt.doClick();
                break;
            default:
                break;
        }

//		Panel for choosing print font
        printPanel = new JPanel();
        // Four rows: heading, regular, bold and the printerState label.
        printPanel.setLayout(new GridLayout(4, 1, 10, 10));
        printPanel.setPreferredSize(new Dimension(153, 200));
        printPanel.setBackground(HCPColors.getColorM2st());
        printPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

        printPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FONT_LABEL")));

        regular = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FONT_REGULAR_LABEL"));
        regular.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FONT_REGULAR_TOOLTIP"));
        regular.addActionListener(new ActionListener() {
            // Stores the font choice and shows it in printerState. That label must already exist
            // when this listener runs.
            public void actionPerformed(ActionEvent e) {
                Settings.getInstance().setBold(false);
                printerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FONT_REGULAR_SHOW"));
            }
        });
        printPanel.add(regular);

        bold = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FONT_BOLD_LABEL"));
        bold.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FONT_BOLD_TOOLTIP"));
        bold.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Settings.getInstance().setBold(true);
                printerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_FONT_BOLD_SHOW"));
            }
        });
        printPanel.add(bold);

        ButtonGroup bg = new ButtonGroup();
        bg.add(regular);
        bg.add(bold);

        // Created before the doClick just below, because both font listeners write to it. Creating
        // it later would throw a NullPointerException during construction.
        printerState = new HCPLabel("", SwingConstants.CENTER);
        printPanel.add(printerState);

        if (Settings.getInstance().isBold()) {
            bold.doClick();
        } else {
            regular.doClick();
        }

//		Panel for choosing PORT for connection with PC
        portPCPanel = new JPanel();
        // Five rows: heading, port combo, speed combo, test button and refresh button.
        portPCPanel.setLayout(new GridLayout(5, 1, 10, 10));
        portPCPanel.setPreferredSize(new Dimension(153, 200));
        portPCPanel.setBackground(HCPColors.getColorM2st());
        portPCPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

        portPCPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_PCPORT_LABEL")));

        comboPCPort = new HCPComboBox();
        portPCPanel.add(comboPCPort);

        comboPCSpeeds = new HCPComboBox();
        comboPCSpeeds.addItem("9600");
        comboPCSpeeds.addItem("19200");
        comboPCSpeeds.addItem("38400");
        comboPCSpeeds.addItem("57600");
        comboPCSpeeds.addItem("115200");
        comboPCSpeeds.addItem("230400");
        // Index 4 is "115200". This default holds unless the stored PortSerial.speed matches an
        // item further down.
        comboPCSpeeds.setSelectedIndex(4);
        portPCPanel.add(comboPCSpeeds);

        testPCButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_PCPORT_TEST_BUTTON"));
        testPCButton.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_PCPORT_TEST_BUTTON_TOOLTIP"));
        testPCButton.setIcon(slikaTest);
        testPCButton.setHorizontalAlignment(SwingConstants.LEFT);

        // Copies the selected port and speed strings into CommandWrapper and raises test_port; no
        // port is opened here. The port string is null when the combo is empty.
        testPCButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CommandWrapper.user_port = (String) comboPCPort.getSelectedItem();
                CommandWrapper.user_speed = (String) comboPCSpeeds.getSelectedItem();
                CommandWrapper.test_port = true;
            }
        });
        portPCPanel.add(testPCButton);

        refreshPortButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_PCPORT_REFRESH_BUTTON"));
        refreshPortButton.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_PCPORT_REFRESH_BUTTON_TOOLTIP"));
        refreshPortButton.setIcon(slikaTest);
        refreshPortButton.setHorizontalAlignment(SwingConstants.LEFT);

        // Lists all ports again, empties the combo and adds back only serial ones, so a parallel
        // port never appears. The stored port is not selected again afterwards.
        refreshPortButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Enumeration enu = null;

                enu = CommPortIdentifier.getPortIdentifiers();
                ControlPanel.clearComboPCPort();
                while (enu.hasMoreElements()) {
                    CommPortIdentifier com = (CommPortIdentifier) enu.nextElement();
                    if (com.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                        ControlPanel.setComboPort(com);
                    }
                }
            }
        });
        portPCPanel.add(refreshPortButton);
        // If getPortIdentifiers throws, ep stays null, the loop is skipped and the port combo
        // stays empty.
        Enumeration ep = null;
        try {
            ep = CommPortIdentifier.getPortIdentifiers();
        } catch (Exception e2) {
        }
        comboPCPort.removeAllItems();
        while (ep != null && ep.hasMoreElements()) {
            CommPortIdentifier pom = (CommPortIdentifier) ep.nextElement();
            if (pom.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                comboPCPort.addItem(pom.getName());
            }
        }
        try {
            // The numbers are turned into strings to match the string items, e.g. speed 9600
            // becomes "9600" and selects the first entry. Exceptions are swallowed so a bad value
            // never stops construction.
            comboPCSpeeds.setSelectedItem(PortSerial.speed + "");
            comboPCPort.setSelectedItem(PortSerial.sPort + "");
        } catch (Exception e2) {
        }

//		Control Panel
        controlPanel = new JPanel();
        // Five rows: heading, file mode, server mode, stop and the state label.
        controlPanel.setLayout(new GridLayout(5, 1, 10, 10));
        controlPanel.setPreferredSize(new Dimension(153, 200));
        controlPanel.setBackground(HCPColors.getColorM2st());
        controlPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

        controlPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_LABEL")));

        // work modes: 0 = stopped, 1 = file mode, 2 = server mode
        startMainThread = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_FILE_MODE_LABEL"));
        startMainThread.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_FILE_MODE_TOOLTIP"));
        // Returns at once when already in file mode, so a second click neither closes the servers
        // again nor changes anything. Otherwise it lets MainThread work, closes the XML servers
        // and records the mode.
        startMainThread.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (Settings.getInstance().mode == Settings.FILE_MODE) {
                    return;
                }
                MainThread.work = true;
                XmlServerThread.closeAll();
                Settings.getInstance().mode = Settings.FILE_MODE;
                state.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_FILE_MODE_SHOW"));
            }
        });
        controlPanel.add(startMainThread);

        startServerThread = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_SERVER_MODE_LABEL"));
        startServerThread.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_SERVER_MODE_TOOLTIP"));
        // Opens the XML servers before it clears MainThread.work, then records server mode.
        startServerThread.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (Settings.getInstance().mode == Settings.SERVER_MODE) {
                    return;
                }
                XmlServerThread.openAll();
                MainThread.work = false;
                Settings.getInstance().mode = Settings.SERVER_MODE;
                state.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_SERVER_MODE_SHOW"));
            }
        });
        controlPanel.add(startServerThread);

        stop = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_STOP_LABEL"));
        stop.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_STOP_TOOLTIP"));
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Mode 0 is the stopped mode; the listener does nothing when already stopped.
                if (Settings.getInstance().mode == 0) {
                    return;
                }
                MainThread.work = false;
                XmlServerThread.closeAll();
                Settings.getInstance().mode = 0;
                state.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_STOP_SHOW"));

            }
        });
        controlPanel.add(stop);

        // Created after the listeners that write to it but before the switch below, which needs
        // it. It starts with the stopped text.
        state = new HCPLabel(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_STOP_SHOW"), SwingConstants.CENTER);
        controlPanel.add(state);

        ButtonGroup bbb = new ButtonGroup();
        bbb.add(startMainThread);
        bbb.add(startServerThread);
        bbb.add(stop);

        // Stop is the default selection; the switch below changes it for file or server mode.
        stop.setSelected(true);

        // Uses setSelected and repeats the listener steps by hand. A doClick would reach the
        // listener's early return, because Settings.mode already equals the mode, so
        // MainThread.work and the servers would never be set.
        switch (Settings.getInstance().mode) {
            case Settings.FILE_MODE:
                startMainThread.setSelected(true);
                MainThread.work = true;
                XmlServerThread.closeAll();
                Settings.getInstance().mode = Settings.FILE_MODE;
                state.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_FILE_MODE_SHOW"));
                break;
            case Settings.SERVER_MODE:
                startServerThread.setSelected(true);
                XmlServerThread.openAll();
                MainThread.work = false;
                Settings.getInstance().mode = Settings.SERVER_MODE;
                state.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_SERVER_MODE_SHOW"));
                break;
            default:
                break;
        }

//		Panel for commands from PC
        JPanel commandsPanel = new JPanel();
        // Five rows: heading and the four command buttons.
        commandsPanel.setLayout(new GridLayout(5, 1, 10, 10));
        commandsPanel.setPreferredSize(new Dimension(153, 185));
        commandsPanel.setBackground(HCPColors.getColorM2st());
        commandsPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));
        commandsPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_LABEL")));
        daily_user = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_DAILY_BUTTON_LABEL"));
        daily_user.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_DAILY_BUTTON_TOOLTIP"));
        daily_user.setIcon(MainFrame.slikaCash);
        // Raises the daily flag for code that reads CommandWrapper; the report is not produced
        // here.
        daily_user.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CommandWrapper.daily_user = true;
            }
        });
        commandsPanel.add(daily_user);

        state_user = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_STATE_BUTTON_LABEL"));
        state_user.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_STATE_BUTTON_TOOLTIP"));
        state_user.setIcon(MainFrame.slikaCash);
        // Raises the state flag in the same way as the daily button.
        state_user.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CommandWrapper.state_user = true;
            }
        });
        commandsPanel.add(state_user);

        periodical_report = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_PERIODICAL_BUTTON_LABEL"));
        periodical_report.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_PERIODICAL_BUTTON_TOOLTIP"));
        periodical_report.setIcon(MainFrame.slikaCash);
        periodical_report.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each click builds a new PeriodicalDialog; this panel keeps no reference to it.
                new PeriodicalDialog();
            }
        });
        commandsPanel.add(periodical_report);

        print_settings = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_SETTINGS_BUTTON_LABEL"));
        print_settings.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_COMMAND_SETTINGS_BUTTON_TOOLTIP"));
        print_settings.setIcon(MainFrame.slikaCash);
        // Raises the print_settings flag, like the other command buttons.
        print_settings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CommandWrapper.print_settings = true;
            }
        });

        commandsPanel.add(print_settings);

//		Panel for choosing work mode register or printer
        JPanel registerPanel = new JPanel();
        // Seven rows: heading, printer, Secunda, Epson, register, BestLcPlus and registerState.
        registerPanel.setLayout(new GridLayout(7, 1, 10, 10));
        registerPanel.setPreferredSize(new Dimension(153, 185));
        registerPanel.setBackground(HCPColors.getColorM2st());
        registerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

        registerPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_LABEL")));

        printer = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_PRINTER_LABEL"));
        printer.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_PRINTER_TOOLTIP"));
        // Printer mode stores and clears BestLcPlus and disables its box, then enables and clears
        // the Secunda and Epson boxes. The stored Secunda and Epson values are left as they were,
        // which lets the code after construction and reset() restore those ticks.
        printer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Settings.getInstance().setPrinter(true);
                Settings.getInstance().setBestLcPlus(false);
                MainFrame.BESTLCPLUS = false;
                bestLcPlusBox.setSelected(false);
                bestLcPlusBox.setEnabled(false);
                secundaBox.setEnabled(true);
                secundaBox.setSelected(false);
                epsonBox.setEnabled(true);
                epsonBox.setSelected(false);
                registerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_PRINTER_SHOW"));
            }
        });
        registerPanel.add(printer);

        secundaBox = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_SECUNDA_LABEL"));
        secundaBox.setSelected(false);
        // Ticking Secunda clears the Epson box and stores Epson as false, so at most one of the
        // two is ticked. setSelected fires no action event, so the Epson listener does not run.
        // Clearing the box puts the printer text back on the label.
        secundaBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (secundaBox.isSelected()) {
                  epsonBox.setSelected(false);
                  Settings.getInstance().setSecunda(true);
                  Settings.getInstance().setEpson(false);
                  MainFrame.SECUNDA = true;
                  registerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_SECUNDA_SHOW"));
            } else {
                  Settings.getInstance().setSecunda(false);
                  MainFrame.SECUNDA = false;
                  registerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_PRINTER_SHOW"));
          }
          }
        });
        registerPanel.add(secundaBox);

        epsonBox = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_EPSON_LABEL"));
        epsonBox.setSelected(false);
        epsonBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Mirror of the Secunda listener: ticking Epson clears Secunda and stores Secunda
                // as false.
                if (epsonBox.isSelected()) {
                  secundaBox.setSelected(false);
                  Settings.getInstance().setEpson(true);
                  Settings.getInstance().setSecunda(false);
                  MainFrame.EPSON = true;
                  registerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_EPSON_SHOW"));
            } else {
                  Settings.getInstance().setEpson(false);
                  MainFrame.EPSON = false;
                  registerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_PRINTER_SHOW"));
          }
          }
        });
        registerPanel.add(epsonBox);

        register = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_REGISTER_LABEL"));
        register.setToolTipText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_REGISTER_TOOLTIP"));
        register.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Register mode stores Secunda and Epson as false, clears the printer-side flags
                // on MainFrame, disables both printer boxes, and enables a cleared BestLcPlus box.
                // The stored BestLcPlus value is not changed here.
                Settings.getInstance().setPrinter(false);
                secundaBox.setSelected(false);
                epsonBox.setSelected(false);
                MainFrame.SECUNDA = false;
                MainFrame.EPSON = false;
                MainFrame.BESTLCPLUS = false;
                MainFrame.PRINTER = false;
                Settings.getInstance().setSecunda(false);
                Settings.getInstance().setEpson(false);
                secundaBox.setEnabled(false);
                epsonBox.setEnabled(false);
                bestLcPlusBox.setEnabled(true);
                bestLcPlusBox.setSelected(false);
                registerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_REGISTER_SHOW"));
            }
        });
        registerPanel.add(register);

        // Built before the first printer or register doClick further down, because both listeners
        // use this box.
        bestLcPlusBox = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_BESTLCPLUS_LABEL"));
        bestLcPlusBox.setSelected(false);
        bestLcPlusBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Stores the BestLcPlus choice and switches the label between the BestLcPlus and
                // register texts.
                if (bestLcPlusBox.isSelected()) {
                  Settings.getInstance().setBestLcPlus(true);
                  MainFrame.BESTLCPLUS = true;
                  registerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_BESTLCPLUS_SHOW"));
            } else {
                  Settings.getInstance().setBestLcPlus(false);
                  MainFrame.BESTLCPLUS = false;
                  registerState.setText(LanguageStrings.getInstance().getStringByName("CONTROL_PANEL_CONTROL_DEVICE_REGISTER_SHOW"));
          }
          }
        });
        registerPanel.add(bestLcPlusBox);

        // Only the two radios are grouped; the check boxes stay outside it, so all of them can be
        // clear.
        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(printer);
        bg2.add(register);
        // Must exist before the doClick below, because every device listener writes to it.
        registerState = new HCPLabel("", SwingConstants.CENTER);
        registerPanel.add(registerState);

        // The radio click runs its listener, which clears the boxes. Stored ticks are then put
        // back with setSelected, which fires no listener, so the label keeps the printer or
        // register text. Example: stored printer with Secunda gives printer.doClick (box cleared),
        // then the box is ticked and MainFrame.SECUNDA is set.
        if (Settings.getInstance().isPrinter()) {
            printer.doClick();
        } else {
            register.doClick();
        }
        if (Settings.getInstance().isSecunda()) {
            secundaBox.setSelected(true);
            MainFrame.SECUNDA = true;
        }
        if (Settings.getInstance().isEpson()) {
            epsonBox.setSelected(true);
            MainFrame.EPSON = true;
        }
        // After printer.doClick has stored BestLcPlus as false, this branch can only run in
        // register mode.
        if (Settings.getInstance().isBestLcPlus()) {
            bestLcPlusBox.setSelected(true);
            MainFrame.BESTLCPLUS = true;
        }
        // Prima has no control on this panel; only the MainFrame flag is copied.
        if (Settings.getInstance().isPrima()) {
            MainFrame.PRIMA = true;
        }

        // Top row: port, control and print panels, 5 px apart. With 153 px widths that gives
        // 153*3+10 = 469 px, close to the 470 px of the paths panel.
        osl.putConstraint(SpringLayout.NORTH, portPCPanel, 0, SpringLayout.NORTH, mainPanel);
        osl.putConstraint(SpringLayout.WEST, portPCPanel, 0, SpringLayout.WEST, mainPanel);
        mainPanel.add(portPCPanel);

        osl.putConstraint(SpringLayout.NORTH, controlPanel, 0, SpringLayout.NORTH, mainPanel);
        osl.putConstraint(SpringLayout.WEST, controlPanel, 5, SpringLayout.EAST, portPCPanel);
        mainPanel.add(controlPanel);

        osl.putConstraint(SpringLayout.NORTH, printPanel, 0, SpringLayout.NORTH, mainPanel);
        osl.putConstraint(SpringLayout.WEST, printPanel, 5, SpringLayout.EAST, controlPanel);
        mainPanel.add(printPanel);

        // Second row hangs below portPCPanel: with its preferred height of 200 it starts at y =
        // 205, and type, commands and register panels follow left to right.
        osl.putConstraint(SpringLayout.NORTH, typePanel, 5, SpringLayout.SOUTH, portPCPanel);
        osl.putConstraint(SpringLayout.WEST, typePanel, 0, SpringLayout.WEST, mainPanel);
        mainPanel.add(typePanel);

        osl.putConstraint(SpringLayout.NORTH, commandsPanel, 5, SpringLayout.SOUTH, portPCPanel);
        osl.putConstraint(SpringLayout.WEST, commandsPanel, 5, SpringLayout.EAST, typePanel);
        mainPanel.add(commandsPanel);

        osl.putConstraint(SpringLayout.NORTH, registerPanel, 5, SpringLayout.SOUTH, portPCPanel);
        osl.putConstraint(SpringLayout.WEST, registerPanel, 5, SpringLayout.EAST, commandsPanel);
        mainPanel.add(registerPanel);

        // Paths panel sits 5 px below the 185 px typePanel, at y = 205+185+5 = 395.
        osl.putConstraint(SpringLayout.NORTH, pathsPanel, 5, SpringLayout.SOUTH, typePanel);
        osl.putConstraint(SpringLayout.WEST, pathsPanel, 0, SpringLayout.WEST, mainPanel);
        mainPanel.add(pathsPanel);

        add(mainPanel, BorderLayout.CENTER);

    }

    /**
     * RESET PANEL
     *
     */
    public final void reset() {
        // Settings must hold non-null folders here, as in the constructor.
        inPath.setText(Settings.getInstance().FOLDER_IN.getAbsolutePath());
        outPath.setText(Settings.getInstance().FOLDER_OUT.getAbsolutePath());
        // doClick runs the type listener, which writes the same value back to Settings; an unknown
        // type changes nothing.
        switch (Settings.getInstance().getFileType()) {
            case Settings.FILE_TYPE_CSV:
                csv.doClick();
                break;
            case Settings.FILE_TYPE_DBF:
                dbf.doClick();
                break;
            case Settings.FILE_TYPE_XML:
                xml.doClick();
                break;
            case Settings.FILE_TYPE_FISCTT:
                fisctt.doClick();
                break;
            default:
                break;
        }

        // Because Settings.mode already matches, the chosen listener returns at once, so the click
        // only moves the selection. Any value other than the two named modes clicks stop.
        switch (Settings.getInstance().mode) {
            case Settings.FILE_MODE:
                startMainThread.doClick();
                break;
            case Settings.SERVER_MODE:
                startServerThread.doClick();
                break;
            default:
                stop.doClick();
                break;
        }

        if (Settings.getInstance().isBold()) {
            bold.doClick();
        } else {
            regular.doClick();
        }

        // The device click reruns its listener, clearing the secunda and epson boxes. bestLcPlus
        // is stored as false in printer mode. A box still stored as ticked is then clicked again.
        if (Settings.getInstance().isPrinter()) {
            printer.doClick();
        } else {
            register.doClick();
        }
        // Unlike the constructor, doClick runs the box listener, so the box is ticked, Settings
        // and MainFrame are set and the label shows that device. Register mode has already stored
        // Secunda and Epson as false, so these two only fire in printer mode.
        if (Settings.getInstance().isSecunda()) {
            secundaBox.doClick();
        }
        if (Settings.getInstance().isEpson()) {
            epsonBox.doClick();
        }
        // Can only be true in register mode, since the printer listener stores BestLcPlus as
        // false.
        if (Settings.getInstance().isBestLcPlus()) {
            bestLcPlusBox.doClick();
        }

        try {
            // Same restore as in the constructor; a speed or port not in the combo leaves the
            // current choice in place.
            comboPCSpeeds.setSelectedItem(PortSerial.speed + "");
            comboPCPort.setSelectedItem(PortSerial.sPort + "");
        } catch (Exception e2) {
        }

        // Lays out and redraws the panel after the text and selection changes.
        revalidate();
        repaint();
    }

    public static void clearComboPCPort() {
        // Works on the static combo, so a panel must have been constructed first or this throws a
        // NullPointerException.
        comboPCPort.removeAllItems();
    }

    public static void setComboPort(CommPortIdentifier c) {
        // Adds the name without checking the port type; the refresh listener filters for serial
        // ports before calling this.
        comboPCPort.addItem(c.getName());
    }

    /**
     * Test found a Secunda printer. The printer radio and then the secunda box are clicked, so
     * their listeners set the boxes, the label, Settings and MainFrame as a click by hand does.
     */
    public static void setSecundaChekBox() {
        printer.doClick();
        // The printer click has just cleared and enabled this box, so doClick always ticks it and
        // the Secunda branch of its listener runs.
        secundaBox.doClick();
        // Saving comes last, so the stored settings include the changes from both clicks.
        MainFrame.getInstance().saveSettings();
    }

    /**
     * Mirror of setSecundaChekBox for epson.
     */
    public static void setEpsonChekBox() {
        printer.doClick();
        // As in setSecundaChekBox, the box is always clear and enabled here, so the click ticks
        // it.
        epsonBox.doClick();
        MainFrame.getInstance().saveSettings();
    }

    /**
     * Clicks the printer radio and stores secunda and epson as false, since their boxes are then
     * clear.
     */
    public static void setPrinterRadioButton() {
        printer.doClick();
        // The printer listener clears the boxes but leaves these stored values alone; these lines
        // set them false to match.
        Settings.getInstance().setSecunda(false);
        Settings.getInstance().setEpson(false);
        MainFrame.getInstance().saveSettings();
    }

    /**
     * Clicks the register radio and stores bestLcPlus as false, since its box is then clear, and
     * saves the settings.
     */
    public static void setRegisterRadioButton() {
        register.doClick();
        // The register listener clears the BestLcPlus box but not its stored value, so the value
        // is set to match here.
        Settings.getInstance().setBestLcPlus(false);
        MainFrame.getInstance().saveSettings();
    }

    /**
     * Clicks the register radio and then the bestLcPlus box, and saves.
     */
    public static void setBestLcPLusRadioButton() {
        register.doClick();
        // After the register click the box is clear and enabled, so doClick always takes the
        // ticked branch and stores BestLcPlus as true.
        bestLcPlusBox.doClick();
        MainFrame.getInstance().saveSettings();
    }
}
