package uk.co.zaltenex.mpicommon.framework.routing.industryTransaction.processor;

import com.rabbitmq.client.LongString;

import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.zaltenex.mpicommon.dao.AbstractTransactionDao;
import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;
import uk.co.zaltenex.mpicommon.framework.PreProcessingStatus;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractPreProcess;
import uk.co.zaltenex.mpicommon.operation.enumerator.RunType;

/**
 * <p>This is a general contract for an Industry Transaction Pre-Processor.</p>
 *
 * <p>The concept is that any Transaction passed to a transaction runner in JBoss should undergo
 * pre-processing. </p>
 *
 * <p>For example this will validate that any concurrent issue which may cause the same transaction to be run.</p>
 *
 * @param <TD> The Dao Generic
 * @param <T>  The Transaction Generic
 */
public abstract class AbstractIndustryTransactionPreProcess<TD extends AbstractTransactionDao<T>, T extends AbstractTransaction> extends AbstractPreProcess {

    /** The Logger captured and controlled by slf4j and log back. */
	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Abstract method which will obtain the transaction DAO.
	 * @return The specified Transaction DAO.
	 */
	protected abstract TD getTransactionDao();

	/**
	 * <p>For each transaction we need to ensure that the transaction hasn't been previously received.</p>
	 * <p>There are number of reasons why the message may have appeared on the queue such that it needs to be filtered.</p>
	 */
	@Override
	public PreProcessingStatus preProcess(final Map<String, Object> aProperties) throws Exception {

		// The run type header must be a LongString holding an exact RunType name. A missing header
		// or an unknown name throws, and the exception propagates to the caller.
		RunType runType = RunType.valueOf(((LongString) aProperties.get("MESSAGE_HEADER_IND_TX_RUN_TYPE")).toString());
		Long transactionPk = (Long) aProperties.get("MESSAGE_HEADER_IND_TX_PK");
		T transaction = getTransactionDao().getById(transactionPk);

		if (transaction == null) {
			String errorMessage = "Cannot determine Transaction";
			mLogger.error(errorMessage);
			return PreProcessingStatus.CANNOT_DETERMINE;
		}

        // If the state if still in READY_TO_POST put back on the queue.
		if (transaction.getQueueStatus().compareTo(QueueStatus.READY_TO_POST) == 0) {
			String errorMessage = new StringBuilder("Transaction (").append(transactionPk)
					.append(") status is still in status READY_TO_POST, putting back on the queue for future processing").toString();
			mLogger.error(errorMessage);
			return PreProcessingStatus.NOT_READY;
		}

		// If Transaction has already been received, it must have been previously processed
		if (transaction.getQueueStatus().compareTo(QueueStatus.RECEIVED) == 0) {
			String errorMessage = new StringBuilder("Transaction (").append(transactionPk).append(") has already been RECEIVED, so we have previously processed it").toString();
			mLogger.error(errorMessage);

			return PreProcessingStatus.ALREADY_PROCESSED;
		}

		// Set the queue status to received "at the point" we get to process the transaction
		transaction.setQueueStatus(QueueStatus.RECEIVED);

		// Set the run time which should be displayed.
		DateTime currentDateTime = new DateTime();
		// An INITIAL run records the first run time and resets the status to NEW. A REPLAY run
		// keeps both and clears only the results of the last run.
		if (runType.compareTo(RunType.INITIAL) == 0) {
			transaction.setFirstRunTime(currentDateTime);
			transaction.setStatus(TransactionStatus.NEW);
		} else {
			transaction.setLastHeldReason(null);
			transaction.setLastDescription(null);
			transaction.setLastOperationId(null);
		}

		// Both branches use the same timestamp, so an initial run has first and last run times
		// that are equal.
		transaction.setLastRunTime(currentDateTime);
		getTransactionDao().makePersistent(transaction);

		return PreProcessingStatus.SUCCESSFUL;
	}
}
