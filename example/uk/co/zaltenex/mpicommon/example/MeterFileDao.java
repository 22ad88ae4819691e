/*
 * Lets the file DAO base create MeterFile records, each built with the no-argument constructor.
 */
package uk.co.zaltenex.mpicommon.example;

import uk.co.zaltenex.mpicommon.dao.AbstractFileDao;

/**
 * The DAO of {@link MeterFile}.
 */
public class MeterFileDao extends AbstractFileDao<MeterFile> {

	@Override
	public MeterFile createNewFile() {
		return new MeterFile();
	}
}
