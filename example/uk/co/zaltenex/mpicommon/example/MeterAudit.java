package uk.co.zaltenex.mpicommon.example;

import javax.persistence.Entity;
import javax.persistence.Table;

import uk.co.zaltenex.mpicommon.domain.AbstractTransactionAudit;

/**
 * A meter transaction's data before a change.
 */
@Entity
@Table(name = "METER_AUDIT")
public class MeterAudit extends AbstractTransactionAudit {

	/**
	 * Gives the meter audit its own mapped table, METER_AUDIT.
	 */
	private static final long serialVersionUID = 1L;
}
