/*
 * Installs serial communication driver files into the running JRE. If any of three files is
 * missing under java.home, all three are copied from the working directory while a progress dialog
 * shows. A given command is then run and the program exits. Each copy writes a .tmp sibling and
 * then renames it, so an interrupted copy leaves only the .tmp file; existing targets are skipped.
 */
package util;

import gui.ProcessDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class CommFileHandler {

	/**
	 * Progress bar maximum; copyFile advances the bar by one for each 1024-byte chunk it copies.
	 */
	private static int FILES_SIZE = 58;	 
	
	public static void copyFile(String sourcePath, String targetPath) throws Exception{
		File target = new File(targetPath);
		if (target.exists()){
			return;
		}
		
		File source = new File(sourcePath);	
		if (!source.exists()) {
			throw new Exception("Unknown file:  " + sourcePath);
		}
		
		InputStream in = null;
		OutputStream out = null;
		
		File target2 = new File(targetPath+ ".tmp");
	
		
		if (target2.exists()){
			target2.delete();
		}
		
		target2.createNewFile();
		byte[] bytes = new byte[1024];

		try{
			in =	new FileInputStream (source);
			out = new FileOutputStream (target2);	
			int read = 0;
			// read returns -1 at end of stream, which ends the loop.
			while((read = in.read(bytes)) >= 0) {
				out.write(bytes, 0, read);
				ProcessDialog.getInstance().increaseBar(1);
				Thread.sleep(1);
			}		
		}finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		
		// A failed rename throws with the target path as the message.
		if (!target2.renameTo(target)){
			throw new Exception(target.toString());
		}					
	}
	
	public static void instalDriver(String url) throws Exception{
		if (!new File(getJavaPath() + "\\bin\\" +  "win32com.dll").exists() ||
		!new File(getJavaPath() + "\\lib\\" + "javax.comm.properties").exists()  ||
		!new File(getJavaPath() + "\\lib\\ext\\" + "comm.jar").exists()   ){
			
			ProcessDialog.getInstance().setMaximum(FILES_SIZE);
			ProcessDialog.getInstance().setVisible(true);
			try{
				commDriverInstall();
			} finally {
				ProcessDialog.getInstance().setVisible(false);		
			}			
			try {			
				Runtime.getRuntime().exec(url);
			}finally{
				// Exit happens even if exec throws.
				System.exit(0);
			}		
		}				
	}
	
	public static String getJavaPath(){
		Properties properties = System.getProperties();
		return properties.getProperty("java.home");
	}

	

	private static void commDriverInstall() throws Exception{
		copyFile("javax.comm.properties", getJavaPath() + "\\lib\\" + "javax.comm.properties");
		copyFile("comm.jar", getJavaPath() + "\\lib\\ext\\" + "comm.jar");
		copyFile("win32com.dll", getJavaPath() + "\\bin\\" +  "win32com.dll");		
	}
	

	
}
