/*
 * Hook for marking a file as having passed validation, given its parsed flow.
 */
package uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.v8.flow.GenericFlow;

@Component
@SuppressWarnings({ "unchecked", "PMD.LawOfDemeter" })
public abstract class AbstractSetToPass<F extends AbstractFile> {

	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());

	// Declared to throw Exception, so callers must handle any failure it raises.
	public abstract void setFileToPassedValidation(GenericFlow aFlow, F aFile) throws Exception;
}
