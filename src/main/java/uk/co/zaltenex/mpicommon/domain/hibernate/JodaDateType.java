/*
 * Lets Hibernate store a Joda DateTime in one TIMESTAMP column. nullSafeSet writes the instant's
 * milliseconds as a java.sql.Timestamp, and nullSafeGet builds a DateTime from those milliseconds
 * in the JVM's default time zone. A null goes in as SQL NULL and comes back as null. The type
 * reports itself immutable, so deepCopy, assemble and replace hand back the object they are given.
 */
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
import org.joda.time.DateTime;

/**
 * Maps a Joda DateTime to a single SQL TIMESTAMP column and back; a null stays null.
 */
public class JodaDateType implements UserType
{
   public int[] sqlTypes()
   {
      return new int[] { Types.TIMESTAMP };
   }

   public Class<?> returnedClass()
   {
      return DateTime.class;
   }

   public boolean equals( Object aX,
                          Object aY )
     throws HibernateException
   {
      if ( aX == null )
      {
         return aY == null;
      }
      return aX.equals( aY );
   }

   public int hashCode( Object aObject )
     throws HibernateException
   {
      // -1 gives every null the same hash, which agrees with equals treating two nulls as equal.
      return aObject == null ? -1 : aObject.hashCode();
   }

   public Object nullSafeGet( ResultSet aResultSet,
                              String[] aNames,
                              SessionImplementor aSession,
                              Object aOwner )
     throws HibernateException, SQLException
   {
      Timestamp timestamp = aResultSet.getTimestamp( aNames[ 0 ] );
      // getTimestamp already returns null for SQL NULL; wasNull reports on that same read, so the
      // two tests agree.
      if ( timestamp == null || aResultSet.wasNull() )
      {
         return null;
      }
      // Only the instant survives: a DateTime saved in UTC comes back in the default zone, with
      // equal millis but unequal under DateTime.equals when the zones differ.
      return new DateTime( timestamp.getTime() );
   }

   public void nullSafeSet( PreparedStatement aStatement,
                            Object aValue,
                            int aIndex,
                            SessionImplementor aSession )
     throws HibernateException, SQLException
   {
      if ( aValue == null )
      {
         aStatement.setNull( aIndex, Types.TIMESTAMP );
      }
      else
      {
         aStatement.setTimestamp( aIndex, new Timestamp( ( ( DateTime ) aValue ).getMillis() ) );
      }
   }

   public Object deepCopy( Object aValue )
     throws HibernateException
   {
      // A DateTime is immutable, so it is its own copy.
      return aValue;
   }

   public boolean isMutable()
   {
      return false;
   }

   public Serializable disassemble( Object aValue )
     throws HibernateException
   {
      // The cast holds because DateTime is Serializable, and a null casts to null.
      return ( Serializable ) aValue;
   }

   public Object assemble( Serializable aCached,
                           Object aOwner )
     throws HibernateException
   {
      return aCached;
   }

   public Object replace( Object aOriginal,
                          Object aTarget,
                          Object aOwner )
     throws HibernateException
   {
      return aOriginal;
   }
}
