package uk.co.zaltenex.mpicommon.exception;

/**
 * Used to bring attention to when a not nullable column value is trying to be persisted as a null
 */
public class NonNullableColumnException extends RuntimeException {

  /**
   * Serial identifier
   */
  private static final long serialVersionUID = -4188422581766858199L;

  /**
   * Creates a new instance of this class
   *
   * @param aMessage the message to include with the exception
   */
  public NonNullableColumnException(String aMessage) {
    super(aMessage);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();

    // The message sits on its own line, with a newline before and after it, so it starts clear of
    // any log prefix.
    sb.append("\n").append(getMessage()).append("\n");

    // Each stack frame is appended as a tab-indented line. The exception class name is left out,
    // unlike the default toString.
    for (final StackTraceElement ste : getStackTrace()) {
      sb.append("\t").append(ste).append("\n");
    }

    return sb.toString();
  }
}
