package gui.rightPanels;

import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPImage;
import gui.HCPLabel;
import gui.HCPRadioButton;
import gui.HCPTextField;
import gui.HelpLabel;
import gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.Settings;
import objects.lang.LanguageStrings;
import util.SysUtil;

/**
 * This panel is used to manage push button which will start and stop log writing to a local file.<br>
 * Log file name is "log_timestamp.txt" or "com_timestamp.txt" and "error_timestamp.txt" in this case, if "Com<-->logger" mode is<br>
 * selected, all incoming/outcoming traffic will be logged in a file. Everything written to the standard<br>
 * error stream, including stack traces, is written in the error file.<br>
 * Few static methods like <tt>println()</tt> and <tt>intToHexView</tt> are provided for logging<br>
 * the incoming traffic and some helper methods.<br>
 * The logging folder can be chosen with the set-folder button of this panel.<br>
 * 
 */

public final class LogPanel extends RightPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Original standard streams, restored when logging stops.
	 */
	private static final PrintStream STD_OUT = System.out;
	private static final PrintStream STD_ERR = System.err;

	static{
		// Runs once when the class is loaded, before any panel exists. If the folder cannot be
		// created, the stack trace is printed and the whole application exits with status 0.
		try{
			Settings.getInstance().SET_FOLDER.mkdirs();
		} catch(Exception ex){
			ex.printStackTrace();
			System.exit(0);
		}
	}
	
	private JPanel controlPanel, outerPanel, inPanel;
	public File logFile = null, errorFile = null, comFile = null;
	public OutputStream outLog = null, outError = null, outCom = null;
	private HCPGreyButton stopLog, viewLog, setFolder;
	/**
	 * These fields are static, so every new LogPanel replaces them. The static helpers at the
	 * bottom need a panel to have been constructed first, or they dereference null.
	 */
	public static HCPGreyButton startLog;
	public static HCPRadioButton comRadioBtn, logRadioBtn;
	public static HCPTextField setPath;
	public static JTextArea proba;
	
	public LogPanel() {
		super(LanguageStrings.getInstance().getStringByName("LOG_PANEL_BUTTON"), 'L', LanguageStrings.getInstance().getStringByName("LOG_PANEL_BUTTON_TOOLTIP") );
		this.setLayout(new BorderLayout(5, 5));

		controlPanel = new JPanel(new BorderLayout());
		controlPanel.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		JPanel buttonsPanel = new JPanel(new GridLayout(9, 1, 5, 5));
		controlPanel.add(buttonsPanel, BorderLayout.NORTH);
		
		startLog = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("LOG_PANEL_START_BUTTON"));
		stopLog = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("LOG_PANEL_STOP_BUTTON"));
		viewLog = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("LOG_PANEL_VIEW_BUTTON"));
		setFolder = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("LOG_PANEL_SET_BUTTON"));
		comRadioBtn = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("LOG_PANEL_COM_RADIO_BUTTON"));
		comRadioBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Both radio listeners store comRadioBtn.isSelected(). The two buttons share one
				// group, so picking "log" stores false and picking "com" stores true.
				Settings.getInstance().setSerialMonitor(comRadioBtn.isSelected());
				MainFrame.SERIAL_MONITOR=comRadioBtn.isSelected();
			}	
		});
		
		logRadioBtn = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("LOG_PANEL_LOG_RADIO_BUTTON"));
		logRadioBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Settings.getInstance().setSerialMonitor(comRadioBtn.isSelected());
				MainFrame.SERIAL_MONITOR=comRadioBtn.isSelected();
			}	
		});
		
		ButtonGroup btnG = new ButtonGroup();
		btnG.add(comRadioBtn);
		btnG.add(logRadioBtn);
		
		// setSelected fires no ActionEvent, so this default does not reach Settings or
		// MainFrame.SERIAL_MONITOR until the user clicks a radio button.
		comRadioBtn.setSelected(true);
		
		startLog.setIcon(new HCPImage("images/arrow_small.png"));
		stopLog.setIcon(new HCPImage("images/arrow_small.png"));
		viewLog.setIcon(new HCPImage("images/arrow_small.png"));
		setFolder.setToolTipText(LanguageStrings.getInstance().getStringByName("LOG_PANEL_SET_BUTTON_TOOLTIP"));
		setFolder.setIcon(MainFrame.slika);
		setFolder.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				JFileChooser fc = new JFileChooser();
				fc.setCurrentDirectory(Settings.getInstance().SET_FOLDER);
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			    // Cancelling the chooser leaves SET_FOLDER unchanged.
			    if(fc.showOpenDialog(MainFrame.getInstance()) != JFileChooser.APPROVE_OPTION)
			    	return;
			    File in = fc.getSelectedFile();
			    if(in == null)
			    	return;
			    // The new folder only affects the next start. This button is disabled while a
			    // session runs.
			    Settings.getInstance().SET_FOLDER = in;
			    setPath.setText(in.getAbsolutePath());
			    setPath.setToolTipText(in.getAbsolutePath());
			}
		});
		// setPath is created after the listener above refers to it. That works because the
		// listener only reads it on a click.
		setPath = new HCPTextField(Settings.getInstance().SET_FOLDER.getAbsolutePath());
		setPath.setToolTipText(Settings.getInstance().SET_FOLDER.getAbsolutePath());
		setPath.setEditable(false);
		
		buttonsPanel.add(startLog);
		buttonsPanel.add(comRadioBtn);
		buttonsPanel.add(logRadioBtn);
		buttonsPanel.add(stopLog);
		buttonsPanel.add(viewLog);
		buttonsPanel.add(new HCPLabel());
		buttonsPanel.add(setFolder);
		buttonsPanel.add(setPath);
		
		controlPanel.add(new JPanel(), BorderLayout.CENTER);

		outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10, 10));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("LOG_PANEL_HELP_LABEL")), BorderLayout.NORTH);
		add(outerPanel, BorderLayout.CENTER);
		
		inPanel = new JPanel();
		inPanel.setLayout(new BorderLayout(10, 10));
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		
		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setText(LanguageStrings.getInstance().getStringByName("LOG_PANEL_HELP_TEXT_1")+"\r\n"
				+ LanguageStrings.getInstance().getStringByName("LOG_PANEL_HELP_TEXT_2")+"\r\n\r\n"
				+ LanguageStrings.getInstance().getStringByName("LOG_PANEL_HELP_TEXT_3")+"\r\n\r\n\r\n"
				+ LanguageStrings.getInstance().getStringByName("LOG_PANEL_HELP_TEXT_4")+"\r\n"
				+ LanguageStrings.getInstance().getStringByName("LOG_PANEL_HELP_TEXT_5")+"\r\n\r\n"
				+ LanguageStrings.getInstance().getStringByName("LOG_PANEL_HELP_TEXT_6"));
		JScrollPane scrText = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		inPanel.add(scrText, BorderLayout.CENTER);
		
		this.outerPanel.add(inPanel, BorderLayout.CENTER);
		
		add(controlPanel, BorderLayout.WEST);
		
		
		// Stop and view stay disabled until a session starts, since their streams and files are
		// still null.
		this.stopLog.setEnabled(false);
		this.viewLog.setEnabled(false);
		
		startLog.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev) {
				try {
					// One timestamp names every file of a session, so they pair up. For example, l
					// = 1234 gives com_1234.txt and error_1234.txt.
					long l = System.currentTimeMillis();
					if(logRadioBtn.isSelected())
						logFile = new File(Settings.getInstance().SET_FOLDER,"log_" + l + ".txt");
					// The error file is created in both modes.
					errorFile = new File(Settings.getInstance().SET_FOLDER, "error_" + l +".txt");
					if(comRadioBtn.isSelected())
						comFile = new File(Settings.getInstance().SET_FOLDER, "com_" + l +".txt");
					if(logRadioBtn.isSelected())
						logFile.getParentFile().mkdirs();
					if(comRadioBtn.isSelected())
						comFile.getParentFile().mkdirs();
					if(logRadioBtn.isSelected())
						outLog = new FileOutputStream(logFile);
					outError = new FileOutputStream(errorFile);
					if(comRadioBtn.isSelected())
						outCom = new FileOutputStream(comFile);
					
					// This replaces the process-wide streams, so output from every thread goes to
					// the session files until stop.
					System.setErr(new PrintStream(outError));
					// The radio buttons are grouped, so exactly one of these two redirections of
					// System.out applies.
					if(logRadioBtn.isSelected())
						System.setOut(new PrintStream(outLog));
					if(comRadioBtn.isSelected())
						System.setOut(new PrintStream(outCom));
		
					// Disabling folder and mode controls keeps the radio state fixed for the
					// session. Stop and view read that state to pick which streams to close and
					// which folder to open.
					startLog.setEnabled(false);
					setFolder.setEnabled(false);
					stopLog.setEnabled(true);
					viewLog.setEnabled(true);
					if(comRadioBtn.isSelected())
						com = true;
					
					if(logRadioBtn.isSelected())
						log = true;
					
					comRadioBtn.setEnabled(false);
					logRadioBtn.setEnabled(false);
					
					Settings.getInstance().setLogStart(true);
					MainFrame.LOG_START = true;
				} catch (Exception e) {
					MainFrame.getInstance().displayError(e);
				}
			}
		});
		
		this.stopLog.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev) {
				try {
					Settings.getInstance().setLogStart(false);
					MainFrame.LOG_START = false;
					// Which streams get closed depends on the mode that is still selected from
					// start.
					if(logRadioBtn.isSelected())
						outLog.close();
					outError.close();
					if(comRadioBtn.isSelected())
						outCom.close();
					// These restore the streams captured when the class loaded, not whatever was
					// installed before start.
					System.setOut(STD_OUT);
					System.setErr(STD_ERR);
					
					startLog.setEnabled(true);
					setFolder.setEnabled(true);
					comRadioBtn.setEnabled(true);
					logRadioBtn.setEnabled(true);
					stopLog.setEnabled(false);
					viewLog.setEnabled(false);
					
					// Until these flags clear, println and byteToHexView keep printing, but after
					// the restore above the output reaches the original console.
					log = false;
					com = false;
				} catch (Exception e) {
					MainFrame.getInstance().displayError(e);
				}
			}
		});
		
		this.viewLog.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				try {
					// explorer.exe is a Windows program. It is launched with the folder of the
					// current session's file.
					if(comRadioBtn.isSelected())
						Runtime.getRuntime().exec(new String[] {"explorer.exe", comFile.getParentFile().getAbsolutePath()});
					else
						Runtime.getRuntime().exec(new String[] {"explorer.exe", logFile.getParentFile().getAbsolutePath()});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Volatile value for internal control of writing to the log file. When true, writing to log file is enabled and disabled otherwise.
	 */
	public static volatile boolean log=false;
	
	/**
	 * Volatile value in this variable means we're capturing all incoming/outcoming traffic in log files.<br>
	 * When true thru pushing the "Start log" button in the right panel, we're saving incoming/outcoming traffic in a file.<br>
	 */
	public static volatile boolean com=false;
	
	/**
	 * Static method for showing debug/logging messages in the console/file.
	 * @param s - message for the console/file
	 */
	public static void println(String s){
		// Does nothing unless a session was started in log mode.
		if(!log)
			return;
		System.out.println(s);
	}
	
	/**
	 * Static method for showing empty debug/logging message in the console/file.
	 */
	public static void println(){
		if(!log)
			return;
		System.out.println();
	}
	
	/**
	 * Static method for showing incoming/outcoming traffic in hexadecimal format in the console/file.
	 * @param data for the console/file
	 * @param pos - number of bytes of the <i>data</i> array to show
	 */
	public static void byteToHexView(byte[] data, int pos){
		// Prints the first pos bytes, 16 per row, as two-digit uppercase hex. pos must not exceed
		// data.length. After each full row the same 16 characters follow as text. If that row ends
		// exactly at the decoded string's end, the text is printed raw and followed by CRLF.
		// Otherwise CR, LF and tab are replaced by spaces. A last row of fewer than 16 bytes gets
		// no text column. For example, pos = 20 prints one full row with text, then 4 hex values,
		// then a newline.
		if(!com)
			return;
		// Decoded in the device's one-byte charset, so pom has one character per byte.
		String pom = new String(data,0,data.length,SysUtil.DEVICE_CHARSET);
		String s = "";
		
		if(pom == null)
			return;
		
		for(int k1=0; k1<pos; k1++){
			
			if(k1%16 == 0)
				System.out.print("\n");
			
			Integer.toHexString(data[k1]);
			
				System.out.print(String.format("%02X", data[k1]) + " ");
			
			if((k1%16 == 15) && (k1 != pom.length()-1)){
				s = pom.substring(k1-15, k1+1);
				s = s.replace('\r', ' ');
				s = s.replace('\n', ' ');
				s = s.replace('\t', ' ');
				System.out.print("  " + s);
			}
			
			if((k1%16 == 15) && (k1 == pom.length()-1)){
				s = pom.substring(k1-15, k1+1);
				System.out.print("  " + s);
				System.out.print("\r\n");
			}
				
		}
		System.out.print("\n");
	}
	
	/**
	 * Static method for showing incoming/outcoming traffic in hexadecimal format in the console/file.
	 * @param type hexadecimal value for the console/file
	 * @param pos - number of bytes for the console/file
	 */
	public static void intToHexView(int type, int pos){
		// Does nothing unless a session was started in com mode.
		if(!com)
			return;
		for(int k1=0; k1<pos; k1++){
			// Prints the same value pos times. For example, type = 0x1B and pos = 3 print "1B 1B
			// 1B ". Values above 0xFF print more digits, and negative values print eight.
			System.out.print(String.format("%02X", type) + " ");
		}
	}
	
	/**
	 * Static method for programmatically selecting the Log<-->Com RadioButton in the LogPanel graphical interface.
	 */
	public static void setComRdBtn(){
		// setSelected fires no ActionEvent, so Settings and SERIAL_MONITOR keep their previous
		// value.
		comRadioBtn.setSelected(true);
	}
	
	/**
	 * Method for programmatically selecting the COM<-->LOG RadioButton in the LogPanel panel.
	 */
	public static void setLogRdBtn(){
		logRadioBtn.setSelected(true);
	}
	
	/**
	 * Method for programmatically starting the logger.
	 */
	public static void startLog(){
		// doClick runs the start listener synchronously. While a session runs, startLog is
		// disabled and the click does nothing.
		startLog.doClick();
	}
}
