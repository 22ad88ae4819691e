package uk.co.zaltenex.mpicommon.v8.group;

/**
 * An item field of a group. A group declares its fields as a public nested enum implementing this
 * interface, in file order, with a static getGenericItemFieldMap() keyed by item reference.
 */
public interface GenericItemField {

	/**
	 * @return the reference of the item in the flow definition
	 */
	String getItemReference();

	/**
	 * @return the name of the group's getter for this item
	 */
	String getGetterMethodName();

	/**
	 * @return the name of the group's setter for this item
	 */
	String getSetterMethodName();
}
