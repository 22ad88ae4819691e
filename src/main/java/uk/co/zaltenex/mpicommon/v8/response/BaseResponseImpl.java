package uk.co.zaltenex.mpicommon.v8.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * This represents the foundation of all response objects passed back from
 *  the server to the client. 
 */  
public class BaseResponseImpl implements Serializable, BaseResponse { 
	private Date mLastUpdated = new Date();
	private Date mImportTime = new Date();
	private static final long serialVersionUID = 1L; 
 
	private final List<ResponseMessage> mInfoResponseMessages = new ArrayList<ResponseMessage>();

	private final List<ResponseMessage> mWarnResponseMessages = new ArrayList<ResponseMessage>();

	private final List<ResponseMessage> mErrorResponseMessages = new ArrayList<ResponseMessage>();

	private final List<ResponseMessage> mFatalResponseMessages = new ArrayList<ResponseMessage>();

	private final Map<String, Boolean> mWriteParams = new HashMap<String, Boolean>();

   
	public BaseResponseImpl() { 
		resetLastUpdated(); 
	} 

	/** 
	 * Used to record when the response was last updated. 
	 */ 
	public void resetLastUpdated() { 
		mLastUpdated = new Date(); 
	} 
 
	/** 
	 * Used to add a response message to the response. Allows for different
	 *  types of message (FATAL, ERROR, INFO etc) to be attached to the
	 *  response. IGNORE messages are dropped.
	 */ 
	public void addResponseMessage(ResponseMessage aResponseMessage) { 
		// Each type goes to its own list, and IGNORE falls to the default and is dropped. A null
		// message or a null type throws NullPointerException here.
		switch (aResponseMessage.getType()) { 
			case INFO: 
				mInfoResponseMessages.add(aResponseMessage); 
				break; 
			case WARNING: 
				mWarnResponseMessages.add(aResponseMessage); 
				break; 
			case ERROR: 
				mErrorResponseMessages.add(aResponseMessage); 
				break; 
			case FATAL: 
				mFatalResponseMessages.add(aResponseMessage); 
				break; 
			default:
				break;
		}		 
	} 

	/**
	 * Clears all the response messages (info, warning, error or fatal types)
	 * and leaves the response clean.
	 */
	public void clearResponseMessages() {
		mInfoResponseMessages.clear();
		mWarnResponseMessages.clear();
		mErrorResponseMessages.clear();
		mFatalResponseMessages.clear();
	}
 
	/** 
	 * Used to add a collection of response messages to the response. Allows
	 *  for different types of message (FATAL, ERROR, INFO etc) to be attached 
	 *  to the response. 
	 */ 
	public void addResponseMessages(Collection<ResponseMessage> aResponseMessages) { 
		// Each message is routed as in addResponseMessage, so IGNORE entries are skipped; a null
		// collection throws.
		for (ResponseMessage msg : aResponseMessages) { 
			this.addResponseMessage(msg); 
		} 
	} 
 
	/** 
	 * Returns all the response messages (info, warning, error or fatal types). 
	 */ 
	public List<ResponseMessage> getResponseMessages() { 
		// This is a fresh list ordered by severity, FATAL first and INFO last, so edits to it do
		// not touch the response.
		List<ResponseMessage> msgs = 
			new ArrayList<ResponseMessage>(); 
		msgs.addAll(mFatalResponseMessages); 
		msgs.addAll(mErrorResponseMessages); 
		msgs.addAll(mWarnResponseMessages); 
		msgs.addAll(mInfoResponseMessages); 
		return msgs; 
	} 
 
	/** 
	 * Returns a list of response messages of a particular type (see type field). 
	 */ 
	public List<ResponseMessage> getResponseMessages( 
			ResponseMessage.Type aType) { 
		// The live internal list is returned, so callers that add or clear it change this response
		// directly; IGNORE gets a new empty list instead.
		switch (aType) { 
			case INFO: 
				return mInfoResponseMessages; 
			case WARNING: 
				return mWarnResponseMessages; 
			case ERROR: 
				return mErrorResponseMessages; 
			case FATAL: 
				return mFatalResponseMessages; 
			default: 
				return new ArrayList<ResponseMessage>(); 
		} 
	} 
  
	/** 
	 * Method is used to judge whether or not the messages contain a fatal 
	 *  return message. 
	 */ 
	public boolean isFatal() { 
		return !mFatalResponseMessages.isEmpty(); 
	} 

	/** 
	 * Method is used to judge whether or not the messages contain an error 
	 *  return message. 
	 */ 
	public boolean isError() { 
		// The checks cascade: a fatal message also counts as an error, an error as a warning, and
		// a warning as info. isInfo is therefore true whenever any message is held.
		if ( this.isFatal() ) { 
			return true; 
		} 
		return !mErrorResponseMessages.isEmpty(); 
	} 
  
	/** 
	 * Method is used to judge whether or not the messages contain a warning 
	 *  return message. 
	 */ 
	public boolean isWarning() { 
		if ( this.isError() ) { 
			return true; 
		} 
		return !mWarnResponseMessages.isEmpty(); 
	} 
  
	/** 
	 * Method is used to judge whether or not the messages contain an info message. 
	 */ 
	public boolean isInfo() { 
		if ( this.isWarning() ) { 
			return true; 
		} 
		return !mInfoResponseMessages.isEmpty(); 
	} 

	/** 
	 * Returns a date-time representing when the response was last updated. 
	 */ 
	public Calendar getLastUpdated() { 
		// A new Calendar is built on each call, so changing it does not move mLastUpdated.
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(this.mLastUpdated); 
		return calendar; 
	} 
  
	/** 
	 * Returns the import time of the message. 
	 */
	public Date getImportTime() {
		// This starts as the construction time and becomes null if null is set.
		return mImportTime;
	}
	
	/**
	 * Marks the response with the import time of the message.
	 */
	public void setImportTime(Date aImportTime) {
		mImportTime = aImportTime;
	}
	
	/**
	 * Returns the param set for the key, or false for a key never set.
	 */
	public Boolean getWriteParam(String aKey) {
		Boolean value = mWriteParams.get(aKey);
		return value == null ? Boolean.FALSE : value;
	}

	/**
	 * Keeps the param under the key.
	 */
	public void setWriteParam(String aKey, Boolean aValue) {
		mWriteParams.put(aKey, aValue);
	}
}
