/*
 * Checked exception carrying a Command and a reply XML string, both null unless set.
 */
package objects;

import cashRegister.Command;

public class XmlServerReplyException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public Command cmd = null;
	public String replyXmlString = null;

	public XmlServerReplyException()
	{
		
	}	
}
