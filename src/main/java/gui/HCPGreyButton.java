package gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
* Ova klasa predstavlja dugme prilagodjeno izgledu programa.
*/
public final class HCPGreyButton extends JButton 
{

			
	private static final long serialVersionUID = 1L;
	
	/**
 * Konstruktor.
 * @param str Naslov dugmeta.
 */
	public HCPGreyButton (String str) 
	{
		super(str);
		// The resting and released state has M3st text on an M4st background. A press switches to
		// M3st text on an M2st background.
		this.setBackground(HCPColors.getColorM4st());
		this.setForeground(HCPColors.getColorM3st());
		this.setHorizontalTextPosition(SwingConstants.RIGHT);
  	this.setHorizontalAlignment(SwingConstants.LEADING);
  	this.setFont(MainFrame.font);
  	this.addMouseListener(new MouseAdapter()
  	{
  		
  		@Override
  		public void mousePressed(MouseEvent e)
  		{
  			HCPGreyButton.this.setForeground(HCPColors.getColorM3st());
  			HCPGreyButton.this.setBackground(HCPColors.getColorM2st());
  		}
  		
  		@Override
  		public void mouseReleased(MouseEvent e)
  		{
  			// Release restores the resting colours from the constructor.
  			HCPGreyButton.this.setBackground(HCPColors.getColorM4st());
  			HCPGreyButton.this.setForeground(HCPColors.getColorM3st());
  		}
  		
  		// Enter and exit are deliberately left empty, so hovering changes nothing.
  		@Override
  		public void mouseExited(MouseEvent e)
  		{
  			
  		}
  		
  		@Override
  		public void mouseEntered(MouseEvent e)
  		{ 
  			
  		}
		});
	}

}
