package uk.co.zaltenex.mpicommon.operation.transaction;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;

/**
 * EIP - Transaction processor which begins a new transaction explicitly, this will be invoked
 * before any message processor to ensure that the data handling capabilities are available.
 *
 * This is acting as a spring proxy around the transaction transaction manager.
 */
public abstract class TransactionBegin implements Processor {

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
	public final void process(final Exchange aExchange) throws Exception {
		// Each call overwrites the thread's stored status without completing any earlier one.
		this.beginTransaction();
	}

	/**
	 * Must be public as it may be collated to augment capabilities.
	 */
	public void beginTransaction() {

		mLogger.debug(new StringBuilder("Beginning transaction : ").append(Thread.currentThread().getName()).toString());

		// Specify a default transaction definition
	    DefaultTransactionAttribute transactionDefinition = new DefaultTransactionAttribute();
		// With REQUIRED, the call joins a transaction already active on the thread instead of
		// starting a new one. The timeout is in seconds.
		transactionDefinition.setPropagationBehavior(DefaultTransactionAttribute.PROPAGATION_REQUIRED);
		transactionDefinition.setTimeout(60);

		// Ensure that the current transaction is captured to forced when the conversational state is committed to the database.
		ThreadLocals.transactionStatus.set(this.getTransactionManager().getTransaction(transactionDefinition));

		// TODO: Verify this is suffice to ensure that a session in this thread is used as the current session.
		Session session = this.getTransactionManager().getSessionFactory().getCurrentSession();
		// With AUTO, pending changes are flushed before queries, so queries in the same
		// transaction see entities saved earlier in it.
		session.setFlushMode(FlushMode.AUTO);
	}
}
