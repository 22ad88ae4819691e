/*
 * Base for a processing step that acts on a property map.
 */
package uk.co.zaltenex.mpicommon.framework.routing;

import java.util.Map;

public abstract class AbstractProcess {

	public abstract void process(Map<String, Object> aProperties);

}
