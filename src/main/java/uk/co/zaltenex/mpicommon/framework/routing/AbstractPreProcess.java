/*
 * Base for a pre-processing step that inspects message properties and reports a status.
 */
package uk.co.zaltenex.mpicommon.framework.routing;

import java.util.Map;

import uk.co.zaltenex.mpicommon.framework.PreProcessingStatus;

public abstract class AbstractPreProcess {
	
	public abstract PreProcessingStatus preProcess(Map<String, Object> aProperties) throws Exception;

}
