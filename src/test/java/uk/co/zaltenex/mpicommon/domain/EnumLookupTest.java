/*
 * Checks the lookup methods of five domain enums in one test: a matching key gives the constant,
 * and a key of the other form (a name where a description is expected, a description where a name
 * is expected, or the wrong case) gives null rather than an exception.
 */
package uk.co.zaltenex.mpicommon.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import uk.co.zaltenex.mpicommon.domain.type.AlertType;
import uk.co.zaltenex.mpicommon.domain.type.Direction;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;

/**
 * The enums' lookups: by name for alert types and file statuses, by description for the others.
 */
public class EnumLookupTest {

	@Test
	public void eachLookupFindsByItsKeyAndGivesNullOtherwise() {
		assertEquals(AlertType.ERROR, AlertType.getAlertType("ERROR"));
		assertEquals(FileStatus.IN_PASS, FileStatus.getFileInStatus("IN_PASS"));
		assertEquals(Direction.IN, Direction.getDirectionByDescription("In"));
		assertEquals(QueueStatus.READY_TO_POST, QueueStatus.getFileInStatus("Ready To Post"));
		assertEquals(TransactionStatus.READY_TO_BUNDLE, TransactionStatus.getRequestStatus("Ready To Bundle"));

		// The keys here differ only in case or in form from the keys above, so each lookup is
		// shown to need an exact match on its own key.
		assertNull(AlertType.getAlertType("error"));
		assertNull(FileStatus.getFileInStatus("Inbound Passed Validation"));
		assertNull(Direction.getDirectionByDescription("IN"));
		assertNull(QueueStatus.getFileInStatus("READY_TO_POST"));
		assertNull(TransactionStatus.getRequestStatus("READY_TO_BUNDLE"));
	}
}
