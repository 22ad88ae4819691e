/*
 * Persists an alert as a row of UPP_ALERT holding its type, message and raise time, with Hibernate
 * reading and writing through the annotated getters. The table is indexed on PK with VERSION and
 * on the raise-time column; the time goes through the custom type named on its getter, and a
 * formatted copy is exposed for display without being mapped.
 */
package uk.co.zaltenex.mpicommon.domain.upp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;
import uk.co.zaltenex.mpicommon.domain.type.AlertType;

@Entity
@Table( name = UppAlert.TABLE_NAME)
@org.hibernate.annotations.Table( appliesTo=UppAlert.TABLE_NAME, indexes = {
    @Index( name = "UPP_ALERT_IDX_1", columnNames = { "PK", "VERSION" } ),
    @Index( name = "UPP_ALERT_IDX_2", columnNames = { UppAlert.TIME_RAISED } )
    
} )
public class UppAlert extends ZaltenexGenericDomain
{
  private static final long serialVersionUID = 1L;
  
  protected static final String TABLE_NAME = "UPP_ALERT";
  
  protected static final String ALERT_FK = "ALERT_FK";
  
  // Names the indexed column; the getter's @Column repeats the same text, so renaming one needs
  // the other changed too.
  protected static final String TIME_RAISED = "TIME_RAISED";
  
  private AlertType mType;
  
  private String mMessage;
  
  private DateTime mTimeRaised;

  
  // Stored as the constant name; length 5 fits "ERROR" and "INFO" exactly, so a longer new
  // constant would need a wider column.
  @Column( name = "TYPE", length = 5, nullable = false )
  @Enumerated( EnumType.STRING )
  public AlertType getType()
  {
    return mType;
  }
  
  @Column( name = "MESSAGE", length = 4000, nullable = false )
  public String getMessage()
  {
    return mMessage;
  }
  
  @Column( name = "TIME_RAISED", nullable = false )
  @Type( type="uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType" )
  public DateTime getTimeRaised()
  {
    return mTimeRaised;
  }
  
  // Transient, so nothing is stored; throws NullPointerException if no time has been set, and
  // otherwise gives day first with a 24-hour clock.
  @Transient
  public String getScreenTimeRaised()
  {
    return getTimeRaised().toString( "dd/MM/yyyy HH:mm:ss" );
  }
  
  public void setType( AlertType aType )
  {
    mType = aType;
  }
  
  public void setMessage( String aMessage )
  {
    mMessage = aMessage;
  }
  
  public void setTimeRaised( DateTime aTimeRaised )
  {
    mTimeRaised = aTimeRaised;
  }
  
}
