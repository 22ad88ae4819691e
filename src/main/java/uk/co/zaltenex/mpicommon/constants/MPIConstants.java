package uk.co.zaltenex.mpicommon.constants;

/**
 * Constants shared by the library's processors.
 */
public final class MPIConstants {

	/**
	 * Ends each line that the library writes, such as the lines of a transaction's raw data.
	 */
	public static final String LINE_SEPARATOR = "\n";

	/**
	 * Private because the class only holds constants and is never instantiated.
	 */
	private MPIConstants() {
		// Do Nothing.
	}
}
