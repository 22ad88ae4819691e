/*
 * Generic DAO base for alert group entities; each subclass creates new instances of its own group
 * type.
 */
package uk.co.zaltenex.mpicommon.dao;

import uk.co.zaltenex.mpicommon.domain.AbstractAlertGroup;

public abstract class AbstractAlertGroupDao<T extends AbstractAlertGroup>
        extends ZaltenexGenericDao<T> {

    public abstract T createNewAlertGroup();

}
