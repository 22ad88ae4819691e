package uk.co.zaltenex.mpicommon.framework.command;

import java.util.ArrayList;
import java.util.List;

import uk.co.zaltenex.mpicommon.domain.AbstractAlert;
import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.v8.exceptions.V8Error;
import uk.co.zaltenex.mpicommon.v8.flow.GenericFlow;

/**
 * The root data holder for a file based process
 * 
 * @param <F> the file
 * @param <A> The alert
 * @param <T> The transaction
 */
public abstract class AbstractFileCommand <F extends AbstractFile, A extends AbstractAlert, T extends AbstractTransaction> {

	/**
	 * List of V8 errors found in the file
	 */
	private List<V8Error> mV8Errors;

	/**
	 * The incoming file
	 */
	private F mFile;

	/**
	 * The generic flow used in the file data
	 */
	private GenericFlow mGenericFlow;

	/**
	 * The rejection alert to create if file validations fail
	 */
	private A mAlert;

	/**
	 * The temporary holder of transactions
	 */
	private List<T> mTransactions;

	public AbstractFileCommand() {
		super();
		// Both lists start empty, so the getters and formatters work before any setter is called.
		// setV8Errors(null) would later cause an NPE in the formatters but not in hasV8Errors.
		mV8Errors = new ArrayList<V8Error>();
		mTransactions = new ArrayList<T>();
	}

	/**
	 * @return returns the file
	 */
	public F getFile() {
		return mFile;
	}

	/**
	 * @param aGasFile the file to set
	 */
	public void setFile(F aGasFile) {
		mFile = aGasFile;
	}

	/**
	 * @return the generic flow
	 */
	public GenericFlow getGenericFlow() {
		return mGenericFlow;
	}

	/**
	 * @param aGenericFlow the generic flow to set
	 */
	public void setGenericFlow(GenericFlow aGenericFlow) {
		mGenericFlow = aGenericFlow;
	}

	/**
	 * @return the alert
	 */
	public A getAlert() {
		return mAlert;
	}

	/**
	 * @param aAlert the alert to set
	 */
	public void setAlert(A aAlert) {
		mAlert = aAlert;
	}

	/**
	 * Adds a V8 error
	 *
	 * @param aError the V8 error found
	 */
	public void addV8Error(V8Error aError) {
		mV8Errors.add(aError);
	}

	/**
	 * @return true if this file has any V8 errors, false otherwise
	 */
	public Boolean hasV8Errors() {
		// The null check covers a null list passed to setV8Errors.
		if (null != mV8Errors && !mV8Errors.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * @return the list of V8 errors found in the file
	 */
	public List<V8Error> getV8Errors() {
		return mV8Errors;
	}

	/**
	 * @return the V8 errors as a list of strings in the format ErrorType : Message
	 */
	public List<String> getV8ErrorStrings() {
		List<String> v8ErrorStrings = new ArrayList<String>();
		for (V8Error currentError : mV8Errors) {
			v8ErrorStrings.add(currentError.getErrorType() + " : " + currentError.getMessage());
		}

		return v8ErrorStrings;
	}

	/**
	 * @return the V8 errors as a comma separated list in the format [ErrorType1 : Message1], [ErrorType2 : Message2],
	 *         ..., [ErrorTypeN : MessageN]
	 */
	public String getV8ErrorsString() {

		StringBuilder v8ErrorsAsString = new StringBuilder();
		boolean isFirst = true;

		// An empty list gives an empty string. Two errors give "[T1 : M1], [T2 : M2]".
		for (V8Error currentError : mV8Errors) {
			if (isFirst) {
				v8ErrorsAsString.append("[" + currentError.getErrorType() + " : " + currentError.getMessage() + "]");
				isFirst = false;
			} else {
				v8ErrorsAsString.append(", [" + currentError.getErrorType() + " : " + currentError.getMessage() + "]");
			}
		}

		return v8ErrorsAsString.toString();
	}

	/**
	 * @param aV8Errors the V8 errors
	 */
	public void setV8Errors(List<V8Error> aV8Errors) {
		// The list passed in is stored as is, so later addV8Error calls change the caller's list.
		mV8Errors = aV8Errors;
	}

	/**
	 * @return the formatted V8 errors which are in the format (Reason 'i' of 'n') - Type : Message at line 'n'
	 */
	public List<String> getFormattedV8Errors() {

		// The index is 1-based. For three errors the output is "(Reason 1 of 3) - ...", up to
		// "(Reason 3 of 3) - ...".
		int errorIndex = 1;
		int errorCount = mV8Errors.size();
		List<String> formattedV8Errors = new ArrayList<String>();

		for (V8Error currentError : mV8Errors) {
			formattedV8Errors.add(getFormattedErrorMessage(errorIndex, errorCount, currentError.getMessage(), currentError.getErrorType(), currentError.getLineNumber()));
			errorIndex++;
		}

		return formattedV8Errors;
	}

	/**
	 * @param aErrorIndex the error message index (1-based)
	 * @param aErrorCount the total number of error messages
	 * @param aErrorMessage an error message
	 * @param aErrorType a value indicating the type of error
	 * @param aLineNumber the line number this error originated from in the file (-1 indicates not set)
	 * @return the formatted error message containing line number information in the format: (Reason `Index' of
	 *         `ErrorCount') - Type : Message at line 'n'
	 */
	private String getFormattedErrorMessage(int aErrorIndex, int aErrorCount, String aErrorMessage, String aErrorType, int aLineNumber) {

		String errorMessage;

		// A null type leaves out the "Type : " part. A line number of -1 leaves out the " at line
		// n" suffix.
		if (null == aErrorType) {
			if (-1 == aLineNumber) {
				errorMessage = new StringBuilder("(Reason ").append(aErrorIndex).append(" of ").append(aErrorCount).append(") - ")
						.append(aErrorMessage).toString();
			} else {
				errorMessage = new StringBuilder("(Reason ").append(aErrorIndex).append(" of ").append(aErrorCount).append(") - ")
						.append(aErrorMessage).append(" at line ").append(aLineNumber).toString();
			}
		} else if (-1 == aLineNumber) {
			errorMessage = new StringBuilder("(Reason ").append(aErrorIndex).append(" of ").append(aErrorCount).append(") - ").append(aErrorType)
					.append(" : ").append(aErrorMessage).toString();
		} else {
			errorMessage = new StringBuilder("(Reason ").append(aErrorIndex).append(" of ").append(aErrorCount).append(") - ").append(aErrorType)
					.append(" : ").append(aErrorMessage).append(" at line ").append(aLineNumber).toString();
		}

		// square brackets are replaced with round ones
		// e.g. [FlowError : Error parsing flow: [SchemaError : Failed to load schema] at line 2]
		// will be changed to (FlowError : Error parsing flow: (SchemaError : Failed to load schema) at line 2)
		errorMessage = errorMessage.replace('[', '(').replace(']', ')');

		return errorMessage;
	}

	/**
	 * Get all the transactions for this file
	 *
	 * @return all the transactions in this file
	 */
	public List<T> getTransactions() {
		return mTransactions;
	}

	/**
	 * Store the transactions for this file
	 *
	 * @param aTransactions the transactions for this file
	 */
	public void setTransactions(List<T> aTransactions) {
		mTransactions = aTransactions;
	}
}
