/*
 * Lists the queue states stored on an UppFile and indexes each by its display description, so
 * filter text such as "Ready To Post" resolves back to a constant.
 */
package uk.co.zaltenex.mpicommon.domain.type;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum QueueStatus
{
  READY_TO_POST( "Ready To Post" ),
  POSTED( "Posted" ),
  RECEIVED( "Received" ),
  OUTBOUND( "Outbound" );

  private String mDescription;
  private static final Map<String, QueueStatus> mFilterValues = new HashMap<>();
  static
  {
    for ( QueueStatus fis : QueueStatus.values() )
    {
      mFilterValues.put( fis.getDescription(), fis );
    }
  }

  /**
   * Takes a description such as "Posted", not a constant name; unmatched text gives null.
   */
  public static QueueStatus getFileInStatus( String aFileInStatus )
  {
    return mFilterValues.get( aFileInStatus );
  }

  QueueStatus( String aDescription )
  {
    mDescription = aDescription;
  }

  /**
   * The set is a view of the lookup map's keys, so removing from it also removes the lookup entry.
   */
  public static final Set<String> getFilterValues()
  {
    return mFilterValues.keySet();
  }

  public String getDescription()
  {
    return mDescription;
  }
}
