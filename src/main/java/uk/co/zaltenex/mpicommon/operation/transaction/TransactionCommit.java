package uk.co.zaltenex.mpicommon.operation.transaction;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;

/**
 * Common Processing to manage the Transaction commit, this uses the Spring proxy around
 * Transaction for ensuring that the transaction is committed and any data is committed to the
 * database.
 */
public abstract class TransactionCommit implements Processor {

    /**
     * The Logging captured and controlled by slf4j and log back.
     */
	private Logger mLogger = LoggerFactory.getLogger(this.getClass());

	/**
	 * No thread safe mechanism exists thus a specific of spring should be used.
	 *
     * @return Spring Transaction Manager.
	 */
	protected abstract HibernateTransactionManager getTransactionManager();

	/* (non-Javadoc)
	 * @see org.apache.camel.Processor#process(org.apache.camel.Exchange)
	 */
	public final void process(final Exchange aExchange) {
		this.commitTransaction();
	}

	/**
	 * Forces the commit of the Transaction, exceptions will be hit is the an attempt to commit the
	 * database when there isn't actually an active transaction. Unfortunately there is no automatic
	 * error control if the commit fails, but a Hibernate exception should be invoked.
	 */
	private final void commitTransaction() {

		// Attempts to retrieve the transaction status from local thread.
		TransactionStatus transactionStatus = ThreadLocals.transactionStatus.get();

		try {
			// With no status stored, nothing is committed and no exception is thrown, for example
			// after a rollback or when begin never ran.
			if (null != transactionStatus) {
				mLogger.debug(new StringBuilder("Commiting transaction: ").append(Thread.currentThread().getName()).toString());
				this.getTransactionManager().commit(transactionStatus);
			}
		} finally {
			// The thread-local is cleared even if the commit throws, so a pooled thread never
			// reuses a stale status.
			ThreadLocals.transactionStatus.remove();
		}
	}
}
