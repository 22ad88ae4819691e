package uk.co.zaltenex.mpicommon.v8.flow;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import uk.co.zaltenex.mpicommon.v8.exceptions.V8Error;

/**
 * The result of a facade's validation: the flow it read and the errors it found.
 */
public abstract class AbstractExporter {

	/**
	 * Starts empty, so errorCount is 0 and the iterator has nothing in it until an error is added.
	 */
	private final List<V8Error> mErrors = new ArrayList<V8Error>();

	/**
	 * Null until a subclass calls setFlow.
	 */
	private GenericFlow mFlow;

	/**
	 * @param aError the error found
	 */
	protected void addError(final V8Error aError) {
		mErrors.add(aError);
	}

	public int errorCount() {
		return mErrors.size();
	}

	public ListIterator<V8Error> errorListIterator() {
		// The iterator works on the live list, so adding or removing through it changes this
		// exporter's errors.
		return mErrors.listIterator();
	}

	public GenericFlow getFlow() {
		return mFlow;
	}

	protected void setFlow(final GenericFlow aFlow) {
		mFlow = aFlow;
	}
}
