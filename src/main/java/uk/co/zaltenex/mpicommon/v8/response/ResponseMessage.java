package uk.co.zaltenex.mpicommon.v8.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
 * This represents a response message from the server to the client.
 */  
public class ResponseMessage implements Serializable {

	/**
	 * The type of a ResponseMessage
	 */
	public enum Type implements Comparable<Type> {

		/**
		 * Specifies a response message type of ignore
		 */
		IGNORE(0),
		/**
		 * Specifies a response message type of info
		 */
		INFO(1),
		/**
		 * Specifies a response message type of warning
		 */
		WARNING(2),
		// The types are declared in order of severity.
		/**
		 * Specifies a response message type of error
		 */
		ERROR(3),
		/**
		 * Specifies a response message type of fatal
		 */
		FATAL(4);

		/**
		 * The severity runs from 0 (IGNORE) to 4 (FATAL), following declaration order.
		 */
		private int mSev;

		/**
		 * Constructor sets the severity
		 * 
		 * @param aSev
		 *            the severity to set for this Type
		 */
		private Type(final int aSev) {
			this.mSev = aSev;
		}

		/**
		 * Tell me if it's an error
		 *
		 * @return true if the severity is equal to or above error
		 */
		public boolean isError() {
			// Only ERROR and FATAL pass, because they are the only types ranked above WARNING.
			if (this.mSev > Type.WARNING.mSev) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * The map is keyed by toString(), which for an enum gives the constant name, e.g.
		 * "WARNING". It is filled once when the class loads.
		 */
		private static final Map<String, Type> LOOKUP = new HashMap<String, Type>();
		static {
			for (final Type type : Type.values()) {
				LOOKUP.put(type.toString(), type);
			}
		}

		/**
		 * Convenience method for converting string values to the Type
		 * Object.
		 *
		 * @param aTypeString The string containing the ResponseMessage type to be converted.
		 * @return The type corresponding to the incoming string representation.
		 */
		public static Type fromString(final String aTypeString) {
			// Input is trimmed and upper-cased, so " warning " gives WARNING. An unknown name
			// gives null, and a null argument throws NullPointerException.
			return Type.LOOKUP.get(aTypeString.trim().toUpperCase());
		}
	};
 
	private final String mMessageCode;  
	private Object[] mSubstitutionVariables;
	private final Type mType;
   
	/** 
	 * Constructor sets the code and a type of ERROR. 
	 */ 
	public ResponseMessage(final String aMessageCode) {
		super();
		this.mMessageCode = aMessageCode;
		// With no type given, a message counts as ERROR, so it makes isError true on a response.
		this.mType = Type.ERROR;
	}

	/**
	 * Constructor sets the code, and a specified type of error
	 * 
	 * @param aMessageCode
	 * @param aType
	 */
	public ResponseMessage(final String aMessageCode, final Type aType) {
		super();
		this.mMessageCode = aMessageCode;
		this.mType = aType;
	} 
 
	/**
	 * CTor sets responseMessage of that type and passes through the
	 *  substitution arguments (e.g {0} {1} in the property file message.
	 *  
	 * @param aMessageCode
	 * @param aType
	 * @param aArgs substitution strings
	 */
	public ResponseMessage(final String aMessageCode, final Type aType,
			final Object... aArgs) {
		this(aMessageCode, aType);
		// The varargs array is held as given, not copied; it is null only when null is passed
		// explicitly.
		this.mSubstitutionVariables = aArgs;
	}
   
	/**
	 * CTor sets an ERROR message and passes through the
	 *  substitution arguments (e.g {0} {1} in the property file message.
	 *  
	 * @param aMessageCode
	 * @param aArgs substitution strings
	 */
	public ResponseMessage(final String aMessageCode, final Object... aArgs) {
		this (aMessageCode);
		this.mSubstitutionVariables = aArgs;
	}

	/** 
	 * Returns the message code for the response message. 
	 */ 
	public String getMessageCode() { 
		return this.mMessageCode; 
	} 
   
    /** 
     * Get substitution variables for the message. 
     */ 
	public Object[] getSubstitutionVariables() { 
		// This returns null when a constructor without arguments was used.
		return this.mSubstitutionVariables; 
	} 
  
	/** 
     * Returns the type of message (i.e. FATAL, ERROR, WARNING, INFO etc). 
	 */  
	public Type getType() { 
		return this.mType; 
	} 
 
	@Override
	public String toString() { 
		// With the type ERROR and the code "X", this reads "ERROR:  X", with two spaces; a null
		// type throws here.
		return this.mType.toString() + ":  " + this.mMessageCode; 
	} 
}
