/*
 * Mapped superclass for entities that gather alerts into a group, sharing the foreign key column
 * name and an alert list.
 */
package uk.co.zaltenex.mpicommon.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;

/**
 * This class is used to group alerts together.<br>
 */
@MappedSuperclass
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class AbstractAlertGroup<T extends AbstractAlert<?>> extends
		ZaltenexGenericDomain {

	private static final long serialVersionUID = 1L;

	public static final String ALERT_GROUP_FK = "ALERT_GROUP_FK";

	/**
	 * The list starts empty, so a new group has no alerts rather than a null list.
	 */
	protected List<T> mAlerts = new ArrayList<T>();

	/**
	 * Marked transient here so that subclass overrides define how the alerts are mapped.
	 */
	@Transient
	public abstract List<T> getAlerts();

	@Transient
	public abstract void setAlerts(final List<T> aAlerts);

}
