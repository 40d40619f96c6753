package gui.rightPanels;

import gui.HCPArrowPopButton;
import gui.MainFrame;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Implements the ActionListener and listens for all instances of the RightPanel.<br>
 */
public final class RightPanelListener implements ActionListener {
	
	/**
	 * Instance of the RightPanelListener class.
	 */
	public static RightPanelListener instance = new RightPanelListener();

	/**
	 * Vector of all elements to be managed.
	 */
	public static Vector vec = new Vector(10);
	
	/**
	 * Private RightPanelListener constructor.
	 */
	private RightPanelListener() {
	}

	/**
	 * Add the instance to the vector.
	 * @param pp the object to add.
	 */
	public final void addObject(RightPanel pp) {
		// Entries are only ever added, never removed.
		vec.addElement(pp);
	}

	@Override
	public void actionPerformed(ActionEvent cmd) {
		// The source must be an HCPArrowPopButton. Routing is by mnemonic, not by text.
		switch(((HCPArrowPopButton)cmd.getSource()).getMnemonic()) {
		case 'M':  
			MainFrame.getInstance().setState(Frame.ICONIFIED); 
			break;
		case 'S':  
			MainFrame.getInstance().saveSettings(); 
			break;
		case 'X':  
			MainFrame.getInstance().appExit(); 
			break;
		default:   
			CardLayout cLayout = MainFrame.getInstance().cLayout;
			// Shows the card stored under the panel's name by RightPanel.
			cLayout.show(MainFrame.getInstance().rightPane, ((HCPArrowPopButton)cmd.getSource()).panel.name);
		}
	}
}
