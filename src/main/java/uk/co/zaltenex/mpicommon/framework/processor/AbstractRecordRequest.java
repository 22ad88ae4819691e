/*
 * Records the outcome of a processed transaction. recordRequest builds an alert for the given
 * status, attaches one persisted detail per alert message and updates the transaction's run
 * fields. It then adds the alert to the transaction's alert group and persists the group and the
 * transaction, using the four DAOs that subclasses supply. The order matters: details are
 * batch-persisted before they are linked to the alert, and the group is persisted before the
 * transaction that refers to it.
 */
package uk.co.zaltenex.mpicommon.framework.processor;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import uk.co.zaltenex.bpmn.ServiceTask;
import uk.co.zaltenex.mpicommon.dao.AbstractAlertDao;
import uk.co.zaltenex.mpicommon.dao.AbstractAlertDetailDao;
import uk.co.zaltenex.mpicommon.dao.AbstractAlertGroupDao;
import uk.co.zaltenex.mpicommon.dao.AbstractTransactionDao;
import uk.co.zaltenex.mpicommon.domain.AbstractAlert;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertDetail;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertGroup;
import uk.co.zaltenex.mpicommon.domain.AbstractTransaction;
import uk.co.zaltenex.mpicommon.domain.type.AlertType;
import uk.co.zaltenex.mpicommon.domain.type.TransactionStatus;

public abstract class AbstractRecordRequest<AD extends AbstractAlertDao<A>, A extends AbstractAlert<ADT>, ADD extends AbstractAlertDetailDao<ADT>, ADT extends AbstractAlertDetail, AGD extends AbstractAlertGroupDao<AG>, AG extends AbstractAlertGroup, TD extends AbstractTransactionDao<T>, T extends AbstractTransaction>
    extends ServiceTask
{
  /**
   * @return the alertDao
   */
  protected abstract AD getAlertDao();

  protected abstract ADD getAlertDetailDao();

  /**
   * @return the alertGroupDao
   */
  protected abstract AGD getAlertGroupDao();

  /**
   * @return the transactionDao
   */
  protected abstract TD getTransactionDao();

  protected final void recordRequest(DateTime aStartedTime,
                               String aLastOperationId,
                               String aMessage,
                               String aLastDescription,
                               T aTransaction,
                               TransactionStatus aStatus,
                               List<String> aAlertMessages)
  {
    // aStatus must not be null, since equals is called on it. The alert stays null for any status
    // other than SUCCESSFUL, FAILED or HELD; the detail block is then skipped, but the null is
    // still added to the alert group below.
    A alert = null;

    if (aStatus.equals(TransactionStatus.SUCCESSFUL))
    {
      alert = getAlertDao().createNewAlert();
      alert.setMessage("Transaction processed successfully");
      alert.setType(AlertType.INFO);
      alert.setTimeRaised(aStartedTime);
    }
    else if (aStatus.equals(TransactionStatus.FAILED))
    {
      alert = getAlertDao().createNewAlert();
      alert.setMessage("Transaction processed to failure");
      alert.setType(AlertType.INFO);
      alert.setTimeRaised(aStartedTime);
    }
    else if (aStatus.equals(TransactionStatus.HELD))
    {
      // Only the HELD alert carries the operation and its description, and its message embeds
      // aMessage: "missing field" gives "Transaction held : missing field".
      alert = getAlertDao().createNewAlert();
      alert.setMessage("Transaction held : " + aMessage);
      alert.setType(AlertType.INFO);
      alert.setTimeRaised(aStartedTime);
      alert.setOperation(aLastOperationId);
      alert.setOperationDescription(aLastDescription);
    }

    if (alert != null && aAlertMessages != null)
    {
      List<ADT> alertDetails = new ArrayList<ADT>();
      for (String alertMessage : aAlertMessages)
      {
        ADT alertDetail = getAlertDetailDao().createNewAlertDetail();
        alertDetail.setMessage(alertMessage);
        alertDetails.add(alertDetail);
      }
      // Details are stored in one batch before being linked to the alert; an empty aAlertMessages
      // list yields an alert with no details.
      getAlertDetailDao().batchMakePersistent(alertDetails);
      for (ADT detail : alertDetails)
      {
        alert.getAlertDetails().add(detail);
      }
    }

    // HELD increments timesHeld, e.g. from 2 to 3, and keeps aMessage as the held reason; every
    // other status clears the held reason and leaves timesHeld unchanged.
    if (aStatus.equals(TransactionStatus.HELD))
    {
      aTransaction.setStatus(aStatus);
      aTransaction.setLastRunTime(aStartedTime);
      aTransaction.setLastDescription(aLastDescription);
      aTransaction.setLastHeldReason(aMessage);
      aTransaction.setLastOperationId(aLastOperationId);
      aTransaction.setTimesHeld(aTransaction.getTimesHeld() + 1);
    }
    else
    {
      aTransaction.setStatus(aStatus);
      aTransaction.setLastRunTime(aStartedTime);
      aTransaction.setLastDescription(aLastDescription);
      aTransaction.setLastHeldReason(null);
      aTransaction.setLastOperationId(aLastOperationId);
    }

    // A transaction with no group gets a new one holding just this alert, persisted before it is
    // set on the transaction; otherwise the alert is appended to the existing group, which is then
    // re-persisted.
    if (aTransaction.getAlertGroup() == null)
    {
      AG alertGroup = getAlertGroupDao().createNewAlertGroup();
      alertGroup.getAlerts().add(alert);
      getAlertGroupDao().makePersistent(alertGroup);
      aTransaction.setAlertGroup(alertGroup);
    }
    else
    {
      aTransaction.getAlertGroup().getAlerts().add(alert);
      getAlertGroupDao().makePersistent(aTransaction.getAlertGroup());
    }

    getTransactionDao().makePersistent(aTransaction);
  }
}
