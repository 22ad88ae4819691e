package uk.co.zaltenex.mpicommon.framework.replay;

/**
 * Checked exception for the save and release steps. The message names the transaction id, for
 * example "Transaction with ID 42 does not exist."
 */
public class SaveAndReleaseException extends Exception
{
	/** The serial version UID */
	private static final long serialVersionUID = 1L;
	
	/** Default constructor */
	public SaveAndReleaseException()
	{ super(); }
	
	/** Constructor with a message */
	public SaveAndReleaseException(String aMessage)
	{ super(aMessage); }
	
	/** Constructor with a message and a cause */
	public SaveAndReleaseException(String aMessage, Throwable aThrowable)
	{ super(aMessage, aThrowable); }
}
