package uk.co.zaltenex.mpicommon.domain.generic;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.beanutils.BeanUtils;
import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;
import org.hibernate.proxy.HibernateProxy;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

import uk.co.zaltenex.mpicommon.exception.NonNullableColumnException;

/**
 * Whenever we create a new domain entity, it will have:
 * <ol>
 * <li>Generated {@link Long pk} that is {@link Id}.
 * <li>{@link #VERSION} for optimistic locking
 * <li>A last updated entry defaulting to when the entity was first created.
 * </ol>
 * 
 * These are the standard/default columns contained on the entities.
 * The {@link #performNonNullableCheck(Boolean)} method checks the
 * non nullable columns of the entity for null values.
 */
@MappedSuperclass
@Access(AccessType.PROPERTY)
public abstract class ZaltenexGenericDomain
implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/** Primary key column name */
	public static final String PK = "PK";
	/** Version column name */
	public static final String VERSION = "VERSION";
	
	private Long      mPk;
	private Integer   mVersion;
	private DateTime  mLastUpdated;
	
	/**
	 * Every new instance, including clones, starts with the current time as its last update.
	 */
	protected ZaltenexGenericDomain() {
		this.setLastUpdated(new DateTime());
	}
	
	/**
	 * @return {@link #mPk}
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = PK, nullable = false)
	public Long getPk() {
		return mPk;
	}
	
	/**
	 * @param aPk - {@link #mPk}
	 */
	public void setPk(Long aPk) {
		this.mPk = aPk;
	}
	
	/**
	 * @return {@link #mVersion}
	 */
	@Column(name = VERSION, nullable = false)
	@Version
	public Integer getVersion() { return this.mVersion; }
	
	public void setVersion(Integer aVersion) {
		this.mVersion = aVersion;
	}
	
	/**
	 * @return {@link #mLastUpdated}
	 */
	@Column(name = "LAST_UPDATED", nullable = false)
	@Type(type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType")
	public DateTime getLastUpdated() { return this.mLastUpdated; }
	
	public void setLastUpdated(DateTime aLastUpdated) {
		this.mLastUpdated = aLastUpdated;
	}
	
	/**
	 * Will cycle through this entities {@link Method} objects, and
	 * when it finds a getter method (with the {@link Column}
	 * annotation present) that is not nullable, execute that method
	 * invocation and do a null check. Null values are logged, and
	 * if <code>aWithTrace</code> is set a {@link RuntimeException}
	 * is thrown.
	 * @param aWithTrace
	 */
	@Transient
	public void performNonNullableCheck(Boolean aWithTrace) {
		Logger logger = LoggerFactory.getLogger(this.getClass());
		Class<?> self = this.getClass();
		Object val;
		
		StringBuilder errors = new StringBuilder();
		// Includes methods inherited from superclasses, so subclass and superclass getters are
		// checked alike.
		List<Method> methods = Arrays.asList(ReflectionUtils.getAllDeclaredMethods(self));
		for (Method method : methods) {
			
			if (method.isAnnotationPresent(Column.class)) {
				Column column = method.getAnnotation(Column.class);
				if (!column.nullable()) {
					
					// The key, version and timestamp are filled by the persistence layer or
					// constructor, so a null there before the first save is expected.
					switch(method.getName()) {
						case "getLastUpdated":
						case "getVersion":
						case "getPk":
							// Continue - these are the base class columns
							continue;
						default:
							break;
					}
					
					try {
						// Only getters without arguments carry Column here; a column-annotated
						// method that needs arguments would fail the invoke and only be printed.
						val = method.invoke(this);
						if (val == null) {
							String errorMsg = String.format("Non Nullable is null: %s.%s()",
															self.getSimpleName(),
															method.getName());
							NonNullableColumnException ex = new NonNullableColumnException(errorMsg);
							logger.error(ex.toString());
							// Errors are collected so one call reports every null column, not just
							// the first.
							errors.append(ex);
						}
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException aE) {
						aE.printStackTrace();
					}
				}
			}
		}
		
		// With aWithTrace false or null-free results, the method only logs; a null aWithTrace with
		// errors fails on unboxing.
		if (errors.length() != 0 && aWithTrace) {
			throw new RuntimeException(errors.toString());
		}
	}
	
	/**
	 * Used primarily when the user is versioning their entity.
	 * 
	 * i.e. they make a small change to an already persisted entity,
	 *      where they will then want to persist another version.
	 * 
	 * <p><strong>WARNING:</strong> This will not return a
	 * true clone of this, as all FK relationships will also exist.
	 * @return A <strong>detached</strong> clone of this entity,
	 *         the intent of this is that the caller will modify
	 *         its values and attach it to another object.
	 */
	@Transient
	public Object getDetachedCloneWithVersioning() {
		try {
			// Needs an accessible no-argument constructor on the concrete class; otherwise null is
			// returned.
			ZaltenexGenericDomain clone =
			(ZaltenexGenericDomain)getClass().newInstance();
			// Properties are copied by reference, so related entities and collections are shared
			// with the original.
			BeanUtils.copyProperties(clone, this);
			// only the last updated time is cleared, the pk and version are kept
			clone.setLastUpdated(null);
			return clone;
		} catch (IllegalAccessException |
				 InstantiationException |
				 InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This works specifically when trying to create a <strong>clone</strong>
	 * of an object that already exists in the DB.
	 * @return The clone entity, it will be detached.
	 */
	@Transient
	public Object getDetachedClone() {
		try {
			ZaltenexGenericDomain domain =
			(ZaltenexGenericDomain)getClass().newInstance();
			BeanUtils.copyProperties(domain, this);
			// clear out these specific fields so JPA knows that we're
			// creating a new row in the DB.
			domain.setPk(null);
			domain.setVersion(null);
			// The timestamp is cleared too, so it must be set again before saving because
			// LAST_UPDATED is not nullable.
			domain.setLastUpdated(null);
		    return domain;
		}
		catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Used in places where we want to fetch a lazily loaded child entity.
	 * @param aObject - This will be cast to the <code>T</code> type
	 * @return The initialised entity of type <code>T</code>
	 */
	public <T>T fetchLazyObject(Object aObject) {
		// Initialized objects, including null, are returned unchanged after an unchecked cast.
		if (!Hibernate.isInitialized(aObject)) {
			Hibernate.initialize(aObject);
			// Reaching here means an uninitialized proxy, so the cast holds and the real entity
			// behind it is returned.
			HibernateProxy proxy = (HibernateProxy)aObject;
			if (proxy == null) { return null; }
			return (T) proxy.getHibernateLazyInitializer().getImplementation();
		}
		return (T)aObject;
	}
}
