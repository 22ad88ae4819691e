/*
 * Runs the example end to end. The test starts its consumers on the test context, posts a file,
 * and compares the printed report that awaitReport returns, once for a valid file and once for an
 * invalid one.
 */
package uk.co.zaltenex.mpicommon.example;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import uk.co.zaltenex.mpicommon.TestContext;

/**
 * The example's run, as its main joins it: the file through both consumers to its outcome.
 */
public class ExampleRunTest {

	@Test
	public void aFileIsPassedSplitAndEachTransactionRecordedOrTheFileFailed() throws Exception {
		// The consumers are started before anything is posted, so each posted file has a listener;
		// both runs below use them.
		ExampleMain.startConsumers(TestContext.context());
		assertEquals(String.format("File sample.flow: IN_PASS, 5 records, 2 transactions%n"
				+ "Transaction 1234567890123 SER0001: SUCCESSFUL, RECEIVED%n"
				+ "  MTR,1234567890123,SER0001%n  RDG,01012015,12345%n  RDG,01022015,12456%n"
				+ "Transaction 9876543210987 SER0002: SUCCESSFUL, RECEIVED%n"
				+ "  MTR,9876543210987,SER0002%n  RDG,01012015,4567%n"), run("sample.flow", TestContext.sample()));

		// The third line leaves READING empty, so the file fails validation before it is split:
		// its counts stay null and one formatted reason is reported.
		assertEquals(String.format("File bad.flow: IN_INDUSTRY_FAIL, null records, null transactions%n"
				+ "Alert: File (bad.flow) has failed validation%n"
				+ "  (Reason 1 of 1) - GroupError : Group RDG, field READING is mandatory. at line 3%n"),
				run("bad.flow", "HDR\nMTR,1,S\nRDG,01012015,\n"));
	}

	/**
	 * Posts the content under the given name and waits for the report of whatever postFile
	 * returned.
	 */
	private static String run(final String aFileName, final String aContent) throws Exception {
		return ExampleMain.awaitReport(TestContext.context(),
				ExampleMain.postFile(TestContext.context(), aFileName, aContent.getBytes("UTF-8")));
	}
}
