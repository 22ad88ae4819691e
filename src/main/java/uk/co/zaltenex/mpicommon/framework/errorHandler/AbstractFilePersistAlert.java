package uk.co.zaltenex.mpicommon.framework.errorHandler;

import uk.co.zaltenex.mpicommon.dao.AbstractAlertDao;
import uk.co.zaltenex.mpicommon.dao.AbstractAlertGroupDao;
import uk.co.zaltenex.mpicommon.dao.AbstractFileDao;
import uk.co.zaltenex.mpicommon.domain.AbstractAlert;
import uk.co.zaltenex.mpicommon.domain.AbstractAlertGroup;
import uk.co.zaltenex.mpicommon.domain.AbstractFile;
import uk.co.zaltenex.mpicommon.domain.type.FileStatus;

/**
 * 
 *         Persists error alerts for file processing.
 * 
 * @param <A>
 *            The AbstractAlert
 * @param <AD>
 *            The AbstractAlertDao for the AbstractAlert
 * @param <F>
 *            The AbstractFile
 * @param <FD>
 *            The AbstractFileDao for the AbstractFile
 * @param <AG>
 *            The AbstractAlertGroup
 * @param <AGD>
 *            The AbstractAlertGroupDao for the AbstractAlertGroup
 */
public abstract class AbstractFilePersistAlert<AD extends AbstractAlertDao<A>,
    A extends AbstractAlert,
    AGD extends AbstractAlertGroupDao<AG>,
    AG extends AbstractAlertGroup,
    FD extends AbstractFileDao<F>,
    F extends AbstractFile>
{

  protected abstract AD getAlertDao();

  protected abstract AGD getAlertGroupDao();

  protected abstract FD getFileDao();

  /**
   * Persists a file-processing alert and, when a file is given, ties it to that file's alert group
   * and marks the file IN_ERROR. With a null file the alert is stored on its own.
   */
  public void persistAlert(A aAlert, F aFile)
  {
    // The alert is stored first, so it exists before any alert group refers to it.
    getAlertDao().makePersistent(aAlert);

    if (aFile != null)
    {
      // A file gets its group lazily on its first alert; later alerts are appended to the same
      // group.
      if (aFile.getAlertGroup() == null)
      {
        AG alertGroup = getAlertGroupDao().createNewAlertGroup();
        alertGroup.getAlerts().add(aAlert);
        // The new group is persisted before being set on the file, so the file never points at an
        // unsaved group.
        getAlertGroupDao().makePersistent(alertGroup);
        aFile.setAlertGroup(alertGroup);
      }
      else
      {
        aFile.getAlertGroup().getAlerts().add(aAlert);
        getAlertGroupDao().makePersistent(aFile.getAlertGroup());
      }

      // Any recorded alert puts the file in error, whatever the alert's type.
      aFile.setStatus(FileStatus.IN_ERROR);

      getFileDao().makePersistent(aFile);
    }
  }
}
