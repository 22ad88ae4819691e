/*
 * Creates and saves an inbound file record for an uploaded UPP file named by a message header. The
 * upload is looked up through the subclass's UPP file DAO. The new record comes from the file DAO,
 * copies the upload's file name, is linked to it, starts in status IN_INIT and is returned after
 * being persisted.
 */
package uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor;

import java.util.Map;

import org.joda.time.DateTime;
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
import uk.co.zaltenex.mpicommon.domain.type.Direction;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;
import uk.co.zaltenex.mpicommon.framework.exception.FrameworkException;

@Component
@SuppressWarnings({"PMD.LawOfDemeter"})
public abstract class AbstractCreateFileRecord<UD extends ZaltenexGenericDao<UppFile>,
													   FD extends AbstractFileDao<F>,
													   T extends AbstractTransaction<F, AG, TA>,
													   F extends AbstractFile<AG, F>,
													   AG extends AbstractAlertGroup<A>,
													   A extends AbstractAlert<AD>,
													   AD extends AbstractAlertDetail,
													   TA extends AbstractTransactionAudit
												> {

    protected abstract UD getUppFileDao();

    protected abstract FD getFileDao();
	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());



	// Requires MESSAGE_HEADER_FILE_PK to hold a Long; a missing key or an unknown upload ends in a
	// FrameworkException before anything is written.
	public F createFileRecord(Map<String, Object> aProperties) throws Exception {
		Long industryFilePk = (Long) aProperties.get("MESSAGE_HEADER_FILE_PK");

		if (industryFilePk == null) {
			String errorMessage = "Cannot determine incoming UPP File PK";
			mLogger.error(errorMessage);
			throw new FrameworkException(errorMessage);
		}

		UppFile uppFile = getUppFileDao().getById(industryFilePk);
		if (uppFile == null) {
			String errorMessage = "Cannot determine incoming UPP File";
			mLogger.error(errorMessage);
			throw new FrameworkException(errorMessage);
		}

		DateTime creationTime = DateTime.now();

		F file = getFileDao().createNewFile();
		file.setCreationTime(uppFile.getCreationDateTime());
		file.setActionedTime(new DateTime());
		file.setDirection(Direction.IN);
		file.setFileName(uppFile.getFileName());

		file.setStatus(FileStatus.IN_INIT);

		file.setUppFile(uppFile);
		// This overwrites the upload's creation time set above, so the saved value is the moment
		// this call began.
		file.setCreationTime(creationTime);

		// Persisting before returning lets the caller read the record's key straight away.
		getFileDao().makePersistent(file);

		return file;
	}

}
