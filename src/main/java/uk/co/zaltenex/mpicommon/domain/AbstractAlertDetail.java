/*
 * Mapped superclass that holds the alert message column, which is required and up to 4000
 * characters, shared by concrete alert detail entities.
 */
package uk.co.zaltenex.mpicommon.domain;

import javax.persistence.Column;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.MappedSuperclass;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;

/**
 * TABLE_PER_CLASS means each concrete subclass keeps this column in its own table.
 */
@MappedSuperclass
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class AbstractAlertDetail extends ZaltenexGenericDomain {

	private static final long serialVersionUID = 1L;

	protected String mMessage;

	/**
	 * A no-argument constructor lets the persistence provider create instances while loading rows.
	 */
	public AbstractAlertDetail() {
		super();
	}

	public AbstractAlertDetail(final String aMessage) {
		super();
		mMessage = aMessage;
	}

	/**
	 * @return the message
	 */
	@Column(name = "ALERT_MESSAGE", length = 4000, nullable = false)
	public String getMessage() {
		return mMessage;
	}

	/**
	 * @param aMessage
	 *            the message to set
	 */
	public void setMessage(final String aMessage) {
		mMessage = aMessage;
	}

}
