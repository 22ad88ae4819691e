package uk.co.zaltenex.mpicommon.v8.group;

/**
 * A kind of child group that a group may hold. A group declares its child kinds as a public nested
 * class implementing this interface, with a static getGenericChildClassMap() keyed by child class.
 */
public interface GenericChildClass {

	/**
	 * @return the name of the group's getter that lists its children of this kind
	 */
	String getClassSpecificChildMethodName();

	/**
	 * @return the least number of children of this kind
	 */
	Integer getMinimumOccurances();

	/**
	 * @return the greatest number of children of this kind, or null for no limit
	 */
	Integer getMaximumOccurances();
}
