/*
 * Stand-in for the valid8 builder's Group interface, which no registry serves: only the members
 * that this library calls or implements.
 */
package uk.co.zaltenex.valid8.builder;

import java.util.List;

/**
 * A group of a parsed flow file: its code, its child groups and its data items.
 */
public interface Group {

	/**
	 * @return the child groups of this group
	 */
	List<Group> getGroups();

	/**
	 * @param aItemCounter the reference of the item
	 * @return the item with that reference
	 */
	Item getDataItem(String aItemCounter);

	/**
	 * @return the code of this group, as it stands first on its line
	 */
	String getGroupCode();
}
