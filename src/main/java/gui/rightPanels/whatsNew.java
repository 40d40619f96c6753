/*
 * A right-side panel shows a release notes text file chosen by the configured language: SRPSKI,
 * ENGLISH, or otherwise the Cyrillic file. The RightPanel constructor registers it with the left
 * toolbar and the card layout. The whole file is read as UTF-8 into a list. It is then written to
 * a read-only text area with header lines in reverse file order, each followed by its star lines
 * in their original order.
 */
package gui.rightPanels;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import objects.Settings;
import objects.lang.LanguageStrings;

public class whatsNew extends RightPanel {
	private static final long serialVersionUID = 1L;
	
	public static final JPanel pane = new JPanel(new BorderLayout());

	public whatsNew() throws IOException {
		super(LanguageStrings.getInstance().getStringByName("WHATS_NEW_PANEL_BUTTON"), 'W', LanguageStrings.getInstance().getStringByName("WHATS_NEW_PANEL_BUTTON_TOOLTIP"));
		this.setLayout(new BorderLayout());
		JTextArea txtConsole = new JTextArea();
		txtConsole.setEditable(false);
		String jezik = Settings.getInstance().getLanguage();
		File fileDir = null;

		if (jezik.equals("SRPSKI"))
			fileDir = new File("properties/bug_report_lat.txt");
		else if (jezik.equals("ENGLISH"))
			fileDir = new File("properties/bug_report_eng.txt");
		else
			fileDir = new File("properties/bug_report_cyr.txt");

		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileDir), "UTF8"));

		List<String> tmp = new ArrayList<String>();
		List<String> smalltmp = new ArrayList<String>();
		String line;

		// The do-while also stores the final null from readLine, so the loop below starts at
		// size() - 2. An empty file gives [null] and nothing is shown.
		do {
			line = br.readLine();
			tmp.add(line);
		} while (line != null);
		br.close();

		// Lines starting with "*" belong to the preceding header line; print in reverse order
		for (int i = tmp.size() - 2; i >= 0; i--) {
			// Example: lines H1, *a, *b, H2, *c print as H2, *c, H1, *a, *b. Star lines collected
			// while walking backwards are emitted in reverse, which restores file order. Star
			// lines before the first header are never emitted.
			if (!tmp.get(i).startsWith("*")) {
				txtConsole.append(tmp.get(i) + "\n");
				for (int j = smalltmp.size() - 1; j >= 0; j--)
					txtConsole.append(smalltmp.get(j) + "\n");

				smalltmp.clear();
			} else
				smalltmp.add(tmp.get(i));
		}

		JScrollPane scr = new JScrollPane(txtConsole);
		pane.add(scr, BorderLayout.CENTER);
		this.add(pane, BorderLayout.CENTER);
	}

}
