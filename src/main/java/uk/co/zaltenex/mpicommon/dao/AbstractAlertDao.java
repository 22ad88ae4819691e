/*
 * Generic DAO base for alert entities; each subclass supplies new instances of its alert type.
 */
package uk.co.zaltenex.mpicommon.dao;

import uk.co.zaltenex.mpicommon.domain.AbstractAlert;

public abstract class AbstractAlertDao<T extends AbstractAlert> extends
        ZaltenexGenericDao<T> {

    public abstract T createNewAlert();

}
