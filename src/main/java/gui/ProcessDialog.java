/*
 * Holds one progress dialog, created when the class loads, whose bar counts steps toward an
 * adjustable maximum. Callers set the maximum, show the dialog (which zeroes the bar) and advance
 * it with increaseBar.
 */
package gui;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class ProcessDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel container;
	private int width=200;
	private int height=70;
	private int MAX=100;
	private static ProcessDialog instance = new ProcessDialog();
	public JProgressBar bar;
	@Override
	public void setTitle(String title) {
		// titles are ignored
	}
	
	public static final ProcessDialog getInstance(){
		return instance;
	}
	
	public void setMaximum(int value){
		MAX=value;
		bar.setMaximum(MAX);
	}
	
	public void increaseBar(){
		int t=bar.getValue();
		t=t+1;
		if(t>MAX) t=MAX;
		bar.setValue(t);
		bar.repaint();
	}
	public void increaseBar(int val){
		int t=bar.getValue();
		t=t+val;
		// Caps at MAX: with MAX 100 and value 98, increaseBar(5) gives 103, which is stored as
		// 100.
		if(t>MAX) t=MAX;
		bar.setValue(t);
		bar.repaint();
	}
	
	private  ProcessDialog(){
		setResizable(false);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		container =(JPanel) getContentPane();
		container.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
		container.setBackground(Color.WHITE);
	
		bar = new JProgressBar();
		bar.setStringPainted(true);
		bar.setOpaque(true);
		bar.setForeground(HCPColors.getColorM1st());

		JPanel imgp = new JPanel();
		imgp.add(bar);

		container.add(imgp);
		// This constructor runs at class load, so it pulls in the MainFrame singleton and creates
		// it if it does not exist yet.
		setLocationRelativeTo(MainFrame.getInstance());
		
		this.setSize(width,height);
		
		setVisible(false);
	}

	@Override
	public void setVisible(boolean value) {
		if (value) {
			// Every showing starts the bar from zero, so progress from an earlier run does not
			// carry over.
			bar.setValue(0);
		}
		repaint();
		super.setVisible(value);
	}

}
