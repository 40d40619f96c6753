package gui;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
* Objekat koji predstavlja etiketu prilagodjenu izgledu programa.
*
*/
public class HCPLabel extends JLabel
{

	private static final long serialVersionUID = 1L;
	
	

	public HCPLabel() 
  {
      super();
      // Every constructor applies the same text colour and program font. HelpLabel relies on this.
      this.setForeground(HCPColors.getColorM3st());
      this.setFont(MainFrame.font);
  }
	
	/**
 * Konstruktor.
 * @param text Tekst etikete(prikazuje se uz ikonu ako je ista definisana).
 * @param icon Ikona etikete(prikazuje se uz tekst ako je isti definisan).
 * @param horizontalAlignment Poravnanje u okviru celija.
 * 
 */
	 public HCPLabel (String text, Icon icon, int horizontalAlignment) 
	 {
	 	super(text, icon, horizontalAlignment);
	 	this.setForeground(HCPColors.getColorM3st());
	 	this.setFont(MainFrame.font);
	 }
	
	 /**
 * Konstruktor.
 * @param text Tekst etikete(prikazuje se uz ikonu ako je ista definisana).
 * @param horizontalAlignment Poravnanje u okviru celija.
 *  
 */
	 public HCPLabel (String text, int horizontalAlignment) 
	 {
	 	super(text, horizontalAlignment);
	 	this.setForeground(HCPColors.getColorM3st());
	 	this.setFont(MainFrame.font);
	 }
	
	 /**
 * Konstruktor.
 * @param text Tekst etikete(prikazuje se uz ikonu ako je ista definisana).
 *  
 */
	 public HCPLabel (String text) 
	 {
	 	super(text);
	 	this.setForeground(HCPColors.getColorM3st());
	 	this.setFont(MainFrame.font);
	 }
	
	 /**
 * Konstruktor.
 * @param image Ikona etikete(prikazuje se uz tekst ako je isti definisan).
 * @param horizontalAlignment Poravnanje u okviru celija.
 *  
 */
	 public HCPLabel (Icon image, int horizontalAlignment) 
	 {
	 	super(image, horizontalAlignment);
	 	this.setForeground(HCPColors.getColorM3st());
	 	this.setFont(MainFrame.font);
	 }
	
	 /**
 * Konstruktor.
 * @param image Ikona etikete(prikazuje se uz tekst ako je isti definisan).
 *  
 */
	 public HCPLabel (Icon image) 
	 {
	 	super(image);
	 	this.setForeground(HCPColors.getColorM3st());
	 	this.setFont(MainFrame.font);
	 }
	 
	 

  
}
