package gui;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.border.SoftBevelBorder;

/**
* Objekat koji predstavlja spinner(polje sa strelicama za unos broja) prilagodjen izgledu programa.
*/
public class HCPSpinner extends JSpinner 
{

	/**
 * Konstruktor.
 */
  public HCPSpinner () 
  {
      super();
      setFont(MainFrame.font);
      // Only this no-argument form sets the lowered border. The model constructor keeps the
      // look-and-feel border.
      setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
  }
	
	/**
 * Konstruktor.
 * @param sp Model objekta.
 */
  public HCPSpinner (SpinnerModel sp) 
  {
  	super(sp);
  	setFont(MainFrame.font);
  }

}
