/*
 * Shows a small modal, always-on-top dialog that asks for the interface language and stores the
 * choice in the shared Settings singleton. Each call to setVisible(true) centres the window and
 * rebuilds its contents through initialize. It then blocks in the modal show until the OK handler
 * writes the language and hides the dialog.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import objects.Settings;

public class LanguageChooserDialog extends JDialog {
	
	private HCPRadioButton jrbSerbian,jrbSerbianCirilic,jrbEnglish,jrbHungarian,jrbRomanian,jrbAlbanian;
	private HCPGreyButton jbOK;
	private JPanel mainPane,leftPane,rightPane;
	public ButtonGroup bg;
	private static final int width= 150;
	private static final int height = 90;
	public LanguageChooserDialog(){
		super();
		setAlwaysOnTop(true);
		setTitle("HCP");
		setModal(true);
		// Closing from the title bar does nothing, so pressing OK (or Enter, through the default
		// button) is the only way the modal show returns.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
	}
	
	public void setVisible(boolean visible){
		if(visible){
			// determin location 
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Point centar = new Point(screenSize.width / 2, screenSize.height / 2);
			// Centres a width by height box: on a 1920x1080 screen the centre is (960, 540), so
			// the corner goes to (885, 495).
			this.setLocation(centar.x - width/ 2, centar.y - height / 2);
			// end location
			initialize();
		}
		super.setVisible(visible);
	}
	
	private void initialize() {
		mainPane = new JPanel();
		mainPane.setBorder(new EmptyBorder(5,5,5,5));
		// One row and two columns: language choices on the left, OK on the right.
		mainPane.setLayout(new GridLayout(1,2,5,5));
		mainPane.getComponents();
		mainPane.setPreferredSize(new Dimension(width, height));
		
		leftPane = new JPanel(new GridLayout(4,1,5,5));
		rightPane = new JPanel(new GridLayout(4,1,5,5));
		
		jrbSerbian = new HCPRadioButton("Srpski");
		leftPane.add(jrbSerbian);
		jrbSerbianCirilic = new HCPRadioButton("Cp\u043fck\u0438");
		leftPane.add(jrbSerbianCirilic);
		jrbEnglish = new HCPRadioButton("English");
		leftPane.add(jrbEnglish);
		// The blank label fills the fourth row so the rows line up with the right column, where
		// three blank labels push OK to the bottom row.
		leftPane.add(new JLabel());
		
		
		bg = new ButtonGroup();
		bg.add(jrbSerbian);
		bg.add(jrbSerbianCirilic);
		bg.add(jrbEnglish);
		bg.add(jrbHungarian);
		bg.add(jrbRomanian);
		bg.add(jrbAlbanian);
		
		// A preset choice means OK records a language even if the user picks nothing.
		jrbSerbian.setSelected(true);
		
		jbOK = new HCPGreyButton("OK");
		jbOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent cmd){
				// The group allows only one selected button, so the first match in this chain is
				// the only match.
				if(jrbSerbian.isSelected())
					Settings.getInstance().setLanguage("SRPSKI");
				else if(jrbSerbianCirilic.isSelected())
					Settings.getInstance().setLanguage("\u0421\u0420\u041f\u0421\u041a\u0418");
				else if(jrbEnglish.isSelected())
					Settings.getInstance().setLanguage("ENGLISH");
				else if(jrbHungarian.isSelected())
					Settings.getInstance().setLanguage("HUNGARIAN");
				else if(jrbRomanian.isSelected())
					Settings.getInstance().setLanguage("ROMANIAN");
				else if(jrbAlbanian.isSelected())
					Settings.getInstance().setLanguage("ALBANIAN");
				setVisible(false);
			}
		});
		jbOK.setActionCommand("OK");
		rightPane.add(new JLabel());
		rightPane.add(new JLabel());
		rightPane.add(new JLabel());
		rightPane.add(jbOK);
		getRootPane().setDefaultButton(jbOK);
		
		mainPane.add(leftPane);
		mainPane.add(rightPane);
		
		Container contentPane = getContentPane();
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.setPreferredSize(new Dimension(width,height));
		this.setResizable(false);
		this.pack();
	}
}
