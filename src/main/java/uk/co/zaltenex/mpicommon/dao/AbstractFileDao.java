/*
 * Generic DAO base for file entities that adds a factory method for new files and an HQL query
 * that selects errored files due for another recovery attempt.
 */
package uk.co.zaltenex.mpicommon.dao;

import java.util.List;

import org.joda.time.DateTime;

import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;

public abstract class AbstractFileDao<T extends AbstractFile> extends
        ZaltenexGenericDao<T> {

    public abstract T createNewFile();

    /**
     * Returns at most 1000 IN_ERROR files that have never been retried or were last retried before
     * aRecoveryTime, and whose attempt count is still below the limit. With a limit of 3, files at
     * 0, 1 or 2 attempts qualify and a file at 3 does not. There is no ORDER BY, so the database
     * decides which 1000 rows are returned.
     */
    public List<T> getTop1000ReadyForRecovery(final DateTime aRecoveryTime,
            final Integer aMaxRecoveryAttempts) {
        final StringBuilder queryString = new StringBuilder();
        queryString.append("FROM ").append(getClassName());
        queryString
                .append(" WHERE status = :statusErrored " + "AND (lastRecoveryAttemptTime IS NULL OR lastRecoveryAttemptTime < :aRecoveryTime) "
                        + "AND recoveryAttempts < :aMaxRecoveryAttempts");

        return getSession().createQuery(queryString.toString()).setParameter(
                "statusErrored", FileStatus.IN_ERROR).setParameter(
                "aRecoveryTime", aRecoveryTime).setParameter(
                "aMaxRecoveryAttempts", aMaxRecoveryAttempts).setMaxResults(
                1000).list();
    }
}
