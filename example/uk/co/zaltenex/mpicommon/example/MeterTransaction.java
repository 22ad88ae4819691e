/*
 * Maps a meter transaction to the METER_TRANSACTION table. It binds the base class's parent file,
 * alert group and audit list to their join columns and adds the meter's serial number as a column
 * of its own. The parent link has no cascade, while the alert group and audits use
 * CascadeType.ALL, so Hibernate cascades saves and deletes of a transaction to them.
 */
package uk.co.zaltenex.mpicommon.example;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;

/**
 * A meter group of a flow file, with its readings, as one transaction.
 */
@Entity
@Table(name = "METER_TRANSACTION")
public class MeterTransaction extends AbstractTransaction<MeterFile, MeterAlertGroup, MeterAudit> {

	private static final long serialVersionUID = 1L;

	private String mSerialNumber;

	@Override
	@ManyToOne
	@JoinColumn(name = TRANSACTION_PARENT_FILE_FK)
	public MeterFile getParent() {
		return mParent;
	}

	@Override
	@ManyToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = ALERT_GROUP_FK)
	public MeterAlertGroup getAlertGroup() {
		return mAlertGroup;
	}

	@Override
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = TX_AUDIT_FK)
	public List<MeterAudit> getTransactionAudits() {
		return mTransactionAudits;
	}

	@Override
	public void setTransactionAudits(final List<MeterAudit> aTransactionAudits) {
		mTransactionAudits = aTransactionAudits;
	}

	/**
	 * @return the serial number of the meter
	 */
	@Column(name = "SERIAL_NUMBER")
	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(final String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}
}
