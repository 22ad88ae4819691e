package uk.co.zaltenex.mpicommon.example;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Resource;

import org.joda.time.DateTime;

import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;
import uk.co.zaltenex.mpicommon.framework.processor.AbstractRecordRequest;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;

/**
 * Records a transaction's run as the BPM engine would at the end of its process, which is not
 * here: SUCCESSFUL, with the reading count of the token's meter group as the alert's detail.
 */
public class MeterRecordRequest extends AbstractRecordRequest<MeterAlertDao, MeterAlert, MeterAlertDetailDao,
		MeterAlertDetail, MeterAlertGroupDao, MeterAlertGroup, MeterTransactionDao, MeterTransaction> {

	/**
	 * The key of the meter group in the token
	 */
	public enum GroupKey {
		/**
		 * Its name() is the key used in the token map.
		 */
		METER_GROUP
	}

	@Resource
	private MeterAlertDao mAlertDao;

	@Resource
	private MeterAlertDetailDao mAlertDetailDao;

	@Resource
	private MeterAlertGroupDao mAlertGroupDao;

	@Resource
	private MeterTransactionDao mTransactionDao;

	/**
	 * @param aTransactionPk the transaction's key
	 * @param aToken the token that AbstractCreateIndustryToken prepared
	 */
	public void recordRun(final Long aTransactionPk, final Map<String, Object> aToken) {
		// The token must hold the meter group under this key. A missing entry throws a
		// NullPointerException on the count below.
		final GenericGroup meter = (GenericGroup) aToken.get(GroupKey.METER_GROUP.name());
		// The detail is a single line, for example "Readings: 2" for a meter with two readings.
		// The transaction is loaded by key in the current session.
		recordRequest(new DateTime(), "RECORD", null, "Record the run", getTransactionDao().getById(aTransactionPk),
				TransactionStatus.SUCCESSFUL, Collections.singletonList("Readings: " + meter.getChildren().size()));
	}

	@Override
	protected MeterAlertDao getAlertDao() {
		return mAlertDao;
	}

	@Override
	protected MeterAlertDetailDao getAlertDetailDao() {
		return mAlertDetailDao;
	}

	@Override
	protected MeterAlertGroupDao getAlertGroupDao() {
		return mAlertGroupDao;
	}

	@Override
	protected MeterTransactionDao getTransactionDao() {
		return mTransactionDao;
	}
}
