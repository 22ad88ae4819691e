/*
 * Routing base whose public route call just hands the headers to doRoute.
 */
package uk.co.zaltenex.mpicommon.framework.routing;

import java.util.Map;

public abstract class AbstractRouter {
	
	public abstract void doRoute(Map<String, Object> aHeaders);
	
	
	public void route(Map<String, Object> aHeaders) {
		doRoute(aHeaders);
	}


}
