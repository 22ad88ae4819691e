package uk.co.zaltenex.mpicommon.framework.outbound;

import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;
import uk.co.zaltenex.mpicommon.v8.group.GroupException;

/**
 * Convert transaction group objects to raw data for outbound transactions
 */
public abstract class AbstractTransactionMaterializer
{
  /**
   * Converts a group to the raw format
   * 
   * @param aGroup
   *          Group to convert
   * @return Raw data form
   * @throws GroupException
   *          if the conversion fails
   */
  public abstract String materializeTransaction(GenericGroup aGroup)
    throws GroupException;

}
