/*
 * Records a file's validation failure as alerts. Each error text becomes its own saved alert
 * detail, and the details hang off one ERROR alert naming the file. That alert sits in a new alert
 * group, and the file gets the caller's status and a link to that group before being saved.
 */
package uk.co.zaltenex.mpicommon.framework.routing.industryFile.processor;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.stereotype.Component;

import uk.co.zaltenex.mpicommon.dao.AbstractAlertDao;
import uk.co.zaltenex.mpicommon.dao.AbstractAlertDetailDao;
import uk.co.zaltenex.mpicommon.dao.AbstractAlertGroupDao;
import uk.co.zaltenex.mpicommon.dao.AbstractFileDao;
import uk.co.zaltenex.mpicommon.domain.AbstractAlert;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertDetail;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertGroup;
import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.domain.type.AlertType;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;

@Component
@SuppressWarnings({"unchecked", "PMD.LawOfDemeter"})
public abstract class AbstractSetToFail<FD extends AbstractFileDao<F>,
												F extends AbstractFile,
												AD extends AbstractAlertDao<A>,
												A extends AbstractAlert,
												AGD extends AbstractAlertGroupDao<AG>,
												AG extends AbstractAlertGroup,
												ADD extends AbstractAlertDetailDao<ADE>,
												ADE extends AbstractAlertDetail
											> {

    protected abstract FD getFileDao();

    protected abstract AD getAlertDao();

    protected abstract AGD getAlertGroupDao();

    protected abstract ADD getAlertDetailDao();



	// An empty error list still creates an alert and a group and still sets the file's status. The
	// status is whatever the caller passes, not a fixed failure value.
	public void setToFail(List<String> aErrors, F aFile, FileStatus aStatus) {
		List<ADE> alertDetails = new ArrayList<ADE>();
		// Details are saved one by one before the alert, the alert before the group and the group
		// before the file, so each is persisted ahead of whatever refers to it.
		for (String error : aErrors) {
			ADE newAlertDetail = getAlertDetailDao().createNewAlertDetail();
			newAlertDetail.setMessage(error);
			getAlertDetailDao().makePersistent(newAlertDetail);

			alertDetails.add(newAlertDetail);
		}

		A alert = getAlertDao().createNewAlert();
		alert.setTimeRaised(new DateTime());
		alert.setType(AlertType.ERROR);
		alert.setMessage(new StringBuilder("File (").append(aFile.getFileName()).append(") has failed validation").toString());
		alert.setAlertDetails(alertDetails);
		getAlertDao().makePersistent(alert);

		List<AbstractAlert> alerts = new ArrayList();
		alerts.add(alert);
		AG alertGroup = getAlertGroupDao().createNewAlertGroup();
		alertGroup.setAlerts(alerts);
		getAlertGroupDao().makePersistent(alertGroup);

		aFile.setStatus(aStatus);
		aFile.setAlertGroup(alertGroup);
		getFileDao().makePersistent(aFile);
	}

}
