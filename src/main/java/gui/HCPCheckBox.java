package gui;

import javax.swing.JCheckBox;

/**
* Ova klasa predstavlja polje za potvrdu.
*/
public class HCPCheckBox extends JCheckBox
{

	
	private static final long serialVersionUID = 1L;
	
	/**
 * Konstruktor.
 */
  public HCPCheckBox () 
  {
      // This no-argument form sets only the font and keeps the default colours. The labelled forms
      // also apply the program palette.
      super();
      setFont(MainFrame.font);
  }
  
  /**
 * Konstruktor.
 * @param text Oznaka dugmeta.
 */
  public HCPCheckBox (String text) 
  {
  	super(text);
  	setFont(MainFrame.font);
  	this.setBackground(HCPColors.getColorM2st());
  	this.setForeground(HCPColors.getColorM1st());
  }
  
  /**
 * Konstruktor.
 * @param text Oznaka dugmeta.
 * @param selected Polje oznaceno ili neoznaceno.
 */
  public HCPCheckBox (String text, boolean selected) 
  {
  	super(text,selected);
  	setFont(MainFrame.font);
  	this.setBackground(HCPColors.getColorM2st());
  	this.setForeground(HCPColors.getColorM1st());
  }
  

}
