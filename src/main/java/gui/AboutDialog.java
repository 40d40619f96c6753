/*
 * Shows a single, reused modal About window with a banner image, a version label and two buttons.
 * The buttons hand a fixed mail or web address to the desktop's default mail client or browser.
 * getInstance builds the dialog on its first call and returns the same object after that. The
 * constructor assembles the layout, positions the window against MainFrame's instance and binds
 * Escape to hide it. Both buttons report to the dialog's own actionPerformed, which picks the
 * action by the command string set on each button.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends JDialog implements ActionListener 
{
	private static final long serialVersionUID = 1L; 
	private JLabel bannerLabel=new JLabel();
	private HCPGreyButton mail;
	private HCPGreyButton web;
	private JPanel pane;
	private JPanel buttonPanel;
	
	/**
	 * Null until the first getInstance call; Escape and the close button hide the window rather
	 * than dispose it, so the same object is shown again each time.
	 */
	private static AboutDialog instance=null;
	
	/**
	 * Creates the dialog lazily, so the layout and icon loading happen only when the window is
	 * first requested.
	 */
	public static AboutDialog getInstance() {
		if(instance == null) {
			instance = new AboutDialog();
	    }
	    return instance;
	}
	
	private AboutDialog()
  {
		HCPImage ico = new HCPImage("images/hcp-banner.png");
    bannerLabel.setIcon(ico);
    mail=new HCPGreyButton("Mail");
    mail.setActionCommand("mail");
    mail.setToolTipText("mailto:support@vendor.example");
    mail.setIcon(new HCPImage("images/E-Mail.png"));
    mail.addActionListener(this);
    
    web=new HCPGreyButton("Web");
    web.setActionCommand("web");
    web.setToolTipText("http:/www.vendor.example/");
    web.setIcon(new HCPImage("images/IE.png"));
    web.addActionListener(this);
    
    pane = new JPanel(new BorderLayout());
    pane.setBorder(new EmptyBorder(5,5,5,5));
    pane.add(bannerLabel, BorderLayout.CENTER);
    
    // Five rows in one column with 5-pixel gaps: the version label, two empty labels used as
    // spacers, then the mail and web buttons, which therefore sit at the bottom.
    buttonPanel = new JPanel(new GridLayout(5,1,5,5));
    buttonPanel.setPreferredSize(new Dimension(170,160));
    buttonPanel.setBorder(new EmptyBorder(10,10,10,10));
    //verzija softvera
    buttonPanel.add(new HCPLabel("ver. 5.95",SwingConstants.TRAILING));    
    buttonPanel.add(new JLabel());
    buttonPanel.add(new JLabel());
    buttonPanel.add(mail);
    buttonPanel.add(web);
    pane.add(buttonPanel, BorderLayout.EAST);
    getContentPane().add(pane);
    // pack must come before setLocationRelativeTo so the window already has its final size when it
    // is centred over the main frame.
    this.pack();
    this.setResizable(false);
    this.setAlwaysOnTop(true);
    // Being modal, showing the dialog blocks the caller until the dialog is hidden again.
    this.setModal(true);
    this.setLocationRelativeTo(MainFrame.getInstance());
    
    //zatvaranje prozora ponudjenim ActionListener-om preko ESCAPE dugmeta
    InputMap mapIn = buttonPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);                                                                                                        
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog holds focus; the
    // key "2" here must match the ActionMap entry below or the keystroke does nothing.
    mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "2");                                                                                               
    ActionMap actMap = buttonPanel.getActionMap();                                                                                                    
    actMap.put("2", new AbstractAction() {                                                                                                                               
      public void actionPerformed(ActionEvent e) {
    	  // Hides instead of disposing, which keeps the singleton usable for the next display.
    	  AboutDialog.getInstance().setVisible(false);
      } 
    });
    
  }
	
	@Override
	public void actionPerformed(ActionEvent e) 
  {
    String command=e.getActionCommand();
    // Commands come from setActionCommand on the two buttons and are compared ignoring case; any
    // other command falls through and does nothing.
    if (command.equalsIgnoreCase("web"))
    {
      try 
      {
        // An IOException from launching the browser or mail client is passed to MainFrame's
        // displayError instead of propagating out of the listener.
        Desktop.getDesktop().browse(URI.create("http://www.vendor.example"));
      } catch (IOException e1) {MainFrame.getInstance().displayError(e1);}
    }
    else if(command.equalsIgnoreCase("mail"))
    {
      try 
      {
        Desktop.getDesktop().mail(URI.create("mailto:support@vendor.example"));
      } catch (IOException e1) {MainFrame.getInstance().displayError(e1);}
    }
  }

}
