/*
 * Builds the about page shown as a right panel: a centred logo at the top and, below it, a
 * read-only text assembled from localized strings. The outer panel has a raised bevel and holds
 * the logo label north and the main panel in the centre. The main panel has a lowered bevel and
 * holds the text inside a scroll pane. Pressing the logo opens the shared about dialog, and
 * hovering over the text shows an HTML tooltip in a custom tooltip component.
 */
package gui.rightPanels;

import gui.AboutDialog;
import gui.HCPColors;
import gui.HCPImage;
import gui.HyperLinkToolTip;
import gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.lang.LanguageStrings;

public final class AboutHcpPanel extends RightPanel {
	private static final long serialVersionUID = 1L;
	private JPanel outerPanel;
	private JPanel mainPanel;

	public AboutHcpPanel() {
		// Passes RightPanel the localized caption, the character 'H' and the localized tooltip,
		// all looked up by key.
		super(LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_BUTTON"), 'H', LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_BUTTON_TOOLTIP"));

		this.setLayout(new BorderLayout(10, 10));

		this.outerPanel = new JPanel();
		this.outerPanel.setLayout(new BorderLayout(10, 10));
		this.outerPanel.setIgnoreRepaint(true);
		this.outerPanel.setBackground(HCPColors.getColorM1st());
		this.outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));

		JLabel lab = new JLabel("", SwingConstants.CENTER);
		HCPImage slika = new HCPImage("images/hcplogo.png");
		lab.setIcon(slika);
		// Only mousePressed acts, so the dialog opens as the button goes down. Every press calls
		// setVisible(true) on the same dialog instance returned by getInstance().
		lab.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent arg0) {}

			@Override
			public void mousePressed(MouseEvent arg0) {
				AboutDialog.getInstance().setVisible(true);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {}

			@Override
			public void mouseEntered(MouseEvent arg0) {}
		});
		this.outerPanel.add(lab, BorderLayout.NORTH);

		this.mainPanel = new JPanel(new BorderLayout());
		this.mainPanel.setIgnoreRepaint(true);
		this.mainPanel.setBackground(HCPColors.getColorM2st());
		this.mainPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));

		// Overrides createToolTip so the HTML tooltip is drawn by HyperLinkToolTip at a fixed
		// 210x205 size instead of the default tooltip. setComponent ties the tip to this text
		// area.
		JTextArea text = new JTextArea() {
			@Override
			public JToolTip createToolTip() {
				@SuppressWarnings("serial")
				JToolTip tip = new HyperLinkToolTip() {};
				tip.setComponent(this);
				tip.setPreferredSize(new Dimension(210, 205));
				return tip;
			}
		};
		// The banner image is loaded through a relative file: URL, so it resolves against the
		// working directory. The href values are passed to the tooltip exactly as written.
		text.setToolTipText("<html><body> <img src=\"file:images/hcp-banner.png\"><br><a href=\"mail.url\"><font color=\"#808080\">support@vendor.example</font></a><br><a href=\"HCPweb.url\"><font color=\"#808080\">http:/www.vendor.example/</font></a></body></html>");
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(MainFrame.font);
		// The twelve keys are appended in numeric order, and the number of leading newlines sets
		// the spacing between groups. For example, the four newlines before text 2 leave three
		// blank lines under text 1.
		text.append("\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_1"));
		text.append("\n\n\n\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_2"));
		text.append("\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_3"));
		text.append("\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_4"));
		text.append("\n\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_5"));
		text.append("\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_6"));
		text.append("\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_7"));
		text.append("\n\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_8"));
		text.append("\n\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_9"));
		text.append("\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_10"));
		text.append("\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_11"));
		text.append("\n" + LanguageStrings.getInstance().getStringByName("ABOUT_PANEL_TEXT_12"));

		// Line wrapping plus a horizontal policy of NEVER means long lines wrap to the viewport
		// width, and only a vertical bar can appear.
		JScrollPane scrText = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.mainPanel.add(scrText, BorderLayout.CENTER);

		this.outerPanel.add(this.mainPanel, BorderLayout.CENTER);

		this.add(this.outerPanel, BorderLayout.CENTER);
	}
}
