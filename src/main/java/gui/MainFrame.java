package gui;

import gui.rightPanels.AboutHcpPanel;
import gui.rightPanels.AdvancedSettingsPanel;
import gui.rightPanels.ControlPanel;
import gui.rightPanels.DebugPanel;
import gui.rightPanels.FilePanel;
import gui.rightPanels.LogPanel;
import gui.rightPanels.RightPanel;
import gui.rightPanels.RightPanelListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import objects.Settings;
import objects.lang.LanguageStrings;

import org.gnome.notify.Notification;

import util.XML.XmlExecuter;

/**
 * Single main window. Its panels and flags are static so other GUI classes can reach them.
 */
@SuppressWarnings("serial")
public final class MainFrame extends JFrame{
	private static final long serialVersionUID = 1L;
	// turner of printerdriver
	public static boolean PRINTER = false;
	// kasa1
	public static boolean SECUNDA = false;
	// kasa2
	public static boolean PRIMA = false;
	// kasa2
	public static boolean EPSON = false;
	// bestlc+
	public static boolean BESTLCPLUS = false;
	// switch for opening and closing port
	public static boolean SERIAL_KEEP_OPENED = false;
	//switch for start HCP on windowns OS
	public static boolean START = false;
	// flag for big amount
	public static boolean BIG_AMOUNT = false;
	// flag for error dialog
	public static boolean SHOW_ERROR_DIALOG = false;
	// trace input ang output stream
	public static String CHECK = null;
	// error flags for folders 
		public static boolean fIn = false;
		public static boolean fOut = false;
		public static boolean fFolder = false;
	
	// flag for LogPanel text to log 
	public static boolean LOG_START = false;
	// flag for serial monitor
	public static boolean SERIAL_MONITOR = false;
	// combo box for choose language
	public static HCPComboBox langChoose;
	// flag for application restart
	public static boolean RESTART = false;
	
	
	// id for IBFM device Integra
		public final static int IBFM_ID_INTEGRA = 65;
	// id for IBFM device Best
		public final static int IBFM_ID_BEST = 132;
	// id for IBFM device Best LC
		public final static int IBFM_ID_BEST_LC = 133;
	// id for IBFM device Best-LC PLUS 15
		public final static int IBFM_ID_FLEXI = 134;
	// id for IBFM device Best-LC PLUS DUAL SCREEN
		public final static int IBFM_ID_P2DS = 135;
	// id for IBFM device Ultima
		public final static int IBFM_ID_ULTIMA = 69;
	// id for IBFM device Secunda EFD
		public final static int IBFM_ID_SECUNDA = 139;
	// id for IBFM device Prima
		public final static int IBFM_ID_PRIMA = 74;
	// id for IBFM device Epson
		public final static int IBFM_ID_EPSON = 75;
	// id for IBFM device Test-Printer
		public final static int IBFM_ID_TESTNI_UREDJAJ = 88;
	
	// string with last error
	public String lastError = "No errors occured!";
	public static JPanel rightPane;
	public static JPanel leftPanel;
	public static JPanel mainPanel;
	public CardLayout cLayout;
	// control panel
	public ControlPanel controlPane;
	// file panel
	public FilePanel filePanel;
	// advanced settings panel
	public AdvancedSettingsPanel advancedPanel;
	// log settings panel
	public LogPanel logPanel;
	// debug settings panel
	public DebugPanel debugPanel;
	private final JButton hideAll;
	
	public static final String version = "ver. 5.95";
	
	public void displayError(Exception e){
		lastError= e.getMessage() != null ? e.getMessage() : e.toString();
		
		// When PRINTER is off, this message is dropped with no notification, dialog or log entry.
		if(lastError.equals("ERROR_FISCAL_BILL_NOT_STARTED")&&(!PRINTER))
			return;
		
		// A message such as "E12-Paper out" gets the title "Greska: E12" and the text "Paper out".
		// Text after a second '-' is not shown. Only messages without '-' are written to the log.
		if(lastError.contains("-")){
			String[] parts = lastError.split("-", -1);
			String errorPart1= parts[0];
			String errorPart2= parts[1];
			notification =new Notification("GREŠKA!",errorPart2,"images/print.png");
			notification.show();
			
			// The dialog appears only while SHOW_ERROR_DIALOG is set. The notification is shown
			// either way.
			if(SHOW_ERROR_DIALOG){
				javax.swing.JOptionPane.showMessageDialog(this, "<html><body><p style='width: 250px;'>" + errorPart2,"Greska: " + errorPart1, javax.swing.JOptionPane.ERROR_MESSAGE);
				
			}
			
		}else{
			notification =new Notification("GREŠKA!",lastError,"images/Floppy_Drive_Small.png");
			notification.show();
			
			if(SHOW_ERROR_DIALOG){
				javax.swing.JOptionPane.showMessageDialog(this, "<html><body><p style='width: 250px'>" + lastError,"Greska:  " , javax.swing.JOptionPane.ERROR_MESSAGE);
				
			}//end if
			
			//print message to log
			LogPanel.println("ERROR show=true; "+"time="+new Date().toString()+
					"; "+"message: "+e.getMessage());
			LogPanel.println();
		}//end if
	}
	//metod for displaying errors
		public void displayError(String e){
			lastError=e;
			
			if(lastError.equals("ERROR_FISCAL_BILL_NOT_STARTED")&&(!PRINTER))
				return;
			
			notification =new Notification("ERROR!",e,"images/print.png");
			notification.show();
			
			//print message to log
			LogPanel.println("ERROR show=true; "+"time="+new Date().toString()+
					"; "+"message: "+e);
			LogPanel.println();
		}
		
	// font of components 
	public static Font font= new Font("SansSerif",Font.PLAIN, 10);
	private static final String mainTitle = "HCP d.o.o.";
	private static MainFrame instance = null;
	public Notification notification;
	
	/**
	 * The first call builds the frame. There is no locking around the null check.
	 */
	public static MainFrame getInstance(){
		if(instance==null)
			instance = new MainFrame();
		return instance;
	}
	//images for tray Menu and Icom
	public static HCPImage slika = new HCPImage("images/Floppy_Drive_Small.png");
	public static HCPImage slikaComp = new HCPImage("images/ComputerSmall.png");
	public static HCPImage slikaCash = new HCPImage("images/CashSmall.png");
	
	public static MenuItem menuExit;
	public static MenuItem menuShow;
	public static MenuItem menuHide;
	public static MenuItem menuError;
	
	/**
	 * Builds only the frame skeleton. init() adds the right panels, the remaining left buttons and
	 * the window settings.
	 */
	private MainFrame(){
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// main panel
		mainPanel = new JPanel();
		
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBackground(HCPColors.getColorM2st());
		
		// left panel
				leftPanel = new JPanel();
				leftPanel.setLayout(new GridLayout(19,1,0,2));
				leftPanel.setBorder(new EmptyBorder(10,10,10,10));
				leftPanel.setBackground(HCPColors.getColorM2st());
				leftPanel.setPreferredSize(new Dimension(150,530));
				leftPanel.setMinimumSize(new Dimension(150,465));
				leftPanel.setIgnoreRepaint(true);
		hideAll = new JButton("<<");
		hideAll.setHorizontalAlignment(SwingConstants.LEFT);
		hideAll.setBackground(HCPColors.getColorM2st());
		hideAll.setForeground(HCPColors.getColorM3st());
		hideAll.setBorder(new MatteBorder(1,1,1,1,HCPColors.getColorM2st()));
		hideAll.setFont(font);
		setFont(font);
		// choose language
		langChoose = new HCPComboBox();
		langChoose.addItem("SRPSKI");
		langChoose.addItem("СРПСКИ");
		langChoose.addItem("ENGLISH");
		// init() replaces this with the saved language. That works only if the saved text equals
		// one of these items exactly, otherwise index 1 stays.
		langChoose.setSelectedIndex(1);
		
		hideAll.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The control panel button's visibility stands for all panel buttons, and they
					// all toggle together. Collapsed width is 30, expanded 150; collapsed, the button
					// is 8 px wide inside the panel's border, room for a single ">".
					final boolean visible = controlPane.button.isVisible();
					
					// do it when visible
					for(int i=0;i<RightPanelListener.vec.size();i++){
						HCPArrowPopButton pom = ((RightPanel)RightPanelListener.vec.elementAt(i)).button;
						pom.setVisible(!visible);
					} 
					// end do it when visible
					
					// set size of left panel
					if(!visible){
						leftPanel.setPreferredSize(new Dimension(150,500));
						hideAll.setText("<<");
					}else{
						leftPanel.setPreferredSize(new Dimension(30,500));
						hideAll.setText(">");
					}// end if
					
				}
			}
		);
			
		leftPanel.add(hideAll);
		mainPanel.add(leftPanel,BorderLayout.WEST);
		
		//right panel
		cLayout = new CardLayout();
		rightPane = new JPanel(cLayout);
		mainPanel.add(rightPane, BorderLayout.CENTER);
	
		this.setContentPane(mainPanel);
	}
	
	public final void init(){
		try{
			// on the right
	
				controlPane = new ControlPanel();
				filePanel = new FilePanel();
				advancedPanel = new AdvancedSettingsPanel();
				debugPanel = new DebugPanel();
				logPanel = new LogPanel();
				new AboutHcpPanel();
	
			
				// Empty components fill cells of the 19-row grid as spacing between button groups.
				leftPanel.add(new JComponent(){});
				leftPanel.add(new JComponent(){});
				
				new RightPanel(LanguageStrings.getInstance().getStringByName("SAVE_PANEL_BUTTON"),'S',LanguageStrings.getInstance().getStringByName("SAVE_PANEL_BUTTON_TOOLTIP"));
				leftPanel.add(new JComponent(){});
				new RightPanel(LanguageStrings.getInstance().getStringByName("HIDE_PANEL_BUTTON"),'M',LanguageStrings.getInstance().getStringByName("HIDE_PANEL_BUTTON_TOOLTIP"));
				new RightPanel(LanguageStrings.getInstance().getStringByName("EXIT_PANEL_BUTTON"),'X',LanguageStrings.getInstance().getStringByName("EXIT_PANEL_BUTTON_TOOLTIP"));
				
				leftPanel.add(new JComponent(){});
				leftPanel.add(new JComponent(){});
				leftPanel.add(new JComponent(){});
				leftPanel.add(new JComponent(){});
				leftPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("CHOOSE_LANGUAGE_LABEL")));
				leftPanel.add(langChoose);
				
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		this.setResizable(false);
		this.setAlwaysOnTop(true);
		
		// logo
		HCPImage slika = new HCPImage("images/hcplogo.png");
		this.setIconImage(slika.getImage());
		this.setTitle(mainTitle+"  - "+version);
		
		final int x=Settings.getInstance().getPosx(),y=Settings.getInstance().getPosy();
		this.setLocation(x,y);
		
		// check if is monitor opned
		if(Settings.getInstance().isSerialMonitor()){
			LogPanel.setComRdBtn();
		}else {
			LogPanel.setLogRdBtn();
		}
		// check is log need to be started 
		if(Settings.getInstance().isLogStart()){
			LogPanel.startLog();
		}
		
		// check is big amount filed set
		if(Settings.getInstance().isBigAmount()){
			AdvancedSettingsPanel.bigAmount.setSelected(true);
			BIG_AMOUNT=true;
		}
		
		// check is error dialog set
		if(Settings.getInstance().isErrorDialog()){
			AdvancedSettingsPanel.showErrorDialog.setSelected(true);
			SHOW_ERROR_DIALOG=true;
		}
		
		// set selected value of hcp combo box
		langChoose.setSelectedItem(Settings.getInstance().getLanguage());
		
		this.setPreferredSize(new Dimension(640,525));
		// Shows the control panel card first.
		this.controlPane.button.doClick();
		this.pack();
		// Adds the stored state bits, e.g. maximized, to the current state.
		this.setExtendedState(getExtendedState() | Settings.getInstance().getState());
		instance.setVisible(true);
		this.saveSettings();
		// The listener is added after the saved language was selected, so restoring it does not
		// trigger a restart.
		langChoose.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {	
				// Every language change saves settings with the restart flag and relaunches the
				// process.
				Settings.getInstance().setRestart(true);
				Thread saving = saveSettings();
				try {
						// the new copy starts only once the settings file is written
						saving.join();
						applicationRestart();
					}catch (Exception e1){e1.printStackTrace();}
			}
		});
		
		// These flags are set before init() runs. Each failure gets a notification and a log
		// entry.
		if(fIn){
			ControlPanel.inPath.setBackground(Color.RED);
			displayError("Folder IN path not exists\nSet default path C:/HCP/TO_FP");
		}
		if(fOut){
			ControlPanel.outPath.setBackground(Color.RED);
			displayError("Folder OUT path not exists\nSet default path C:/HCP/FROM_FP");
		}
		if(fFolder){
			displayError("Folder LOG path not exists\nSet default path C:/HCP/log");
		}
	}
	
	public final void reset(){
		controlPane.reset();
		filePanel.reset();
		advancedPanel.reset();
		debugPanel.reset();
		
		final int x=Settings.getInstance().getPosx(),y=Settings.getInstance().getPosy();
		this.setLocation(x,y);
		this.setPreferredSize(new Dimension(640,490));
	}
	
	public void appExit(){
		System.exit(0);
	}
	
	public Thread saveSettings(){
		// Runs on a separate thread so the caller does not wait for the file write; the thread is
		// returned for a caller that must.
		Thread saving = new Thread(){
			public void run(){
				
				final Settings settings = Settings.getInstance();
				// MAXIMIZED_BOTH covers both maximized bits. The position is stored only when
				// neither is set, so a maximized window keeps its last normal position.
				if((instance.getExtendedState() & JFrame.MAXIMIZED_BOTH) <= 0){
					settings.setPosx(getX());
					settings.setPosy(getY());
				}
				settings.setLanguage((String)langChoose.getSelectedItem());
				settings.setState(getExtendedState());
				
				File file=new File("properties","settings.xml");
				file.mkdirs();
				
				if(file.exists()) file.delete();
				
				try{
					XmlExecuter.getInstance().write(settings,file.getPath());
				}catch(Exception e){
					JOptionPane.showMessageDialog(MainFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		saving.start();
		return saving;
	}
	// restart application
	public static synchronized void applicationRestart() throws Exception{
		
		
		try {
			// Starts a new copy of the jar from the working directory, then ends this process.
			// exec does not wait for the child.
			Runtime.getRuntime().exec("java -jar ResidentialGateway.jar");
			Runtime.getRuntime().exit(0);
			
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
