/*
 * Drives a fiscal device over a serial port by turning static request flags into command frames.
 * Callers raise flags and set values such as from/to, adver_type or display_1/display_2, then call
 * execAll or execUserCommands. Each of these runs the raised requests in a fixed order and lowers
 * its flags in a finally block. Several senders reset the shared Command.instance, set a command
 * code, send it through PortSerial and read the reply back into the same object, passing the first
 * reply byte to CommandsErrors when the reply code is neither the echo nor OK. Several read
 * requests build a reply string through State or Journal and, in server mode, throw it inside an
 * XmlServerReplyException.
 */
package objects.fiscal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.MainFrame;
import gui.rightPanels.ControlPanel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import journal.Journal;

import objects.Settings;
import objects.XmlServerReplyException;

import org.gnome.notify.Notification;

import util.SysUtil;
import util.comPort.PortSerial;
import util.comPort.SerialPortException;

public class CommandWrapper {
	/**
	 * All bits set (0xFF). BOLD and LEFT each clear one bit of it, so BOLD is 0xEF (bit 0x10
	 * cleared) and LEFT is 0x7F (bit 0x80 cleared); print writes BOLD or REGULAR as the attribute
	 * byte before each row when texttype is 0.
	 */
	public static byte REGULAR = (byte) 255;
	public static byte BOLD = (byte) (REGULAR & ~0x10);
	public static byte LEFT = (byte) (REGULAR & ~0x80);
	
	/**
	 * Request flags read by execAll, each naming one command to run on the next call.
	 */
	public static boolean daily = false;
	public static boolean periodical = false;
	public static boolean state = false;
	public static boolean deleteAll = false;
	public static boolean resetSold = false;
	public static boolean bill_state = false;
	public static boolean register_state = false;
	public static boolean z_state = false;
	public static boolean read_fiscal_data = false;
	public static boolean read_articles = false;
	public static boolean read_sold_articles = false;
	public static boolean read_article = false;
	public static boolean read_journal = false;
	public static boolean read_vats = false;
	public static boolean read_measures = false;
	public static boolean read_daily = false;
	/**
	 * Argument handed to State.getDailyData when read_daily is set; clearAll leaves it unchanged.
	 */
	public static int read_daily_num = 0;
	public static boolean fiscal_day_started = false;
	public static boolean user_command = false;
	public static boolean open_drawer = false;
	
	/**
	 * Period bounds for periodicni, which shifts them by the 2000-01-01 offset and zeroes both
	 * after packing, so each periodic request needs them set again.
	 */
	public static long from;
	public static long to;
	
	public static boolean cashier_print = false;
	public static boolean log_in = false;
	/**
	 * Code passed to Users.login when log_in is set; clearAll leaves it unchanged.
	 */
	public static int log_in_code = 0;
	
	public static boolean adver = false;
	/**
	 * Selects the action in execAdver: 0 off, 1 on, 2 print; any other value makes execAdver
	 * throw.
	 */
	public static int adver_type = 0;
	
	/**
	 * Two display rows for printOnDisplay, which cuts each to 20 characters in place, so a longer
	 * value stays shortened after the call.
	 */
	public static String display_1;
	public static String display_2;
	public static boolean display = false;
	
	/**
	 * Requests the daily state report. The reply lands in the same shared Command.instance, so
	 * getCmd and the first array byte describe the reply; an error is raised only when the code is
	 * neither FISCAL_DAILY_STATE nor OK and that byte is nonzero.
	 */
	public static void presek() throws Exception {
		Command cmd = Command.instance;
		cmd.reset();
		cmd.setCmd(Command.FISCAL_DAILY_STATE);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(cmd);
		port.receiveFrame(cmd);
		// The first reply byte is masked to an unsigned 0..255 value before it is used as the
		// error code.
		int e = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != Command.FISCAL_DAILY_STATE && command != Command.OK && e != 0)
		{
			CommandsErrors.instanceMain.setError(e);
			
		}
	}

	/**
	 * Same exchange as presek with the daily report command; execAll runs it for daily and
	 * execUserCommands for daily_user.
	 */
	public static void dnevni() throws Exception {
		Command cmd = Command.instance;
		cmd.reset();
		cmd.setCmd(Command.FISCAL_DAILY_REPORT);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(cmd);
		port.receiveFrame(cmd);
		int e = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != Command.FISCAL_DAILY_REPORT && command != Command.OK && e != 0)
		{
			CommandsErrors.instanceMain.setError(e);
		}
	}
	
	  public static void periodicni()
	    throws Exception
	  {
	    Command cmd = Command.instance;
	    cmd.reset();
	    cmd.setCmd(Command.FISCAL_PERIODIC);
	    
	    // device time counts from 2000-01-01, shifted by 12 hours
	    cmd.addLong(from-946684800000L+43200000);
	    
	    // For to = 946771200000, one day past the offset, the value sent is 86400000 + 43200000 =
	    // 129600000.
	    cmd.addLong(to-946684800000L+43200000);
	  
	    
	    // Both bounds are cleared after packing and before the frame is sent, so even a failed
	    // send leaves them at zero.
	    from = 0L;
	    to = 0L;
	    
	    PortSerial port = PortSerial.getInstance();
	    port.sendFrame(cmd);
	    port.receiveFrame(cmd);
	    int e = cmd.getArray()[0] & 0xFF;
	    int command = cmd.getCmd();
	    if ((command != Command.FISCAL_PERIODIC) && (command != Command.OK) && (e != 0)) {
	      CommandsErrors.instanceMain.setError(e);
	    }
	  }
	  
	  /**
	   * Packs the bounds exactly as given, without the offset and shift that periodicni applies.
	   * The whole exchange holds the instance lock; no other method here synchronizes on it.
	   */
	  public static final void printPeriodicalReport(long from, long to)
			    throws Exception
			  {
		  synchronized(instance)
		  {
			    Command cmd = Command.instance;
			    cmd.reset();
			    cmd.setCmd(Command.FISCAL_PERIODIC);
			    
			    cmd.addLong(from);
			    
			    cmd.addLong(to);
			  
			    
			    
			    PortSerial port = PortSerial.getInstance();
			    port.sendFrame(cmd);
			    port.receiveFrame(cmd);
			    int e = cmd.getArray()[0] & 0xFF;
			    int command = cmd.getCmd();
			    if ((command != Command.FISCAL_PERIODIC) && (command != Command.OK) && (e != 0)) {
			      CommandsErrors.instanceMain.setError(e);
			    }
		  }
			  }

	  /**
	   * Sends command code 0x24 with no payload, from execAll when open_drawer is set; the error
	   * check matches presek.
	   */
	  public static void openDrawer() throws Exception {
		 
	    Command cmd = Command.instance;
		
		cmd.reset();
		cmd.setCmd(0x24);
	    
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(cmd);
		port.receiveFrame(cmd);
		
		int e = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != 0x24 && command != Command.OK && e != 0)
		{
			CommandsErrors.instanceMain.setError(e);
		}
	}
	
	/**
	 * Erases all articles, then waits until the device accepts frames again before returning.
	 */
	public static final void deleteAll() throws Exception {
		
		 try {
			 Command cmd = Command.instance;
			 cmd.reset();
			 cmd.setCmd(Command.ARTICLE_DEL_ALL);
			 PortSerial port = PortSerial.getInstance();
			 port.sendFrame(cmd);
			 port.receiveFrame(cmd);
			 
			 int e = cmd.getArray()[0] & 0xFF;
			 // Only the echo code counts as success here, so an OK reply with a nonzero first byte
			 // still reports an error.
			 if (Command.ARTICLE_DEL_ALL != cmd.getCmd() && e != 0)
			 {
				 CommandsErrors.instanceMain.setError(e);
			 }
			
	        } catch (SerialPortException ex) {
	            // Any other serial failure, and any non-serial exception from the try, propagates
	            // to the caller and skips the wait below.
	            if (ex.getMessage().indexOf("SERIAL_PORT_ERROR_TIME_OUT") >= 0) {
	                // A timeout is expected while the device erases its memory.
	            } else {
	                throw ex;
	            }
	        }
		 
		    // Polls with CONNECTION_TEST on the separate testInstance, pausing 100 ms after each
		    // failed send, for at most 300000 ms (5 minutes) before throwing. It returns as soon
		    // as one sendFrame call completes without an exception; no reply is read.
		    long time = System.currentTimeMillis();
		    long delta = 0;
		    
		    Command cmd = Command.testInstance;
		    while (true) {
		      delta = System.currentTimeMillis() - time;
		      if (delta > 300000L) {
		        throw new Exception("ERROR");
		      }
		      cmd.reset();
		      cmd.setCmd(Command.CONNECTION_TEST);
		      try {
		        PortSerial.getInstance().sendFrame(cmd);
		        return;
		      } catch (Exception ex) {
		        SysUtil.delay(100);
		      }
		    } 
	  }

	/**
	 * Runs the raised requests in the order below. Any exception, including the
	 * XmlServerReplyException thrown by the read requests in server mode, skips every later
	 * request, and the finally block still lowers all flags, so a skipped request is dropped, not
	 * kept for the next call. Example: with bill_state and read_vats both set in server mode,
	 * billState throws its reply and readVats never runs.
	 */
	public static void execAll() throws Exception {
		 try{
		      if (adver) {
		        execAdver();
		      }
		      
		    
		      if (log_in) {
		        logIn();
		      }
		      if (cashier_print) {
		        cashierPrint();
		      }
		      if (fiscal_day_started) {
		        isFiscalDayStarted();
		      }
		      if (user_command) {
		        execUserCommand();
		      }
		     
		      if (state)  {
		        presek();
		      }
		      if (daily)  {
		        dnevni();
		      }
		      if (periodical) {
			        periodicni();
			  }
		      if (deleteAll) {
		        deleteAll();
		      }
		     
		      if (bill_state) {
		        billState();
		      }
		      if (register_state) {
		        registerState();
		      }
		      if (z_state) {
		        zState();
		      }
		      if (read_fiscal_data) {
		        readFiscalData();
		      }
		      if (read_daily) {
		        readDaily();
		      }
		      if (read_vats) {
		        readVats();
		      }
		      if (read_articles) {
		        readArticles();
		      }
		      if (read_article) {
		        readArticle();
		      }
		      if (read_sold_articles) {
		        readSoldArticles();
		      }
		      if (read_measures) {
		        readMeasure();
		      }
		      if (open_drawer) {
		        openDrawer();
		      }
		         
		      if (read_journal) {
		        readJournal();
		      }
		      if (resetSold) {
		        resetSold();
		      }
		      if (display) {
		    	  printOnDisplay();
		      }
		    }
		    finally
		    {
		      clearAll();
		    }
	}

	/**
	 * Lowers every request flag, after execAll and after a file or request whose reading failed,
	 * so that the next one carries out only its own commands.
	 */
	public static void clearAll() {
		      // Only the boolean flags are reset; adver_type, read_daily_num, log_in_code and
		      // display_1/display_2 keep their values, and from/to are zeroed only by periodicni.
		      // The second flag set used by execUserCommands is not touched here.
		      adver = false;
		      state = false;
		      daily = false;
		      periodical = false;
		      deleteAll = false;
		      
		      bill_state = false;
		      register_state = false;
		      z_state = false;
		      read_fiscal_data = false;
		      read_articles = false;
		      read_article = false;
		      read_vats = false;
		      read_sold_articles = false;
		      read_measures = false;
		      resetSold = false;
		      
		      log_in = false;
		      cashier_print = false;
		      fiscal_day_started = false;
		      read_daily = false;
		      read_journal = false;
		      user_command = false;
		      
		      display = false;
		      open_drawer = false;
	}
	  private static void execAdver()
	    throws Exception
	  {
	    switch (adver_type)
	    {
	    case 0: 
	      AdvertisementWrapper.getInstance().turnOff();
	      break;
	    case 1: 
	      AdvertisementWrapper.getInstance().turnOn();
	      break;
	    case 2: 
	      AdvertisementWrapper.getInstance().print();
	      break;
	    default: 
	      throw new Exception("Wrong type!");
	    }
	  }
	  
	  /**
	   * Sends the caller-prepared Command.userInstance without resetting it and reads the reply
	   * into the Command returned by receiveFrame(). Unlike presek, an OK code is not accepted on
	   * its own: any code other than the one sent, with a nonzero first byte, raises the error.
	   */
	  private static void execUserCommand() throws Exception
	  {
	    int ccc = Command.userInstance.getCmd();
	    
	    PortSerial port = PortSerial.getInstance();
	    port.sendFrame(Command.userInstance);
	   
	    Command cmdReply = port.receiveFrame();
	    int e = cmdReply.getArray()[0] & 0xFF;
	    if ((ccc != cmdReply.getCmd()) && (e != 0)) {
	      CommandsErrors.instanceMain.setError(e);
	    }
	    
	   // State formats the reply; in server mode the result reaches the caller as
	   // XmlServerReplyException instead of a return value, which also ends execAll early.
	   String  s = State.getInstance().writeUserCommandReply(cmdReply);
	     
	          if(Settings.getInstance().mode==Settings.SERVER_MODE){
	            	XmlServerReplyException exc = new XmlServerReplyException();
	            	exc.replyXmlString = s;
	            	throw exc;
	            }
	  }
	  
	  private static void readJournal()
	    throws Exception
	  {
		  // Same server-mode pattern as the state readers, with the text produced by Journal.
		  String s = Journal.getInstance().writeJournal();
		   if(Settings.getInstance().mode==Settings.SERVER_MODE){
	        	XmlServerReplyException exc = new XmlServerReplyException();
	        	exc.replyXmlString = s;
	        	throw exc;
	        }
	 
	    
	  }
	  
	  private static void readVats()
	    throws Exception
	  {
		  // Outside server mode the string from State is dropped, so the call has only the effects
		  // State itself produces.
		  String  s = State.getInstance().readVats();
		   if(Settings.getInstance().mode==Settings.SERVER_MODE){
	            	XmlServerReplyException exc = new XmlServerReplyException();
	            	exc.replyXmlString = s;
	            	throw exc;
	            }
	    
	  }
	  
	  private static void readMeasure()
	    throws Exception
	  {
		  String  s = State.getInstance().readMeasure();
		  if(Settings.getInstance().mode==Settings.SERVER_MODE){
	          	XmlServerReplyException exc = new XmlServerReplyException();
	          	exc.replyXmlString = s;
	          	throw exc;
	          }
	    
	  }
	  
	 
	  /**
	   * Public, so it may also be called outside execAll; it still throws the reply in server mode
	   * there.
	   */
	  public static void billState()
	    throws Exception
	  {
	    String  s = State.getInstance().writeBill();
	   
	    if(Settings.getInstance().mode==Settings.SERVER_MODE){
           	XmlServerReplyException exc = new XmlServerReplyException();
           	exc.replyXmlString = s;
           	throw exc;
        }
	  }
	  
	  public static void registerState()
	    throws Exception
	  {
	         String  s = State.getInstance().writeRegister();
	   
	    
	    if(Settings.getInstance().mode==Settings.SERVER_MODE){
          	XmlServerReplyException exc = new XmlServerReplyException();
          	exc.replyXmlString = s;
          	throw exc;
          }
	  }
	  
	  public static void zState()
	    throws Exception
	  {
		  // The Z state text comes from State.writeDI and follows the same server-mode pattern as
		  // billState.
		  String  s = State.getInstance().writeDI();
		   
		    
		    if(Settings.getInstance().mode==Settings.SERVER_MODE){
				XmlServerReplyException exc = new XmlServerReplyException();
	           	exc.replyXmlString = s;
	           	throw exc;
	        }
	    
	  }
	  
	  public static void readArticles()
			    throws Exception
			  {
		  String  s = State.getInstance().writeArticles();
		    
				if(Settings.getInstance().mode==Settings.SERVER_MODE){
					XmlServerReplyException exc = new XmlServerReplyException();
		        	exc.replyXmlString = s;
		        	throw exc;
		        }
			    
			  }
	  
	  private static void readArticle()
			    throws Exception
			  {
		  String  s = State.getInstance().writeArticle();
			   
			    
				if(Settings.getInstance().mode==Settings.SERVER_MODE){
		            	XmlServerReplyException exc = new XmlServerReplyException();
		            	exc.replyXmlString = s;
		            	throw exc;
		            }
			  }
	  

	  public static void readSoldArticles()
			    throws Exception
			  {
		  // Sold-article text from State; in server mode this throws before any later read request
		  // in execAll can run.
		  String  s = State.getInstance().writeSoldArticles();
		   
				if(Settings.getInstance().mode==Settings.SERVER_MODE){
		            	XmlServerReplyException exc = new XmlServerReplyException();
		            	exc.replyXmlString = s;
		            	throw exc;
		            }
			  }
	  
	  private static void readDaily()
			    throws Exception
			  {
		  // No reply string is returned here, so nothing is thrown in server mode by this method
		  // itself.
		  State.getInstance().getDailyData(read_daily_num);
			  }
	  
	  public static void readFiscalData()
		    throws Exception
		  {
	    	// Delegates entirely to State; unlike the other read requests it does not build or
	    	// throw a server reply here.
	    	State.getInstance().readFiscalData();
		  }
	  
	  private static void logIn()
			    throws Exception
			  {
				  // Uses log_in_code as last set; execAll runs this before any report, so the
				  // login precedes the other requests in the same batch.
				  Users.login(log_in_code);
			  }
	  
	  public static void cashierPrint()
			    throws Exception
			  {
		  // Same exchange as presek with CASHIERS_PRINT.
		  Command cmd = Command.instance;
			cmd.reset();
			cmd.setCmd(Command.CASHIERS_PRINT);
		    
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(cmd);
			port.receiveFrame(cmd);
			
			int e = cmd.getArray()[0] & 0xFF;
			int command = cmd.getCmd();
			if (command != Command.CASHIERS_PRINT && command != Command.OK && e != 0)
			{
				CommandsErrors.instanceMain.setError(e);
			}
			  }
	  
	  private static void isFiscalDayStarted() throws Exception {
		  
		  State.getInstance().isFiscalDayStarted();
		  }
	  
	  private static void resetSold()
	    throws Exception
	  {
	    Command cmd = Command.instance;
	    cmd.reset();
	    cmd.setCmd(Command.RESET_SALE);
	    
	    // RESET_SALE is sent with a single 0 byte as its only argument.
	    cmd.addByte(0);
	    
	    PortSerial port = PortSerial.getInstance();
	    port.sendFrame(cmd);
	    port.receiveFrame(cmd);
	    int e = cmd.getArray()[0] & 0xFF;
	    int command = cmd.getCmd();
	    if ((command != Command.RESET_SALE) && (command != Command.OK) && (e != 0)) {
	      CommandsErrors.instanceMain.setError(e);
	    }
	  }
	  
	  /**
	   * Splits text into fixed-width rows and sends them in ROW_PRINT frames on the shared
	   * bigInstance. Row width follows the MainFrame mode flags: 32 by default in printer mode,
	   * with 20 or 34 for two flagged models, and 22 by default otherwise, with 19 or 18 for two
	   * others.
	   */
	  public static void print(String str, int texttype)
			    throws Exception
			  {
		  	 int PRINTER_SIZE = 32;
			  if(MainFrame.PRINTER){
				  if (MainFrame.SECUNDA){
					  PRINTER_SIZE = 20;
				  }else if(MainFrame.EPSON){
					  PRINTER_SIZE = 34;
				  }else{
					  PRINTER_SIZE = 32;
				  }
				 }else{
					  PRINTER_SIZE = 22;
					  if(MainFrame.PRIMA){
						  PRINTER_SIZE = 19;
					  }else if (MainFrame.BESTLCPLUS){
						  PRINTER_SIZE = 18;
					  }else{
						  PRINTER_SIZE = 22;
					  }
					  
				  } 
		  		 String out = "";
		          // Newlines are kept as tokens so blank lines can be detected. Each text line is
		          // padded to a multiple of the row width, and each newline that directly follows
		          // another adds one full blank row. Example with width 32 and "AB\n\nC": "AB"
		          // becomes 2 characters plus 30 spaces, the second newline adds 32 spaces, and
		          // "C" becomes 1 plus 31 spaces, 96 characters or three rows.
		          StringTokenizer tock = new StringTokenizer(str,"\n",true);
		          while(tock.hasMoreTokens()){ 
		             String pom =  tock.nextToken();
		             while(pom.equals("\n")&&tock.hasMoreTokens()){
		                pom = tock.nextToken();
		                if(pom.equals("\n")){
		                    for (int i = 0 ; i<PRINTER_SIZE;i++){
		                            out+=" ";   
		                        }
		                }
		             }
		             int ll = pom.length()%PRINTER_SIZE; //ovo je ostatak koji ne popunjava ceo red
		             out += pom;
		               for(;ll<PRINTER_SIZE;ll++){
		                    out+=" ";
		             }
		          } 
		             Command cmd;
		             int len = out.length();
		             int pos = 0;
		            
		             cmd = Command.bigInstance;
		             
		             while (pos < len) {
		                cmd.reset();
		                cmd.setCmd(Command.ROW_PRINT);
		                // The first byte of each frame is 1 when fewer than 511 characters remain
		                // to send, otherwise 0.
		                if (len - pos < 511) {
		                    cmd.addByte(1);
		                } else {
		                    cmd.addByte(0);
		                }
		                // Rows are added while one attribute byte plus a full row still fits under
		                // 512 as measured by getPos; idd is the smaller of the row width and the
		                // characters left.
		                while (cmd.getPos() + PRINTER_SIZE + 1 < 512 && pos < len) {
		                    int idd = pos + PRINTER_SIZE < len ? PRINTER_SIZE : len - pos;
		                    // texttype picks the attribute byte: 0 gives BOLD or REGULAR by the
		                    // bold setting, 1 gives 0xEB or 0xFB by the same setting, 2 gives
		                    // 0xF7, and any other value adds no attribute byte.
		                    if(texttype==0){
		                    	cmd.addByte(Settings.getInstance().isBold() ? BOLD : REGULAR);
		                    }else if (texttype==2){
		                    	 cmd.addByte(0xF7);
		                    }else if(texttype==1){
		                    	cmd.addByte(Settings.getInstance().isBold() ? 0xEB : 0xFB);
		                    }
		                   
		                    SysUtil.formatForSend(out.substring(pos, pos + idd), cmd);
		                    pos += idd;
		                }
		                     PortSerial port = PortSerial.getInstance();
		                     port.sendFrame(cmd);
		                     Command cc = port.receiveFrame();
		                     int e = cc.getArray()[0] & 0xFF;
		                     // Only the echo code counts as success, as in deleteAll.
		                     if (Command.ROW_PRINT != cc.getCmd() && e != 0) {
		                        CommandsErrors.instanceMain.setError(e);

		                    }   
		                     
		      // The 300 ms pause between frames happens only when text remains and Settings
		      // selects printer mode without either of the two model flags; other setups send the
		      // next frame at once.
		      if((pos < len)&&Settings.printer && !Settings.secunda && !Settings.epson){
		         Thread.sleep(300);
		      }
			  }
			  }
	  
	  /**
	   * Private and reached only through execUserCommands via print_settings; it sends
	   * PRINT_SETTINGS with a single 0 byte.
	   */
	  private static void printSettings() throws Exception{
		  Command cmd = Command.instance;
			cmd.reset();
			cmd.setCmd(Command.PRINT_SETTINGS);
		    cmd.addByte(0);
		    
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(cmd);
			port.receiveFrame(cmd);
			
			int e = cmd.getArray()[0] & 0xFF;
			int command = cmd.getCmd();
			if (command != Command.PRINT_SETTINGS && command != Command.OK && e != 0)
			{
				CommandsErrors.instanceMain.setError(e);
			}
	  }

	/**
	 * Lock held by printPeriodicalReport for its whole exchange.
	 */
	public static final Object instance = new Object();
	/**
	 * Second flag set, read only by execUserCommands and reset there rather than by clearAll.
	 */
	public static boolean daily_user = false;
	public static boolean state_user = false;
	public static boolean print_settings = false;
	
	public static boolean test_port = false;
	public static boolean storno_bill = false;
	public static boolean close_bill = false;
	/**
	 * Port name and speed text for testPort; user_speed must parse as an int whenever user_port is
	 * set.
	 */
	public static String user_port;
	public static String user_speed;
	
	/**
	 * Runs the second flag set in the order below; as in execAll, an exception skips the rest and
	 * the finally block lowers all six flags.
	 */
	public static void execUserCommands()  throws Exception{
		try {
			if (daily_user) {
				dnevni();
			}
			if (state_user)  {
				presek();
			}
			if(print_settings){
				printSettings();
			}
			if(test_port){
				testPort();
			}
			if(storno_bill){
				stornoBill();
			}
			if(close_bill){
				closeBill();
			}
			
		}finally{
			daily_user = false;
			state_user = false;
			print_settings = false;
			test_port = false;
			storno_bill = false;
			close_bill = false;
		}
	}

	public static void testPort() throws Exception{
		 // The port name is stored even when null; the test, the notification and device detection
		 // run only for a non-null name.
		 PortSerial.sPort = user_port;
		if(user_port!=null){
			// Integer.parseInt throws NumberFormatException for a null or non-numeric user_speed,
			// which ends testPort before the port test.
			PortSerial.speed = Integer.parseInt(user_speed);
			PortSerial.getInstance().test(PortSerial.speed);
			 // The success notice is shown before setDevice, and setDevice swallows its own
			 // failures, so a failed identification still leaves this message shown.
			 MainFrame.getInstance().notification = new Notification("OK", "Test successful", "images/print.png");
		     MainFrame.getInstance().notification.show();
		     setDevice();
		}
	}
	
	public static void stornoBill() throws Exception{
		PLU_Wrapper.stornoBILL();
	}
	
	public static void closeBill() throws Exception{
		 // Pays the difference reported by PLU_Wrapper, narrowed by the int cast, with 0 as the
		 // first argument.
		 PLU_Wrapper.plati(0, (int)PLU_Wrapper.getDiference());
	}
	
	 /**
	  * Builds one 40-character line: display_1 cut or padded to 20 characters, then display_2 cut
	  * or padded to 20. Example: "Hi" and "Total 5" become "Hi" plus 18 spaces, then "Total 5"
	  * plus 13 spaces.
	  */
	 public static void printOnDisplay()
	    throws Exception
	  {
	    Command cmd = Command.instance;
	    PortSerial port = PortSerial.getInstance();
	    
	    if(display_1.length()>20){
	    	display_1 = display_1.substring(0, 20);
	    }
	    if(display_2.length()>20){
	    	display_2 = display_2.substring(0, 20);
	    }
	    
	    cmd.reset();
	    cmd.setCmd(Command.SHOW_ON_DISPLAY);
	    String str = display_1;
	    while(str.length()<20){
	    	str+=" ";
	    }
	    str+=display_2;
	    while(str.length()<40){
	    	str+=" ";
	    }
	    
	    SysUtil.formatForSend(str,cmd);
	    
	    port.sendFrame(cmd);
	  
	    cmd = port.receiveFrame();
	    int e = cmd.getArray()[0] & 0xFF;
	    // Only the echo code counts as success, as in print.
	    if ((Command.SHOW_ON_DISPLAY != cmd.getCmd()) && (e != 0)) {
	      CommandsErrors.instanceMain.setError(e);
	    }
	  } 
	 
	 /**
	  * Alternates between 0 and 1 across detections of the test device code: the first detection
	  * shows setup instructions and raises it, the next shows success, selects a control from the
	  * current settings and lowers it again.
	  */
	 static int probeCount = 0;
	 private static void setDevice() throws Exception
	 {
	      try
	        {
	            PortSerial port = PortSerial.getInstance();
	            Command.instance.reset();
	            Command.instance.setCmd(Command.FISCAL_GET_FISCAL_DATA);
	            port.sendFrame(Command.instance);
	            port.receiveFrame(Command.instance);
	            int e = Command.instance.getArray()[0] & 0xFF;
	            int command = Command.instance.getCmd();
	            // A reply that is neither the echo nor OK only logs a message, after reporting a
	            // nonzero first byte; parsing continues on the same buffer.
	            if (command != Command.FISCAL_GET_FISCAL_DATA && command != Command.OK)
	            {
	                if (e != 0)
	                {
	                    CommandsErrors.instanceMain.setError(e);
	                }
	                System.out.println("klasa CommandWrapper/odeljak za identifikaciju uredjaja");
	            }
	            
	            final long timestamp = Command.instance.getLong(0);
	            final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy,HH:mm:ss");
	            final Date date = new Date(timestamp);
	            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	            final byte[] info = new byte[8];
	            // The device code is the second of the eight bytes copied from offset 8, that is,
	            // reply byte 9 read as unsigned.
	            System.arraycopy(Command.instance.getArray(), 8, info, 0, info.length);
	            int deviceCode = info[1] & 0xFF;
               
	            // Each known code shows a notification and selects the matching control on
	            // ControlPanel; only one branch calls setPrima(true) and every other branch calls
	            // setPrima(false). A code that matches no case changes nothing.
	            switch (deviceCode)
                {
						case MainFrame.IBFM_ID_TESTNI_UREDJAJ:
						{
						    Settings.getInstance().setPrima(false);
						    if (probeCount == 0)
						    {
						        MainFrame.getInstance().notification = new Notification("Connection successful", "Ukoliko je prikljucen uredjaj: BEST, INTEGRA ili PRIMA - odaberite REGISTER\n\r" + "Ukoliko je priljucen uredjaj: FLEXI ili P2DS - odaberite PRINTER\n\r" + "Ukoliko je prikljucen uredjaj SECUNDA - odaberite PRINTER i Secunda.\n\r" + "Nakon odabira uredjaja ponovite test veze.", "images/print.png");
						        MainFrame.getInstance().notification.show();
						        ++probeCount;
						        break;
						    }
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspostavili ste komunikaciju sa testnim uredjajem.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    // This branch reselects the control that matches the current Settings:
						    // the model checkbox or the printer button in printer mode, otherwise
						    // the register button.
						    if (Settings.getInstance().isPrinter())
						    {
						        if (Settings.getInstance().isSecunda())
						        {
						            ControlPanel.setSecundaChekBox();
						        }
						        else
						        {
						            ControlPanel.setPrinterRadioButton();
						        }
						    }
						    else
						    {
						        ControlPanel.setRegisterRadioButton();
						    }
						    --probeCount;
						    break;
						}
						case MainFrame.IBFM_ID_BEST:
						{
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspesno uspostavljena komunikacija sa fiskalnom kasom BEST.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    ControlPanel.setRegisterRadioButton();
						    Settings.getInstance().setPrima(false);
						    break;
						}
						case MainFrame.IBFM_ID_BEST_LC:
						{
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspesno uspostavljena komunikacija sa fiskalnom kasom BEST LC+.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    ControlPanel.setBestLcPLusRadioButton();
						    Settings.getInstance().setPrima(false);
						    break;
						}
						case MainFrame.IBFM_ID_INTEGRA:
						{
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspesno uspostavljena komunikacija sa fiskalnom kasom INTEGRA.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    ControlPanel.setRegisterRadioButton();
						    Settings.getInstance().setPrima(false);
						    break;
						}
						case MainFrame.IBFM_ID_PRIMA:
						{
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspesno uspostavljena komunikacija sa fiskalnom kasom PRIMA.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    ControlPanel.setRegisterRadioButton();
						    Settings.getInstance().setPrima(true);
						    break;
						}
						case MainFrame.IBFM_ID_P2DS:
						{
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspesno uspostavljena komunikacija sa P2DS fiskalnim stampacem.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    ControlPanel.setPrinterRadioButton();
						    Settings.getInstance().setPrima(false);
						    break;
						}
						case MainFrame.IBFM_ID_FLEXI:
						{
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspesno uspostavljena komunikacija sa FLEXI fiskalnim stampacem.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    ControlPanel.setPrinterRadioButton();
						    Settings.getInstance().setPrima(false);
						    break;
						}
						case MainFrame.IBFM_ID_SECUNDA:
						{
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspesno uspostavljena komunikacija sa fiskalnim stampacem Secunda.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    ControlPanel.setSecundaChekBox();
						    Settings.getInstance().setPrima(false);
						    break;
						}
						case MainFrame.IBFM_ID_EPSON:
						{
						    MainFrame.getInstance().notification = new Notification("Connection successful", "Uspesno uspostavljena komunikacija sa fiskalnim stampacem Epson.", "images/print.png");
						    MainFrame.getInstance().notification.show();
						    ControlPanel.setEpsonChekBox();
						    Settings.getInstance().setPrima(false);
						    break;
						}
	            }
              }
	        catch (Exception e2)
	        {
	            // Failures are printed, not rethrown, so testPort returns normally even when
	            // detection fails.
	            e2.printStackTrace();
	        }
	 }
}
