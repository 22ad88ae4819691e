package uk.co.zaltenex.mpicommon.framework.replay;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.SerializationUtils;

import uk.co.zaltenex.mpicommon.dao.AbstractTransactionDao;
import uk.co.zaltenex.mpicommon.domain.AbstractAlert;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertDetail;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertGroup;
import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.domain.AbstractTransactionAudit;
import uk.co.zaltenex.mpicommon.domain.type.AlertType;
import uk.co.zaltenex.mpicommon.domain.type.AuditChangeReason;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;
import uk.co.zaltenex.mpicommon.framework.outbound.AbstractTransactionMaterializer;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.AbstractTransactionOutputter;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;
import uk.co.zaltenex.mpicommon.v8.group.GroupException;

/**
 * Base class for services that save changes to the data contents of a transaction and then
 * release the transaction for processing.
 * 
 * @param <TD>
 * 						The transaction dao
 * @param <T>
 * 						The transaction to be released.
 * @param <F>
 * 						The file that encapsulates this transaction.
 * @param <AG>
 * 						The alert group for this transaction's alerts
 * @param <A>
 * 						The alert for this transaction
 * @param <AD>
 * 						The details for this alert if the validation rejects the contents.
 * @param <TM>
 * 						The transaction materialiser for the transaction
 * @param <TO>
 * 						The transaction outputter that posts the released transaction
 * @param <TA>
 * 						The transaction's audit for recording its history.
 */
public abstract class AbstractSaveAndReleaseService<TD extends AbstractTransactionDao<T>, T extends AbstractTransaction<F, AG, TA>, F extends AbstractFile<AG, F>, AG extends AbstractAlertGroup<A>, A extends AbstractAlert<AD>, AD extends AbstractAlertDetail, TA extends AbstractTransactionAudit, TM extends AbstractTransactionMaterializer, TO extends AbstractTransactionOutputter<TD, T>>
{
	/**
	 * A logger for errors caused by the save and release
	 */
	protected Logger mLogger = LoggerFactory.getLogger(getClass());
	
	private static final String ERROR_SAVING_TX_DOESNT_EXIST = "Unable to save transaction. Transaction with ID %s does not exist.";
	private static final String ERROR_RELEASING_TX_DOESNT_EXIST = "Unable to release transaction. Transaction with ID %s does not exist.";
	
	private static final String ERROR_SERIALIZING_TRANSACTION = "Error serializing transaction %s. See transaction alerts for details.";

	private static final String ERROR_SAVING_TRANSACTION = "Unknown error saving transaction %s.";
	private static final String ERROR_RELEASING_TRANSACTION = "Unknown error releasing transaction %s.";
	
	/**
	 * Returns a suitable transaction dao
	 * 
	 * @return TD
	 * 					The transaction database access object
	 */
	protected abstract TD getTransactionDao();
	
	/**
	 * Returns a suitable transaction materialiser
	 * 
	 * @return TM
	 * 					The transaction materialiser
	 */
	protected abstract TM getTransactionMaterialiser();
	
	/**
	 * Returns a suitable transaction outputter
	 * 
	 * @return TO
	 * 					The transaction outputter
	 */	
	protected abstract TO getTransactionOutputter();
	
	/**
	 * Creates a new transaction audit to record the previous transaction data
	 * 
	 * @return TA
	 * 					An instance of a transaction audit
	 */
	protected abstract TA createTransactionAudit();
	
	/**
	 * Creates a new alert group
	 * 
	 * @return AG
	 * 					The new alert group
	 */
	protected abstract AG createAlertGroup();
	
	/**
	 * Creates a new alert
	 * 
	 * @return A
	 * 					A new alert
	 */
	protected abstract A createAlert();
	
	/**
	 * Creates a new alert detail - if the save and release produces errors
	 * 
	 * @return AD
	 * 					An alert detail which can be added to the alert to explain what was wrong
	 */
	protected abstract AD createAlertDetails();
	
	/**
	 * Saves the contents of the aGroup to the database, overwriting the contents of the existing
	 * transaction. If this is successful, the transaction is released for processing.
	 * 
	 * If the save is unsuccessful, no attempt is made to release the transaction.
	 * 
	 * If the save is successful, a new audit is created showing what the data looked like before the user
	 * updated it.
	 * 
	 * @param aPk
	 * 					The pk of the transaction to be updated
	 * @param aGroup
	 * 					The new data for the transaction
	 * @param aReason
	 * 					The reason the transaction was changed
	 */
	public void saveAndReleaseTransaction(long aPk, GenericGroup aGroup, AuditChangeReason aReason)
	{
		// Release runs only if save completes. A failure of either step is logged and not thrown;
		// an unknown error also marks the caller's transaction for rollback, so none of it is kept.
		try
		{
			save(aPk, aGroup, aReason);
			release(aPk);
		}
		catch (Exception aException)
		{
			// Only the cause goes to the logger, not the wrapping exception. When the cause is
			// null, no stack trace is logged.
			mLogger.error(aException.getMessage(), aException.getCause());
		}
	}
	
	/**
	 * Saves the contents of the aGroup to the database, overwriting the contents of the existing
	 * transaction. 
	 * 
	 * If successful, a new audit is created showing what the data looked like before the user
	 * updated it.
	 * 
	 * @param aPk
	 * 					The pk of the transaction to be updated
	 * @param aGroup
	 * 					The new data for the transaction
	 * @param aReason
	 * 					The reason the transaction was changed
	 */
	@Transactional(rollbackOn = Exception.class)
	private void save(long aPk, GenericGroup aGroup, AuditChangeReason aReason) throws SaveAndReleaseException
	{
		// The transaction is loaded again in each step, so release sees the state that save left
		// behind.
		T transaction = getTransactionDao().getById(aPk);
		
		if (transaction == null)
		{
			throw new SaveAndReleaseException(String.format(ERROR_SAVING_TX_DOESNT_EXIST, String.valueOf(aPk)));
		}
		
		DateTime currentDateTime = new DateTime();
		
		try
		{
			// The audit copies the raw and serialized data from before the edit, so the previous
			// contents stay recoverable.
			TA newAudit = createTransactionAudit();
			
			newAudit.setRawData(transaction.getRawData());
			newAudit.setTransactionData(transaction.getTransactionData());
			newAudit.setChangeReason(aReason != null ? aReason : AuditChangeReason.UNKNOWN);
			newAudit.setLastUpdated(currentDateTime);
			
			// Materialising comes before any change to the transaction, so a GroupException leaves
			// the transaction data untouched.
			String newRawData = getTransactionMaterialiser().materializeTransaction(aGroup);
			
			// The group object is stored in Java-serialized form next to its raw text, so it must
			// be Serializable.
			byte[] serializedGroup = SerializationUtils.serialize(aGroup);
			
			transaction.getTransactionAudits().add(newAudit);
			transaction.setRawData(newRawData);
			transaction.setTransactionData(serializedGroup);
			transaction.setLastUpdated(currentDateTime);
			// REPLAY marks the transaction as edited but not yet released; release then moves it
			// to NEW.
			transaction.setStatus(TransactionStatus.REPLAY);
			
			A newAlert = createAlert();
			
			newAlert.setTimeRaised(currentDateTime);
			newAlert.setType(AlertType.INFO);
			newAlert.setMessage("Transaction saved.");
			
			// The transaction must already have an alert group; none is created here.
			AG alertGroup = transaction.getAlertGroup();
			
			alertGroup.setLastUpdated(currentDateTime);
			alertGroup.getAlerts().add(newAlert);
			
			getTransactionDao().makePersistent(transaction);
		}
		catch (GroupException aException)
		{
			// On a validation failure only the timestamp and an ERROR alert are saved, with one
			// detail per error message. The data and status stay as they were.
			transaction.setLastUpdated(currentDateTime);
			
			A newAlert = createAlert();
			
			newAlert.setTimeRaised(currentDateTime);
			newAlert.setType(AlertType.ERROR);
			newAlert.setMessage("Error saving Transaction. " + aException.getMessage());
			
			for (String message : aException.getErrorMessages())
			{
				AD alertDetails = createAlertDetails();
				
				alertDetails.setLastUpdated(currentDateTime);
				alertDetails.setMessage(message);
				
				newAlert.getAlertDetails().add(alertDetails);
			}
			
			AG alertGroup = transaction.getAlertGroup();
			
			alertGroup.setLastUpdated(currentDateTime);
			alertGroup.getAlerts().add(newAlert);
			
			getTransactionDao().makePersistent(transaction);
			
			// Thrown after the persist, so the error alert is written before the caller learns of
			// the failure.
			throw new SaveAndReleaseException(String.format(ERROR_SERIALIZING_TRANSACTION, String.valueOf(aPk)));
		}
		catch (Exception aException)
		{
			getTransactionDao().setRollbackOnly();
			throw new SaveAndReleaseException(String.format(ERROR_SAVING_TRANSACTION, String.valueOf(aPk)), aException);
		}
	}
	
	/**
	 * Releases a saved transaction for processing
	 * 
	 * Resets the transaction to NEW, persists it and posts it
	 * through the transaction outputter.
	 * 
	 * @param aPk
	 * 					The primary key of the transaction to be released.
	 */
	@Transactional(rollbackOn = Exception.class)
	private void release(long aPk) throws SaveAndReleaseException
	{
		T transaction = getTransactionDao().getById(aPk);
		
		if (transaction == null)
		{
			throw new SaveAndReleaseException(String.format(ERROR_RELEASING_TX_DOESNT_EXIST, String.valueOf(aPk)));
		}
		
		DateTime currentDateTime = new DateTime();
		
		try
		{
			transaction.setLastUpdated(currentDateTime);
			transaction.setLastHeldReason(null);
			transaction.setLastDescription(null);
			// Releasing resets the hold history: the hold count goes back to zero and the reason
			// and description are cleared.
			transaction.setTimesHeld(0);
			transaction.setStatus(TransactionStatus.NEW);
			
			A newAlert = createAlert();
			
			newAlert.setTimeRaised(currentDateTime);
			newAlert.setType(AlertType.INFO);
			newAlert.setMessage("Transaction released.");
			
			AG alertGroup = transaction.getAlertGroup();
			
			alertGroup.setLastUpdated(currentDateTime);
			alertGroup.getAlerts().add(newAlert);
			
			// The NEW status is persisted before the transaction is posted, so the outputter sees
			// the released state.
			getTransactionDao().makePersistent(transaction);
			
			List<T> transactions = new ArrayList<T>();
			
			transactions.add(transaction);
			
			getTransactionOutputter().postTransactions(transactions);
		}
		catch (Exception aException)
		{
			getTransactionDao().setRollbackOnly();
			throw new SaveAndReleaseException(String.format(ERROR_RELEASING_TRANSACTION, String.valueOf(aPk)), aException);
		}
	}
}
