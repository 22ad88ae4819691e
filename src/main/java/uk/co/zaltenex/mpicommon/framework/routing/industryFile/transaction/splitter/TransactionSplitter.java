package uk.co.zaltenex.mpicommon.framework.routing.industryFile.transaction.splitter;

import java.util.List;

import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;
import uk.co.zaltenex.mpicommon.v8.group.GroupException;

/**
 * Splitters generally split files into valid, minimal transactions based on the actions codes on the transactions.
 * It is likely that there will be an almost direct mapping between a minimal group and the data objects that are
 * held in the database.
 * <p>
 * Splitters will generally be provided for all files that contain transactions, however, if the file doesn't allow
 * transactions to be split this is catered for by the {@link AbstractTransactionSplitter#splitTransaction} method.
 * They still need to be defined but do not need to have an {@link #isApplicable} interface overwritten.
 * <p>
 * The splitter is created and injected into the splitter mapping when a file is routed.
 */
public interface TransactionSplitter {

	/**
	 * Implementations decide from the group that came before whether this splitter applies to it.
	 */
	public boolean isApplicable(final GenericGroup previousGroup);
	
    /**
     * Splits the given file into sub industry transactions based on the sub transactions in the file. Generally implementations will
     * check what action code has been passed and split accordingly.
     *
     * @param aGroup The group representation of the transaction
     * @return A list of sub transactions ready for processing
     */
	public List<GenericGroup> splitTransaction(GenericGroup aGroup) throws GroupException;
	
}
