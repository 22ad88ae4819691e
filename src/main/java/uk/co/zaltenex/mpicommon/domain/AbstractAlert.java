package uk.co.zaltenex.mpicommon.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;
import uk.co.zaltenex.mpicommon.domain.type.AlertType;

/**
 * Abstract super class for alerts<br>
 * <br>
 * Share the common properties:<br>
 * TYPE -> type of alert<br>
 * MESSAGE -> message for the alert<br>
 * TIME_RAISED -> when the alert was created<br>
 * OPERATION -> which operation the alert occurred during<br>
 * OPERATION_DESC -> description of the operation<br>
 */
@MappedSuperclass
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class AbstractAlert<T extends AbstractAlertDetail> extends
        ZaltenexGenericDomain {

    /**
     * Alert data shared by every concrete alert table; each subclass maps to its own table.
     */
    private static final long serialVersionUID = 1L;

    public static final String TIME_RAISED = "TIME_RAISED";
    public static final String ALERT_FK = "ALERT_FK";

    protected AlertType mType;
    protected String mMessage;
    protected DateTime mTimeRaised;
    protected String mOperation;
    protected String mOperationDescription;

    /**
     * Starts empty so callers can add details before a subclass supplies the mapped collection.
     */
    protected List<T> mAlertDetails = new ArrayList<T>();

    /**
     * @return the type
     */
    @Column(name = "TYPE", length = 5, nullable = false)
    @Enumerated(EnumType.STRING)
    public AlertType getType() {
        return mType;
    }

    /**
     * @return the message
     */
    @Column(name = "MESSAGE", length = 4000, nullable = false)
    public String getMessage() {
        return mMessage;
    }

    /**
     * @return the timeRaised
     */
    @Column(name = "TIME_RAISED", nullable = false)
    @Type(type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType")
    public DateTime getTimeRaised() {
        return mTimeRaised;
    }

    /**
     * Gets the time raised parameter as a formatted String for screen display
     * purposes.
     * 
     * @return String the formatted string date
     */
    @Transient
    public String getScreenTimeRaised() {
        // Throws NullPointerException when the time raised has not been set.
        return getTimeRaised().toString("dd/MM/yyyy HH:mm:ss"); //$NON-NLS-1$
    }

    /**
     * The operation during which the alert occurred
     * 
     * @return the operation
     */
    @Column(name = "OPERATION", length = 50, nullable = true)
    public String getOperation() {
        return mOperation;
    }

    /**
     * Description of the operation
     * 
     * @return the operationDescription
     */
    @Column(name = "OPERATION_DESC", length = 400, nullable = true)
    public String getOperationDescription() {
        return mOperationDescription;
    }

    /**
     * Subclasses map the detail relationship themselves because each uses its own table and
     * foreign key.
     */
    @Transient
    public abstract List<T> getAlertDetails();

    /**
     * @param aAlertDetails
     *            the alertDetails to set
     */
    public void setAlertDetails(final List<T> aAlertDetails) {
        mAlertDetails = aAlertDetails;
    }

    /**
     * @param aType
     *            the type to set
     */
    public void setType(final AlertType aType) {
        mType = aType;
    }

    /**
     * @param aMessage
     *            the message to set
     */
    public void setMessage(final String aMessage) {
        mMessage = aMessage;
    }

    /**
     * @param aTimeRaised
     *            the timeRaised to set
     */
    public void setTimeRaised(final DateTime aTimeRaised) {
        mTimeRaised = aTimeRaised;
    }

    /**
     * @param anOperation
     *            the operation to set
     */
    public void setOperation(final String anOperation) {
        mOperation = anOperation;
    }

    /**
     * @param anOperationDescription
     *            the operationDescription to set
     */
    public void setOperationDescription(final String anOperationDescription) {
        mOperationDescription = anOperationDescription;
    }

}
