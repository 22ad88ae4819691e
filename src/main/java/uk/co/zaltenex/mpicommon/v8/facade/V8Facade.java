package uk.co.zaltenex.mpicommon.v8.facade;

import uk.co.zaltenex.mpicommon.v8.flow.AbstractExporter;

/**
 * Reads and validates a flow file. Each service hands in its own through
 * AbstractFileValidator.getV8Facade().
 */
public interface V8Facade {

	/**
	 * Reads the file into a flow and validates it.
	 *
	 * @param aContent the content of the file
	 * @param aFileName the name of the file
	 * @return the exporter holding the flow and the errors found
	 * @throws V8FacadeException if the file cannot be validated at all
	 */
	AbstractExporter validateAndExport(byte[] aContent, String aFileName) throws V8FacadeException;
}
