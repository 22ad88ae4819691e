package uk.co.zaltenex.mpicommon.v8.header;

import java.io.Serializable;

/**
 * Subclasses rebuild their text through materializeHeader; the raw string is only what was set,
 * and stays null until setGroupRawString is called.
 */
public abstract class GenericHeaderGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mGroupRawString;
	
	/**
	 * This is a group of header data.
	 * 
	 * Each implementing class needs to know how to materialize itself back
	 * into its message string.
	 */
	public abstract String materializeHeader();

	/**
	 * Returns the original message string of this group, when set.
	 */
	public String getGroupRawString() {
		return mGroupRawString;
	}

	/**
	 * Sets the original message string of this group.
	 */
	public void setGroupRawString(String aGroupRawString) {
		this.mGroupRawString = aGroupRawString;
	}

}
