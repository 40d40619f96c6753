package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
* 
* Ova klasa predstavlja pomocni objekat koji olaksava koriscenje velikog broja parametara GridBagLayout klase.
* Sadrzi GridBagConstraints objekat koji sluzi za podesavanje parametara.
* Pociva na klasi GridBagLayout.
*
*/
public class HCPGridBagLayout extends GridBagLayout
{
  
  private static final long serialVersionUID = 1L;
  /**
   * Rebuilt on every newConstraints call, so settings from one component never carry over to the
   * next.
   */
  private GridBagConstraints constraints;
  private JPanel pane;
  
  /**
 * Konstruktor. Postavlja se raspored na panel. 
 * Ne zaboraviti posle pozivanja konstruktora dodavati JComponente u skladu sa panelom za koji je raspored namenjen!
 * @param panel Panel u koji se dodaje raspored koji razmesta objekte.
 */
  public HCPGridBagLayout(JPanel panel)
  {
    // The layout installs itself on the given panel. Components must be added to that same panel
    // for their constraints to apply.
    pane=panel;
    pane.setLayout(this);
  }
  
  /**
 * Metoda koja komponenti dodeljuje ogranicenja sa zadatim parametrima fill i anchor.
 * @param neki Komponenta kojoj se dodeljuju ogranicenja.
 * @param x Koordinata u simbolickoj mrezi ovog rasporeda. Koristiti kombinovano sa nCel, tako da kolona pocinje na x i zavrsava se na x+nCel.
 * @param y Koordinata u simbolickoj mrezi ovog rasporeda. Koristiti kombinovano sa mCel, tako da vrsta pocinje na y i zavrsava se na y+mCel.
 * @param nCel Broj kolona koje zauzima ova celija ovog rasporeda. Koristiti kombinovano sa x, tako da kolona pocinje na x i zavrsava se na x+nCel.
 * @param mCel Broj vrsta koje zauzima ova celija ovog rasporeda. Koristiti kombinovano sa y, tako da vrsta pocinje na y i zavrsava se na y+mCel.
 * @param horSize Odredjuje horizontalno ucesce ove komponente u raspodeli slobodnog prostora (weightx). Broj mora biti veci ili jednak nuli.
 * @param verSize Odredjuje vertikalno ucesce ove komponente u raspodeli slobodnog prostora (weighty). Broj mora biti veci ili jednak nuli.
 * @param fill Odredjuje da li ce i na koji nacin komponenta popunjavati povrsinu koja joj je dodeljena.
 * Najcesce vrednosti su GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, GridBagConstraints.BOTH, GridBagConstraints.NONE.
 * @param anchor Odredjuje gde ce u okviru dodeljene povrsine ova komponenta biti postavljena. Najcesce vrednosti 
 * GridBagConstraints.LINE_START(t.j. LEVO)
 * GridBagConstraints.CENTER(t.j. SREDINA)
 * GridBagConstraints.LINE_END(t.j. DESNO)
 * GridBagConstraints.NORTH(t.j. GORE)
 * GridBagConstraints.NORTHEAST(t.j. GORE DESNO)
 * GridBagConstraints.EAST(t.j. DESNO CENTAR)
 * GridBagConstraints.SOUTHEAST(t.j. DOLE DESNO)
 * GridBagConstraints.SOUTH(t.j. DOLE)
 * GridBagConstraints.SOUTHWEST(t.j. DOLE LEVO)
 * GridBagConstraints.WEST(t.j. LEVO CENTAR)
 * GridBagConstraints.NORTHWEST(t.j. GORE LEVO)       
 */
  public void newConstraints(JComponent neki, int x, int y, int nCel, int mCel, int horSize, int verSize, int fill, int anchor)
  {
    // The weights are ints here, so only whole-number weights can be given. A weight of 0 gives
    // the component no share of spare space in that direction.
    buildConstraints(x, y, nCel, mCel, horSize, verSize);
    constraints.fill=fill;
    constraints.anchor=anchor;
    // The constraints are registered for this component only. Calls for other components use a new
    // constraints object.
    super.setConstraints(neki, constraints);
  }
  
  /**
 * Metoda koja komponenti dodeljuje ogranicenja sa podrazumevanim parametrima fill (BOTH) i anchor (CENTER).
 * @param neki Komponenta kojoj se dodeljuju ogranicenja.
 * @param x Koordinata u simbolickoj mrezi ovog rasporeda. Koristiti kombinovano sa nCel, tako da kolona pocinje na x i zavrsava se na x+nCel.
 * @param y Koordinata u simbolickoj mrezi ovog rasporeda. Koristiti kombinovano sa mCel, tako da vrsta pocinje na y i zavrsava se na y+mCel.
 * @param nCel Broj kolona koje zauzima ova celija ovog rasporeda. Koristiti kombinovano sa x, tako da kolona pocinje na x i zavrsava se na x+nCel.
 * @param mCel Broj vrsta koje zauzima ova celija ovog rasporeda. Koristiti kombinovano sa y, tako da vrsta pocinje na y i zavrsava se na y+mCel.
 * @param horSize Odredjuje horizontalno ucesce ove komponente u raspodeli slobodnog prostora.
 * @param verSize Odredjuje vertikalno ucesce ove komponente u raspodeli slobodnog prostora.
  */
  public void newConstraints(JComponent neki, int x, int y, int nCel, int mCel, int horSize, int verSize)
  {
    buildConstraints(x, y, nCel, mCel, horSize, verSize);
    // Defaults for the short form: fill both directions and centre within the cell.
    constraints.fill=GridBagConstraints.BOTH;
    constraints.anchor=GridBagConstraints.CENTER;
    super.setConstraints(neki, constraints);
  }
  
  /*
   * Metoda za pravljenje GridBagConstraints objekta
   */
  private void buildConstraints (int gx, int gy, int gw, int gh, int wx, int wy) 
  {
    // A fresh object per call. For example, x=1, y=0, nCel=2, mCel=1 makes the cell span columns 1
    // and 2 in row 0.
    constraints=new GridBagConstraints();
    constraints.gridx=gx;          
    constraints.gridy=gy;
    constraints.gridwidth=gw;
    constraints.gridheight=gh;
    constraints.weightx=wx;
    constraints.weighty=wy;
  }
  
}
