package uk.co.zaltenex.mpicommon.v8.facade;

import java.util.List;

import uk.co.zaltenex.mpicommon.v8.exceptions.V8Error;

/**
 * Raised when a flow file fails validation, with the errors found.
 */
public class V8FacadeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setErrors is called, because the exception is built empty and filled in
	 * afterwards.
	 */
	private List<V8Error> mErrors;

	public List<V8Error> getErrors() {
		return mErrors;
	}

	public void setErrors(final List<V8Error> aErrors) {
		mErrors = aErrors;
	}
}
