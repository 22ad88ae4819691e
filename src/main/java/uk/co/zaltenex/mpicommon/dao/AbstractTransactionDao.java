/*
 * Generic DAO base for transaction entities. It adds a factory method for new transactions and HQL
 * queries built on the entity name from getClassName. Those queries select transactions waiting to
 * post, count transactions by status, pick NEW or ERROR transactions due for recovery, and look up
 * transactions by meter point reference and serial number. Each query runs on the session that
 * getSession returns.
 */
package uk.co.zaltenex.mpicommon.dao;

import java.util.List;

import org.hibernate.Query;
import org.joda.time.DateTime;

import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;

public abstract class AbstractTransactionDao<T extends AbstractTransaction>
        extends ZaltenexGenericDao<T> {

    public abstract T createNewTransaction();

    /**
     * Selects every row whose queue status is READY_TO_POST, with no row limit.
     */
    public List<T> getReadyForRecovery() {
        final String queryString = "FROM " + getClassName()
                + " WHERE queueStatus = :status";
        return getSession().createQuery(queryString).setParameter("status",
                QueueStatus.READY_TO_POST).list();
    }

    /**
     * Counts the rows whose status equals aFlowStatus; HQL count(*) yields a single Long row,
     * which is why the query uses uniqueResult and a cast.
     */
    public Long getCountByRequestStatus(final TransactionStatus aFlowStatus) {
        final Query query = getSession().createQuery(
                "select count(*) from " + getClassName()
                        + " r where status = :aStatus").setParameter("aStatus",
                aFlowStatus);
        return (Long) query.uniqueResult();
    }

    /**
     * Selects at most 1000 transactions that are NEW or ERROR, have never been retried or were
     * last retried before aRecoveryTime, and have fewer attempts than the limit. With a limit of
     * 5, transactions at 0 through 4 attempts qualify.
     */
    public List<T> getTop1000TransactionRequestsReadyForRecovery(
            final DateTime aRecoveryTime,
            final Integer aMaxRecoveryAttempts) {

        final StringBuilder queryString = new StringBuilder();
        queryString.append("FROM ").append(getClassName()).append(" r ");
        queryString
                .append("WHERE (r.status = :aRequestStatusNew OR r.status = :aRequestStatusError) ");
        queryString
                .append("AND (r.lastRecoveryAttemptTime IS NULL OR r.lastRecoveryAttemptTime < :aRecoveryTime) ");
        queryString
                .append("AND r.recoveryAttempts < :aMaxRecoveryAttempts");

        return getSession().createQuery(queryString.toString()).setParameter(
                "aRequestStatusNew", TransactionStatus.NEW).setParameter(
                "aRequestStatusError", TransactionStatus.ERROR).setParameter(
                "aRecoveryTime", aRecoveryTime).setParameter(
                "aMaxRecoveryAttempts", aMaxRecoveryAttempts).setMaxResults(
                1000).list();
    }

    /**
     * Matches both values exactly; the list can be empty or hold several transactions.
     */
    public List<T> getByMtptnRefAndSerialNumber(final String aMtpntRef,
            final String aSerialNumber) {
        final StringBuilder query = new StringBuilder();
        query.append("FROM ").append(getClassName()).append(
                " WHERE mtpntRef = :mtpntRef AND serialNumber = :serialNumber");
        return getSession().createQuery(query.toString()).setParameter(
                "mtpntRef", aMtpntRef).setParameter("serialNumber",
                aSerialNumber).list();
    }
}
