/*
 * A Swing tool tip that renders its tip text as HTML in a read-only JEditorPane filling the tip:
 * setTipText passes the text on to the pane, and the pane's size sets the tip's size.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JToolTip;

/**
 * Tool tip koji prikazuje HTML tekst komponente u JEditorPane.
 */
public class HyperLinkToolTip extends JToolTip {
	private static final long serialVersionUID = 1L;

	private final JEditorPane pane = new JEditorPane("text/html", "");

	public HyperLinkToolTip() {
		setLayout(new BorderLayout());
		pane.setEditable(false);
		pane.setBackground(HCPColors.getColorM2st());
		add(pane, BorderLayout.CENTER);
	}

	@Override
	public void setTipText(String tipText) {
		super.setTipText(tipText);
		pane.setText(tipText);
	}

	@Override
	public Dimension getPreferredSize() {
		// An explicitly set preferred size wins; otherwise the pane's preferred size for the
		// current HTML is used.
		return isPreferredSizeSet() ? super.getPreferredSize() : pane.getPreferredSize();
	}
}
