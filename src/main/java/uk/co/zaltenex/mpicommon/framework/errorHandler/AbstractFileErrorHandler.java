package uk.co.zaltenex.mpicommon.framework.errorHandler;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.zaltenex.mpicommon.dao.AbstractAlertDao;
import uk.co.zaltenex.mpicommon.domain.AbstractAlert;
import uk.co.zaltenex.mpicommon.domain.type.AlertType;

/**
 * 
 *         Creates error alerts for file processing.
 * 
 * @param <A>
 *            The AbstractAlert
 * @param <AD>
 *            The AbstractAlertDao for the AbstractAlert
 */
public abstract class AbstractFileErrorHandler<A extends AbstractAlert, AD extends AbstractAlertDao<A>>
{
  /** Logger */
  protected Logger mLogger = LoggerFactory.getLogger(getClass());

  /**
   * Abstract method to return the specific AD
   * 
   * @return alertDao
   */
  protected abstract AD getAlertDao();

  /**
   * Constructs and populates the values of an alert for handling an exception
   * 
   * @param aException
   *          An Exception that has occurred <br/>
   *          Exceptions must be logged as Errors
   * @return Error Alert
   */
  public A handleError(Exception aException)
  {
    // The alert is only built here, not persisted; callers store it, for example through a
    // persist-alert handler, so it can still be attached to a file.
    A alert = getAlertDao().createNewAlert();

    // A null exception still yields a complete ERROR alert, so callers always get a usable alert
    // back and never a null.
    if (aException != null)
    {
      // The trace goes to standard error as well as to the logger, so it also appears where no
      // logging is configured.
      aException.printStackTrace();
      mLogger.error("Exception during file processing: "
          + aException.getMessage(), aException);
      alert.setMessage("Exception message during file processing: "
          + aException.getMessage());
      alert.setOperation("FILE");
      alert.setOperationDescription("File processing");
      alert.setTimeRaised(new DateTime());
      alert.setType(AlertType.ERROR);
    }
    else
    {
      mLogger.error("Unknown Exception during file processing");
      alert.setMessage("Unknown Exception during file processing");
      alert.setOperation("FILE");
      alert.setOperationDescription("File processing");
      alert.setTimeRaised(new DateTime());
      alert.setType(AlertType.ERROR);
    }
    return alert;
  }

}
