package uk.co.zaltenex.mpicommon.v8.exceptions;

/**
 * An error found while validating a flow file.
 */
public class V8Error {

	private final String mErrorType;
	private final String mMessage;
	/**
	 * Holds -1 when the error has no line, so check for that before treating it as a line of the
	 * file.
	 */
	private final int mLineNumber;

	/**
	 * @param aErrorType the type of the error
	 * @param aMessage the message
	 * @param aLineNumber the line of the file, or -1 when there is none
	 */
	public V8Error(final String aErrorType, final String aMessage, final int aLineNumber) {
		// Values are kept as given and are not checked.
		mErrorType = aErrorType;
		mMessage = aMessage;
		mLineNumber = aLineNumber;
	}

	public String getErrorType() {
		return mErrorType;
	}

	public String getMessage() {
		return mMessage;
	}

	/**
	 * @return the line of the file, or -1 when there is none
	 */
	public int getLineNumber() {
		return mLineNumber;
	}
}
