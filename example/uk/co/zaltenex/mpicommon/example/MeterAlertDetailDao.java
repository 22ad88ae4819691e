/*
 * Lets the library's alert detail DAO create MeterAlertDetail entities, each one a new, unsaved
 * instance.
 */
package uk.co.zaltenex.mpicommon.example;

import uk.co.zaltenex.mpicommon.dao.AbstractAlertDetailDao;

/**
 * The DAO of {@link MeterAlertDetail}.
 */
public class MeterAlertDetailDao extends AbstractAlertDetailDao<MeterAlertDetail> {

	@Override
	public MeterAlertDetail createNewAlertDetail() {
		return new MeterAlertDetail();
	}
}
