package gui;

import javax.swing.ImageIcon;

/**
 * Klasa koja predstavlja ikonu sa prilagodjenom putanjom za pristup resursima.
 */
public class HCPImage extends ImageIcon
{
	private static final long serialVersionUID = 1L;
	
	/*Instanca ove klase koja sluzi za pristup relativnoj putanji*/
	private static HCPImage inst=new HCPImage();
	
	/**
	 * Konstruktor.
	 */
	public HCPImage(){
		super();
	}
	
	/**
	 * Konstruktor.
	 * @param name Relativna putanja do resursa.
	 */
	public HCPImage(String name){
		// Resource paths are resolved relative to this class's package unless they start with "/".
		super(inst.getClass().getResource(name));
	}
}
