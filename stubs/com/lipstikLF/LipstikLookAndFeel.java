package com.lipstikLF;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * STAND-IN: the Lipstik look and feel is served by no package registry. This plain stand-in is
 * the JDK's Metal look and feel under that name. Like a themed look and feel, it paints buttons
 * with its own surface colour instead of the component's background, so the program's buttons
 * (whose text and background share one colour) stay readable.
 */
public class LipstikLookAndFeel extends MetalLookAndFeel {
	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "Lipstik (stand-in)";
	}

	@Override
	protected void initClassDefaults(UIDefaults table) {
		super.initClassDefaults(table);
		table.put("ButtonUI", ThemedButtonUI.class.getName());
	}

	public static class ThemedButtonUI extends MetalButtonUI {

		public static ComponentUI createUI(JComponent c) {
			return new ThemedButtonUI();
		}

		@Override
		public void update(Graphics g, JComponent c) {
			if (c.isOpaque()) {
				g.setColor(UIManager.getColor("Button.background"));
				g.fillRect(0, 0, c.getWidth(), c.getHeight());
			}
			paint(g, c);
		}
	}
}
