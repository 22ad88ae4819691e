/*
 * Generic DAO base for alert detail entities; each subclass creates new instances of its own
 * detail type.
 */
package uk.co.zaltenex.mpicommon.dao;

import uk.co.zaltenex.mpicommon.domain.AbstractAlertDetail;

public abstract class AbstractAlertDetailDao<T extends AbstractAlertDetail>
        extends ZaltenexGenericDao<T> {

    public abstract T createNewAlertDetail();

}
