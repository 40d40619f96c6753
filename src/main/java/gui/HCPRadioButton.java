package gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
* Ova klasa predstavlja radio button.
*/
public class HCPRadioButton extends JRadioButton
{
  
	private static final long serialVersionUID = 1L;
	
	/**
 * Konstruktor.
 */
  public HCPRadioButton () 
  {
      super();
      // Every constructor applies the same font, M2st background and M1st text, matching
      // HCPCheckBox.
      setFont(MainFrame.font);
      this.setBackground(HCPColors.getColorM2st());
      this.setForeground(HCPColors.getColorM1st());
  }
    
  /**
 * Konstruktor.
 * @param icon Simbolicka ikonica dugmeta.
 */
  public HCPRadioButton (Icon icon) 
  {
  	super(icon);
  	setFont(MainFrame.font);
  	this.setBackground(HCPColors.getColorM2st());
  	this.setForeground(HCPColors.getColorM1st());
  }    
 
  /**
 * Konstruktor.
 * @param a Akcija iz koje se preuzimaju svojstva dugmeta.
 */
  public HCPRadioButton (Action a) 
  {
  	super(a);
  	setFont(MainFrame.font);
  	this.setBackground(HCPColors.getColorM2st());
  	this.setForeground(HCPColors.getColorM1st());
  }    

  /**
 * Konstruktor.
 * @param icon Simbolicka ikonica dugmeta.
 * @param selected Oznaceno ili ne oznaceno.
 */
  public HCPRadioButton (Icon icon, boolean selected) 
  {
  	super(icon, selected);
  	setFont(MainFrame.font);
  	this.setBackground(HCPColors.getColorM2st());
  	this.setForeground(HCPColors.getColorM1st());
  }    

  /**
 * Konstruktor.
 * @param text Oznaka dugmeta.
 */
  public HCPRadioButton (String text) 
  {
      super(text);
      setFont(MainFrame.font);
      this.setBackground(HCPColors.getColorM2st());
      this.setForeground(HCPColors.getColorM1st());
  }  
    
  /**
 * Konstruktor.
 * @param text Oznaka dugmeta.
 * @param selected Oznaceno ili ne oznaceno.
 */
  public HCPRadioButton (String text, boolean selected) 
  {
  	super(text, selected);
  	setFont(MainFrame.font);
  	this.setBackground(HCPColors.getColorM2st());
  	this.setForeground(HCPColors.getColorM1st());
  }    

  /**
 * Konstruktor.
 * @param text Oznaka dugmeta.
 * @param icon Simbolicka ikonica dugmeta.
 */
  public HCPRadioButton (String text, Icon icon) 
  {
  	super(text, icon);
  	setFont(MainFrame.font);
  	this.setBackground(HCPColors.getColorM2st());
  	this.setForeground(HCPColors.getColorM1st());
  }    
  
  /**
 * Konstruktor.
 * @param text Oznaka dugmeta.
 * @param icon Simbolicka ikonica dugmeta.
 * @param selected Oznaceno ili ne oznaceno.
 */
  public HCPRadioButton (String text, Icon icon, boolean selected) 
  {
  	super(text, icon, selected);
  	setFont(MainFrame.font);
  	this.setBackground(HCPColors.getColorM2st());
  	this.setForeground(HCPColors.getColorM1st());
  }    
  
}
