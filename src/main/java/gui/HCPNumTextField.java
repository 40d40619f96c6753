package gui;

import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
* Objekat polja za unos teksta sa ogranicenim unosom u odnosu na klasu JTextField(moguce je uneti isljucivo brojeve).
*/
public class HCPNumTextField extends JTextField
{

	private static final long serialVersionUID = 1L;
	
	/**
 * Konstruktor.
 */
  public HCPNumTextField()
  {
    super();
    setFont(MainFrame.font);
    setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED) );
  }
  
  /**
 * Konstruktor.
 * @param col Kolona objekta.
 */
  public HCPNumTextField(int col)
  {
    super(col);
    setFont(MainFrame.font);
    setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED) );
  }
  
  /**
 * Konstruktor.
 * @param str Tekst objekta.
 * @param col Kolona objekta.
 */
  public HCPNumTextField(String str, int col)
  {
    super(str, col);
    setFont(MainFrame.font);
    setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED) );
  }
  
  /**
 * Konstruktor.
 * @param str Tekst objekta.
 */
  public HCPNumTextField(String str)
  {
    super(str);
    setFont(MainFrame.font);
    setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED) );
  }
  

  
  /**
 * Metoda vraca model.
 * @return Instanca klase DesField koja predstavlja model objekta.
 */
  @Override
  protected Document createDefaultModel()
  { 
    // Installs the digit-only document, so typed and pasted text are both filtered.
    return new DesField();
  }
  
  /*
   * Pomocna klasa zaduzena za kreaciju specificnog modela polja za unos teksta.
   */
  class DesField extends PlainDocument
  {
    
    @Override
    public void insertString (int offs, String str, AttributeSet a) throws BadLocationException {
      // Null or empty insertions are ignored without raising an error.
      if(str==null)
        return;
      int length=str.length();
      if(length==0)
        return;
      //provera da li je korisnik uneo sve numericke karaktere
      for(int i=0; i<length; i++)
      {
        // Only ASCII digits 0 to 9 are allowed, so no sign, decimal point or spaces. One bad
        // character rejects the whole insertion: pasting "12a" inserts nothing.
        if(str.charAt(i) <'0' || str.charAt(i) >'9')//korisnik je uneo nenumericke karaktere
          return;
      }
        //poziv metode superklase      
      super.insertString(offs, str, a);
    }
    
  }
  
}
