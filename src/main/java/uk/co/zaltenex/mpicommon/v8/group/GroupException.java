package uk.co.zaltenex.mpicommon.v8.group;

import java.util.ArrayList;
import java.util.List;

/**
 * Raised when a group cannot be read, written or validated. It carries every error message found,
 * so one validation reports all its failures at once.
 */
public class GroupException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The error messages, including the one given to the constructor.
	 */
	private final List<String> mErrorMessages = new ArrayList<String>();

	/**
	 * Creates an exception with no messages yet, used to collect errors.
	 */
	public GroupException() {
		super();
	}

	/**
	 * Creates an exception whose message is also its first error message.
	 *
	 * @param aMessage the error message
	 * @param aCause the cause
	 */
	public GroupException(final String aMessage, final Throwable aCause) {
		super(aMessage, aCause);
		// The message is added here too, so it becomes the first entry of getErrorMessages.
		mErrorMessages.add(aMessage);
	}

	/**
	 * @return the message given to the constructor or, where none was given, the error messages
	 *         joined by a space
	 */
	@Override
	public String getMessage() {
		// After the no-argument constructor, the super message is null, so the collected messages
		// are joined. For example, "a" and "b" give "a b", and no messages give an empty string.
		return super.getMessage() != null ? super.getMessage() : String.join(" ", mErrorMessages);
	}

	/**
	 * @return the error messages, a live list
	 */
	public List<String> getErrorMessages() {
		return mErrorMessages;
	}

	/**
	 * @param aErrorMessage the error message to add
	 */
	public void addErrorMessage(final String aErrorMessage) {
		mErrorMessages.add(aErrorMessage);
	}
}
