/*
 * Four fixed RGB colors held in static constants and handed out by static getters, so every caller
 * shares the same Color objects; HyperLinkToolTip uses M2 as its pane background.
 */
package gui;

import java.awt.Color;

/**
 * Cetiri boje programa: tekst, pozadina, istaknut tekst i boja pod misem.
 */
public class HCPColors {

	private static final Color M1 = new Color(0x1F, 0x3A, 0x5F);
	private static final Color M2 = new Color(0xE6, 0xE9, 0xEE);
	private static final Color M3 = new Color(0x33, 0x33, 0x33);
	private static final Color M4 = new Color(0x5B, 0x86, 0xB8);

	public static Color getColorM1st() {
		return M1;
	}

	public static Color getColorM2st() {
		return M2;
	}

	public static Color getColorM3st() {
		return M3;
	}

	public static Color getColorM4st() {
		return M4;
	}
}
