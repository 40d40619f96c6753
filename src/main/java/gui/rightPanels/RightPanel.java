package gui.rightPanels;

import gui.HCPArrowPopButton;
import gui.HCPColors;
import gui.MainFrame;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * This class represents super panel for various panel to be swapped in/out and displayed in <br>
 * the main frame CardLayout panel.<br> 
 * It serves as a concrete class to which HCPArrowPopButton is hooked as a button that will be displayed in the left toolbar.
 * This panel is associated with the class which implements the ActionListener interface, in this case
 * the <i>RightPanelListener()</i>. All instances of this class are added to the <i>CardLayout</i>
 * panel, therefore state can be managed in cyclic mode. If new button is added in the toolbar,<br>
 * user have to add one more object to the CardLayout panel of the same type as other<br>
 * objects are, then map this class to concrete panel and all jobs are done implicitly by this class,<br>
 * no need to manage events manually. Name of this panel will be same as the textButton string argument.<br>
 */

public class RightPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * GUI button that is displayed in the left tool bar. 
	 */
	public HCPArrowPopButton button;
	/**
	 * Name of the RightPanel. 
	 */
	public String name;
	
	/**
	 * RightPanel constructor, builds right panels. 
	 * @param textButton - text of the JButton in the HCPArrowPopButton button
	 * @param mnemButton - mnemonic character for this button eg. <i>(X)exit</i>
	 * @param toolTip - tool tip text of the button
	 */
	public RightPanel(String textButton, char mnemButton, String toolTip) {
		// The text doubles as the CardLayout key that RightPanelListener shows. Two panels with
		// the same text would share one key.
		this.name = textButton;
		this.setBorder( new CompoundBorder( new SoftBevelBorder(BevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		this.setBackground(HCPColors.getColorM2st());
		
		button = new HCPArrowPopButton(this);
		button.setToolTipText(toolTip);
		// The mnemonic is also the routing key in RightPanelListener. A panel using 'M', 'S' or
		// 'X' would minimise, save or exit instead of being shown.
		button.addActionListener(RightPanelListener.instance);
		button.setText(textButton);
		button.setMnemonic(mnemButton);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		
		// MainFrame's leftPanel and rightPane must exist before any panel is built. The order of
		// construction sets the toolbar order.
		MainFrame.getInstance().leftPanel.add(button);
		MainFrame.getInstance().rightPane.add(this, name);
		
		RightPanelListener.instance.addObject(this);
	}
	
	
}
