/*
 * Tests saving an edited transaction and releasing it. The service is an anonymous
 * AbstractSaveAndReleaseService that takes its DAO, materializer and outputter from the test
 * context and creates the example's audit and alert entities. An edit is made by deserializing the
 * stored transaction data into a MeterGroup and changing one field. The tests check three
 * outcomes: a committed save that keeps the old raw data in an audit and posts a release message,
 * an invalid edit that only adds an error alert, and a failure part way through that rolls the
 * whole edit back.
 */
package uk.co.zaltenex.mpicommon.framework.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static uk.co.zaltenex.mpicommon.TestContext.bean;
import static uk.co.zaltenex.mpicommon.TestContext.inTransaction;
import static uk.co.zaltenex.mpicommon.TestContext.purge;
import static uk.co.zaltenex.mpicommon.TestContext.sample;
import static uk.co.zaltenex.mpicommon.TestContext.session;
import static uk.co.zaltenex.mpicommon.TestContext.split;

import java.util.List;

import org.junit.Test;
import org.springframework.transaction.UnexpectedRollbackException;
import org.springframework.util.SerializationUtils;

import com.rabbitmq.client.Channel;

import uk.co.zaltenex.mpicommon.domain.type.AlertType;
import uk.co.zaltenex.mpicommon.domain.type.AuditChangeReason;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;
import uk.co.zaltenex.mpicommon.example.MeterAlert;
import uk.co.zaltenex.mpicommon.example.MeterAlertDetail;
import uk.co.zaltenex.mpicommon.example.MeterAlertGroup;
import uk.co.zaltenex.mpicommon.example.MeterAudit;
import uk.co.zaltenex.mpicommon.example.MeterFile;
import uk.co.zaltenex.mpicommon.example.MeterGroup;
import uk.co.zaltenex.mpicommon.example.MeterRecordRequest;
import uk.co.zaltenex.mpicommon.example.MeterTransaction;
import uk.co.zaltenex.mpicommon.example.MeterTransactionDao;
import uk.co.zaltenex.mpicommon.framework.outbound.AbstractTransactionMaterializer;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.AbstractTransactionOutputter;
import uk.co.zaltenex.mpicommon.framework.routing.industryTransaction.processor.AbstractCreateIndustryToken;

/**
 * Saving an edited transaction and releasing it, with the example's materializer and outputter.
 */
@SuppressWarnings("unchecked")
public class SaveAndReleaseTest {

	/**
	 * The type arguments bind the service to the example's entities; the create methods give it a
	 * new instance of each entity it adds.
	 */
	private final AbstractSaveAndReleaseService<MeterTransactionDao, MeterTransaction, MeterFile, MeterAlertGroup, MeterAlert, MeterAlertDetail,
			MeterAudit, AbstractTransactionMaterializer, AbstractTransactionOutputter<MeterTransactionDao, MeterTransaction>> mService =
			new AbstractSaveAndReleaseService<MeterTransactionDao, MeterTransaction, MeterFile, MeterAlertGroup, MeterAlert, MeterAlertDetail,
					MeterAudit, AbstractTransactionMaterializer, AbstractTransactionOutputter<MeterTransactionDao, MeterTransaction>>() {
		@Override
		protected MeterTransactionDao getTransactionDao() {
			return bean(MeterTransactionDao.class);
		}

		@Override
		protected AbstractTransactionMaterializer getTransactionMaterialiser() {
			return bean(AbstractTransactionMaterializer.class);
		}

		@Override
		protected AbstractTransactionOutputter<MeterTransactionDao, MeterTransaction> getTransactionOutputter() {
			// Looked up by the raw type, which the class-level unchecked suppression allows.
			return bean(AbstractTransactionOutputter.class);
		}

		@Override
		protected MeterAudit createTransactionAudit() {
			return new MeterAudit();
		}

		@Override
		protected MeterAlertGroup createAlertGroup() {
			return new MeterAlertGroup();
		}

		@Override
		protected MeterAlert createAlert() {
			return new MeterAlert();
		}

		@Override
		protected MeterAlertDetail createAlertDetails() {
			return new MeterAlertDetail();
		}
	};

	@Test
	public void aSavedTransactionKeepsItsOldDataInAnAuditAndIsReleased() throws Exception {
		// The release posts to this queue, so it is purged first to leave only this test's message
		// on it.
		final Channel channel = purge("example.transaction");
		final MeterTransaction recorded = recorded();
		// The stored transaction data is a serialized MeterGroup; deserializing it gives a
		// separate copy that can be edited.
		final MeterGroup edited = (MeterGroup) SerializationUtils.deserialize(recorded.getTransactionData());
		edited.setSerialNumber("NEW0001");

		inTransaction(() -> {
			// Runs in one transaction, so the save, the audit, the alerts and the release commit
			// together.
			mService.saveAndReleaseTransaction(recorded.getPk(), edited, AuditChangeReason.USER);
			return null;
		});
		final MeterTransaction released = load(recorded.getPk());
		// The only audit keeps the raw data from before the edit, along with the reason that was
		// passed in.
		final MeterAudit audit = released.getTransactionAudits().get(0);
		assertEquals(recorded.getRawData(), audit.getRawData());
		assertEquals(AuditChangeReason.USER, audit.getChangeReason());
		// The raw data is rebuilt from the edited group: the MTR line carries the new serial and
		// the reading lines are unchanged.
		assertEquals("MTR,1234567890123,NEW0001\nRDG,01012015,12345\nRDG,01022015,12456\n", released.getRawData());
		assertEquals("NEW0001", ((MeterGroup) SerializationUtils.deserialize(released.getTransactionData())).getSerialNumber());
		// Release sets the status back to NEW from the SUCCESSFUL that recordRun left.
		assertEquals(TransactionStatus.NEW, released.getStatus());
		final List<MeterAlert> alerts = released.getAlertGroup().getAlerts();
		// Alert 0 comes from recordRun, so the save adds alert 1 and the release adds alert 2.
		assertEquals("Transaction saved.", alerts.get(1).getMessage());
		assertEquals("Transaction released.", alerts.get(2).getMessage());
		assertEquals(recorded.getPk(), channel.basicGet("example.transaction", true).getProps().getHeaders().get("MESSAGE_HEADER_IND_TX_PK"));
		// Purged again so the released message does not reach later tests.
		channel.queuePurge("example.transaction");
	}

	@Test
	public void anInvalidEditLeavesTheTransactionAndAddsAnErrorAlert() throws Exception {
		final MeterTransaction recorded = recorded();
		final MeterGroup edited = (MeterGroup) SerializationUtils.deserialize(recorded.getTransactionData());
		// An empty serial number fails the mandatory check on the MTR group.
		edited.setSerialNumber("");
		inTransaction(() -> {
			mService.saveAndReleaseTransaction(recorded.getPk(), edited, AuditChangeReason.USER);
			return null;
		});
		final MeterTransaction kept = load(recorded.getPk());
		assertEquals(recorded.getRawData(), kept.getRawData());
		// Raw data, status and audits stay as they were recorded. The only change is one ERROR
		// alert, whose message is the error with a prefix and whose single detail is the bare
		// error.
		assertEquals(TransactionStatus.SUCCESSFUL, kept.getStatus());
		assertEquals(0, kept.getTransactionAudits().size());
		assertEquals(2, kept.getAlertGroup().getAlerts().size());
		final MeterAlert alert = kept.getAlertGroup().getAlerts().get(1);
		assertEquals(AlertType.ERROR, alert.getType());
		assertEquals("Error saving Transaction. Group MTR, field SERIAL_NUMBER is mandatory.", alert.getMessage());
		assertEquals(1, alert.getAlertDetails().size());
		assertEquals("Group MTR, field SERIAL_NUMBER is mandatory.", alert.getAlertDetails().get(0).getMessage());

		// An unknown key throws nothing and adds no alert, as the unchanged total count shows.
		final Long alerts = countAlerts();
		inTransaction(() -> {
			mService.saveAndReleaseTransaction(999999L, new MeterGroup(), AuditChangeReason.USER);
			return null;
		});
		assertEquals(alerts, countAlerts());
	}

	@Test
	public void aFailureMidwayRollsTheEditBack() throws Exception {
		// Split but never recorded, so this transaction has no alert group.
		final MeterTransaction split = split(sample()).get(0);
		final MeterGroup edited = (MeterGroup) SerializationUtils.deserialize(split.getTransactionData());
		edited.setSerialNumber("NEW0001");
		try {
			// A transaction that has not run yet has no alert group, so the save fails after the edit.
			inTransaction(() -> {
				mService.saveAndReleaseTransaction(split.getPk(), edited, AuditChangeReason.USER);
				return null;
			});
			fail("the half-done edit was committed");
		} catch (UnexpectedRollbackException aException) {
			// Read again in a new transaction: no audit, the original raw data and the NEW status
			// show that nothing of the edit remains.
			final MeterTransaction kept = inTransaction(() -> {
				final MeterTransaction transaction = (MeterTransaction) session().get(MeterTransaction.class, split.getPk());
				assertEquals(0, transaction.getTransactionAudits().size());
				return transaction;
			});
			assertEquals(split.getRawData(), kept.getRawData());
			assertEquals(TransactionStatus.NEW, kept.getStatus());
		}
	}

	private static Long countAlerts() {
		return inTransaction(() -> (Long) session().createQuery("select count(*) from MeterAlert").uniqueResult());
	}

	/**
	 * @return a split transaction whose run is recorded, so that it has an alert group
	 */
	private static MeterTransaction recorded() throws Exception {
		// recordRun gives the transaction its first alert and the SUCCESSFUL status that the save
		// tests start from.
		final Long pk = split(sample()).get(0).getPk();
		inTransaction(() -> {
			bean(MeterRecordRequest.class).recordRun(pk, bean(AbstractCreateIndustryToken.class).prepareToken(pk));
			return null;
		});
		return load(pk);
	}

	private static MeterTransaction load(final Long aPk) {
		return inTransaction(() -> {
			final MeterTransaction transaction = (MeterTransaction) session().get(MeterTransaction.class, aPk);
			// Both lazy collections are touched inside the session so the assertions can read them
			// after it closes; this load assumes an alert group exists.
			transaction.getTransactionAudits().size();
			transaction.getAlertGroup().getAlerts().forEach(aAlert -> aAlert.getAlertDetails().size());
			return transaction;
		});
	}
}
