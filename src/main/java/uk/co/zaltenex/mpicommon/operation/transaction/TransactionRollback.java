package uk.co.zaltenex.mpicommon.operation.transaction;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;

/**
 * Processor to abort the current transaction, this processor could be called when the transaction has it
 * has been previously processed or something is deemed to have gone wrong.
 */
public abstract class TransactionRollback implements Processor {

    /**
     * The Logging captured and controlled by slf4j and log back.
     */
    private Logger mLogger = LoggerFactory.getLogger(this.getClass());

    /**
     * A specific of spring should be used.
     *
     * @return Spring Transaction Manager.
     */
    protected abstract HibernateTransactionManager getTransactionManager();

    /* (non-Javadoc)
     * @see org.apache.camel.Processor#process(org.apache.camel.Exchange)
     */
    public final void process(final Exchange aExchange) throws Exception {
        this.rollbackTransaction();
    }

    /**
     * Forces the rollback of the Transaction, an attempt to roll back the
     * database when there isn't actually an active transaction, could cause exceptions
     * to be thrown. Unfortunately there is no automatic error control if the rollback
     * fails, but a Hibernate exception should be invoked.
     */
    private final void rollbackTransaction() {

        // Attempts to retrieve the transaction status from local thread.
        TransactionStatus transactionStatus = ThreadLocals.transactionStatus.get();

        try {
            // With no status stored, this is a no-op, so a rollback after a commit does nothing.
            if (null != transactionStatus) {
                mLogger.debug(new StringBuilder("Rolling back transaction: ").append(Thread.currentThread().getName()).toString());
                this.getTransactionManager().rollback(transactionStatus);
            }
        } finally {
            // The finally block clears the thread-local even when the rollback fails, keeping
            // pooled threads free of a stale status.
            ThreadLocals.transactionStatus.remove();
        }
    }
}
