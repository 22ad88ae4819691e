/*
 * Decides whether an incoming file message should go on and, if so, claims the upload and creates
 * its file record. The upload named by MESSAGE_HEADER_FILE_PK is loaded, and its queue status
 * chooses the outcome; only a POSTED upload goes on. The claim marks it RECEIVED, the
 * create-record bean builds the file record from the same properties, and the new record's key is
 * written back into the map.
 */
package uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import uk.co.zaltenex.mpicommon.dao.AbstractFileDao;
import uk.co.zaltenex.mpicommon.dao.ZaltenexGenericDao;
import uk.co.zaltenex.mpicommon.domain.AbstractAlert;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertDetail;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertGroup;
import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.domain.AbstractTransactionAudit;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;
import uk.co.zaltenex.mpicommon.framework.PreProcessingStatus;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractPreProcess;

@Component
@SuppressWarnings({ "unchecked", "PMD.LawOfDemeter" })
public abstract class AbstractRecordPreProcessRequest<UD extends ZaltenexGenericDao<UppFile>,
															  F extends AbstractFile<AG, F>,
															  AG extends AbstractAlertGroup<A>,
															  A extends AbstractAlert<AD>,
															  AD extends AbstractAlertDetail,
															  CR extends AbstractCreateFileRecord<UD, FD, T, F, AG, A, AD, TA>,
															  FD extends AbstractFileDao<F>,
															  T extends AbstractTransaction<F, AG, TA>,
															  TA extends AbstractTransactionAudit
														> extends AbstractPreProcess {

	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());

    protected abstract UD getUppFileDao();
    
    protected abstract CR getCreatefileRecordBean();

	
	
	@Override
	public PreProcessingStatus preProcess(Map<String, Object> aProperties) throws Exception {
		Long filePk = (Long)aProperties.get("MESSAGE_HEADER_FILE_PK");
		
		UppFile uppFile = getUppFileDao().getById(filePk);
		if (uppFile == null) {
			String errorMessage = "Cannot determine UPP File";
			mLogger.error(errorMessage);

			return PreProcessingStatus.CANNOT_DETERMINE;
		}
		
		// Status cases: READY_TO_POST gives NOT_READY, RECEIVED gives ALREADY_PROCESSED, and
		// POSTED carries on to the claim. For example, an upload still READY_TO_POST returns
		// NOT_READY and nothing is written.
		if(uppFile.getStatus().compareTo(QueueStatus.READY_TO_POST) == 0) {
			String errorMessage = new StringBuilder("UPP File (").append(filePk).append(") status is ")
					.append("still in status ").append(QueueStatus.READY_TO_POST)
					.append(", putting back on the queue for future processing").toString();
			
			mLogger.error(errorMessage);
			
			return PreProcessingStatus.NOT_READY;
		}
		else if(uppFile.getStatus().compareTo(QueueStatus.RECEIVED) == 0) {			
			String errorMessage = new StringBuilder("File (").append(filePk)
					.append(") has already been RECEIVED, so we have previously processed it").toString();
			
			mLogger.error(errorMessage);
			
			return PreProcessingStatus.ALREADY_PROCESSED;			
		}
		else if(uppFile.getStatus().compareTo(QueueStatus.POSTED) != 0) {
			String errorMessage = new StringBuilder("File (").append(filePk).append(") ")
					.append("has already been ").append(QueueStatus.POSTED).append(", so we have previously processed it").toString();
			
			mLogger.error(errorMessage);
			
			return PreProcessingStatus.ALREADY_PROCESSED;
		}
		
		// record received
		uppFile.setStatus(QueueStatus.RECEIVED);
		// The RECEIVED status is saved in the same transaction as the file record, so when creating
		// the record fails both are rolled back and the requeued message is claimed again.
		getUppFileDao().makePersistent(uppFile);		
		
		
		// create file
		F afmsFile = getCreatefileRecordBean().createFileRecord(aProperties);
		// Later code holding the same map finds the new file record through this key.
		aProperties.put("MESSAGE_HEADER_AFMS_FILE_PK", afmsFile.getPk());

		return PreProcessingStatus.SUCCESSFUL;
	}

}
