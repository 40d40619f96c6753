package gui;

import javax.swing.SwingConstants;

/**
 * Ova klasa predstavlja etiketu sa tekstom i ikonom pomoci.
 */
public class HelpLabel extends HCPLabel
{

	private static final long serialVersionUID = 1L;
	
	/**Ikonica.*/
	private static HCPImage helpIcon = new HCPImage("images/Help.png");
	
    /**
     * Konstruktor.
     * @param title Tekst etikete.
     */
    public HelpLabel(String title)
    {
    	// The text is centred and shown with the help icon, using HCPLabel's colour and font.
    	super(title, SwingConstants.CENTER);
    	this.setIcon(helpIcon);
	}
	
}
