/*
 * Runs a TCP server on SERVER_IP and commandServerPort that serves one client at a time. openAll
 * starts a background thread that accepts a connection, stores its socket and streams in static
 * fields, and hands the input to XmlServerWrapper.readXmlFile. The three send methods write an XML
 * reply as UTF-8 to that stored connection and close it: raw reply bytes, a prepared XML string or
 * an error. closeAll clears the work flag and closes the server socket, which makes the blocked
 * accept fail and ends the loop. SERVER_IP and commandServerPort must be set before openAll.
 */
package objects;

import gui.MainFrame;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlServerThread
{	
	public volatile static boolean work = false;
	private volatile static ServerSocket commandServer = null;
	/**
	 * Socket and streams of the latest accepted client; each send method writes to this connection
	 * and then closes it.
	 */
	private volatile static Socket pluSocket = null;
	private volatile static InputStream  inStream  = null;
	private volatile static OutputStream outStream = null;

	public volatile static String SERVER_IP; 
	public volatile static int commandServerPort;
	
	private static void closeServer(ServerSocket server)
	{
		try
		{
			if(server != null)
				server.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static ServerSocket openServer(int port) throws Exception
	{
		// Allows a backlog of 5 pending connections and binds only to SERVER_IP; a null SERVER_IP
		// resolves to the loopback address.
		return new ServerSocket(port, 5, InetAddress.getByName(SERVER_IP));
	}
	
	public static void closeAll()
	{
		// Cleared before the server socket is closed, so the accept loop can tell a requested
		// shutdown from a real error.
		work = false;
		Thread.yield();
		closeServer(commandServer);
	}
	
	public static void openAll()
	{
		work = true;

		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					commandServer = openServer(commandServerPort);
					// A zero timeout lets accept block with no limit, so the loop wakes only for a
					// connection or when the socket is closed.
					commandServer.setSoTimeout(0); // disable
				}
				catch(Exception e)
				{
					closeServer(commandServer);
					MainFrame.getInstance().displayError(e);
					return;
				}					

				while(work)
				{
					try
					{
						pluSocket = commandServer.accept();
						pluSocket.setKeepAlive(true);
						// A read from this client that waits longer than
						// Settings.timeoutErrorClient throws SocketTimeoutException, which the
						// catch below handles.
						pluSocket.setSoTimeout(Settings.getInstance().timeoutErrorClient);
						outStream = pluSocket.getOutputStream();
						inStream = pluSocket.getInputStream();
						
						// The request is handled on this thread, so no further client is accepted
						// until readXmlFile returns.
						XmlServerWrapper.readXmlFile(inStream);
					}
					catch(Exception e)
					{
						// a client whose setup failed before any reply is not left open
						try
						{
							if(pluSocket != null)
								pluSocket.close();
						}
						catch(Exception e2)
						{
						}
						// After closeAll, accept fails on the closed socket; with work false the
						// thread ends without showing an error.
						if(!work)
							return;
					
						MainFrame.getInstance().displayError(e);
					}					
				}
				// closeAll may have run before the server socket was assigned
				closeServer(commandServer);
			}
		}.start();
			
		Thread.yield();
	}
	
	/**
	 * Needs a client from the accept loop. The socket is closed in finally even when writing
	 * fails, and errors are shown through MainFrame instead of being thrown; the other two send
	 * methods follow the same pattern.
	 */
	public static void sendReplyToClient(byte[] arr, int pos, int len)
	{		
		try
		{
			try
			{
				// UTF-8, as the reply's XML declaration says
				outStream.write(createReplyXml(arr,pos,len).getBytes("UTF-8"));
				outStream.flush();
			}
			finally
			{
				pluSocket.close();
			}				
		}
		catch(Exception e1)
		{
			MainFrame.getInstance().displayError(e1);
		}
	}
	
	public static void sendXmlReplyToClient(String xmlReply)
	{		
		try
		{
			try
			{
				outStream.write(xmlReply.getBytes("UTF-8"));
				outStream.flush();
			}
			finally
			{
				pluSocket.close();
			}				
		}
		catch(Exception e1)
		{
			MainFrame.getInstance().displayError(e1);
		}
	}
	
	public static void sendToErrorClient(int num, Exception error)
	{		
		try
		{
			try
			{
				outStream.write(createErrorXml(num,error).getBytes("UTF-8"));
				outStream.flush();
			}
			finally
			{
				pluSocket.close();
			}				
		}
		catch(Exception e1)
		{
			MainFrame.getInstance().displayError(e1);
		}
	}
	
	/**
	 * Produces ROOT holding one ERROR element, with NUMBER and a DESCRIPTION taken from the
	 * exception's message, indented by the Transformer.
	 */
	private static String createErrorXml(int num, Exception e) throws Exception
	{
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document doc = docBuilder.newDocument();

		// root element
		Element root = doc.createElement("ROOT");
		doc.appendChild(root);
		
		Element child = doc.createElement("ERROR");
		root.appendChild(child);
		
		child.setAttribute("NUMBER", ""+num);
		child.setAttribute("DESCRIPTION", e.getMessage());
		
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		
		return sw.toString();		
	}
	
	/**
	 * Writes ERROR with NUMBER 0 and LENGTH set to arr.length, then one REPLY per byte from index
	 * pos up to but excluding len, each as a signed decimal. Example: arr {6, -1}, pos 0 and len 2
	 * give BYTE="6" and BYTE="-1".
	 */
	private static String createReplyXml(byte[] arr, int pos, int len) throws Exception
	{
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document doc = docBuilder.newDocument();

		// root element
		Element root = doc.createElement("ROOT");
		doc.appendChild(root);
		
		Element child = doc.createElement("ERROR");
		root.appendChild(child);
		
		child.setAttribute("NUMBER", "0");
		child.setAttribute("LENGTH", arr.length+"");
		
		for(int i=pos; i<len; i++)
		{
			child = doc.createElement("REPLY");
			child.setAttribute("BYTE", arr[i]+"");
			root.appendChild(child);
		}
		
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		
		return sw.toString();		
	}
}
