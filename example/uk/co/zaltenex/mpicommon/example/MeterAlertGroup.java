/*
 * Maps the library's alert group to METER_ALERT_GROUP, with its alerts as a one-to-many list
 * joined through the ALERT_GROUP_FK column on each alert row.
 */
package uk.co.zaltenex.mpicommon.example;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import uk.co.zaltenex.mpicommon.domain.AbstractAlertGroup;

/**
 * The alerts of a meter file or transaction; its alerts are saved with it.
 */
@Entity
@Table(name = "METER_ALERT_GROUP")
public class MeterAlertGroup extends AbstractAlertGroup<MeterAlert> {

	private static final long serialVersionUID = 1L;

	@Override
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = ALERT_GROUP_FK)
	public List<MeterAlert> getAlerts() {
		return mAlerts;
	}

	@Override
	public void setAlerts(final List<MeterAlert> aAlerts) {
		// Replaces the list itself rather than its contents; cascade ALL then saves any alerts in
		// the new list together with the group.
		mAlerts = aAlerts;
	}
}
