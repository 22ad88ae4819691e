package uk.co.zaltenex.mpicommon.domain.type;

import java.util.HashMap;
import java.util.Map;

/**
 * The status of a File.
 * 
 */
public enum FileStatus
{
  // Inbound statuses:
  IN_INIT( "Inbound Initial" ), // The initial status of an inbound file.
  /**
   * Each description is for display only; lookup is keyed on the constant name instead.
   */
  IN_PASS( "Inbound Passed Validation" ), // The file passed validation.
  IN_INDUSTRY_FAIL( "Inbound Failed Industry Validation" ), // The file failed the industry validation.
  IN_BUSINESS_FAIL( "Inbound Failed Business Validation" ), // The file failed the business validation.
  IN_ERROR( "Inbound Error" ), // The file is in error.

  // Outbound statuses:
  OUT_BUNDLED( "Outbound Bundled" ), // An outbound file which has been bundled.
  OUT_ERROR( "Outbound Error" ), // An outbound file in error.
  OUT_SENT( "Outbound Sent" ); // File has been sent.

  // The description of the status.
  private String mDescription;

  private static final Map<String, FileStatus> LOOKUP = new HashMap<String, FileStatus>();

  /**
   * The key is the constant name from toString, such as "IN_PASS", not the description; an
   * unmatched name returns null.
   */
  public static FileStatus getFileInStatus( String aFileInStatus )
  {
    return LOOKUP.get( aFileInStatus );
  }

  static
  {
    for ( FileStatus fis : FileStatus.values() )
    {
      // The map is filled in a static block that runs after all constants exist, so every status
      // is present before any lookup.
      LOOKUP.put( fis.toString(), fis );
    }
  }

  /**
   * Construct a FileStatus.
   * 
   * @param aDescription
   *          The description of the status.
   */
  FileStatus( String aDescription )
  {
    mDescription = aDescription;
  }

  /**
   * Gets the description of the FileStatus.
   * 
   * @return Returns the mDescription.
   */
  public String getDescription()
  {
    return mDescription;
  }

}
