/*
 * Keeps each thread's Spring transaction status from TransactionBegin until TransactionCommit or
 * TransactionRollback removes it.
 */
package uk.co.zaltenex.mpicommon.operation.transaction;

import org.springframework.transaction.TransactionStatus;

public class ThreadLocals {
	public static ThreadLocal<TransactionStatus> transactionStatus = new ThreadLocal<>();
}
