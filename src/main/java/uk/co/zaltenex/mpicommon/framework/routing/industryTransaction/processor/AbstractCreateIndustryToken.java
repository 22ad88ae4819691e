package uk.co.zaltenex.mpicommon.framework.routing.industryTransaction.processor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.SerializationUtils;

import uk.co.zaltenex.mpicommon.dao.AbstractTransactionDao;
import uk.co.zaltenex.mpicommon.domain.AbstractAlert;
import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.framework.exception.FrameworkException;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;

/**
 * Processor to prepare a Industry Transaction to be passed as a Token to JBoss Bpm, this handles the retrieval
 * of the Transaction and it's associated Alerts.
 *
 * @param <D>
 *            The Data Access Object Type e.g. RawToNrtDao
 * @param <T>
 *            The Transaction Type e.g. RawToNrt
 */
public abstract class AbstractCreateIndustryToken<D extends AbstractTransactionDao<T>, T extends AbstractTransaction, A extends AbstractAlert> {

    /**
     * The Logging captured and controlled by slf4j and log back.
     */
    protected Logger mLogger = LoggerFactory.getLogger(this.getClass());

    /** The application Version. */
    protected String mAppVersion;

    /**
     * @return The specific dao for this token creator.
     */
    protected abstract D getTransactionDao();

    /**
     * Returns the map key used in the resulting map to store the tx data to be used by JBoss BPM, this is used to
     * work out which process definition data input key to use.
     *
     * @return specific Enum group key.
     */
    protected abstract Enum getGroupKey();

    /**
     * The returned map holds a single entry, keyed by the name of getGroupKey(), whose value is
     * the deserialized transaction data.
     */
    public Map<String, Object> prepareToken(final Long aTransactionPk) {
        // Retrieve the Transaction Data, this can be null if governed by the
        // Pre Processor
        T transaction = getTransactionDao().getById(aTransactionPk);

        // Ensure that the Transaction is not Null, in the case that it cannot
        // be found
        // Otherwise throw an exception so that queue processing can be paused.
        if (transaction == null) {
            // A missing transaction is fatal here, unlike in the pre-processor, which only returns
            // a status. The thrown exception is what lets queue processing be paused.
            String errorMessage = new StringBuilder("Cannot determine Transaction with PK ").append(aTransactionPk)
                    .toString();
            mLogger.error(errorMessage);
            throw new FrameworkException(errorMessage);
        }

        // Initializes the Transaction Alerts
        if (transaction.getAlertGroup() != null) {
            // The alert group, its list and each alert are initialized while the session is open.
            // Lazy proxies would otherwise fail once the token is used outside the session.
            Hibernate.initialize(transaction.getAlertGroup());
            Hibernate.initialize(transaction.getAlertGroup().getAlerts());
            List<A> alerts = transaction.getAlertGroup().getAlerts();
            for (A alert : alerts) {
                Hibernate.initialize(alert);
            }
        }

        mLogger.info("IndustryTx Token created");
        Map<String, Object> tokenHeaders = new HashMap<String, Object>();
        // The stored bytes must deserialize to a GenericGroup, or the cast throws
        // ClassCastException.
        tokenHeaders.put(getGroupKey().name(), (GenericGroup) SerializationUtils.deserialize(transaction.getTransactionData()));

        return tokenHeaders;
    }

    /**
     * Returns the App version, if this has not been set then "Fix Me" is returned.
     *
     * @return The app version that is running.
     */
    protected String getAppVersion() {
        // Default the App Version to string to cause a problem report to be
        // raised in any UI
        if (mAppVersion == null) {
            // to do get the version of the application
            mAppVersion = "Fix Me";
        }

        return mAppVersion;
    }
}
