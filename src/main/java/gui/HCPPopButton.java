/*
 * Styles a plain left-panel button, optionally tied to a RightPanel, whose border and background
 * react to the mouse like the arrow variant but without swapping icons. At rest it has a matte
 * border with 5 pixels on the top and left and none on the bottom and right. Entering raises a
 * bevel, pressing lowers it and leaving restores the matte border.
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
public final class HCPPopButton extends JButton
{

	private static final long serialVersionUID = 1L;
	/**
	 * Set to this in the constructor; the listener reads it only after construction has finished.
	 */
	private JButton button;
	public RightPanel panel;
	
	
	private static final SoftBevelBorder softPres=new SoftBevelBorder(SoftBevelBorder.LOWERED);
	private static final SoftBevelBorder softUp=new SoftBevelBorder(SoftBevelBorder.RAISED);

	/**
 * Konstruktor.
 * @param panelReference Desni panel na koji pokazuju objekti na levom panelu.
 */
	public HCPPopButton(RightPanel panelReference)
	{
		// Chaining runs all styling and adds the listener before the panel reference is stored;
		// the text constructor leaves panel null.
		this("");
		panel=panelReference;
	}
	
	/**
 * Konstruktor.
 * @param nonUpdate Naslov dugmeta.
 */
	public HCPPopButton(String nonUpdate)
	{
		super(nonUpdate);
		
		this.setBackground(HCPColors.getColorM2st());
		this.setForeground(HCPColors.getColorM3st());
		this.setBorder(new MatteBorder(5,5,0,0,HCPColors.getColorM2st()));
		button=this;
		this.setFont(MainFrame.font);
		
		this.addMouseListener(new MouseAdapter(){

			@Override
			public void mousePressed(MouseEvent e)
			{
				HCPPopButton.this.setBorder(softPres);
				HCPPopButton.this.setBackground(HCPColors.getColorM2st());
				HCPPopButton.this.setForeground(HCPColors.getColorM3st());
				button.repaint();
			}

			// Leaves the lowered border and background in place, so the pressed look lasts until
			// the pointer exits.
			@Override
			public void mouseReleased(MouseEvent e)
			{
				HCPPopButton.this.setForeground(HCPColors.getColorM3st());
				button.repaint();
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				// Builds a new border each time, matching the one set in the constructor.
				HCPPopButton.this.setBorder(new MatteBorder(5,5,0,0,HCPColors.getColorM2st()));
				HCPPopButton.this.setBackground(HCPColors.getColorM2st());
				HCPPopButton.this.setForeground(HCPColors.getColorM3st());
				button.repaint();
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				HCPPopButton.this.setBorder(softUp);
				HCPPopButton.this.setBackground(HCPColors.getColorM4st());
				HCPPopButton.this.setForeground(HCPColors.getColorM3st());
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
		// Takes effect only when a caller sets an icon, since this class never sets one itself.
		setHorizontalTextPosition(SwingConstants.RIGHT);
		setHorizontalAlignment(SwingConstants.LEADING);
		super.setIcon(defaultIcon);
	}

}
