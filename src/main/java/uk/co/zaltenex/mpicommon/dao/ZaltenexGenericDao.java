package uk.co.zaltenex.mpicommon.dao;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;

/**
 * The base of every DAO: works on the entity class named by the concrete DAO's type argument, in
 * the session of the current transaction.
 *
 * @param <T> the entity
 */
public abstract class ZaltenexGenericDao<T extends ZaltenexGenericDomain> {

	/**
	 * The Hibernate session factory, injected by Spring
	 */
	@Resource
	private SessionFactory mSessionFactory;

	/**
	 * The entity class, read from the concrete DAO's type argument
	 */
	@SuppressWarnings("unchecked")
	private final Class<T> mPersistentClass = (Class<T>) ((ParameterizedType) getClass()
			.getGenericSuperclass()).getActualTypeArguments()[0];

	/**
	 * @return the session of the current transaction
	 */
	protected Session getSession() {
		// getCurrentSession needs a transaction bound to the current thread. Called outside one,
		// it fails.
		return mSessionFactory.getCurrentSession();
	}

	/**
	 * @return the entity name, as the HQL puts it after FROM
	 */
	protected String getClassName() {
		// mPersistentClass is the first type argument of the concrete DAO's direct superclass, for
		// example MeterFile for MeterFileDao.
		return mPersistentClass.getName();
	}

	/**
	 * @param aId the primary key
	 * @return the entity, or null when there is none with that key
	 */
	@SuppressWarnings("unchecked")
	public T getById(final Long aId) {
		// A null key returns null here and never reaches Session.get.
		return aId == null ? null : (T) getSession().get(mPersistentClass, aId);
	}

	/**
	 * Marks the current transaction for rollback, as a failed step taking part in it does, so that
	 * its owner rolls it back instead of committing it.
	 */
	public void setRollbackOnly() {
		((SessionHolder) TransactionSynchronizationManager.getResource(mSessionFactory)).setRollbackOnly();
	}

	/**
	 * Saves a new entity or updates a stored one. Any entity is taken, so that callers holding a
	 * related entity on a raw type can save it.
	 *
	 * @param aEntity the entity
	 */
	public void makePersistent(final ZaltenexGenericDomain aEntity) {
		// An entity without a key is inserted; one with a key is updated, which also reattaches a
		// detached entity.
		getSession().saveOrUpdate(aEntity);
	}

	/**
	 * @param aEntities the entities to save or update
	 */
	public void batchMakePersistent(final List<T> aEntities) {
		// Each entity is saved in list order. An empty list does nothing.
		for (T entity : aEntities) {
			makePersistent(entity);
		}
	}
}
