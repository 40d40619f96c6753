/*
 * Shows a modal dialog with an indeterminate bar while work runs, without blocking the caller.
 * Showing a modal dialog blocks until it closes, so the show happens on the WorkingThread.
 * setInstanceVisible(true) sets the thread's flag and polls until the dialog is on screen.
 * setInstanceVisible(false) clears the flag and disposes the dialog, which lets the thread's
 * blocked show return.
 */
package gui;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public final class ProcessingDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static JPanel container;
	private static int width=200;
	private static int height=55;
	private int MAX=100;
	private static ProcessingDialog instance =null;
	private static JProgressBar bar ;
	public WorkingThread runner;
	public static final ProcessingDialog getInstance(){
		if(instance==null) instance=new ProcessingDialog();
		return instance;
	}
	private  ProcessingDialog(){
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setModal(true);
		setAlwaysOnTop(true);

		container =(JPanel) getContentPane();
		bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setOpaque(true);
		bar.setForeground(HCPColors.getColorM1st());
		bar.setMaximum(MAX);
		JPanel imgp = new JPanel();
		imgp.add(bar);
		container.add(imgp);
		this.setSize(width,height);
		setVisible(false);
		setLocationRelativeTo(MainFrame.getInstance());
		runner= new WorkingThread();
		
		
	}
	// if is true start, else stop
		public void setInstanceVisible(boolean value){
			if(value) {
				runner.setVisible(true);
				// wait to thread to print
				while(!instance.isShowing()){
					try {
						Thread.sleep(1);
					} catch (java.lang.InterruptedException e1) { }
				}
				setLocationRelativeTo(MainFrame.getInstance());
			}
			else {
				runner.setVisible(false);
				instance.dispose();
				
			}
		}
		private class WorkingThread extends Thread{
			boolean visible =false;
			public WorkingThread(){
				this.start();
				setPriority(Thread.MAX_PRIORITY);
			}
			synchronized public void setVisible(boolean value){
				visible = value;
				notifyAll();
				
			}
			public void run(){
				while(true){
					synchronized(this){
						// The timed wait rechecks the flag at least once a second even without a
						// notify.
						while(!visible)
							try {
								wait(1000);
							} catch (Exception e1) {}
					}
				// Blocks here until the dialog is disposed; if the flag is still set when this
				// returns, the loop shows the dialog again.
				instance.setVisible(true);
					try {
						Thread.sleep(1);
					} catch (java.lang.InterruptedException e1) { }
				}
			}
		}
		@Override
		public void setTitle(String title) {
			// titles are ignored
		}
	
}
