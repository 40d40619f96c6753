/*
 * Provides a Swing window that sends XML requests to a server on localhost port 3535 and shows
 * each exchange in one shared text area. The static initializer builds and shows the window when
 * the class loads, before main runs. main then attaches a listener to each button. Every send path
 * starts a new thread whose only work is to construct a Client, and the constructor runs the whole
 * exchange: connect, write, half-close, read to end of stream, close.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class Client {
	static JFrame frame = new JFrame();
	static JTextArea text = new JTextArea();
	static JButton send = new JButton("SEND TEXT");
	static JButton reset =new JButton("RESET TEXT");
	static JButton sendXml=new JButton("SEND XML");
	static JButton zReport= new JButton("Z report");
	static JButton xReport= new JButton("X report");
	static JButton dayStarted= new JButton("fisc.day started");
	static JButton readVats= new JButton("read vats");	
	static JButton readJournal= new JButton("read journal");
	static JButton stateZ= new JButton("read Z state");
	static JButton stateBill= new JButton("read Bill state");
	static JButton PLUall= new JButton("read all PLU");
	static JButton PLUsold= new JButton("read sold PLU");
	static {
		JPanel pp = new JPanel(new BorderLayout(10,10));
		pp.setBorder(new TitledBorder("testing panel"));
		pp.setPreferredSize(new Dimension(800,600));
		frame.setContentPane(pp);
		text.setLineWrap(true);
		pp.add(new JScrollPane(text), BorderLayout.CENTER);
		frame.pack();
		// With 15 rows fixed, every cell gets the same height, and each empty JLabel fills one
		// cell as a gap between groups of buttons.
		JPanel bp = new JPanel(new GridLayout(15,1,5,5));
		bp.add(send);
		bp.add(reset);
		bp.add(new JLabel());
		bp.add(sendXml);
		JPanel ert = new JPanel(new BorderLayout());
		// In the NORTH slot the grid keeps its preferred height instead of stretching down the
		// panel, and the empty CENTER panel takes the rest.
		ert.add(bp,BorderLayout.NORTH);
		ert.add(new JPanel(),BorderLayout.CENTER);
		pp.add(ert,BorderLayout.WEST);
		JPanel commPanel = new JPanel(new GridLayout(15,1,5,5));
		commPanel.add(zReport);
		commPanel.add(xReport);
		commPanel.add(new JLabel());
		commPanel.add(dayStarted);
		commPanel.add(new JLabel());
		commPanel.add(readVats);
		commPanel.add(readJournal);
		commPanel.add(new JLabel());
		commPanel.add(stateZ);
		commPanel.add(stateBill);
		commPanel.add(new JLabel());
		commPanel.add(PLUall);
		commPanel.add(PLUsold);

		JPanel ppp = new JPanel(new BorderLayout());
		ppp.setBorder(new TitledBorder("commands"));
		ppp.add(commPanel,BorderLayout.NORTH);
		ppp.add(new JPanel(),BorderLayout.CENTER);
		pp.add(ppp,BorderLayout.EAST);
		frame.setTitle("RS CLIENT");
		frame.setLocationRelativeTo(null);
		frame.setAlwaysOnTop(true);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
	
	public static void main(String[] arg) {
		send.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The exchange runs off the event thread, so the window stays responsive while a
				// reply is awaited for up to the read timeout.
				new Thread() {
					public void run() {
						// The text-area content goes into the TXT attribute after escaping, so
						// typing a"b sends TXT="a&quot;b".
						String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><NEFISKALNI_TEKST><DATA TXT=\""+escapeXml(text.getText())+"\"/></NEFISKALNI_TEKST>";
						new Client(3535, data);
					}
				}.start();
			}
		});
		reset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				text.setText("");
			}
		});
		sendXml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// readString is final so the thread below can capture it; it is assigned only on
				// the success path, and every failure returns before a thread starts.
				final String readString;
				try{
					JFileChooser fc = new JFileChooser();
					// The chooser actually used replaces the first one and opens in the working
					// directory.
					fc = new JFileChooser(".");
					fc.setAcceptAllFileFilterUsed(true);

					final int retVal = fc.showOpenDialog(frame);
					// Cancelling or closing the dialog sends nothing.
					if(retVal != JFileChooser.APPROVE_OPTION) return;
					File f = fc.getSelectedFile();
					if (f==null) return;
					
					String str=""; 
					// FileReader decodes with the platform default charset, while the request is
					// later encoded as UTF-8.
					BufferedReader br = new BufferedReader( new FileReader(f)); 
					try{
						String in; 
						// readLine drops line terminators and the lines are joined with no
						// separator, so a file holding "a", newline, "b" is sent as "ab".
						while(  (in = br.readLine())!= null){ 
							str+=in; 
						} 
					}finally{
						br.close();
					}
					readString= str;
				}catch(Exception e1){
					// Any failure while choosing or reading the file is reported here, and nothing
					// is sent.
					text.append("Exception reading file: "+e1);
					text.append("\r\n");
					return;
				}	
				new Thread(){
					@Override
					public void run() {
						new Client(3535, readString);
					}
				}.start();
			}
		});
		zReport.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendCommand("DNEVNI_IZVESTAJ");
			}
		});
		xReport.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendCommand("PRESEK_STANJA");				
			}
		});
		dayStarted.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendCommand("PROVERI_FISKALNI_DAN");			
			}
		});		
		readVats.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				readVats();
			}
		});
		readJournal.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendCommand("ZURNAL");
			}
		});
		stateZ.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendCommand("STANJE_KASE");
			}
		});
		stateBill.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendCommand("STANJE_RACUNA");
			}
		});
		PLUall.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendCommand("ARTIKLI");
			}
		});
		PLUsold.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendCommand("PRODATI_ARTIKLI");
			}
		});
		frame.setVisible(true);
	}
	// escapes characters that would break a double-quoted XML attribute value
	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	protected static void readVats() {
		new Thread(){
			@Override
			public void run() {
				// Unlike sendCommand, this request uses CMD='USER_COMMAND' and passes the
				// COMMAND_BYTE attribute.
				new Client(3535, "<?xml version='1.0' encoding='UTF-8' standalone='yes'?><KOMANDE><DATA CMD='USER_COMMAND' COMMAND_BYTE='32'> </DATA></KOMANDE>");
			}
		}.start();
	}
	private static void sendCommand(final String cmd) {
		new Thread(){
			@Override
			public void run() {
				// cmd is placed into the single-quoted CMD attribute as is; every caller passes a
				// fixed name such as ZURNAL.
				new Client(3535,"<?xml version='1.0' encoding='UTF-8' standalone='yes'?><KOMANDE><DATA CMD='"+cmd+"'/></KOMANDE>");
			}
		}.start();
	}
	InputStream Sinput;
	OutputStream Soutput;
	/**
	 * Each Client owns its socket and streams; if connecting fails the socket stays null and close
	 * is never reached.
	 */
	Socket socket;
	Client(int port,String txt) {
		// setText replaces the whole area, so output from any earlier exchange is discarded when a
		// new one starts.
		text.setText(">>>");
		try{
			socket = new Socket("localhost", port);
		}catch (Exception e) {
			text.setText("Error connectiong to server:" + e);
			text.append("\r\n");
			return;
		}
		text.setText("Connection accepted "+ socket.getInetAddress() + ":" + socket.getPort());
		text.append("\r\n");
		
		try{
			Soutput = socket.getOutputStream();
			Sinput = socket.getInputStream();
		} catch (IOException e) {
			text.append("Exception creating new Input/output Streams: "+ e);
			text.append("\r\n");
			close();
			return;
		}
		text.append("\r\n");
		text.append("SENDING:" + "\"" + txt);
		text.append("\r\n");

		try{
			// the request and the reply are UTF-8, as their XML declarations say
			Soutput.write(txt.getBytes("UTF-8"));
			Soutput.flush();
			// Half-closing signals end of stream to the server, so it can tell the request is
			// complete while this side can still read the reply.
			socket.shutdownOutput();
		} catch (IOException e) {
			text.append("Error writting to the socket: "+ e);
			text.append("\r\n");
			close();
			return;
		}
		try {
			int pos = 0;
			int t = 0;

			long time = System.currentTimeMillis();
			// read returns -1 once the server closes its side, which ends the loop; the timeout is
			// checked only after a read returns, so a read that blocks with no data is not cut
			// short by it.
			while ((t = Sinput.read(buffer, pos, buffer.length - pos)) >= 0){
				pos += t;
				if(System.currentTimeMillis() - time > 60000) throw new Exception("TIMEOUT!");
			}
			// Only the pos bytes actually received are decoded.
			String s = new String(buffer, 0, pos, "UTF-8");
			text.append("\r\n");
			text.append("RECEIVED: " + s);
			text.append("\r\n");
		} catch (Exception e) {
			text.append("Exception reading error: "+ e);
			text.append("\r\n");
			// The finally block still closes the socket after this return.
			return;
		} finally {
			close();
		}
	}

	private void close() {
		try {
			// Errors while closing are ignored; this is only called once the socket has been
			// connected.
			socket.close();
		} catch (IOException e) {
		}
	}
	/**
	 * Each request has its own 1048576-byte buffer, so a reply must fit in it. Once pos reaches
	 * its length, read asks for zero bytes and returns 0, and only the 60-second check ends the
	 * loop.
	 */
	private byte[] buffer = new byte[1048576];
}
