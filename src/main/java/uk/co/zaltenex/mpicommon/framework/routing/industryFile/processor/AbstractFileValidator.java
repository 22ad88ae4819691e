/*
 * Validates an upload's content through the V8 facade and either returns the parsed flow or throws
 * every reported error at once.
 */
package uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.springframework.stereotype.Component;

import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.v8.exceptions.V8Error;
import uk.co.zaltenex.mpicommon.v8.facade.V8Facade;
import uk.co.zaltenex.mpicommon.v8.facade.V8FacadeException;
import uk.co.zaltenex.mpicommon.v8.flow.AbstractExporter;
import uk.co.zaltenex.mpicommon.v8.flow.GenericFlow;

@Component
@SuppressWarnings({ "unchecked", "PMD.LawOfDemeter" })
public abstract class AbstractFileValidator<V extends V8Facade,F extends AbstractFile, E extends AbstractExporter> {

    protected abstract V getV8Facade();



	public GenericFlow validateFile(F aFile) throws V8FacadeException, Exception {

		// Content and file name both come from the UPP file linked to aFile, so that link must be
		// set.
		E gasFlowExporter = (E) getV8Facade().validateAndExport(aFile.getUppFile().getContent(), aFile.getUppFile().getFileName());

		// Zero errors is the only passing case; with one or more, all errors are copied in order
		// into a new V8FacadeException, which is thrown.
		if (gasFlowExporter.errorCount() == 0) {
			return gasFlowExporter.getFlow();
		} else {
			List<V8Error> errors = new ArrayList<V8Error>();

			ListIterator<V8Error> li = gasFlowExporter.errorListIterator();
			while (li.hasNext()) {
				errors.add(li.next());
			}

			V8FacadeException exception = new V8FacadeException();
			exception.setErrors(errors);

			throw exception;
		}
	}

}
