/*
 * Tests each file-level step of the example, then the router that joins them, against the test
 * context's database and broker. Files come in two forms: a stored UppFile, whose key the
 * pre-process reads from a header, and a MeterFile that createFile builds from the sample content
 * or from BAD. The steps covered are claiming and recording a file, validating it, splitting it
 * and posting its transactions, or failing it and recording an error; route runs them together,
 * starting from a file-key header. Each result is read back in a fresh transaction.
 */
package uk.co.zaltenex.mpicommon.framework.routing.industryFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static uk.co.zaltenex.mpicommon.TestContext.bean;
import static uk.co.zaltenex.mpicommon.TestContext.createFile;
import static uk.co.zaltenex.mpicommon.TestContext.inTransaction;
import static uk.co.zaltenex.mpicommon.TestContext.purge;
import static uk.co.zaltenex.mpicommon.TestContext.sample;
import static uk.co.zaltenex.mpicommon.TestContext.session;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.GetResponse;

import uk.co.zaltenex.mpicommon.TestContext;
import uk.co.zaltenex.mpicommon.domain.type.AlertType;
import uk.co.zaltenex.mpicommon.domain.type.Direction;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;
import uk.co.zaltenex.mpicommon.example.MeterAlert;
import uk.co.zaltenex.mpicommon.example.MeterFile;
import uk.co.zaltenex.mpicommon.example.MeterGroup;
import uk.co.zaltenex.mpicommon.example.MeterTransaction;
import uk.co.zaltenex.mpicommon.example.ReadingGroup;
import uk.co.zaltenex.mpicommon.framework.PreProcessingStatus;
import uk.co.zaltenex.mpicommon.framework.command.AbstractFileCommand;
import uk.co.zaltenex.mpicommon.framework.errorHandler.AbstractFileErrorHandler;
import uk.co.zaltenex.mpicommon.framework.errorHandler.AbstractFilePersistAlert;
import uk.co.zaltenex.mpicommon.framework.exception.FrameworkException;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractPreProcess;
import uk.co.zaltenex.mpicommon.framework.routing.AbstractRouter;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractCreateFileRecord;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractFileSplitter;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractFileValidator;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor.AbstractSetToFail;
import uk.co.zaltenex.mpicommon.v8.facade.V8FacadeException;
import uk.co.zaltenex.mpicommon.v8.flow.GenericFlow;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;

/**
 * The file's jobs through the example's processors: claiming and recording it, validating,
 * splitting, failing it, recording an error, posting its transactions, and the route that joins
 * them.
 */
@SuppressWarnings("unchecked")
public class FileProcessingTest {

	private static final String BAD = "HDR\nMTR,12345678901234,SER1\nRDG,01012015,1\nMTR,1,\nRDG,01012015,1\nXYZ\n";

	@Test
	public void thePreProcessClaimsAPostedFileAndRecordsIt() throws Exception {
		// The pre-process claims the POSTED file, creates a MeterFile for it and puts the new key
		// into the same headers map.
		final Map<String, Object> headers = headers(saveUppFile(QueueStatus.POSTED));
		assertEquals(PreProcessingStatus.SUCCESSFUL, preProcess(headers));

		inTransaction(() -> {
			final MeterFile file = (MeterFile) session().get(MeterFile.class, (Long) headers.get("MESSAGE_HEADER_AFMS_FILE_PK"));
			// The new file record starts as IN_INIT and inbound and takes the UppFile's name; the
			// UppFile itself moves to RECEIVED.
			assertEquals(FileStatus.IN_INIT, file.getStatus());
			assertEquals(Direction.IN, file.getDirection());
			assertEquals("test.flow", file.getFileName());
			assertEquals(QueueStatus.RECEIVED, file.getUppFile().getStatus());
			return null;
		});
	}

	@Test
	public void thePreProcessLeavesAFileThatIsNotPosted() throws Exception {
		// READY_TO_POST gives NOT_READY, so the message can come back later; RECEIVED and OUTBOUND
		// are already handled; an unknown key gives CANNOT_DETERMINE.
		assertEquals(PreProcessingStatus.NOT_READY, preProcess(headers(saveUppFile(QueueStatus.READY_TO_POST))));
		assertEquals(PreProcessingStatus.ALREADY_PROCESSED, preProcess(headers(saveUppFile(QueueStatus.RECEIVED))));
		assertEquals(PreProcessingStatus.ALREADY_PROCESSED, preProcess(headers(saveUppFile(QueueStatus.OUTBOUND))));
		assertEquals(PreProcessingStatus.CANNOT_DETERMINE, preProcess(headers(999999L)));
		try {
			// Called directly with no headers, createFileRecord throws instead of returning a
			// status.
			inTransaction(() -> bean(AbstractCreateFileRecord.class).createFileRecord(new HashMap<String, Object>()));
			fail("recorded a file without its key");
		} catch (FrameworkException aException) {
			assertEquals("Cannot determine incoming UPP File PK", aException.getMessage());
		}
	}

	@Test
	public void theValidatorGivesTheFlowOrTheFormattedErrors() throws Exception {
		final GenericFlow flow = inTransaction(() -> bean(AbstractFileValidator.class).validateFile(createFile(sample())));
		// The sample has two MTR groups, and the first of them has two readings.
		assertEquals(2, flow.getTopLevelGroups().size());
		assertEquals(2, flow.getTopLevelGroups().get(0).getChildren().size());

		try {
			inTransaction(() -> bean(AbstractFileValidator.class).validateFile(createFile(BAD)));
			fail("a bad file passed");
		} catch (IllegalStateException aException) {
			// An empty anonymous subclass is enough to reach the error formatting; the V8 errors
			// arrive as the cause of the IllegalStateException.
			final AbstractFileCommand<MeterFile, MeterAlert, MeterTransaction> command = new AbstractFileCommand<MeterFile, MeterAlert, MeterTransaction>() { };
			command.setV8Errors(((V8FacadeException) aException.getCause()).getErrors());
			// Each reason is numbered out of the total and ends with its line; in this case the
			// flow error comes first, then the group errors in line order.
			assertEquals(Arrays.asList(
					"(Reason 1 of 3) - FlowError : Cannot read line: XYZ at line 6",
					"(Reason 2 of 3) - GroupError : Group MTR, value 12345678901234 for field MTPNT_REF is an invalid length. at line 2",
					"(Reason 3 of 3) - GroupError : Group MTR, field SERIAL_NUMBER is mandatory. at line 4"),
					command.getFormattedV8Errors());
		}
	}

	@Test
	public void theSplitterMakesATransactionOfEachTopLevelGroup() throws Exception {
		final List<MeterTransaction> transactions = TestContext.split(sample());
		assertEquals(2, transactions.size());
		final MeterTransaction first = transactions.get(0);
		assertEquals("1234567890123", first.getMtpntRef());
		assertEquals("SER0001", first.getSerialNumber());
		assertEquals(Integer.valueOf(2), first.getFileLineNumberStart());
		assertEquals(Integer.valueOf(4), first.getFileLineNumberEnd());
		assertEquals("MTR,1234567890123,SER0001\nRDG,01012015,12345\nRDG,01022015,12456\n", first.getRawData());
		assertEquals(QueueStatus.READY_TO_POST, first.getQueueStatus());
		// The second transaction has index 1, so the index counts from zero.
		assertEquals(Integer.valueOf(1), transactions.get(1).getFileTransactionIndex());
		assertEquals(Integer.valueOf(5), first.getParent().getRecordCount());
		assertEquals(Integer.valueOf(2), first.getParent().getTransactionCount());
	}

	@Test
	public void theSplitterGivesThreeLevelGroupsTheirOwnRows() throws Exception {
		// Three readings under one meter, with the second nested under the first, so the splitter
		// has to handle a grandchild group.
		final String content = "HDR\nMTR,1,S\nRDG,01012015,1\nRDG,01012015,2\nRDG,01012015,3\n";
		// Line ranges are set by hand: the meter covers 2 to 5, the child 3 to 4 with its
		// grandchild at 4, and the sibling 5.
		final GenericGroup meter = group(new MeterGroup(), 2, 5);
		final GenericGroup child = group(new ReadingGroup(), 3, 4);
		final GenericGroup grandchild = group(new ReadingGroup(), 4, 4);
		final GenericGroup second = group(new ReadingGroup(), 5, 5);
		meter.addChild(child);
		child.addChild(grandchild);
		meter.addChild(second);
		final List<MeterTransaction> transactions = inTransaction(() -> {
			final MeterFile file = createFile(content);
			return bean(AbstractFileSplitter.class).splitFile(new GenericFlow(Arrays.asList(meter)), file);
		});
		// Each group gets the raw text of its own lines, and the transaction's raw data is the
		// whole content after the HDR line and its newline, which are the first 4 characters.
		assertEquals("RDG,01012015,2", grandchild.getGroupRawString());
		assertEquals("RDG,01012015,3", second.getGroupRawString());
		assertEquals(content.substring(4), transactions.get(0).getRawData());
	}

	@Test
	public void aFailedFileKeepsItsErrorsAndAnErrorIsRecordedOnTheFile() throws Exception {
		final MeterFile failed = inTransaction(() -> {
			final MeterFile file = createFile(BAD);
			// The two messages become two details of one ERROR alert on the file.
			bean(AbstractSetToFail.class).setToFail(Arrays.asList("first", "second"), file, FileStatus.IN_INDUSTRY_FAIL);
			return file;
		});
		inTransaction(() -> {
			final MeterFile file = (MeterFile) session().get(MeterFile.class, failed.getPk());
			assertEquals(FileStatus.IN_INDUSTRY_FAIL, file.getStatus());
			final MeterAlert alert = file.getAlertGroup().getAlerts().get(0);
			assertEquals(AlertType.ERROR, alert.getType());
			assertEquals("File (test.flow) has failed validation", alert.getMessage());
			assertEquals("second", alert.getAlertDetails().get(1).getMessage());

			// handleError turns the exception into an alert; persistAlert adds it as the file's
			// second alert and moves the file to IN_ERROR.
			bean(AbstractFilePersistAlert.class).persistAlert(
					bean(AbstractFileErrorHandler.class).handleError(new IllegalStateException("broken")), file);
			return null;
		});
		inTransaction(() -> {
			final MeterFile file = (MeterFile) session().get(MeterFile.class, failed.getPk());
			assertEquals(FileStatus.IN_ERROR, file.getStatus());
			final MeterAlert alert = file.getAlertGroup().getAlerts().get(1);
			assertEquals("Exception message during file processing: broken", alert.getMessage());
			assertEquals("FILE", alert.getOperation());
			return null;
		});
	}

	@Test
	public void theOutputterPostsEachTransactionAndMarksItPosted() throws Exception {
		// The outputter posts each split transaction with its key and the INITIAL run type as
		// headers, in split order, and marks it POSTED; nothing else is left on the queue.
		final Channel channel = purge("example.transaction");
		final List<MeterTransaction> transactions = TestContext.split(sample());
		inTransaction(() -> {
			bean(AbstractTransactionOutputter.class).postTransactions(transactions);
			return null;
		});
		for (MeterTransaction transaction : transactions) {
			final GetResponse message = channel.basicGet("example.transaction", true);
			assertEquals(transaction.getPk(), message.getProps().getHeaders().get("MESSAGE_HEADER_IND_TX_PK"));
			assertEquals("INITIAL", message.getProps().getHeaders().get("MESSAGE_HEADER_IND_TX_RUN_TYPE").toString());
			assertEquals(QueueStatus.POSTED, inTransaction(() -> ((MeterTransaction) session().get(MeterTransaction.class, transaction.getPk())).getQueueStatus()));
		}
		assertNull(channel.basicGet("example.transaction", true));
	}

	@Test
	public void theRouterRunsTheFileRouteToPassFailOrError() throws Exception {
		final Channel channel = purge("example.transaction");
		// A good file passes and posts at least one transaction message.
		assertEquals(FileStatus.IN_PASS, route(sample()).getStatus());
		assertNotNull(channel.basicGet("example.transaction", true));

		final MeterFile failed = route(BAD);
		assertEquals(FileStatus.IN_INDUSTRY_FAIL, failed.getStatus());
		// All three validation errors of BAD become details of the first alert.
		assertEquals(3, failed.getAlertGroup().getAlerts().get(0).getAlertDetails().size());

		// Null content makes the route end in IN_ERROR rather than IN_INDUSTRY_FAIL.
		final MeterFile errored = route(null);
		assertEquals(FileStatus.IN_ERROR, errored.getStatus());
		channel.queuePurge("example.transaction");
	}

	/**
	 * Routes a recorded file and reads it back with its alerts.
	 */
	private static MeterFile route(final String aContent) throws Exception {
		// Created and committed first, because route is called outside inTransaction and has to
		// find the file by its key.
		final MeterFile recorded = inTransaction(() -> createFile(aContent));
		final Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("MESSAGE_HEADER_AFMS_FILE_PK", recorded.getPk());
		bean(AbstractRouter.class).route(headers);
		return inTransaction(() -> {
			final MeterFile file = (MeterFile) session().get(MeterFile.class, recorded.getPk());
			if (file.getAlertGroup() != null) {
				file.getAlertGroup().getAlerts().forEach(aAlert -> aAlert.getAlertDetails().size());
			}
			return file;
		});
	}

	/**
	 * Gives a group built by hand its line range and an MTPNT value.
	 */
	private static GenericGroup group(final GenericGroup aGroup, final int aStart, final int aEnd) {
		aGroup.setStartLineNumber(aStart);
		aGroup.setEndLineNumber(aEnd);
		aGroup.setMtpntForTransaction("1");
		return aGroup;
	}

	private static Long saveUppFile(final QueueStatus aStatus) {
		// Empty content is enough here because these tests only look at the status.
		return inTransaction(() -> (Long) session().save(new UppFile("test.flow", new DateTime(), aStatus, new byte[] {})));
	}

	private static Map<String, Object> headers(final Long aUppFilePk) {
		final Map<String, Object> headers = new HashMap<String, Object>();
		// The pre-process reads the UppFile key from MESSAGE_HEADER_FILE_PK, and the created
		// file's key comes back under MESSAGE_HEADER_AFMS_FILE_PK.
		headers.put("MESSAGE_HEADER_FILE_PK", aUppFilePk);
		return headers;
	}

	private static PreProcessingStatus preProcess(final Map<String, Object> aHeaders) {
		// Looked up by name because both filePreProcess and transactionPreProcess are
		// AbstractPreProcess beans.
		return inTransaction(() -> ((AbstractPreProcess) TestContext.context().getBean("filePreProcess")).preProcess(aHeaders));
	}
}
