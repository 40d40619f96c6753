package gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
* Ova klasa predstavlja polje za unos od datog broja karaktera.
*/
public class HCPTextFieldRange extends HCPTextField
{
  
  private static final long serialVersionUID = 1L;
  int max;
  
  /**
 * Konstruktor.
 * @param range Broj dozvoljenih karaktera.
 */
  public HCPTextFieldRange(int range)
  {
    super();
    // The maximum total length of the document, checked on every insertion.
    max=range;
  }
  
  /**
 * Metoda vraca dokument.
 * @return Instanca klase DesField koja predstavlja model objekta.
 */
  @Override
  protected final Document createDefaultModel()  
  {    
      return new DesField();    
  }    
  
  private final class DesField extends PlainDocument
  {

    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException 
    {    
        if (str == null)
        {    
            return;    
        }
        //ako je prazan
        if(str.length() == 0)
        {
            return;
        }
        //ako je prekoracen
        if(getLength()+str.length() > max)
        {
            return;
        }
        super.insertString(offs, str, a);    
    }     

  }     

  @Override  
  public void setText(String text)  
  {  
      // Text that is too long is ignored and the old text stays. Null passes through to the
      // superclass.
      if(text != null && text.length() > max)
      {    
          return;    
      }
      super.setText(text);  
  }

}
