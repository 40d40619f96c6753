/*
 * Styles a left-panel button that carries an arrow icon and a reference to a RightPanel. Its
 * border, background and icon change as the mouse enters, presses, releases and leaves. The panel
 * constructor chains to the text constructor, so all styling and the listener are in place before
 * the panel is stored. Every icon change goes through the overridden setIcon, which keeps the text
 * to the right of the icon and the content aligned to the leading edge.
 */
package gui;

import gui.rightPanels.RightPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;

/**
* Ova klasa predstavlja dugme prilagodjeno izgledu programa.
*/
public final class HCPArrowPopButton extends JButton 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Same object as HCPArrowPopButton.this; the listener uses both forms interchangeably.
	 */
	private JButton button=this;
	public RightPanel panel;
	
	/**
	 * Icons and borders are static, so they are loaded or built once and shared by every instance.
	 */
	private static HCPImage arrowSmallIcon=new HCPImage("images/arrow_small.png");
	private static HCPImage arrowIcon=new HCPImage("images/arrow.png");
	private static final SoftBevelBorder softPres=new SoftBevelBorder(SoftBevelBorder.LOWERED);
	private static final SoftBevelBorder softUp=new SoftBevelBorder(SoftBevelBorder.RAISED);
	private static final MatteBorder mateBorder=new MatteBorder(2, 2, 2, 2, HCPColors.getColorM2st());

	/**
 * Konstruktor.
 * @param panelReference Desni panel na koji pokazuju objekti na levom panelu.
 */
	public HCPArrowPopButton(RightPanel panelReference)
	{
		this("");
		// Stays null on buttons built with the text-only constructor.
		panel=panelReference;
	}
	
	/**
 * Konstruktor.
 * @param nonUpdate Naslov dugmeta.
 */
	public HCPArrowPopButton(String nonUpdate) 
	{
		super(nonUpdate);
		this.setBackground(HCPColors.getColorM2st());
		this.setForeground(HCPColors.getColorM3st());
		this.setBorder(mateBorder);
		// Goes through the overridden setIcon, so the alignment settings apply from the start.
		this.setIcon(arrowSmallIcon);
		this.setFont(MainFrame.font);
  	
		this.addMouseListener(new MouseAdapter(){
  		
  		@Override
  		public void mousePressed(MouseEvent e)
  		{ 
  			HCPArrowPopButton.this.setForeground(HCPColors.getColorM3st());
  			HCPArrowPopButton.this.setBorder(softPres);
  			HCPArrowPopButton.this.setBackground(HCPColors.getColorM2st());
  			button.setIcon(arrowIcon);
  			button.repaint();
  		}
  		
  		// Only the icon and text colour reset here. The lowered border and M2st background stay
  		// until mouseExited, so after a click with the pointer still on the button, it keeps the
  		// pressed look with the small arrow.
  		@Override
  		public void mouseReleased(MouseEvent e)
  		{
  			HCPArrowPopButton.this.setForeground(HCPColors.getColorM3st());
  			button.setIcon(arrowSmallIcon);
  			button.repaint();
  		}

  		@Override
  		public void mouseExited(MouseEvent e)
  		{
  			HCPArrowPopButton.this.setBorder(mateBorder);
  			HCPArrowPopButton.this.setBackground(HCPColors.getColorM2st());
  			HCPArrowPopButton.this.setForeground(HCPColors.getColorM3st());
  			button.setIcon(arrowSmallIcon);
  			button.repaint();
  		}
  		
  		@Override
  		public void mouseEntered(MouseEvent e)
  		{ 
  			HCPArrowPopButton.this.setBorder(softUp);
  			HCPArrowPopButton.this.setBackground(HCPColors.getColorM4st());
  			HCPArrowPopButton.this.setForeground(HCPColors.getColorM3st());
  			button.setIcon(arrowIcon);
  			button.repaint();
  		}
		});
	}
	
	/**
 * Metoda koja postavlja tekst desno od ikonice i poravnava sadrzaj dugmeta uz njegov pocetak.
 */
	@Override
	public void setIcon (Icon defaultIcon)
	{
		setHorizontalTextPosition(SwingConstants.RIGHT);
		setHorizontalAlignment(SwingConstants.LEADING);
		super.setIcon(defaultIcon);
	}
}
