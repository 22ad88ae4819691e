/*
 * Maps the shared columns of a transaction record as a JPA mapped superclass, so each concrete
 * subclass entity carries these columns alongside the id, version and last-updated columns from
 * ZaltenexGenericDomain. The mapping is read from the getter annotations, because the base class
 * sets property access. The links to the parent file, the alert group and the audit rows are
 * declared abstract and @Transient here. Each subclass binds its concrete types T, U and A and
 * puts the relationship mapping on its own getters. The non-nullable columns declared here are the
 * ones performNonNullableCheck later reads and checks for null.
 */
package uk.co.zaltenex.mpicommon.domain;

import java.util.ArrayList;
import java.util.List;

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
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;

/**
 * Being a mapped superclass, this class has no table of its own; its columns are repeated in the
 * table of each subclass entity.
 */
@MappedSuperclass
@Inheritance(strategy=InheritanceType.TABLE_PER_CLASS)
public abstract class AbstractTransaction<T extends AbstractFile<?,?>, 
U extends AbstractAlertGroup<?>, 
A extends AbstractTransactionAudit>
extends ZaltenexGenericDomain
{
	private static final long serialVersionUID = 1L;
	
	// FKs
	public static final String OUTBOUND_PARENT_FK 			= "OUTBOUND_PARENT_FK";
	public static final String INBOUND_PARENT_FK 			= "INBOUND_PARENT_FK";
	public static final String RESPONSE_TX_FK 				= "RESPONSE_TX_FK";
	public static final String TRANSACTION_PARENT_FILE_FK 	= "TRANSACTION_PARENT_FILE_FK";
	public static final String ALERT_GROUP_FK 				= "ALERT_GROUP_FK";
	public static final String PARENT_TRANSACTION_FK 		= "PARENT_TRANSACTION_FK";
	public static final String TX_AUDIT_FK 					= "TX_AUDIT_FK";
	
	// Hibernate Constraint Names
	public static final String FK_TX_TO_ALERT_GROUP = "FK_TX_TO_ALERT_GROUP";
	/**
	 * Constraint names; like the join-column names above, these are public constants that nothing
	 * in this class reads.
	 */
	public static final String TX_TO_RESPONSE       = "TX_TO_RESPONSE";
	public static final String TX_TO_INBOUND_PARENT = "TX_TO_INBOUND_PARENT";
	public static final String TX_TO_OUTBOUND_PARENT= "TX_TO_OUTBOUND_PARENT";
	public static final String TX_TO_PARENT_FILE    = "TX_TO_PARENT_FILE";
	public static final String TX_TO_AUDIT          = "TX_TO_AUDIT";
	
	protected String mMtpntRef;
	protected Direction mDirection;
	/**
	 * Written by setParent, but reads go through the abstract getParent, so whether this value is
	 * the one returned depends on the subclass override.
	 */
	protected T mParent;

	protected String mFileName;
	protected Integer mFileTransactionIndex;
	protected Integer mFileLineNumberStart;
	protected Integer mFileLineNumberEnd;

	protected QueueStatus mQueueStatus;
	protected String mRawData;
	protected byte [] mTransactionData;
	protected TransactionStatus mStatus;
	protected DateTime mFirstRunTime;
	protected DateTime mLastRunTime;
	/**
	 * Starts at 0, so a new object reports a count rather than null, even though the TIMES_HELD
	 * column itself allows null.
	 */
	protected Integer mTimesHeld = 0;
	protected String mLastHeldReason;
	protected String mLastOperationId;
	protected String mLastDescription;
	protected DateTime mLastRecoveryAttemptTime;
	/**
	 * Starts at 0 and no constructor sets it, which is what keeps the non-nullable
	 * RECOVERY_ATTEMPTS column filled on a new object.
	 */
	protected Integer mRecoveryAttempts = 0;

	protected U mAlertGroup;
	/**
	 * Starts as an empty list; both audit accessors are abstract, so how this list is read or
	 * replaced is decided by the subclass.
	 */
	protected List<A> mTransactionAudits = new ArrayList<A>();

	protected String mProcessDefId;
	protected String mProcessInstanceId;

	public AbstractTransaction() {}

	/**
	 * Fills seven of the eight non-nullable columns declared here; the eighth, recoveryAttempts,
	 * already starts at 0, so with all seven arguments non-null this class adds nothing to
	 * performNonNullableCheck's report. The file position fields, the parent, the alert group and
	 * the process ids stay null until their setters run. The implicit super() call also stamps
	 * lastUpdated with the current time.
	 */
	public AbstractTransaction(String aMtpntRef,
							   Direction aDirection,
							   QueueStatus aQueueStatus,
							   String aRawData,
							   TransactionStatus aStatus,
							   DateTime aFirstRunTime,
							   DateTime aLastRunTime)
	{
		this.mMtpntRef = aMtpntRef;
		this.mDirection = aDirection;
		this.mQueueStatus = aQueueStatus;
		this.mRawData = aRawData;
		this.mStatus = aStatus;
		this.mFirstRunTime = aFirstRunTime;
		this.mLastRunTime = aLastRunTime;
	}

	/**
	 * Required, and at most 13 characters.
	 */
	@Column(name = "MTPNT_REF", nullable = false, length = 13)
	public String getMtpntRef() {
		return mMtpntRef;
	}

	public void setMtpntRef(String aMtpntRef) {
		this.mMtpntRef = aMtpntRef;
	}

	/**
	 * Stored by enum constant name, so every Direction name must fit in 3 characters.
	 */
	@Enumerated(value = EnumType.STRING)
	@Column(name = "DIRECTION", nullable = false, length = 3)
	public Direction getDirection() {
		return mDirection;
	}

	public void setDirection(Direction aDirection) {
		this.mDirection = aDirection;
	}

	@Transient
	public abstract T getParent();

	public void setParent(T aParent) {
		this.mParent = aParent;
	}

	/**
	 * The FILE_* columns place the transaction within its source file (name, position and start
	 * and end lines), and all of them are optional.
	 */
	@Column(name = "FILE_NAME", nullable = true)
	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String aFileName) {
		this.mFileName = aFileName;
	}

	@Column(name = "FILE_TRANSACTION_INDEX", nullable = true)
	public Integer getFileTransactionIndex() {
		return mFileTransactionIndex;
	}

	public void setFileTransactionIndex(Integer aFileTransactionIndex) {
		this.mFileTransactionIndex = aFileTransactionIndex;
	}

	@Column(name = "FILE_LINE_NUMBER_START", nullable = true)
	public Integer getFileLineNumberStart() {
		return mFileLineNumberStart;
	}

	public void setFileLineNumberStart(Integer aFileLineNumberStart) {
		this.mFileLineNumberStart = aFileLineNumberStart;
	}

	@Column(name = "FILE_LINE_NUMBER_END", nullable = true)
	public Integer getFileLineNumberEnd() {
		return mFileLineNumberEnd;
	}

	public void setFileLineNumberEnd(Integer aFileLineNumberEnd) {
		this.mFileLineNumberEnd = aFileLineNumberEnd;
	}

	/**
	 * The enum name is stored in a 20-character column.
	 */
	@Enumerated(value = EnumType.STRING)
	@Column(name = "QUEUE_STATUS", nullable = false, columnDefinition = "varchar(20)")
	public QueueStatus getQueueStatus() {
		return mQueueStatus;
	}

	public void setQueueStatus(QueueStatus aQueueStatus) {
		this.mQueueStatus = aQueueStatus;
	}

	/**
	 * Required, up to 8000 characters; TRANSACTION_DATA below is the optional byte-array form,
	 * held as a large object.
	 */
	@Column(name = "RAW_DATA", length = 8000, nullable = false)
	public String getRawData() {
		return mRawData;
	}

	public void setRawData(String aRawData) {
		this.mRawData = aRawData;
	}

	@Column(name = "TRANSACTION_DATA", nullable = true)
	@Lob
	public byte[] getTransactionData() {
		return mTransactionData;
	}

	public void setTransactionData(byte[] aTransactionData) {
		this.mTransactionData = aTransactionData;
	}

	/**
	 * The property is named status but the column is FLOW_STATUS, so SQL must use the column name
	 * while JPQL uses status.
	 */
	@Enumerated(value = EnumType.STRING)
	@Column(name = "FLOW_STATUS", nullable = false, columnDefinition = "varchar(20)")
	public TransactionStatus getStatus() {
		return mStatus;
	}

	public void setStatus(TransactionStatus aStatus) {
		this.mStatus = aStatus;
	}

	/**
	 * Both run times are required and go through the JodaDateType Hibernate type, the same type
	 * used for lastUpdated in the base class.
	 */
	@Column(name = "FIRST_RUN_TIME", nullable = false)
	@Type(type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType")
	public DateTime getFirstRunTime() {
		return mFirstRunTime;
	}

	public void setFirstRunTime(DateTime aFirstRunTime) {
		this.mFirstRunTime = aFirstRunTime;
	}

	@Column(name = "LAST_RUN_TIME", nullable = false)
	@Type(type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType")
	public DateTime getLastRunTime() {
		return mLastRunTime;
	}

	public void setLastRunTime(DateTime aLastRunTime) {
		this.mLastRunTime = aLastRunTime;
	}

	@Column(name = "TIMES_HELD", nullable = true)
	public Integer getTimesHeld() {
		return mTimesHeld;
	}

	public void setTimesHeld(Integer aTimesHeld) {
		this.mTimesHeld = aTimesHeld;
	}

	@Column(name = "LAST_HELD_REASON", nullable = true)
	public String getLastHeldReason() {
		return mLastHeldReason;
	}

	public void setLastHeldReason(String aLastHeldReason) {
		this.mLastHeldReason = aLastHeldReason;
	}

	/**
	 * Values must fit varchar(10); LAST_DESCRIPTION below allows up to 100 characters.
	 */
	@Column(name = "LAST_OPERATION_ID", nullable = true, columnDefinition = "varchar(10)")
	public String getLastOperationId() {
		return mLastOperationId;
	}

	public void setLastOperationId(String aLastOperationId) {
		this.mLastOperationId = aLastOperationId;
	}

	@Column(name = "LAST_DESCRIPTION", nullable = true, columnDefinition = "varchar(100)")
	public String getLastDescription() {
		return mLastDescription;
	}

	public void setLastDescription(String aLastDescription) {
		this.mLastDescription = aLastDescription;
	}

	@Column(name = "LAST_RECOVERY_ATTEMPT_TIME", nullable = true)
	@Type(type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType")
	public DateTime getLastRecoveryAttemptTime() {
		return mLastRecoveryAttemptTime;
	}

	public void setLastRecoveryAttemptTime(DateTime aLastRecoveryAttemptTime) {
		this.mLastRecoveryAttemptTime = aLastRecoveryAttemptTime;
	}

	/**
	 * Required, unlike TIMES_HELD, which is why the field starts at 0.
	 */
	@Column(name = "RECOVERY_ATTEMPTS", nullable = false, length = 1)
	public Integer getRecoveryAttempts() {
		return mRecoveryAttempts;
	}

	public void setRecoveryAttempts(Integer aRecoveryAttempts) {
		this.mRecoveryAttempts = aRecoveryAttempts;
	}

	/**
	 * Same pattern as getParent: the subclass override supplies the concrete type U and the
	 * mapping.
	 */
	@Transient
	public abstract U getAlertGroup();

	public void setAlertGroup(U aAlertGroup) {
		this.mAlertGroup = aAlertGroup;
	}

	@Transient
	public abstract List<A> getTransactionAudits();

	@Transient
	public abstract void setTransactionAudits(List<A> aTransactionAudit);

	/**
	 * The process ids carry no annotations, so under property access JPA maps them as nullable
	 * columns with default names.
	 */
	public void setProcessInstanceId(String aProcessInstanceId) {
		this.mProcessInstanceId = aProcessInstanceId;
	}

	public String getProcessInstanceId() {
		return mProcessInstanceId;
	}

	public void setProcessDefId(String aProcessDefId) {
		this.mProcessDefId = aProcessDefId;
	}

	public String getProcessDefId() {
		return mProcessDefId;
	}
}
