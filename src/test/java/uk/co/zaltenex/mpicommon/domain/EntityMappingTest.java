/*
 * Round-trips the library's entities and a column type, and checks the generic domain's
 * null-column check and detached clones. Writing and reading happen in separate transactions, so
 * values are read back from the database, not from the session that saved them. The period test
 * works below Hibernate: it calls the user type's set and get directly on a raw JDBC connection.
 */
package uk.co.zaltenex.mpicommon.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uk.co.zaltenex.mpicommon.TestContext.bean;
import static uk.co.zaltenex.mpicommon.TestContext.inTransaction;
import static uk.co.zaltenex.mpicommon.TestContext.session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.Test;

import uk.co.zaltenex.mpicommon.domain.hibernate.JodaPeriodType;
import uk.co.zaltenex.mpicommon.domain.type.AlertType;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppAlert;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;
import uk.co.zaltenex.mpicommon.domain.upp.UppFileType;

/**
 * The library's entities and column types through Hibernate on H2, and the generic domain's
 * checks and clones.
 */
public class EntityMappingTest {

	@Test
	public void entitiesComeBackAsTheyWentIn() {
		// The 500 milliseconds check that the stored time keeps sub-second precision.
		final DateTime created = new DateTime(2015, 3, 29, 13, 45, 1, 500);
		final UppFileType type = new UppFileType("FLW", "example.file");
		final UppFile file = new UppFile("mapped.flow", created, QueueStatus.POSTED, new byte[] { 1, 2 });
		file.setFileType(type);
		final UppAlert alert = new UppAlert();
		alert.setType(AlertType.INFO);
		alert.setMessage("mapped");
		alert.setTimeRaised(created);
		// The file type is saved before the file that points to it.
		inTransaction(() -> {
			session().save(type);
			session().save(file);
			return session().save(alert);
		});

		inTransaction(() -> {
			final UppFile read = (UppFile) session().get(UppFile.class, file.getPk());
			// DateTime.equals also compares chronology and zone, so the value read back must be in
			// the same default zone that created uses.
			assertEquals(created, read.getCreationDateTime());
			assertEquals(QueueStatus.POSTED, read.getStatus());
			assertEquals(2, read.getContent().length);
			assertEquals("example.file", read.getFileType().getQueueName());
			// Version 0 after a single save, the first number Hibernate assigns to an Integer
			// version.
			assertEquals(Integer.valueOf(0), read.getVersion());
			final UppAlert readAlert = (UppAlert) session().get(UppAlert.class, alert.getPk());
			assertEquals(created, readAlert.getTimeRaised());
			assertEquals(AlertType.INFO, readAlert.getType());
			return null;
		});
	}

	@Test
	public void aPeriodColumnComesBackAsItWentIn() throws Exception {
		final JodaPeriodType type = new JodaPeriodType();
		try (Connection connection = bean(DataSource.class).getConnection()) {
			// The columns are declared TIMESTAMP, the SQL type this test expects JodaPeriodType to
			// write.
			connection.createStatement().execute("CREATE TABLE PERIODS (LENGTH TIMESTAMP, EMPTY TIMESTAMP)");
			final PreparedStatement insert = connection.prepareStatement("INSERT INTO PERIODS VALUES (?, ?)");
			// Period(26, 30, 5, 0) is 26 hours, 30 minutes, 5 seconds and 0 milliseconds. The
			// hours run past a day, and the value read back must still equal it field for field.
			type.nullSafeSet(insert, new Period(26, 30, 5, 0), 1, null);
			// Parameter 2 gets null, which the second read must bring back as null.
			type.nullSafeSet(insert, null, 2, null);
			insert.execute();
			final ResultSet read = connection.createStatement().executeQuery("SELECT * FROM PERIODS");
			// Moves onto the single inserted row, since a result set starts before its first row.
			read.next();
			assertEquals(new Period(26, 30, 5, 0), type.nullSafeGet(read, new String[] { "LENGTH" }, null, null));
			assertNull(type.nullSafeGet(read, new String[] { "EMPTY" }, null, null));
		}
	}

	@Test
	public void theNonNullableCheckNamesEachNullColumn() {
		// The file name and status are left null while the creation time is set.
		final UppFile file = new UppFile(null, new DateTime(), null, null);
		// Called with false, the check is expected to return without an exception despite the
		// nulls; with true it must throw.
		file.performNonNullableCheck(false);
		try {
			file.performNonNullableCheck(true);
			fail("passed with null columns");
		} catch (RuntimeException aException) {
			// The message names each null column by entity and getter, here both the file name and
			// the status.
			assertTrue(aException.getMessage().contains("UppFile.getFileName()"));
			assertTrue(aException.getMessage().contains("UppFile.getStatus()"));
		}
	}

	@Test
	public void detachedClonesCopyTheValuesAndClearTheKeyOrTheTimestamp() {
		final UppFile file = new UppFile("cloned.flow", new DateTime(), QueueStatus.POSTED, null);
		// A key and a version are set so each clone shows which of them it keeps.
		file.setPk(7L);
		file.setVersion(2);

		// The plain clone copies the values but leaves key, version and last-updated time null, so
		// saveOrUpdate on it would insert a new row.
		final UppFile clone = (UppFile) file.getDetachedClone();
		assertEquals("cloned.flow", clone.getFileName());
		assertNull(clone.getPk());
		assertNull(clone.getVersion());
		assertNull(clone.getLastUpdated());

		// The versioning clone keeps key 7 and version 2 but still clears the last-updated time.
		final UppFile version = (UppFile) file.getDetachedCloneWithVersioning();
		assertEquals(Long.valueOf(7), version.getPk());
		assertEquals(Integer.valueOf(2), version.getVersion());
		assertNull(version.getLastUpdated());
	}
}
