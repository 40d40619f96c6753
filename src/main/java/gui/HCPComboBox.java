package gui;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
* Ova klasa predstavlja padajuci izborni okvir prilagodjen izgledu programa.
*/
public class HCPComboBox extends JComboBox {
	
	
	private static final long serialVersionUID = 1L;
	
	/**
 * Konstruktor.
 */
  public HCPComboBox () 
  {
      super();
      // Each constructor sets the model or data first, then applies the shared program font.
      super.setFont(MainFrame.font);
  }
  
  /**
 * Konstruktor.
 * @param aModel Podaci.
 */
  public HCPComboBox (ComboBoxModel aModel) 
  {
  	super(aModel);
  	super.setFont(MainFrame.font);
  }
  
  /**
 * Konstruktor.
 * @param ramVec Niz podataka.
 */
  public HCPComboBox (Vector ramVec) 
  {
  	super(ramVec);
  	super.setFont(MainFrame.font);
  }
  

}
