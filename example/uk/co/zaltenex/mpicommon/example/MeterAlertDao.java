/*
 * Lets the library's alert DAO create MeterAlert entities, so the alerts it stores go to
 * METER_ALERT.
 */
package uk.co.zaltenex.mpicommon.example;

import uk.co.zaltenex.mpicommon.dao.AbstractAlertDao;

/**
 * The DAO of {@link MeterAlert}.
 */
public class MeterAlertDao extends AbstractAlertDao<MeterAlert> {

	@Override
	public MeterAlert createNewAlert() {
		return new MeterAlert();
	}
}
