package uk.co.zaltenex.mpicommon.v8.item;

import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;

/**
 * Implementors will handle the data of some kind of data item. 
 * 
 */
public interface DataItemHandler {

	/**
	 * The actual handling needed for a data item
	 * @param aGroup the group that contains the data item
	 * @param aDataItem the data item that needs handling
	 */
	public abstract void handleDataItem(GenericGroup aGroup, Object aDataItem);
	
}
