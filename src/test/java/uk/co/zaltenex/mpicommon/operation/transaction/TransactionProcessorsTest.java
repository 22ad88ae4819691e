/*
 * Checks that the begin, commit and rollback processors taken from the test context manage a
 * transaction bound to the current thread. saveBetween opens a transaction, saves a row, ends it
 * with the given processor and checks that the thread-local status is cleared. The test then looks
 * up both saved keys in fresh transactions to see which row survived. Every processor is called
 * with a null exchange, so none of them may read it.
 */
package uk.co.zaltenex.mpicommon.operation.transaction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static uk.co.zaltenex.mpicommon.TestContext.bean;
import static uk.co.zaltenex.mpicommon.TestContext.inTransaction;
import static uk.co.zaltenex.mpicommon.TestContext.session;

import org.apache.camel.Processor;
import org.joda.time.DateTime;
import org.junit.Test;

import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;

/**
 * The Camel processors that begin, commit and roll back a transaction on the current thread.
 */
public class TransactionProcessorsTest {

	@Test
	public void beginThenCommitKeepsAndBeginThenRollbackDiscards() throws Exception {
		final Long kept = saveBetween(bean(TransactionCommit.class));
		final Long discarded = saveBetween(bean(TransactionRollback.class));
		// Each lookup runs in its own transaction after both saves have ended, so it sees only
		// what was committed.
		assertNotNull(inTransaction(() -> session().get(UppFile.class, kept)));
		assertNull(inTransaction(() -> session().get(UppFile.class, discarded)));
	}

	@Test
	public void commitWithoutBeginDoesNothing() throws Exception {
		// Commit with no begin before it must neither throw nor leave a status behind.
		bean(TransactionCommit.class).process(null);
		assertNull(ThreadLocals.transactionStatus.get());
	}

	private static Long saveBetween(final Processor aEnd) throws Exception {
		bean(TransactionBegin.class).process(null);
		// The key is returned even when the save is later rolled back, so the test can show that
		// the row is absent.
		final Long pk = (Long) session().save(new UppFile("begun.flow", new DateTime(), QueueStatus.POSTED, null));
		aEnd.process(null);
		// Commit and rollback must each clear the thread-local status.
		assertNull(ThreadLocals.transactionStatus.get());
		return pk;
	}
}
