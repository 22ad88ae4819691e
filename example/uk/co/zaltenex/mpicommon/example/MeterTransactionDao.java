/*
 * Lets the transaction DAO base create MeterTransaction records, each built with the no-argument
 * constructor.
 */
package uk.co.zaltenex.mpicommon.example;

import uk.co.zaltenex.mpicommon.dao.AbstractTransactionDao;

/**
 * The DAO of {@link MeterTransaction}.
 */
public class MeterTransactionDao extends AbstractTransactionDao<MeterTransaction> {

	@Override
	public MeterTransaction createNewTransaction() {
		return new MeterTransaction();
	}
}
