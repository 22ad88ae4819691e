/*
 * Stand-in for the valid8 builder's Item interface, which no registry serves: only the members
 * that this library implements.
 */
package uk.co.zaltenex.valid8.builder;

/**
 * A data item of a group: its reference and its value.
 */
public interface Item {

	/**
	 * @return the reference of the item
	 */
	String getCounter();

	/**
	 * @return the value of the item
	 */
	Object getContent();
}
