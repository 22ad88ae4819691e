package uk.co.zaltenex.mpicommon.operation.enumerator;

/**
 * This enumerator is used within the applicatIon to define the various operation Run types.
 */
public enum RunType {
	/**
	 * INITIAL and REPLAY are matched against the run type message header by exact name.
	 */
	INITIAL,
	REPLAY;
}
