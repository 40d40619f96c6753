package com.lipstikLF;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.MetalButtonUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * STAND-IN: the Lipstik look and feel is served by no package registry. This plain stand-in is
 * the JDK's Metal look and feel under that name. Like a themed look and feel, it paints buttons
 * with its own surface colour instead of the component's background, and its buttons are compact,
 * with small margins, so their texts fit the program's fixed panel sizes.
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

	@Override
	protected void initComponentDefaults(UIDefaults table) {
		super.initComponentDefaults(table);
		table.put("Button.margin", new InsetsUIResource(2, 1, 2, 1));
	}

	public static class ThemedButtonUI extends MetalButtonUI {

		public static ComponentUI createUI(JComponent c) {
			return new ThemedButtonUI();
		}

		@Override
		public void installDefaults(AbstractButton b) {
			super.installDefaults(b);
			LookAndFeel.installProperty(b, "iconTextGap", 2);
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
