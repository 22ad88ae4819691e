/*
 * Lets the library's alert group DAO create MeterAlertGroup entities, each one a new, unsaved
 * instance.
 */
package uk.co.zaltenex.mpicommon.example;

import uk.co.zaltenex.mpicommon.dao.AbstractAlertGroupDao;

/**
 * The DAO of {@link MeterAlertGroup}.
 */
public class MeterAlertGroupDao extends AbstractAlertGroupDao<MeterAlertGroup> {

	@Override
	public MeterAlertGroup createNewAlertGroup() {
		return new MeterAlertGroup();
	}
}
