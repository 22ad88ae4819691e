/*
 * Persists a file held on a queue in UPP_FILE: its name, creation time, QueueStatus, raw content
 * bytes and an optional lazily loaded UppFileType. Hibernate reads and writes through the
 * annotated getters and builds instances with the no-argument constructor, while code creating a
 * file can use the four-argument one. Two transient getters format the creation time and the
 * inherited last-updated time for screens.
 */
package uk.co.zaltenex.mpicommon.domain.upp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;
import uk.co.zaltenex.mpicommon.domain.type.QueueStatus;

@Entity
@Table( name = UppFile.TABLE_NAME)
@org.hibernate.annotations.Table( appliesTo=UppFile.TABLE_NAME, indexes = {
    @Index( name = "UPP_FILE_IDX_1", columnNames = { "PK", "VERSION" } ),
    @Index( name = "UPP_FILE_IDX_2", columnNames = { UppFile.LAST_UPDATED } )
})
public class UppFile extends ZaltenexGenericDomain
{
  private static final long serialVersionUID = 1L;

  protected static final String TABLE_NAME = "UPP_FILE";

  // Names the indexed last-update column, whose getter getLastUpdated is inherited rather than
  // declared here.
  protected static final String LAST_UPDATED = "LAST_UPDATED";

  private String mFileName;

  private DateTime mCreationDateTime;

  private QueueStatus mStatus;

  private UppFileType mFileType;
  
  // The constructor and setter store the caller's array and the getter returns it as is, so later
  // changes to that array by either side show in the entity.
  private byte[] mContent;

  public UppFile()
  {
    
  }
  
  // Leaves the file type null, which the nullable join column allows; link one afterwards with
  // setFileType if needed.
  public UppFile( String aFileName,
  		            DateTime aCreationDateTime, 
  		            QueueStatus aStatus,
  		            byte[] aContent )
  {
    mFileName = aFileName;
    mCreationDateTime = aCreationDateTime;
    mStatus = aStatus;
    mContent = aContent;
  }
  
  /**
   * @return Returns the fileName.
   */
  @Column( name = "FILE_NAME", nullable = false )
  public String getFileName()
  {
    return mFileName;
  }

  /**
   * @return Returns the creationDateTime.
   */
  @Column( name = "CREATION_DATE_TIME", nullable = false )
  @Type( type = "uk.co.zaltenex.mpicommon.domain.hibernate.JodaDateType" )
  public DateTime getCreationDateTime()
  {
    return mCreationDateTime;
  }

  /**
   * Gets the CreationDateTime formatted for display on screen.
   * 
   * @return Returns the CreationDateTime
   */
  @Transient
  public String getScreenCreationDateTime()
  {
    // Reads the field directly, so a file with no creation time throws NullPointerException here
    // instead of formatting.
    return mCreationDateTime.toString( "dd/MM/yyyy HH:mm:ss" );
  }

  /**
   * @return Returns the status.
   */
  @Enumerated( EnumType.STRING )
  @Column( name = "STATUS", nullable = false, columnDefinition = "varchar(20)" )
  public QueueStatus getStatus()
  {
    return mStatus;
  }
  
  // The column is nullable by default, so a file may be stored without content.
  @Column( name = "CONTENT" )
  @Lob
  public byte[] getContent()
  {
    return mContent;
  }
  
  /**
   * Gets the last updated time formatted for display on screen.
   * 
   * @return Returns the last updated time
   */
  @Transient
  public String getScreenLastUpdated()
  {
    // Relies on the inherited getLastUpdated; a null there throws NullPointerException.
    return this.getLastUpdated().toString( "dd/MM/yyyy HH:mm:ss" );
  }

  /**
   * @param aFileName
   *          The fileName to set.
   */
  public void setFileName( String aFileName )
  {
    mFileName = aFileName;
  }

  /**
   * @param aCreationDateTime
   *          The creationDateTime to set.
   */
  public void setCreationDateTime( DateTime aCreationDateTime )
  {
    mCreationDateTime = aCreationDateTime;
  }

  /**
   * @param aStatus
   *          The status to set.
   */
  public void setStatus( QueueStatus aStatus )
  {
    mStatus = aStatus;
  }
  
  /**
   * @param aContent
   *          The content to set.
   */
  public void setContent( byte[] aContent )
  {
    mContent = aContent;
  }


  // LAZY fetch loads the type on first access, which needs an open session; the join column allows
  // null, so a file can exist without a type, and the foreign key name is given for both JPA and
  // Hibernate.
  @ManyToOne( targetEntity = UppFileType.class, fetch = FetchType.LAZY )
  @JoinColumn( name = "UPP_FILE_TYPE_FK", nullable = true, foreignKey = @ForeignKey( name = "UPP_FILE_TO_UPP_FILE_TYPE" ) )
  @org.hibernate.annotations.ForeignKey( name = "UPP_FILE_TO_UPP_FILE_TYPE" )
  public UppFileType getFileType()
  {
    return mFileType;
  }
  
  public void setFileType( UppFileType aFileType )
  {
    mFileType = aFileType;
  }

}
