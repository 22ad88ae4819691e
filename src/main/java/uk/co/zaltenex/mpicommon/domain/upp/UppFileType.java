/*
 * Persists a kind of UppFile in UPP_FILE_TYPE: a unique file extension of up to six characters, an
 * optional description and the name of the queue its files belong to. UppFile refers to a row
 * through its UPP_FILE_TYPE_FK join column. The two-argument constructor fills extension and queue
 * name only, leaving the description null.
 */
package uk.co.zaltenex.mpicommon.domain.upp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

import uk.co.zaltenex.mpicommon.domain.generic.ZaltenexGenericDomain;

/**
 * The type of an UppFile, with the name of its queue.
 * 
 */
@Entity
@Table( name = UppFileType.TABLE_NAME )
@org.hibernate.annotations.Table( appliesTo=UppFileType.TABLE_NAME, indexes = {
    @Index( name = "UPP_FILE_TYPE_IDX_1", columnNames = { "PK", "VERSION" } ),
    @Index( name = "UPP_FILE_TYPE_IDX_2", columnNames = { UppFileType.LAST_UPDATED } )
})
public class UppFileType extends ZaltenexGenericDomain
{
  private static final long serialVersionUID = 1L;

  protected static final String TABLE_NAME = "UPP_FILE_TYPE";

  protected static final String LAST_UPDATED = "LAST_UPDATED";

  // Holds the same text as the join column UppFile declares for its link to this table.
  protected static final String UPP_FILE_TYPE_FK = "UPP_FILE_TYPE_FK";
  
  private String mFileExtension;
  
  private String mFileDescription;
  
  private String mQueueName;
  
  // Used by Hibernate when loading rows.
  public UppFileType()
  {  
  }
  
  public UppFileType(String aFileExtension,
  	                 String aQueueName)
  {
    mFileExtension = aFileExtension;
    mQueueName = aQueueName;
  }
  
  // unique = true stops two types sharing an extension such as "csv"; varchar(6) means "report" (6
  // characters) fits but anything longer does not.
  @Column( name = "FILE_EXTENSION", nullable = false, columnDefinition = "varchar(6)", unique = true)
  public String getFileExtension()
  {
    return mFileExtension;
  }
  
  public void setFileExtension( String aFileExtension)
  {
    mFileExtension = aFileExtension;
  }

  // Optional, up to 50 characters.
  @Column( name = "FILE_DESCRIPTION", nullable = true, columnDefinition = "varchar(50)" )
  public String getFileDescription()
  {
    return mFileDescription;
  }
  
  public void setFileDescription( String aFileDescription)
  {
    mFileDescription = aFileDescription;
  }
  
  // Nullable, so a type may have no queue name; up to 40 characters.
  @Column( name = "QUEUE_NAME", nullable = true, columnDefinition = "varchar(40)" )
  public String getQueueName()
  {
    return mQueueName;
  }
  
  public void setQueueName( String aQueueName)
  {
    mQueueName = aQueueName;
  }
}
