package util;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import objects.Settings;

public class ProcessChecker {
	private static final int PORT;
	
    static {
		// Read once, when the class is first loaded.
		PORT = Settings.getInstance().bindingPort;
	}
	
	/** Keeps a Socket open to prevent multiple instances */
    protected static ServerSocket socket;
    
    public  static void checkIfRunning() {
        // A BindException means the port is already held, which is taken as another instance and
        // exits with code 1; other I/O errors exit with 2.
        // A program started by applicationRestart (RESTART set) waits up to 10 s for the one that
        // started it to end.
        for (int wait = Settings.getInstance().isRestart() ? 20 : 0; socket == null; wait--)
        try {
            //Bind to localhost adapter with the default connection backlog 
            socket = new ServerSocket(PORT,0,InetAddress.getByAddress(new byte[] {127,0,0,1}));            
        }
        catch (BindException e) {
            if (wait > 0) {
                SysUtil.delay(500);
                continue;
            }
            System.err.println("Program is already running.");
            System.exit(1);
        }
        catch (IOException e) {
            System.err.println("Unexpected error.");
            e.printStackTrace();
            System.exit(2);
        }
        Settings.getInstance().setRestart(false);
    }
}
