package uk.co.zaltenex.mpicommon.framework.routing.industryFile.transaction.splitter;

import java.util.ArrayList;
import java.util.List;

import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;
import uk.co.zaltenex.mpicommon.v8.group.GroupException;

/**
 * Splitters generally split files into valid, minimal transactions based on the actions codes on the transactions.
 * It is likely that there will be an almost direct mapping between a minimal group and the data objects that are
 * held in the database.
 * <p>
 * Splitters will generally be provided for all files that contain transactions, however, if the file doesn't allow
 * transactions to be split this is catered for by the {@link #splitTransaction} method of this abstract class. They
 * still need to be defined but do not need to have an isApplicable interface overwritten.
 * <p>
 * The splitter is created and injected into the splitter mapping when a file is routed.
 */
public class AbstractTransactionSplitter {

    /**
     * Splits the given file into sub industry transactions based on the sub transactions in the file. Generally implementations will
     * check what action code has been passed and split accordingly.
     *
     * @param aGroup The group representation of the transaction
     * @return A list of sub transactions ready for processing
     */
	public List<GenericGroup> splitTransaction(GenericGroup aGroup) throws GroupException {
		// The default performs no split: the whole group comes back as the only element, so a file
		// that cannot be split is still handled as one transaction.
		List<GenericGroup> subTransactions = new ArrayList<GenericGroup>();
		// The list always has exactly one entry, the same group instance that was passed in, not a
		// copy.
		subTransactions.add(aGroup);
		return subTransactions;
	}
	
}
