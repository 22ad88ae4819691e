/*
 * Checks the recovery and count queries of the file and transaction DAOs against stored rows. Each
 * fixture is saved in its own transaction and each query runs in another, so every query sees
 * committed data. Results are matched by primary key, because entities read in a later session are
 * new objects. The database is shared by the tests of the JVM, so the assertions look for the
 * fixtures instead of counting whole results. The one exception is the SUCCESSFUL count, which is
 * compared as a difference.
 */
package uk.co.zaltenex.mpicommon.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.zaltenex.mpicommon.TestContext.bean;
import static uk.co.zaltenex.mpicommon.TestContext.inTransaction;
import static uk.co.zaltenex.mpicommon.TestContext.sample;
import static uk.co.zaltenex.mpicommon.TestContext.session;
import static uk.co.zaltenex.mpicommon.TestContext.split;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;
import uk.co.zaltenex.mpicommon.domain.type.Direction;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;
import uk.co.zaltenex.mpicommon.example.MeterFile;
import uk.co.zaltenex.mpicommon.example.MeterFileDao;
import uk.co.zaltenex.mpicommon.example.MeterTransaction;
import uk.co.zaltenex.mpicommon.example.MeterTransactionDao;

/**
 * The recovery and count queries of the file and transaction DAOs, through the example's DAOs.
 */
public class DaoQueryTest {

	/**
	 * A fixed instant, so the fixtures can fall one day on either side of it.
	 */
	private static final DateTime RECOVERY_TIME = new DateTime(2015, 6, 1, 0, 0);

	@Test
	public void filesInErrorWithAttemptsLeftAndNoRecentAttemptAreReadyForRecovery() {
		// Expected in the result: IN_ERROR with 0 of 3 attempts used. triedBefore is expected in
		// too, with 2 of 3 used and its last attempt one day before the recovery time.
		final MeterFile neverTried = file(FileStatus.IN_ERROR, 0, null);
		final MeterFile triedBefore = file(FileStatus.IN_ERROR, 2, RECOVERY_TIME.minusDays(1));
		// Expected out of the result: a last attempt one day after the recovery time, 3 attempts
		// reaching the limit of 3, and an IN_PASS status.
		final MeterFile triedAfter = file(FileStatus.IN_ERROR, 1, RECOVERY_TIME.plusDays(1));
		final MeterFile noAttemptsLeft = file(FileStatus.IN_ERROR, 3, null);
		final MeterFile passed = file(FileStatus.IN_PASS, 0, null);

		// The 3 is the attempt limit that the fixtures' attempt counts are set against.
		final List<MeterFile> ready = inTransaction(() -> bean(MeterFileDao.class).getTop1000ReadyForRecovery(RECOVERY_TIME, 3));
		assertTrue(contains(ready, neverTried));
		assertTrue(contains(ready, triedBefore));
		assertFalse(contains(ready, triedAfter));
		assertFalse(contains(ready, noAttemptsLeft));
		assertFalse(contains(ready, passed));
	}

	@Test
	public void transactionsAreFoundForRecoveryCountAndMeter() throws Exception {
		final MeterTransactionDao dao = bean(MeterTransactionDao.class);
		// Counted first, because earlier tests may have left SUCCESSFUL rows; the assertion
		// further down expects a rise of exactly one.
		final long successfulBefore = inTransaction(() -> dao.getCountByRequestStatus(TransactionStatus.SUCCESSFUL));
		// The lookup at the end expects index 1 of this split to hold meter 9876543210987 with
		// serial SER0002, and index 0 to hold a different meter.
		final List<MeterTransaction> transactions = split(sample());
		final MeterTransaction neverTried = transactions.get(0);
		final MeterTransaction noAttemptsLeft = transactions.get(1);
		// A second split of the same sample, so marking it SUCCESSFUL leaves the first set's
		// transactions as they are.
		final MeterTransaction successful = split(sample()).get(0);
		// The entities from split are detached once its transaction ends, so makePersistent
		// reattaches and updates them through saveOrUpdate in this new transaction.
		inTransaction(() -> {
			noAttemptsLeft.setRecoveryAttempts(3);
			noAttemptsLeft.setStatus(TransactionStatus.ERROR);
			successful.setStatus(TransactionStatus.SUCCESSFUL);
			dao.makePersistent(noAttemptsLeft);
			dao.makePersistent(successful);
			return null;
		});

		final List<MeterTransaction> ready = inTransaction(() -> dao.getTop1000TransactionRequestsReadyForRecovery(RECOVERY_TIME, 3));
		assertTrue(contains(ready, neverTried));
		assertFalse(contains(ready, noAttemptsLeft));
		assertFalse(contains(ready, successful));
		// getReadyForRecovery takes no time or limit, yet the untried transaction is still
		// expected in its result.
		assertTrue(contains(inTransaction(() -> dao.getReadyForRecovery()), neverTried));
		assertEquals(successfulBefore + 1, (long) inTransaction(() -> dao.getCountByRequestStatus(TransactionStatus.SUCCESSFUL)));

		final List<MeterTransaction> byMeter = inTransaction(() -> dao.getByMtptnRefAndSerialNumber("9876543210987", "SER0002"));
		assertTrue(contains(byMeter, noAttemptsLeft));
		assertFalse(contains(byMeter, neverTried));
	}

	/**
	 * Builds a file with the given status and recovery state and saves it in a transaction of its
	 * own, so it comes back with its primary key set.
	 */
	private static MeterFile file(final FileStatus aStatus, final int aAttempts, final DateTime aLastAttempt) {
		final MeterFile file = new MeterFile();
		file.setFileName("recovery.flow");
		file.setCreationTime(new DateTime());
		file.setDirection(Direction.IN);
		file.setStatus(aStatus);
		file.setRecoveryAttempts(aAttempts);
		file.setLastRecoveryAttemptTime(aLastAttempt);
		return inTransaction(() -> {
			session().save(file);
			return file;
		});
	}

	private static boolean contains(final List<? extends ZaltenexGenericDomain> aEntities, final ZaltenexGenericDomain aEntity) {
		// equals rather than == compares the Long keys, because two boxed keys with the same value
		// need not be the same object.
		return aEntities.stream().anyMatch(aFound -> aFound.getPk().equals(aEntity.getPk()));
	}
}
