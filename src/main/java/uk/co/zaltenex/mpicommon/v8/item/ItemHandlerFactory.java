package uk.co.zaltenex.mpicommon.v8.item;

import java.util.List;

import uk.co.zaltenex.mpicommon.v8.flow.GenericFlow;

/**
 * Creates the handlers for a data item. A data item may have
 * several handlers attached.
 *
 */
public interface ItemHandlerFactory {
	
	/**
	 * Creates the handlers for an item
	 * @param aFlow the flow to which the item belongs
	 * @param aItemName the name of the item
	 * @param aItemComment the comments for the item
	 * @return the handlers for this item
	 */
	public abstract List<DataItemHandler> getHandlers(GenericFlow aFlow, String aItemName, String aItemComment);

}
