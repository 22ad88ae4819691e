/*
 * Lists the two alert kinds and indexes them by constant name, so a filter string such as "ERROR"
 * resolves back to its constant.
 */
package uk.co.zaltenex.mpicommon.domain.type;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum AlertType 
{
  ERROR,
  INFO;
  
  private static final Map<String, AlertType> mFilterValues = new HashMap<String, AlertType>();
  static
  {
    for ( AlertType lAlertType : values() )
    {
      mFilterValues.put( lAlertType.name(), lAlertType );
    }
  }
  
  public static final Set<String> getFilterValues()
  {
    return mFilterValues.keySet();
  }

  /**
   * Unmatched or null text gives null.
   */
  public static final AlertType getAlertType( String aFilterValue )
  {
    return mFilterValues.get( aFilterValue );
  }
}
