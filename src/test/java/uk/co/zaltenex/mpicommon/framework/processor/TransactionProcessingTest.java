/*
 * Tests the transaction-level steps of the example against the test context's database. Each test
 * splits the sample file to get a stored transaction. It changes that transaction in a short
 * transaction of its own through update, runs one step inside inTransaction, and reads the result
 * back with load, which initialises the lazy alerts before the session closes. The pre-process is
 * fetched by bean name and given the two headers a transaction message carries.
 */
package uk.co.zaltenex.mpicommon.framework.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static uk.co.zaltenex.mpicommon.TestContext.bean;
import static uk.co.zaltenex.mpicommon.TestContext.inTransaction;
import static uk.co.zaltenex.mpicommon.TestContext.sample;
import static uk.co.zaltenex.mpicommon.TestContext.session;
import static uk.co.zaltenex.mpicommon.TestContext.split;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.junit.Test;

import com.rabbitmq.client.impl.LongStringHelper;

import uk.co.zaltenex.mpicommon.TestContext;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;
import uk.co.zaltenex.mpicommon.example.MeterAlert;
import uk.co.zaltenex.mpicommon.example.MeterGroup;
import uk.co.zaltenex.mpicommon.example.MeterRecordRequest;
import uk.co.zaltenex.mpicommon.example.MeterTransaction;
import uk.co.zaltenex.mpicommon.framework.PreProcessingStatus;
import uk.co.zaltenex.mpicommon.framework.exception.FrameworkException;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractPreProcess;
import uk.co.zaltenex.mpicommon.framework.routing.industryTransaction.processor.AbstractCreateIndustryToken;
import uk.co.zaltenex.mpicommon.operation.enumerator.RunType;

/**
 * The transaction's jobs through the example's processors: claiming its message, preparing its
 * token and recording its run.
 */
public class TransactionProcessingTest {

	@Test
	public void anInitialRunClaimsAPostedTransactionOnce() throws Exception {
		// A freshly split transaction is READY_TO_POST, so an INITIAL run reports NOT_READY until
		// the transaction is marked POSTED.
		final Long pk = split(sample()).get(0).getPk();
		assertEquals(PreProcessingStatus.NOT_READY, preProcess(pk, RunType.INITIAL));
		update(pk, aTransaction -> aTransaction.setQueueStatus(QueueStatus.POSTED));

		// Claiming sets the queue status to RECEIVED and the status to NEW, and gives both run
		// times the same value; a second INITIAL run then gives ALREADY_PROCESSED.
		assertEquals(PreProcessingStatus.SUCCESSFUL, preProcess(pk, RunType.INITIAL));
		final MeterTransaction claimed = load(pk);
		assertEquals(QueueStatus.RECEIVED, claimed.getQueueStatus());
		assertEquals(TransactionStatus.NEW, claimed.getStatus());
		assertEquals(claimed.getFirstRunTime(), claimed.getLastRunTime());
		assertEquals(PreProcessingStatus.ALREADY_PROCESSED, preProcess(pk, RunType.INITIAL));
	}

	@Test
	public void aReplayKeepsTheFirstRunAndStatusAndClearsTheLastHold() throws Exception {
		final Long pk = split(sample()).get(0).getPk();
		// A fixed first-run time shows that the replay keeps it rather than setting it again.
		final DateTime firstRun = new DateTime(2015, 1, 1, 0, 0);
		update(pk, aTransaction -> {
			aTransaction.setQueueStatus(QueueStatus.POSTED);
			aTransaction.setStatus(TransactionStatus.HELD);
			aTransaction.setFirstRunTime(firstRun);
			aTransaction.setLastHeldReason("reason");
			aTransaction.setLastDescription("description");
			aTransaction.setLastOperationId("OP");
		});
		// A REPLAY keeps the HELD status and the first run time but clears all three last-run
		// fields.
		assertEquals(PreProcessingStatus.SUCCESSFUL, preProcess(pk, RunType.REPLAY));
		final MeterTransaction replayed = load(pk);
		assertEquals(TransactionStatus.HELD, replayed.getStatus());
		assertEquals(firstRun.getMillis(), replayed.getFirstRunTime().getMillis());
		assertNull(replayed.getLastHeldReason());
		assertNull(replayed.getLastDescription());
		assertNull(replayed.getLastOperationId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theTokenHoldsTheTransactionsGroup() throws Exception {
		final Long pk = split(sample()).get(0).getPk();
		// prepareToken needs an open session, so it runs inside inTransaction; the token map is
		// keyed by the names of the group keys.
		final Map<String, Object> token = inTransaction(() -> bean(AbstractCreateIndustryToken.class).prepareToken(pk));
		final MeterGroup meter = (MeterGroup) token.get(MeterRecordRequest.GroupKey.METER_GROUP.name());
		assertEquals("SER0001", meter.getSerialNumber());
		// The first meter in the sample has two RDG lines, so its group has two children.
		assertEquals(2, meter.getChildren().size());
		try {
			// For a key with no transaction, prepareToken throws FrameworkException rather than
			// returning an empty token.
			inTransaction(() -> bean(AbstractCreateIndustryToken.class).prepareToken(999999L));
			fail("a token for no transaction");
		} catch (FrameworkException aException) {
			// expected
		}
	}

	@Test
	public void recordingCountsHoldsAndTheNextOutcomeClearsTheHold() throws Exception {
		final Long pk = split(sample()).get(0).getPk();
		// Two HELD recordings bring timesHeld to 2 and keep only the later reason.
		record(pk, TransactionStatus.HELD, "waiting");
		record(pk, TransactionStatus.HELD, "still waiting");
		MeterTransaction transaction = load(pk);
		assertEquals(Integer.valueOf(2), transaction.getTimesHeld());
		assertEquals("still waiting", transaction.getLastHeldReason());
		assertEquals(TransactionStatus.HELD, transaction.getStatus());

		inTransaction(() -> {
			// A recordRun with a newly prepared token records SUCCESSFUL and clears the held
			// reason. Its alert is the third one, after the two held alerts, and its first detail
			// counts the readings.
			bean(MeterRecordRequest.class).recordRun(pk, bean(AbstractCreateIndustryToken.class).prepareToken(pk));
			return null;
		});
		transaction = load(pk);
		assertEquals(TransactionStatus.SUCCESSFUL, transaction.getStatus());
		assertNull(transaction.getLastHeldReason());
		final MeterAlert alert = transaction.getAlertGroup().getAlerts().get(2);
		assertEquals("Transaction processed successfully", alert.getMessage());
		assertEquals("Readings: 2", alert.getAlertDetails().get(0).getMessage());
		// The held alert's message is the reason given to recordRequest, with a prefix in front of
		// it.
		assertEquals("Transaction held : waiting", transaction.getAlertGroup().getAlerts().get(0).getMessage());
	}

	/**
	 * Records one run outcome with a fixed operation id and a single detail line; each call
	 * commits on its own.
	 */
	private static void record(final Long aPk, final TransactionStatus aStatus, final String aMessage) {
		inTransaction(() -> {
			final MeterTransaction transaction = (MeterTransaction) session().get(MeterTransaction.class, aPk);
			bean(MeterRecordRequest.class).recordRequest(new DateTime(), "OP", aMessage, "Operation", transaction, aStatus,
					Arrays.asList("detail"));
			return null;
		});
	}

	private static PreProcessingStatus preProcess(final Long aPk, final RunType aRunType) {
		final Map<String, Object> headers = new HashMap<String, Object>();
		// The key goes in as a Long and the run type as a LongString, which is the form the broker
		// gives string headers.
		headers.put("MESSAGE_HEADER_IND_TX_PK", aPk);
		headers.put("MESSAGE_HEADER_IND_TX_RUN_TYPE", LongStringHelper.asLongString(aRunType.name()));
		return inTransaction(() -> ((AbstractPreProcess) TestContext.context().getBean("transactionPreProcess")).preProcess(headers));
	}

	private static void update(final Long aPk, final Consumer<MeterTransaction> aChange) {
		inTransaction(() -> {
			aChange.accept((MeterTransaction) session().get(MeterTransaction.class, aPk));
			return null;
		});
	}

	/**
	 * Loads the transaction with its alerts and their details.
	 */
	private static MeterTransaction load(final Long aPk) {
		return inTransaction(() -> {
			final MeterTransaction transaction = (MeterTransaction) session().get(MeterTransaction.class, aPk);
			// The null check covers a transaction that was never recorded; touching each alert's
			// details loads the lazy collections while the session is still open.
			if (transaction.getAlertGroup() != null) {
				transaction.getAlertGroup().getAlerts().forEach(aAlert -> aAlert.getAlertDetails().size());
			}
			return transaction;
		});
	}
}
