package gui;

import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;

/**
* Ova klasa predstavlja polje za unos teksta prilagodjeno izgledu programa.
* Ako je potrebno da se unosi cisto celi brojevi u polje, treba koristiti HCPNumTextField.
*/
public class HCPTextField extends JTextField
{
  
  
  private static final long serialVersionUID = 1L;
  
  /**
 * Konstruktor.
 */
	public HCPTextField()
	{
	  super();
	  setFont(MainFrame.font);
	  // Each constructor applies the program font and a lowered bevel border. For digit-only input
	  // use HCPNumTextField.
	  setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
	}
	
	/**
 * Konstuktor.
 * @param col Kolona objekta.
 */
	public HCPTextField(int col)
	{
	  super(col);
	  setFont(MainFrame.font);
	  setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
	}
	
	/**
 * Konstruktor.
 * @param text Tekst objekta.
 * @param col Kolona objekta.
 */
	public HCPTextField(String text, int col)
	{
		super(text,col);
	  setFont(MainFrame.font);
	  setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
	}
	
	/**
 * Konstruktor.
 * @param text Tekst objekta.
 */
	public HCPTextField(String text)
	{
		super(text);
	  setFont(MainFrame.font);
	  setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
	}

}
