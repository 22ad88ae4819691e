package uk.co.zaltenex.mpicommon.domain;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;
import uk.co.zaltenex.mpicommon.domain.type.Direction;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;

/**
 * This is the base file class from which all other&lt;File&gt; classes should
 * extend. The properties in this class contain the information about a
 * file.<br>
 * 
 * @param <T>
 *            the type of the AlertGroup class
 * @param <S>
 *            the concrete file type extending this class
 * 
 */
@MappedSuperclass
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class AbstractFile<T extends AbstractAlertGroup<?>, S extends AbstractFile<T, S>>
        extends ZaltenexGenericDomain {

    /**
     * Data shared by every concrete file table; S is the concrete subclass so a related rejection
     * file has the same type.
     */
    private static final long serialVersionUID = 1L;

    public static final String UPP_FILE_FK = "UPP_FILE_FK";
    public static final String ALERT_GROUP_FK = "ALERT_GROUP_FK";
    public static final String FULL_FILE_REJECTION_FK = "FULL_FILE_REJECTION_FK";

    public static final String FK_CONSTRAINT_FILE_TO_UPP_FILE = "FK_CONSTRAINT_FILE_TO_UPP_FILE";

    private String mFileName;

    private DateTime mCreationTime;

    private DateTime mActionedTime;

    private FileStatus mStatus;

    private Direction mDirection;

    private Integer mRecordCount;

    private Integer mTransactionCount;

    protected T mAlertGroup;

    private byte[] mContent;

    protected UppFile mUppFile;

    protected S mRelatedFullFileRejection;

    /**
     * Defaults to FALSE because the column is not nullable.
     */
    protected Boolean mFullFileRejection = Boolean.FALSE; // Default value.

    private DateTime mLastRecoveryAttemptTime;

    /**
     * Starts at 0 so the recovery query's less-than test works for new files, and the column is
     * not nullable.
     */
    private Integer mRecoveryAttempts = 0;

    /**
     * A no-argument constructor is needed by the persistence provider.
     */
    public AbstractFile() {
    }

    public AbstractFile(final String aFileName,
            final DateTime aCreationTime, final DateTime aActionedTime,
            final FileStatus aStatus, final Direction aDirection) {
        super();
        mFileName = aFileName;
        mCreationTime = aCreationTime;
        mActionedTime = aActionedTime;
        mStatus = aStatus;
        mDirection = aDirection;
    }

    /**
     * The name of the file
     * 
     * @return the fileName
     */
    @Column(name = "FILE_NAME", nullable = false)
    public String getFileName() {
        return mFileName;
    }

    /**
     * The creation time of the file
     * 
     * @return the creationTime
     */
    @Column(name = "CREATION_TIME", nullable = false)
    @Type(type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType")
    public DateTime getCreationTime() {
        return mCreationTime;
    }

    /**
     * The actioned time of the file
     * 
     * @return the actionedTime
     */
    @Column(name = "ACTIONED_TIME", nullable = true)
    @Type(type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType")
    public DateTime getActionedTime() {
        return mActionedTime;
    }

    /**
     * The status of the file
     * 
     * @return the status
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS", nullable = false, columnDefinition = "varchar(20)")
    public FileStatus getStatus() {
        return mStatus;
    }

    /**
     * The direction of the file
     * 
     * @return the direction
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "DIRECTION", nullable = false, length = 3)
    public Direction getDirection() {
        return mDirection;
    }

    /**
     * @return the recordCount
     */
    @Column(name = "RECORD_COUNT", nullable = true, length = 10)
    public Integer getRecordCount() {
        return mRecordCount;
    }

    /**
     * @return the transactionCount
     */
    @Column(name = "TRANSACTION_COUNT", nullable = true, length = 10)
    public Integer getTransactionCount() {
        return mTransactionCount;
    }

    /**
     * @return the fullFileRejection
     */
    @Column(name = "FULL_FILE_REJECTION", nullable = false)
    @Type(type = "true_false")
    public Boolean getFullFileRejection() {
        return mFullFileRejection;
    }

    /**
     * The contents of the file.
     * 
     * @return the content
     */
    @Column(name = "CONTENT")
    @Lob
    public byte[] getContent() {
        return mContent;
    }


    /**
     * Subclasses map these relationships to their own tables and foreign keys.
     */
    @Transient
    public abstract T getAlertGroup();

    @Transient
    public abstract UppFile getUppFile();

    @Transient
    public abstract S getRelatedFullFileRejection();

    /**
     * @param aFileName
     *            the fileName to set
     */
    public void setFileName(final String aFileName) {
        mFileName = aFileName;
    }

    /**
     * @param aCreationTime
     *            the creationTime to set
     */
    public void setCreationTime(final DateTime aCreationTime) {
        mCreationTime = aCreationTime;
    }

    /**
     * @param aActionedTime
     *            the actionedTime to set
     */
    public void setActionedTime(final DateTime aActionedTime) {
        mActionedTime = aActionedTime;
    }

    /**
     * @param aStatus
     *            the status to set
     */
    public void setStatus(final FileStatus aStatus) {
        mStatus = aStatus;
    }

    /**
     * @param aDirection
     *            the direction to set
     */
    public void setDirection(final Direction aDirection) {
        mDirection = aDirection;
    }

    /**
     * @param aRecordCount
     *            the recordCount to set
     */
    public void setRecordCount(final Integer aRecordCount) {
        mRecordCount = aRecordCount;
    }

    /**
     * @param aTransactionCount
     *            the transactionCount to set
     */
    public void setTransactionCount(final Integer aTransactionCount) {
        mTransactionCount = aTransactionCount;
    }

    public void setRelatedFullFileRejection(final S aRelatedFullFileRejection) {
        mRelatedFullFileRejection = aRelatedFullFileRejection;
    }

    /**
     * @param aFullFileRejection
     *            the fullFileRejection to set
     */
    public void setFullFileRejection(final Boolean aFullFileRejection) {
        mFullFileRejection = aFullFileRejection;
    }

    /**
     * @param aAlertGroup
     *            the alertGroup to set
     */
    public void setAlertGroup(final T aAlertGroup) {
        mAlertGroup = aAlertGroup;
    }


    public void setUppFile(final UppFile aUppFile) {
        mUppFile = aUppFile;
    }

    /**
     * Left null until the first recovery attempt; the recovery queries treat null as due now.
     */
    @Column(name = "LAST_RECOVERY_ATTEMPT", nullable = true)
    @Type(type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType")
    public DateTime getLastRecoveryAttemptTime() {
        return mLastRecoveryAttemptTime;
    }

    public void setLastRecoveryAttemptTime(
            final DateTime aLastRecoveryAttemptTime) {
        mLastRecoveryAttemptTime = aLastRecoveryAttemptTime;
    }

    @Column(name = "RECOVERY_ATTEMPTS", nullable = false)
    public Integer getRecoveryAttempts() {
        return mRecoveryAttempts;
    }

    public void setRecoveryAttempts(final Integer aRecoveryAttempts) {
        mRecoveryAttempts = aRecoveryAttempts;
    }

    /**
     * @param aContent
     *            the content to set
     */
    public void setContent(final byte[] aContent) {
        mContent = aContent;
    }

}
