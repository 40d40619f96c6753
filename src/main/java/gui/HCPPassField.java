package gui;

import javax.swing.JPasswordField;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.Document;

/**
* Objekat polja za unos sifre.
*/
public class HCPPassField extends JPasswordField 
{

	private static final long serialVersionUID = 1L;
	
	/**
 * Konstruktor.
 */
    public HCPPassField() 
    {
      super();
      setFont(MainFrame.font);
      // 1 is SoftBevelBorder.LOWERED. All constructors set the same font and lowered border.
      setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED) );
    }
    
    /**
 * Konstruktor.
 * @param str Tekst objekta.
 */
    public HCPPassField(String str) 
    {
      super(str);
      setFont(MainFrame.font);
      setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED) );
    }
    
    /**
 * Konstruktor.
 * @param col Kolona objekta.
 */
    public HCPPassField(int col) 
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
    public HCPPassField(String str, int col) 
    {
      super(str, col);
      setFont(MainFrame.font);
      setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED) );
    }
    
    /**
 * Konstruktor.
 * @param doc Model objekta.
 * @param txt Tekst objekta.
 * @param col Kolona objekta.
 */
    public HCPPassField(Document doc, String txt, int col) 
    {
      super(doc, txt, col);  
      setFont(MainFrame.font);
      setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED) );
    }
    
    

}
