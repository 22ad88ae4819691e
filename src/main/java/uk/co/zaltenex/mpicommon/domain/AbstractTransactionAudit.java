/*
 * Holds a stored copy of a transaction's raw text and optional byte data, together with the reason
 * for the change, as columns each subclass entity inherits along with the base id, version and
 * last-updated columns. RAW_DATA and TRANSACTION_DATA use the same names and limits as on
 * AbstractTransaction, so a transaction's values fit unchanged.
 */
package uk.co.zaltenex.mpicommon.domain;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;
import uk.co.zaltenex.mpicommon.domain.type.AuditChangeReason;

@MappedSuperclass
public abstract class AbstractTransactionAudit
extends ZaltenexGenericDomain
{
	private static final long serialVersionUID = 1L;

	protected String mRawData;
	protected byte [] mTransactionData;
	protected AuditChangeReason mChangeReason;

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
	 * Required, and stored by enum name, which must fit in 20 characters.
	 */
	@Enumerated(value = EnumType.STRING)
	@Column(name = "CHANGE_REASON", nullable = false, columnDefinition = "varchar(20)")
	public AuditChangeReason getChangeReason() {
		return mChangeReason;
	}

	public void setChangeReason(AuditChangeReason aChangeReason) {
		this.mChangeReason = aChangeReason;
	}
}
