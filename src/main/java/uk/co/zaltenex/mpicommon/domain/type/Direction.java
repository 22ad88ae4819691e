/*
 * Models a file's direction as IN or OUT, indexing each constant by its display description rather
 * than its name, so lookups take "In" or "Out".
 */
package uk.co.zaltenex.mpicommon.domain.type;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The direction of a File.
 * 
 */
public enum Direction
{
  IN( "In" ),
  OUT( "Out" );

  private String mDescription;
  private static final Map<String, Direction> FILTER_VALUES = new HashMap<String, Direction>();

  static
  {
    for ( Direction lDirection : values() )
    {
      // Keys are descriptions, so getDirectionByDescription("In") finds IN while "IN" finds
      // nothing.
      FILTER_VALUES.put( lDirection.getDescription(), lDirection );
    }
  }

  Direction( String aDescription )
  {
    mDescription = aDescription;
  }

  /**
   * Gets the description of the Direction.
   * 
   * @return Returns the mDescription.
   */
  public String getDescription()
  {
    return mDescription;
  }
  
  public static Set<String> getFilterValues()
  {
    return FILTER_VALUES.keySet();
  }
  
  /**
   * Returns null when no description matches.
   */
  public static Direction getDirectionByDescription( String aDescription )
  {
    return FILTER_VALUES.get( aDescription );
  }
  
}
