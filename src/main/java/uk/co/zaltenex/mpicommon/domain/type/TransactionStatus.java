/*
 * Lists eight transaction states and indexes each by its display description, so filter text
 * resolves back to a constant.
 */
package uk.co.zaltenex.mpicommon.domain.type;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum TransactionStatus
{
  NEW( "New" ),
  REPLAY( "Replay" ),
  SUCCESSFUL( "Successful" ), 
  HELD( "Held" ), 
  FAILED( "Failed" ),
  ERROR( "Error" ),
  READY_TO_BUNDLE( "Ready To Bundle" ),
  BUNDLED( "Bundled" );
  
  private String mDescription;
  private static final Map<String, TransactionStatus> mFilterValues = new HashMap<String, TransactionStatus>();
  static
  {
    for ( TransactionStatus lStatus : values() )
    {
      // Keys are descriptions, so "Ready To Bundle" finds READY_TO_BUNDLE while "READY_TO_BUNDLE"
      // finds nothing.
      mFilterValues.put( lStatus.getDescription(), lStatus );
    }
  }
  
  /**
   * Returns null when no description matches, null input included.
   */
  public static TransactionStatus getRequestStatus( String aDescription )
  {
    return mFilterValues.get( aDescription );
  }
  
  TransactionStatus( String aDescription )
  {
    mDescription = aDescription;
  }
  
  public String getDescription()
  {
    return mDescription;
  }
  
  /**
   * HashMap keeps no order, so the set need not follow declaration order.
   */
  public static Set<String> getFilterValues()
  {
    return mFilterValues.keySet();
  }
}
