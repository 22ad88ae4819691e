/*
 * Breaks a validated upload into transaction records. The upload's bytes are read line by line
 * after one header line, and each top-level group of the parsed flow takes the next run of lines,
 * sized by its start and end line numbers. The rows are attached to the group tree, the splitter
 * turns each group into transaction groups, and each of those becomes a transaction holding its
 * raw text and the serialised group. All transactions are saved in one batch before the file's
 * counts are set and the file is saved.
 */
package uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.SerializationUtils;

import uk.co.zaltenex.mpicommon.constants.MPIConstants;
import uk.co.zaltenex.mpicommon.dao.AbstractFileDao;
import uk.co.zaltenex.mpicommon.dao.AbstractTransactionDao;
import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.domain.type.Direction;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;
import uk.co.zaltenex.mpicommon.framework.routing.industryFile.transaction.splitter.AbstractTransactionSplitter;
import uk.co.zaltenex.mpicommon.v8.flow.GenericFlow;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;

@Component
@SuppressWarnings({"unchecked", "PMD.LawOfDemeter"})
public abstract class AbstractFileSplitter<TD extends AbstractTransactionDao<T>,
											   T extends AbstractTransaction,
											   FD extends AbstractFileDao<F>,
											   F extends AbstractFile,
											   S extends AbstractTransactionSplitter
											> {

	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());

	protected abstract TD getTransactionDao();

    protected abstract FD getFileDao();

    protected abstract T applyIndustrySpecificTransformation(T aTransaction, F aFile);
    
    protected abstract S getTransactionSplitter();



	// Groups must come in file order with no gaps between them, because rows are taken in sequence
	// from one shared reader; a group listed out of order would be given another group's lines.
	public List<T> splitFile(GenericFlow aFlow, F aFile) throws Exception {
		mLogger.info("Splitting input file into transactions");
		List<GenericGroup> levelOneGroups = aFlow.getTopLevelGroups();

		int transactionIndex = 0;
		UppFile requestFile = aFile.getUppFile();

		byte[] clob = requestFile.getContent();
		// InputStreamReader built without a charset decodes with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(clob)));

		reader.readLine();//read the header line and forget about it!

		int totalLines = 0;
		List<T> requestTxsToSave = new ArrayList<T>();

		DateTime currentTime = DateTime.now();

		for (GenericGroup currentGroup : levelOneGroups) {
			int lines = currentGroup.getEndLineNumber() - currentGroup.getStartLineNumber() + 1;
			// totalLines counts the rows handed to groups and leaves out the header.
			totalLines += lines;

			List<String> txRows = readTransactionRows(reader, lines);
			linkFlowRowsToGroup(currentGroup, txRows, 0);

			List<GenericGroup> transactionGroups = getTransactionSplitter().splitTransaction(currentGroup);

			for (GenericGroup transactionGroup : transactionGroups) {
				StringBuilder groupClob = createGroupClob(transactionGroup);
				// transactionIndex runs from 0 across all groups, so the file's third transaction
				// gets 2 whichever group it came from; after the loop it equals the number of
				// transactions created.
				T newTransaction = createTransaction(transactionGroup.getMtpntForTransaction(), currentTime, transactionIndex, transactionGroup, aFlow, aFile, groupClob, requestFile);
				applyIndustrySpecificTransformation(newTransaction, aFile);
				
				requestTxsToSave.add(newTransaction);
				
				transactionIndex++;
			}
		}
		getTransactionDao().batchMakePersistent(requestTxsToSave);
		aFile.setTransactionCount(transactionIndex);
		aFile.setRecordCount(totalLines);

		getFileDao().makePersistent(aFile);

		List<T> txsToPass = new ArrayList<T>();
		txsToPass.addAll(requestTxsToSave);

		return txsToPass;
	}

	// Reads exactly aLines lines; once the content runs out, readLine returns null and that null
	// is added as a row.
	protected List<String> readTransactionRows(BufferedReader aReader, int aLines) throws IOException {
		List<String> txRows = new ArrayList<String>();

		String line;
		for (int i = 0; i < aLines; i++) {
			line = aReader.readLine();
			txRows.add(line);
		}

		return txRows;
	}



	// Builds the group's text depth-first: its own row, then each child's subtree, every row
	// followed by a line separator. For a parent with children B and C, where B has child D, the
	// order is parent, B, D, C.
	protected StringBuilder createGroupClob(GenericGroup aGroup) {
		StringBuilder groupClob = new StringBuilder();
		groupClob.append(aGroup.getGroupRawString()).append(MPIConstants.LINE_SEPARATOR);

		for (GenericGroup childGroup : aGroup.getChildren()) {
			groupClob.append(createGroupClob(childGroup).toString());
		}

		return groupClob;
	}

	// Each child takes the row after the last row of its previous sibling's subtree, in the same
	// depth-first order as createGroupClob. Returns the index of the last row used.
	private int linkFlowRowsToGroup(GenericGroup aGroup, List<String> aTxRows, int aGroupIndex) {
		aGroup.setGroupRawString(aTxRows.get(aGroupIndex));
		aGroup.setTransactionLineNumber(aGroupIndex);

		for (GenericGroup group : aGroup.getChildren()) {
			aGroupIndex = linkFlowRowsToGroup(group, aTxRows, aGroupIndex + 1);
		}
		return aGroupIndex;
	}



	// Each new transaction starts inbound, NEW and READY_TO_POST, with zero recovery attempts and
	// first and last run times both set to the split time shared by the whole file. Its line
	// range, raw text and serialised data all come from the group passed in.
	protected T createTransaction(String aMtpntNumber,
												 DateTime aCurrentTime,
												 int aTransactionIndex,
												 GenericGroup aCurrentGroup,
												 GenericFlow aFlow,
												 F aFile,
												 StringBuilder aGroupClob, UppFile aRequestFile) {
		T newTransaction = getTransactionDao().createNewTransaction();

		newTransaction.setMtpntRef(aMtpntNumber);

		newTransaction.setDirection(Direction.IN);
		newTransaction.setQueueStatus(QueueStatus.READY_TO_POST);
		newTransaction.setRawData(aGroupClob.toString());
		newTransaction.setStatus(TransactionStatus.NEW);
		newTransaction.setFirstRunTime(aCurrentTime);
		newTransaction.setLastRunTime(aCurrentTime);
		newTransaction.setRecoveryAttempts(0);
		newTransaction.setFileName(aRequestFile.getFileName());
		newTransaction.setRawData(aGroupClob.toString());

		newTransaction.setFileLineNumberStart(aCurrentGroup.getStartLineNumber());
		newTransaction.setFileLineNumberEnd(aCurrentGroup.getEndLineNumber());

		newTransaction.setParent(aFile);
		newTransaction.setFileTransactionIndex(aTransactionIndex);

		// The whole group tree, with the rows attached to it, goes through Java serialization, so
		// GenericGroup and its children must be Serializable.
		newTransaction.setTransactionData(SerializationUtils.serialize(aCurrentGroup));

		return newTransaction;
	}

}
