package uk.co.zaltenex.mpicommon.domain.hibernate;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps a Joda Period to a single SQL TIMESTAMP parameter and back, storing the period's total length
 * in milliseconds rather than its separate fields.
 */
@SuppressWarnings({"deprecation"})
public class JodaPeriodType implements UserType
{
  private Logger mLogger = LoggerFactory.getLogger( getClass() );
   
   public boolean isMutable()
   {
      // Reported as mutable, so Hibernate snapshots values through deepCopy and compares them with
      // equals to detect dirty state.
      return true;
   }

   public void nullSafeSet( PreparedStatement aSt,
                            Object aValue,
                            int aIndex,
                            SessionImplementor aSession )
     throws HibernateException,
   SQLException
   {
     // The session is not needed for binding, so this delegates to the three-argument form that
     // handles null and logging.
     nullSafeSet( aSt, aValue, aIndex );
   }
   
   public Object nullSafeGet( ResultSet aResultSet,
                              String[] aNames,
                              SessionImplementor aSession,
                              Object aOwner )
     throws HibernateException, SQLException
   {
      // Only the first column name is read, matching the single type code returned by sqlTypes.
      return nullSafeGet( aResultSet, aNames[ 0 ] );
   }

   /**
    * Retrieve an instance of the mapped class from a JDBC resultset.  Implementors
    * should handle possibility of null values.
    *
    * @param aResultSet a JDBC result set
    * @param aName the column name
    *
    * @return Object
    *
    * @throws HibernateException
    * @throws SQLException
    */
   private Object nullSafeGet( ResultSet aResultSet,
                               String aName )
     throws HibernateException,
            SQLException
   {
      try
      {
        final Object value = get( aResultSet, aName );
        // wasNull is checked after the read so that a driver returning a non-null placeholder for
        // SQL NULL still yields null.
        if ( value == null || aResultSet.wasNull() )
        {
          return null;
        }
        return value;
      }
      catch ( RuntimeException re )
      {
        // Failures are logged with the column name and rethrown unchanged, so callers see the
        // original exception.
        mLogger.info( "could not read column value from result set: " + 
          aName  + "; ", re );
        throw re;
      }
      catch ( SQLException se )
      {
        mLogger.info( "could not read column value from result set: " + 
          aName  + "; ", se );
        throw se;
      }
   }

   /**
    * @param aResultSet a JDBC result set
    * @param aName the column name
    *
    * @return Object a Period object.
    * 
    * @throws HibernateException
    * @throws SQLException
    */
   protected Object get( ResultSet aResultSet,
                         String aName )
     throws HibernateException,
            SQLException
   {
     // getObject is read first so a null column returns null before getTime is dereferenced.
     Object value = aResultSet.getObject( aName );
     if ( value == null )
     {
        return null;
     }

     Timestamp rawValue = aResultSet.getTimestamp( aName );
     // The milliseconds since the epoch become the period length, so a stored 1970-01-01 00:01:30
     // reads back as a period of 90000 ms.
     return new Period( rawValue.getTime() );
   }


   /**
    * Write an instance of the mapped class to a prepared statement.
    * Implementors should handle possibility of null values.
    * A multi-column type should be written to parameters starting from index.
    *
    * @param aStmt a JDBC prepared statement
    * @param aValue the value to write
    * @param aIndex statement parameter index
    *
    * @exception HibernateException
    * @exception SQLException
    */
   public void nullSafeSet( PreparedStatement aStmt,
                            Object aValue,
                            int aIndex )
     throws HibernateException,
            SQLException
   {
      try
      {
         if ( aValue == null )
         {
            // Nulls are bound with the same TIMESTAMP code that sqlTypes reports for the column.
            aStmt.setNull( aIndex, sqlType() );
         }
         else
         {
            set( aStmt, aValue, aIndex );
         }
      }
      catch ( RuntimeException re )
      {
         // The bound value and parameter index are logged before rethrowing so a failed insert or
         // update can be traced.
         mLogger.info( "could not bind value '" + nullSafeToString( aValue ) + "' to parameter: " +
           aIndex, re );
         throw re;
      }
      catch ( SQLException se )
      {
         mLogger.info( "could not bind value '" + nullSafeToString( aValue ) + "' to parameter: " +
                  aIndex, se );
         throw se;
      }
   }

   /**
    * Write an instance of the mapped class to a prepared statement.
    * 
    * @param aStatement a JDBC prepared statement
    * @param aValue the value to write
    * @param aIndex statement parameter index
    *
    * @throws HibernateException
    * @throws SQLException
    */
   protected void set( PreparedStatement aStatement,
                       Object aValue,
                       int aIndex )
     throws HibernateException,
            SQLException
   {
      // A non-Period value fails here with ClassCastException, which the caller logs and rethrows.
      final Period period = (Period) aValue;
      // total length of the period in milliseconds, not just its millisecond field
      Timestamp timestamp = new Timestamp( period.toStandardDuration().getMillis() );
      // Periods holding months or years cannot be turned into a standard duration and will throw
      // here, because their length in milliseconds is not fixed.
      aStatement.setTimestamp( aIndex, timestamp );
   }

   /**
    * Convenience method to generate a string representation of the
    * nullSafeGet' value for logging purpose.
    *
    * @param aValue the nullSafeGet' value
    *
    * @return string representation of the nullSafeGet' value
    * @throws HibernateException
    */
   private String nullSafeToString( Object aValue )
     throws HibernateException
   {
      if ( aValue != null )
      {
         return toString( aValue );
      }

      return null;
   }

   /**
    * Retrieve a loggable string representation of an instance of the mapped class.
    *
    * @param aValue an instance of the mapped class
    *
    * @return String loggable string
    *
    * @exception HibernateException
    */
   private String toString( Object aValue )
     throws HibernateException
   {
      return aValue.toString();
   }

   /**
    * Return the SQL type code for the column mapped by this type. The code is defined on <tt>java.sql.Types</tt>.
    * 
    * @see java.sql.Types
    *
    * @return int the typecode
    */
   private int sqlType()
   {
      return Types.TIMESTAMP;
   }

   /**
    * The class returned by <tt>nullSafeGet()</tt>.
    *
    * @return Class
    */
   public Class<?> returnedClass()
   {
      return Period.class;
   }

   /**
    * Compare two instances of the class mapped by this type for persistence "equality", i.e. equality of persistent
    * state.
    *
    * @param aX first instance of mapped class
    * @param aY second instance of mapped class
    *
    * @return <code>true</code> if the states are equal, <code>false</code> otherwise
    *
    * @throws HibernateException
    */
   public boolean equals( Object aX,
                          Object aY )
     throws HibernateException
   {
      if ( aX == null )
      {
         return aY == null;
      }
      // Equality follows Period.equals, so periods of equal length but different field breakdowns,
      // such as 60 seconds and 1 minute, count as different.
      return ( ( Period ) aX ).equals( aY );
   }

   /**
    * Get a hashcode for the instance, consistent with persistence "equality"
    * 
    * @param aObject
    * @return int
    * @throws HibernateException
    */
   public int hashCode( Object aObject )
     throws HibernateException
   {
      if ( aObject == null )
      {
        // Every null value hashes to -1, which stays consistent with equals treating two nulls as
        // equal.
        return -1;
      }
      
      return ( ( Period ) aObject ).hashCode();
   }

   /**
    * Return the SQL type codes for the columns mapped by this type. The codes are defined on
    * <tt>java.sql.Types</tt>.
    * 
    * @return int[] the typecodes
    * 
    * @see java.sql.Types
    */
   public int[] sqlTypes()
   {        
      return new int[] { sqlType() };  
   }

   /**
    * Reconstruct an object from the cacheable representation. At the very least this method should perform a deep copy
    * if the type is mutable. (optional operation)
    *
    * @param aCached the object to be cached
    * @param aOwner the owner of the cached object
    *
    * @return a reconstructed object from the cachable representation
    *
    * @throws HibernateException
    */
   public Object assemble( Serializable aCached,
                           Object aOwner )
   throws HibernateException {
      // The cached form is the Period itself, so nothing has to be rebuilt when it is read back.
      return aCached;
   }

   /**
    * Return a deep copy of the persistent state, stopping at entities and at collections.
    * 
    * @param aValue - generally a collection element or entity field
    * 
    * @return Object a copy
    * 
    * @throws HibernateException
    */
   public Object deepCopy( Object aValue )
   throws HibernateException {
      if ( aValue != null )
      {
        final Period value = ( Period ) aValue;
         // The copy constructor yields a separate instance, so Hibernate's snapshot is not shared
         // with the entity field.
         return new Period( value );
      }
      
      return null;
   }

   /**
    * Transform the object into its cacheable representation. At the very least this method should perform a deep copy
    * if the type is mutable. That may not be enough for some implementations, however; for example, associations must be
    * cached as identifier values. (optional operation)
    * 
    * @param aValue - the object to be cached
    * 
    * @return a cachable representation of the object
    * 
    * @throws HibernateException
    */
   public Serializable disassemble( Object aValue )
   throws HibernateException {
      // A non-Serializable value would fail this cast when written to the second-level cache.
      return ( Serializable ) aValue;
   }

   /**
    * During merge, replace the existing (target) value in the entity we are merging to with a new (original) value from
    * the detached entity we are merging. For immutable objects, or null values, it is safe to simply return the first
    * parameter. For mutable objects, it is safe to return a copy of the first parameter. For objects with component
    * values, it might make sense to recursively replace component values.
    * 
    * @param aOriginal - the value from the detached entity being merged
    * @param aTarget - the value in the managed entity
    * @param aOwner - the owner of the value
    * 
    * @return the value to be merged
    * 
    * @throws HibernateException
    */
   public Object replace( Object aOriginal,
                          Object aTarget,
                          Object aOwner )
   throws HibernateException {
      // Merge takes the detached value as it is, without making a copy.
      return aOriginal;
   }
}
