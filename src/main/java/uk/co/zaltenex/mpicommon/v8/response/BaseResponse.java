package uk.co.zaltenex.mpicommon.v8.response;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This represents the foundation of all response objects passed back from
 *  the server to the client.
 */ 
public interface BaseResponse extends Serializable {

	/**
	 * Used to record when the response was last updated. 
	 */ 
	public abstract void resetLastUpdated(); 
 
	/**
	 * Used to add a response message to the response. Allows for different
	 *  types of message (FATAL, ERROR, INFO etc) to be attached to the
	 *  response. 
	 */ 
	public abstract void addResponseMessage(ResponseMessage aResponseMessage); 

	/**
	 * Clears all the response messages (info, warning, error or fatal types)
	 * and leaves the response clean.
	 */
	public abstract void clearResponseMessages();
 
	/**
	 * Used to add a collection of response messages to the response. Allows
	 *  for different types of message (FATAL, ERROR, INFO etc) to be attached 
	 *  to the response. 
	 */ 
	public abstract void addResponseMessages( 
			Collection<ResponseMessage> aResponseMessages); 
 
	/**
	 * Returns all the response messages (info, warning, error or fatal types). 
	 */ 
	public abstract List<ResponseMessage> getResponseMessages(); 
 
	/** 
	 * Returns a list of response messages of a particular type (see type field). 
	 */ 
	public abstract List<ResponseMessage> getResponseMessages( 
			ResponseMessage.Type aType); 
  
	/** 
	 * Method is used to judge whether or not the messages contain a fatal 
	 *  return message. 
	 */ 
	public abstract boolean isFatal(); 

	/** 
	 * Method is used to judge whether or not the messages contain an error 
	 *  return message. 
	 */ 
	public abstract boolean isError(); 
  
	/** 
	 * Method is used to judge whether or not the messages contain a warning 
	 *  return message. 
	 */ 
	public abstract boolean isWarning(); 
  
	/** 
	 * Method is used to judge whether or not the messages contain an info message. 
	 */ 
	public abstract boolean isInfo(); 

	/** 
	 * Returns a date-time representing when the response was last updated. 
	 */ 
	public abstract Calendar getLastUpdated(); 
  
	/** 
	 * Returns the import time of the message. 
	 */
	public abstract Date getImportTime();
	
	/**
	 * Marks the response with the import time of the message.
	 */
	public abstract void setImportTime(Date aImportTime);
	
	/**
	 * @param aKey - the hash key of the param we want
	 * @return the value of the param
	 */
	public abstract Boolean getWriteParam(String aKey);
	
	/**
	 * @param aKey - the hash key of the param we want
	 * @param aValue - the value of the param
	 */
	public abstract void setWriteParam(String aKey, Boolean aValue);
}
