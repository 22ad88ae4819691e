/*
 * An unchecked exception that can carry an operation ID along with its message and cause; only the
 * three-argument constructor or setOperationId sets that ID, so after any other constructor
 * getOperationId returns null.
 */
package uk.co.zaltenex.mpicommon.framework.exception;

public class FrameworkException
  extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /** Operation ID */
  private String operationId;
  
  public FrameworkException(String aMessage,
                            Throwable aCause,
                            String anOperationId)
  {
    super(aMessage, aCause);
    operationId = anOperationId;
  }

  public FrameworkException(String aMessage, Throwable aCause)
  {
    super(aMessage, aCause);
  }

  public FrameworkException(String aMessage)
  {
    super(aMessage);
  }

  public FrameworkException(Throwable aCause)
  {
    super(aCause);
  }
  
  public String getOperationId()
  {
    return operationId;
  }

  public void setOperationId(String aOperationId)
  {
    operationId = aOperationId;
  }

}
