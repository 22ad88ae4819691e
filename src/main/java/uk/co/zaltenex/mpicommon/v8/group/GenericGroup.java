package uk.co.zaltenex.mpicommon.v8.group;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.zaltenex.mpicommon.util.ConversionHelper;
import uk.co.zaltenex.valid8.builder.Group;
import uk.co.zaltenex.valid8.builder.Item;

/**
 * Implementation of the {@link Group} interface. This implementation is generic and 
 * uses reflection to identify the child groups and item fields.
 */
public abstract class GenericGroup implements Group, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The logger is created per instance from the runtime class, so messages are logged under the
	 * concrete group class name.
	 */
	private final Logger mLogger = LoggerFactory.getLogger(getClass());
	
	private static final String ERR_MSG_GET = "Exception while invoking retrieval of %s in GasGroup %s.";
	private static final String ERR_MSG_SET = "Exception while setting %s in GasGroup %s.";
	private static final String ERR_MSG_CONVERT = "Exception while converting to %s.";
	private static final String ERR_MSG_ITEM_ENUM = "Exception while finding item fields for %s.";
	private static final String ERR_MSG_CHILD_ENUM = "Exception while finding child classes for %s.";
	private static final String ERR_MSG_VALIDATION_MANDATORY = "Group %s, field %s is mandatory.";
	private static final String ERR_MSG_VALIDATION_LENGTH = "Group %s, value %s for field %s is an invalid length.";
	private static final String ERR_MSG_VALIDATION_VALID_SET = "Group %s, value %s for field %s is not a valid set value.";
	private static final String ERR_MSG_MANDATORY_CHILD_GROUP_MISSING = "Group %s is missing the mandatory child group %s.";
	private static final String ERR_MSG_TOO_MANY_CHILD_GROUPS = "Group %s has too many of the child group %s.";
	
	private Integer mTransactionLineNumber;
	private String mGroupRawString;
	private Integer mLevel;
	private String mMtpntForTransaction;
	/**
	 * Both line numbers stay at -1 until a parser sets them.
	 */
	private Integer mStartLineNumber = -1;
	private Integer mEndLineNumber = -1;
	
	private GenericGroup mParent = null;
	private final List<GenericGroup> mChildren = new ArrayList<GenericGroup>();
	

	public abstract boolean isTopLevel();
	public abstract String getDescription();
	public abstract String getFlow();
	
	/**
	 * Returns the last line of the group in the source data file.
	 */
	public Integer getEndLineNumber() {
		return mEndLineNumber;
	}

	/**
	 * Sets the last line number in the source data for the group.
	 */
	public void setEndLineNumber(final Integer aEndLineNumber) {
		mEndLineNumber = aEndLineNumber;
	}

	/**
	 * Returns the first line on which the group starts in the source data file.
	 */
	public Integer getStartLineNumber() {
		return mStartLineNumber;
	}

	/**
	 * Sets the first line number in the source data for the group.
	 */
	public void setStartLineNumber(final Integer aStartLineNumber) {
		mStartLineNumber = aStartLineNumber;
	}
	/**
	 * Returns the line number for the transaction.
	 */
	public Integer getTransactionLineNumber() {
		return mTransactionLineNumber;
	}
	
	/**
	 * Sets the line number for the transaction.
	 */
	public void setTransactionLineNumber(final Integer aTransactionLineNumber) {
		mTransactionLineNumber = aTransactionLineNumber;
	}
	
	/**
	 * Returns a list of Group objects which are child groups of this group.
	 */
	public List<GenericGroup> getChildren() {
		// The live list is returned, and changes made through it alter this group's children.
		return mChildren;
	}
	
	/**
	 * Adds a Group object as a child of this group.
	 */
	public void addChild(final GenericGroup aChild) {
		mChildren.add(aChild);
	}
	
	/**
	 * Returns the group that is the parent of this group, or null for a parentless group.
	 */
	public GenericGroup getParent() {
		return mParent;
	}
	
	/**
	 * Sets a parent Group for this group.
	 */
	public void setParent(final GenericGroup aParent) {
		mParent = aParent;
	}

	public String getGroupRawString() {
		return mGroupRawString;
	}

	public void setGroupRawString(final String aGroupRawString) {
		mGroupRawString = aGroupRawString;
	}

	public Integer getLevel() {
		return mLevel;
	}

	public void setLevel(final Integer aLevel) {
		mLevel = aLevel;
	}

	public void setMtpntForTransaction(final String aMtpntForTransaction) {
		mMtpntForTransaction = aMtpntForTransaction;
	}

	public String getMtpntForTransaction() {
		return mMtpntForTransaction;
	}

	//*********************************************************************
	//START Group interface methods
	//*********************************************************************
	public List<Group> getGroups() {
		// A new list is returned, so callers of the interface cannot change this group's children
		// through it.
		return new ArrayList<Group>(mChildren);
	}

	public Item getDataItem(final String aItemCounter) {
		try {
			// The Group interface gives no checked exception here, so a lookup failure is rethrown
			// unchecked.
			return new GGItem(aItemCounter, getDataItemValue(aItemCounter));
		} catch (GroupException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	//*********************************************************************
	//END Group interface methods
	//*********************************************************************
	
	/**
	 * A utility method that finds the public nested class of the group 
	 * that implements GenericChildClass.
	 * 
	 * @return the nested GenericChildClass implementation, or null if there is none
	 */
	@SuppressWarnings("unchecked")
	private Class<GenericChildClass> getChildClassClass() {
		// getClasses returns public member classes, including inherited ones, and the first one
		// implementing GenericChildClass is used. A subclass should expose only one.
		final Class<?>[] enclosedClasses = this.getClass().getClasses();
		for (final Class<?> clazz : enclosedClasses) {
			if (GenericChildClass.class.isAssignableFrom(clazz)) {
				return (Class<GenericChildClass>) clazz;
			}
		}
		return null;
    }

	/**
	 * A utility method that finds the nested GenericChildClass implementation 
	 * of the group and retrieves its child classes map.   
	 * 
	 * @return Map of GenericChildClasses keyed by the class type
	 */
    public Map<Class<?>,GenericChildClass> getGenericChildClassMap() {
    	Class<GenericChildClass> childClassClass = getChildClassClass();
    	if (childClassClass != null) {
    		final Method method;
			try {
				// A static method is looked up on the nested class and invoked with a null target.
				// Any reflection failure is logged and an empty map is returned, so a group simply
				// appears to have no child classes.
				method = childClassClass.getMethod("getGenericChildClassMap");
				return (Map<Class<?>,GenericChildClass>) method.invoke(null);
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				 mLogger.error(String.format(ERR_MSG_CHILD_ENUM, this.getClass().getName()), e);
			}
    	}
    	return new LinkedHashMap<Class<?>,GenericChildClass>();
    }
    /**
     * Obtains the public nested class of the group that implements GenericItemField, or null if there is none.
     */
	@SuppressWarnings("unchecked")
	private Class<GenericItemField> getItemFieldEnumClass() {
		final Class<?>[] enclosedClasses = this.getClass().getClasses();
		for (final Class<?> clazz : enclosedClasses) {
			if (GenericItemField.class.isAssignableFrom(clazz)) {
				return (Class<GenericItemField>) clazz;
			}
		}
		return null;
	}

	/**
	 * A utility method that finds the nested GenericItemField implementation 
	 * of the group and retrieves its item fields map.   
	 * 
	 * @return Map of GenericItemFields keyed by the field code
	 */
	@Deprecated
    public Map<String,GenericItemField> getGenericItemFieldMap() {
    	Class<GenericItemField> itemFieldClass = getItemFieldEnumClass();
    	if (itemFieldClass != null) {
    		final Method method;
			try {
				// A static method is expected here too; on failure it is logged and the result is
				// an empty map.
				method = itemFieldClass.getMethod("getGenericItemFieldMap");
				return (Map<String,GenericItemField>) method.invoke(null);
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				 mLogger.error(String.format(ERR_MSG_ITEM_ENUM, this.getClass().getName()), e);
			}
    	}
    	return new LinkedHashMap<String,GenericItemField>();
    }

    /**
	 * A utility method that finds the nested GenericItemField implementation 
	 * of the group and retrieves its values as a list.   
	 * 
	 * @return List of GenericItemFields
	 */
    public List<GenericItemField> getItemFields() {
    	Class<GenericItemField> itemFieldClass = getItemFieldEnumClass();
    	if (itemFieldClass != null) {
    		final Method method;
			try {
				// The enum's static values() gives the fields in declaration order. That order
				// defines field indexes and the output column order.
				method = itemFieldClass.getMethod("values");
				GenericItemField[] items = (GenericItemField[]) method.invoke(null);
				return Arrays.asList(items);
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				 mLogger.error(String.format(ERR_MSG_ITEM_ENUM, this.getClass().getName()), e);
			}
    	}
    	return new ArrayList<GenericItemField>();
    }

	/**
	 * Utility to get the FieldMetadata annotation for a property on this instance. 
	 * 
	 * @param aItemField the field whose getter carries the annotation
	 * @return the annotation, or null if there is none
	 * @throws GroupException
	 */
    private FieldMetadata getFieldMetadata(final GenericItemField aItemField) throws GroupException {
		FieldMetadata fieldMetadata = null;
		if (aItemField != null) {
			// The metadata annotation is read from the field's getter on the concrete class; a
			// missing getter raises a GroupException.
			Method method = getGetterMethod(aItemField.getGetterMethodName());
			if (method != null) {
				fieldMetadata = method.getAnnotation(FieldMetadata.class);
			}
		}
		return fieldMetadata;
    }

    /**
     * Returns the GenericItemField at the specified index or, failing that, the one which matches 
     * the specified item reference. A null result is returned if no field matches.
     * 
     * @param aItemReference Reference of the field to return (case insensitive).
     * @param aItemIndex Index of the field to return.
     * @return Specified field, or null.
     */
    private GenericItemField getItemField(final String aItemReference, final Integer aItemIndex) {
    	List<GenericItemField> itemFields = getItemFields();

    	// The index takes priority over the reference. An index at or beyond the field count falls
    	// through to the reference lookup, and with a null reference the result is null. Index
    	// order is the declaration order of the nested enum.
    	if (aItemIndex != null && !itemFields.isEmpty() && aItemIndex.intValue() < itemFields.size()) {
    		return itemFields.get(aItemIndex);
    	}

    	if (aItemReference != null) {
	    	for (GenericItemField itemField : itemFields) {
	    		// Matching ignores case, and the first field in enum order wins.
	    		if (itemField.getItemReference().equalsIgnoreCase(aItemReference)) {
	    				return itemField;
	    		}
	    	}
    	}
    	return null;
	}

	/**
	 * Returns the specified data item.
	 * 
	 * @param aItemReference The item reference.
	 * @return Value of the data item.
	 * @throws GroupException 
	 */
	@Deprecated
	public Object getDataItemValue(final String aItemReference) throws GroupException {
		GenericItemField itemFieldEnum = getItemField(aItemReference, null);
		return getDataItemValue(itemFieldEnum);
	}

	/**
	 * Returns the specified data item using an index.
	 * 
	 * @param aItemIndex The index of the field within the list of fields of the group to return
	 * @return Value of the data item.
	 * @throws GroupException 
	 */

	public Object getDataItemValueByIndex(final Integer aItemIndex) throws GroupException {
		GenericItemField itemFieldEnum = getItemField(null, aItemIndex);
		return getDataItemValue(itemFieldEnum);
	}
	/**
	 * Returns the specified data item.
	 * 
	 * @param aItemField The field to read.
	 * @return Value of the data item.
	 * @throws GroupException 
	 */
	public Object getDataItemValue(final GenericItemField aItemField) throws GroupException {
		// A null field fails here when its getter name is read; lookups by unknown reference or
		// index therefore fail at this point.
		final Method method = getGetterMethod(aItemField.getGetterMethodName());
		return processFieldValue(method, callGetterMethod(method));
	}

	private Method getGetterMethod(final String aMethodName) throws GroupException {
		try {
			return this.getClass().getMethod(aMethodName);
		} catch (NoSuchMethodException | SecurityException e) {
			String msg = String.format(ERR_MSG_GET, aMethodName, getGroupCode());
			mLogger.error(msg, e);
			throw new GroupException(msg, e);
		}			
	}
	
	private Object callGetterMethod(final Method aMethod) throws GroupException {
		Object value = null;

		try {
			value = aMethod.invoke(this);
		} catch (IllegalAccessException | InvocationTargetException e) {
			String msg = String.format(ERR_MSG_GET, aMethod.getName(), getGroupCode());
			mLogger.error(msg, e);
			throw new GroupException(msg, e);
		}
		return value;
	}
	
	/**
	 * Attempts to set the specified data group field. If value is null, the setter is called
	 * with a null parameter; this may not result in the field being blanked depending on the implementation
	 * of the setter.
	 * 
	 * @param aIndex item position of the item field within the list of item fields of the group to set.
	 * @param aItemValue Value to set.
	 * @throws GroupException 
	 */
	public void setDataItemByIndex(final int aIndex, Object aItemValue) throws GroupException {
		GenericItemField itemFieldEnum = getItemField(null, aIndex);
		this.setDataItem(itemFieldEnum, aItemValue);
	}

	/**
	 * Attempts to set the specified data group field. If value is null, the setter is called
	 * with a null parameter; this may not result in the field being blanked depending on the implementation
	 * of the setter.
	 * 
	 * @param aItemReference The item reference.
	 * @param aItemValue Value to set.
	 * @throws GroupException 
	 */
	public void setDataItem(final String aItemReference, Object aItemValue) throws GroupException {
		GenericItemField itemFieldEnum = getItemField(aItemReference, null);
		this.setDataItem(itemFieldEnum, aItemValue);
	}
	/**
	 * Attempts to set the specified data group field. If value is null, the setter is called
	 * with a null parameter; this may not result in the field being blanked depending on the implementation
	 * of the setter.
	 * 
	 * @param aItemField The field to set.
	 * @param aItemValue Value to set.
	 * @throws GroupException 
	 */
	public void setDataItem(final GenericItemField aItemField, Object aItemValue) throws GroupException {
		String methodName = null;
		try {
			// Any failure, including a null field, is logged and rethrown as a GroupException
			// naming the setter, which may be null.
			methodName = aItemField.getSetterMethodName();
			callSetterMethod(methodName, aItemValue);
		} catch (Exception e) {
			mLogger.error(String.format(ERR_MSG_SET,methodName, getGroupCode()), e);
			throw new GroupException(String.format(ERR_MSG_SET,methodName, getGroupCode()), e);
		}
	}


	private void callSetterMethod(String aMethodName, Object aItemValue) throws GroupException {
		try {
			Method method = null;
			// With a null value no exact-type lookup is possible, so the supported types are tried
			// in enum order and null is passed to the first setter found.
			if (aItemValue != null) {
				// The first attempt matches the value's runtime class exactly; a setter declared
				// with a supertype such as Object is not found here.
				method = findMethod(aMethodName, aItemValue.getClass());
			}
			if (method != null) {
				method.invoke(this, aItemValue);
			} else {
				// Order matters: STRING is tried first, so a setter overloaded for String and
				// another type always receives the converted String.
				for (SupportedClass type : SupportedClass.values()) {
					method = findMethod(aMethodName, type.getClassType());
					if (method != null) {
						// If the conversion has no rule for this pair or fails, the setter is
						// still invoked, with null.
						Object newItemValue = convertObject(aItemValue, type.getClassType());
						method.invoke(this, newItemValue);
						return;
					}
				}
				// we couldn't find a suitable method to invoke, so throw a no such method exception
				throw new NoSuchMethodException();
			}
		} catch (final NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			mLogger.error(String.format(ERR_MSG_SET, aMethodName, getGroupCode()), e);
			throw new GroupException(String.format(ERR_MSG_SET, aMethodName, getGroupCode()), e);
		}
	}
	
	/**
	 * Attempts to convert the source object type to the specified class type.
	 * 
	 * @param aItemValue
	 * @param aClassType
	 * @return new object of specified type
	 */
	private Object convertObject(Object aItemValue, Class<?> aClassType) {
		// Unsupported source/target pairs and failed parses both yield null. Failures are logged
		// and never thrown. For example, "12" to Integer gives 12, "x" to Integer gives null, and
		// "" to Character gives null.
		Object newItemValue = null;
		try {
			if (aItemValue != null) {
				if (aClassType == Integer.class) {
					if (aItemValue instanceof String) {
						newItemValue = Integer.parseInt((String)aItemValue);
					} else if (aItemValue instanceof BigInteger) {
						newItemValue = ConversionHelper.convertBigIntegerToInteger((BigInteger)aItemValue);
					}
				} else if (aClassType == BigInteger.class) {
					if (aItemValue instanceof String) {
						newItemValue = new BigInteger((String)aItemValue);
					} else if (aItemValue instanceof Integer) {
						// The Integer is widened to long before building the BigInteger, so every
						// int value converts exactly.
						newItemValue = BigInteger.valueOf((Integer) aItemValue);
					}
				} else if (aClassType == String.class) {
					if (aItemValue instanceof BigInteger) {
						newItemValue = ((BigInteger)aItemValue).toString(); 
					} else {
						newItemValue = String.valueOf(aItemValue);
					}
				} else if (aClassType == Character.class) {
					if (aItemValue instanceof String && StringUtils.isNotEmpty((String)aItemValue)) {
						// Only the first character is kept, so "AB" becomes 'A'.
						newItemValue = ((String)aItemValue).charAt(0);
					}
				}
			}
		} catch (Exception e) {
			mLogger.error(String.format(ERR_MSG_CONVERT, aClassType.getName()), e);
		}
		return newItemValue;
	}

	/**
	 * Checks to see if a method exists given the method name and the class 
	 * type.
	 * 
	 * @param aMethodName Method name to find.
	 * @param aClass Class type of the method.
	 * @return Returns a method if one is found; null is returned otherwise.
	 * @throws SecurityException 
	 */
	private Method findMethod(final String aMethodName, final Class<?> aClass) throws SecurityException {
		Method method = null;
		try {
			method = this.getClass().getMethod(aMethodName, aClass);
		} catch (NoSuchMethodException e) {
			// no such method, so null is returned
		} 
		return method;
	}
	
	/**
	 * Method that allows the cloning of a GenericGroup instance.
	 * The clone includes all states held on the original instance including 
	 * all structural and field level information copied from both this group's 
	 * children and fields. Child groups are cloned recursively; field values are 
	 * passed to the clone's setters as they are.
	 * 
	 * @param aParentGroup parent for the cloned group
	 * @return instance of GenericGroup equivalent to current 'this' instance, or null if it cannot be instantiated
	 * @throws GroupException
	 */
	public GenericGroup cloneGenericGroup(final GenericGroup aParentGroup) throws GroupException {
		GenericGroup cloneGroup;
		try {
			// The concrete group class must have an accessible no-argument constructor; if it
			// cannot be instantiated the clone is null rather than an exception.
			cloneGroup = (GenericGroup) this.getClass().newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			return null;
		}
		
		cloneGroup.setEndLineNumber(getEndLineNumber());
		cloneGroup.setGroupRawString(getGroupRawString());
		cloneGroup.setLevel(getLevel());
		cloneGroup.setMtpntForTransaction(getMtpntForTransaction());
		cloneGroup.setParent(aParentGroup);
		cloneGroup.setStartLineNumber(getStartLineNumber());
		cloneGroup.setTransactionLineNumber(getTransactionLineNumber());
			
		// copy all data item fields
		for (GenericItemField item : getItemFields()) {
			cloneGroup.setDataItem(item, getDataItemValue(item));
		}
		
		// clone all child groups
		for (GenericGroup childGroup : getChildren()) {
			cloneGroup.addChild(childGroup.cloneGenericGroup(cloneGroup));
		}
		
		return cloneGroup;
	}
	
	/**
	 * This method performs validation rules for the group, including validation by all 
	 * child group's fields including: optional/mandatory, field length, and valid set.
	 * 
	 * Standard groups do not perform any additional validation rules above those implemented by
	 * all group types.  Specialised version of GenericGroup can override this method to perform 
	 * additional cross-field and non-field level validations specific to the implementations domain.
	 * 
	 * Any validation failures will result in the raising of GroupException. */
	public void validate(final boolean aValidateFields, final boolean aValidateChildGroups, final boolean aValidateChildren) throws GroupException {
		// All errors are collected across fields, child-group counts and children, then thrown
		// once as a single GroupException. One failure therefore does not hide later ones.
		GroupException errorTracker = new GroupException();
		
		if (aValidateFields) {
			// Field validation iterates the item-field map, whereas the index methods and output
			// use the enum values order.
			for (GenericItemField itemField : getGenericItemFieldMap().values()) {
				try {
					validateField(itemField);
				} catch (GroupException e) {
					// when an exception occurs record but continue processing
					errorTracker.getErrorMessages().addAll(e.getErrorMessages());
				} catch (Exception e) {
					errorTracker.addErrorMessage(e.getMessage());
				}
			}
		}
	
		if (aValidateChildGroups) {
			for (GenericChildClass childClass : getGenericChildClassMap().values()) {
				try {
					// The nested child-class descriptor names the getter that returns this group's
					// children of that type.
					List<GenericGroup> childClassGroups = (List<GenericGroup>)callGetterMethod(getGetterMethod(childClass.getClassSpecificChildMethodName()));
					if (childClassGroups == null || childClassGroups.isEmpty()) {
						if (childClass.getMinimumOccurances().intValue() > 0) {
							errorTracker.addErrorMessage(String.format(ERR_MSG_MANDATORY_CHILD_GROUP_MISSING, getGroupCode(), childClass.getClass().toString()));
						}
					}
					if (childClassGroups != null && !childClassGroups.isEmpty()) {
						// A null maximum means there is no upper limit on the number of
						// occurrences.
						if (childClass.getMaximumOccurances() != null) {
							if (childClassGroups.size() > childClass.getMaximumOccurances().intValue()) {
								errorTracker.addErrorMessage(String.format(ERR_MSG_TOO_MANY_CHILD_GROUPS, getGroupCode(), childClass.getClass().toString()));
							}
						}
					}
				} catch (GroupException e) {
					// when an exception occurs record but continue processing
					errorTracker.getErrorMessages().addAll(e.getErrorMessages());
				}
			}
		}
		
		if (aValidateChildren) {
			// validate the children of this group
			for (GenericGroup childGroup : getChildren()) {
				try {
					// The same flags are passed down, so the whole subtree is validated the same
					// way and its messages are merged into this group's errors.
					childGroup.validate(aValidateFields, aValidateChildGroups, aValidateChildren);
				} catch (GroupException e) {
					// when an exception occurs record but continue processing
					errorTracker.getErrorMessages().addAll(e.getErrorMessages());
				} catch (Exception e) {
					errorTracker.addErrorMessage(e.getMessage());
				}
			}
		}
		// if errors have occurred raise to caller
		if (errorTracker != null) {
			if (errorTracker.getErrorMessages() != null) {
				if (!errorTracker.getErrorMessages().isEmpty()) {
					throw errorTracker;
				}
			}
		}
	}
	
	/**
	 * Retrieves the field value with allowances for the constraints defined by the FieldMetadata for this field.
	 * @param aMethod  the getter of the field
	 * @param aValue  the value returned by the getter
	 * @return the field value, with a String truncated to the field metadata logical length value.
	 */
	private Object processFieldValue(Method aMethod, final Object aValue) {
		if (aMethod == null) {
			return aValue;
		}

		// Only getters annotated with FieldMetadata have their values adjusted.
		FieldMetadata fieldMetadata = aMethod.getAnnotation(FieldMetadata.class);
		if (fieldMetadata == null) {
			return aValue;
		}
		
		return processFieldLength(fieldMetadata.logicalLength(), aValue);
	}
	
	private Object processFieldLength(final int aLogicalLength, final Object aValue) {
		// Only Strings are cut. With a logical length of 3, "ABCDE" is returned as "ABC"; a
		// shorter String, a non-String value or a logical length of 0 (no limit) leaves it unchanged.
		if ((aValue instanceof String) && aLogicalLength != 0 && (((String)aValue).length() > aLogicalLength)) {
			return ((String)aValue).substring(0, aLogicalLength);
		}
		return aValue;
	}

	public void validateFieldByIndex(final Integer aItemIndex) throws GroupException {
		validateField(getItemField(null, aItemIndex));		
	}

	@Deprecated
	public void validateField(final String aItemReference) throws GroupException {
		validateField(getItemField(aItemReference, null));		
	}

	public void validateField(final GenericItemField aItemField) throws GroupException {
		GroupException errorTracker = new GroupException();
		
		// The value is checked as the getter returns it, before a String is cut to its logical length.
		Object value = callGetterMethod(getGetterMethod(aItemField.getGetterMethodName()));
		
		// check mandatory
		if (!isMandatoryFieldPopulated(aItemField)) {
			errorTracker.addErrorMessage(String.format(ERR_MSG_VALIDATION_MANDATORY, getGroupCode(), aItemField.getItemReference()));
		}
		// check valid set
		if (!isValidSetValue(aItemField, value)) {
			errorTracker.addErrorMessage(String.format(ERR_MSG_VALIDATION_VALID_SET, getGroupCode(), value, aItemField.getItemReference()));
		}
		// check logical length conformity
		if (!isValidLength(aItemField, value)) {
			errorTracker.addErrorMessage(String.format(ERR_MSG_VALIDATION_LENGTH, getGroupCode(), value, aItemField.getItemReference()));
		}
		
		if (errorTracker != null) {
			if (errorTracker.getErrorMessages() != null) {
				if (!errorTracker.getErrorMessages().isEmpty()) {
					throw errorTracker;
				}
			}
		}
	}
	
	private boolean isMandatoryFieldPopulated(final GenericItemField aItemField) throws GroupException {
		FieldMetadata fieldMetadata = getFieldMetadata(aItemField);
		
		if (fieldMetadata == null) {
			return true;
		}

		Object value = getDataItemValue(aItemField);
		
		// Only the optionality "M" makes a field mandatory, and fields without metadata are never
		// mandatory. For mandatory fields, an empty String or a whitespace Character counts as
		// unpopulated.
		if ("M".equals(fieldMetadata.optionality())) {
			// check null
			if (value == null) {
				return false;
			}
			// check zero length
			if (value instanceof String) {
				if (((String)value).isEmpty()) {
					return false;
				}
			} else if (value instanceof Character) {
				if (Character.isWhitespace(((Character)value).charValue())) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	private boolean isValidSetValue(final GenericItemField aItemField, final Object aValue) throws GroupException {
		String itemValue = null;
		Object value = aValue;
		
		// Note that the checks below test the argument aValue, not this reloaded value, so a null
		// argument is accepted as valid.
		if (value == null) {
			value = getDataItemValue(aItemField); 
		}
		
		if (aValue != null) {
			if (aValue instanceof String) {
				itemValue = (String) aValue;
			} else {
				itemValue = (String) convertObject(aValue, String.class);
			}
			
			List<String> validSetValues = getValidSetValues(aItemField);
			// An empty valid set means any value is accepted.
			if (!validSetValues.isEmpty()) {
				if (getValidSetValues(aItemField).contains(itemValue)) {
					return true;
				} else {
					// Only Integer values get the zero-padding retry. This lets 7 satisfy a valid
					// set of "07" when the logical length allows it.
					if (aValue instanceof Integer) {
						if (applyValidSetPadding(aItemField, itemValue, "0", true) != null) {
							return true;
						}
					}
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	@Deprecated
	public List<String> getValidSetValuesByReference(final String aItemReference) throws GroupException {
		GenericItemField itemField = getItemField(aItemReference, null);	
		return getValidSetValues(itemField);
	}

	public List<String> getValidSetValuesByIndex(final Integer aItemIndex) throws GroupException {
		GenericItemField itemField = getItemField(null, aItemIndex);
		return getValidSetValues(itemField);
	}

	public List<String> getValidSetValues(final GenericItemField aItemField) throws GroupException {
		FieldMetadata metadata = getFieldMetadata(aItemField);
		if (metadata != null) {
			String[] validSetValueArray = metadata.validSetValues();
			if (validSetValueArray != null && validSetValueArray.length > 0) {
				return Arrays.asList(validSetValueArray);
			}
		}
		return new ArrayList<String>();
	}
	
	public String convertDataItemValueForOutboundFile(final GenericItemField aItemField, final Object aValue, final PeriodFormatter aPeriodFormatter, final DateTimeFormatter aDateTimeFormatter) throws GroupException {
		if (aValue instanceof String) {
			return (String) aValue;
		} else if (aValue instanceof Period) {
			return aPeriodFormatter.print((Period) aValue);
		} else if (aValue instanceof DateTime) {
			return aDateTimeFormatter.print((DateTime) aValue);
		} else if (aValue instanceof Integer) {
			return bodgeIntegerStringPadding(aItemField, (Integer)aValue);
		}
		// Anything else, including BigInteger, Character and null, goes through the String
		// conversion. Null therefore yields null.
		return (String) convertObject(aValue, String.class);
	}

	private String bodgeIntegerStringPadding(final GenericItemField aItemField, final Integer aValue) throws GroupException {
		// ugly pre-check for valid set values, if the field is a string and it has a valid set then we may need to pad it out with zeroes to get a valid set
		// otherwise its a regular integer
		
		String integerString = String.valueOf(aValue);
		
		// The zero-padded form is written out only when the plain digits are not in the valid set
		// and padding finds a match within the logical length; otherwise the plain digits are
		// kept.
		if (!isValidSetValue(aItemField, integerString)) {
			String bodgedString = applyValidSetPadding(aItemField, integerString, "0", true);
			if (bodgedString != null) {
				integerString = bodgedString;
			}
		}
		
		return integerString;
	}

	/**
	 * Repeatedly pads the value until it matches a valid set value or exceeds the field's logical length.
	 * 
	 * @param aItemField
	 * @param aIntegerString
	 * @param aPaddingString
	 * @param aPadLeft true to pad on the left, false to pad on the right
	 * @return padded string value OR null if no padded value can be created
	 * @throws GroupException
	 */
	private String applyValidSetPadding(final GenericItemField aItemField, final String aIntegerString, final String aPaddingString, final boolean aPadLeft) throws GroupException {
		Integer maxLength = getItemLogicalLength(aItemField);
		// A missing or non-positive logical length means no padding is attempted.
		if (maxLength != null && maxLength.intValue() >= 1) {
			// Each call adds one padding character, and the recursion stops when the length
			// exceeds the logical length, so the depth is bounded by that length. For example,
			// with value 7, logical length 3 and valid set {"007"}, "07" is not in the set, then
			// "007" is returned. With logical length 2 the result is null.
			String paddedString = aPadLeft ? aPaddingString + aIntegerString : aIntegerString + aPaddingString;
			if (paddedString.length() > maxLength.intValue()) {
				return null;
			} else if (isValidSetValue(aItemField, paddedString)) {
				return paddedString;
			} else {
				// see if padding once more gives a valid set value
				return applyValidSetPadding(aItemField, paddedString, aPaddingString, aPadLeft);
			}
		}
		return null;
	}
	@Deprecated
	public Integer getItemLogicalLength(final String aItemReference) throws GroupException {
		GenericItemField itemField = getItemField(aItemReference, null);
		return getItemLogicalLength(itemField);
	}
	
	public Integer getItemLogicalLengthByIndex(final Integer aItemIndex) throws GroupException {
		GenericItemField itemField = getItemField(null, aItemIndex);
		return getItemLogicalLength(itemField);
	}

	public Integer getItemLogicalLength(final GenericItemField aItemField) throws GroupException {
		FieldMetadata fieldMetadata = getFieldMetadata(aItemField);
		if (fieldMetadata != null) {
			return fieldMetadata.logicalLength();
		}
		return null;
	}

	private boolean isValidLength(final GenericItemField aItemField, final Object aValue) throws GroupException {
		Object value = aValue;
		if (value == null) {
			value = getDataItemValue(aItemField);
		}

		if (value == null) {
			return true;
		}
	
		Integer logicalLength = getItemLogicalLength(aItemField);
		// A logical length of 0, or no metadata at all, means the length is not checked.
		if (logicalLength != null && logicalLength.intValue() != 0) {
			String checkString = null;
			if (aValue instanceof String) {
				checkString = (String) aValue;
			} else {
				// A non-String value is measured by its String form, so an Integer 1234 has length
				// 4.
				checkString = (String) convertObject(aValue, String.class);
			}
			if (checkString != null) {
				if (checkString.length() <= logicalLength.intValue()) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
	/**
	* Creates a String representing this group using the specified delimiter.
	* 
	* @param aDelimiter The delimiter to use.
 	 * @param aQuoteCharacter is the character that will be used to surround String, DateTime, Character and Period fields in the materialised CSV group, and the group name if aQuoteGroupName is true
 	 * @param aQuoteGroupName specifies whether the groupname should be surrounded by the aQuoteCharacter.
 	 * @param aMaterialiseChildren is true if the children of this group are also to be written, or false if only this group is to be written
 	 * @param aLineSeparator is the line separator to be used at the end of lines in outbound files
   	 * @return The raw AF line.
	* @throws GroupException 
	*/
	public String materialiseGroup(final String aDelimiter, final String aQuoteCharacter, final PeriodFormatter aPeriodFormatter, final DateTimeFormatter aDateTimeFormatter, final boolean aQuoteGroupName, final boolean aMaterialiseChildren, final String aLineSeparator) throws GroupException {
		
		StringBuilder sb = new StringBuilder();
		if (aQuoteGroupName) {
			sb.append(aQuoteCharacter);
		}
		sb.append(getGroupCode());
		if (aQuoteGroupName) {
			sb.append(aQuoteCharacter);
		}
		// The delimiter after the group code is always written, so a group with no item fields
		// ends with a trailing delimiter.
		sb.append(aDelimiter);
		
		for (Iterator<GenericItemField> itemIterator = getItemFields().iterator();itemIterator.hasNext();) {
			GenericItemField itemField = itemIterator.next();

			Object value = getDataItemValue(itemField);
			String stringValue = convertDataItemValueForOutboundFile(itemField, value, aPeriodFormatter, aDateTimeFormatter);
			// Quoting depends on the runtime type of the value, not on the field's declared type.
			// A null value maps to STRING, so an empty field is written as two quote characters.
			SupportedClass itemClass = SupportedClass.findByClass(value);
			// For example, group code ABC with delimiter "," and quote '"' and values "X" and 5
			// gives ABC,"X",5.
			switch (itemClass) {
				case STRING:
				case DATETIME:
				case CHARACTER:
				case PERIOD:
					// non-numeric values must be surrounded by quotes
					sb.append(aQuoteCharacter);
					if (stringValue != null) {
						sb.append(stringValue);
					}
					sb.append(aQuoteCharacter);
					break;
				default:
					if (stringValue != null) {
						sb.append(stringValue);
					}
				break;
			}
			
			// Add delimiter
			if (itemIterator.hasNext()) {
				sb.append(aDelimiter);
			}
		}

		if (aMaterialiseChildren) {
			/* 
			 * Recurse children and write out raw AF strings
			*/
			for (GenericGroup childGroup : getChildren()) {
				// Each child starts on a new line; no separator is added after the last line, so
				// callers supply the final line ending.
				sb.append(aLineSeparator);
				sb.append(childGroup.materialiseGroup(aDelimiter, aQuoteCharacter, aPeriodFormatter, aDateTimeFormatter, aQuoteGroupName, aMaterialiseChildren, aLineSeparator));
			}

		}
		
		return sb.toString();
		
	}
	
	/**
	 * Implementation of Item.
	 * Allows return of code/content combo using same interface.
	 */
	private class GGItem implements Item {

		String mCounter;
		Object mContent;
		
		GGItem(final String aCounter, final Object aContent) {
			mCounter = aCounter;
			mContent = aContent;
		}
		
		public String getCounter() {
			return mCounter;
		}

		public Object getContent() {
			return mContent;
		}
		
	}
	
	/**
	 * The set of supported Java classes for Generic groups.
	 */
	private enum SupportedClass {
		
		STRING(String.class), 
		INTEGER(Integer.class), 
		BIGINTEGER(BigInteger.class), 
		BIGDECIMAL(BigDecimal.class), 
		DATETIME(org.joda.time.DateTime.class), 
		CHARACTER(Character.class), 
		PERIOD(org.joda.time.Period.class);
		
		private Class<?> mClass;
		
		private SupportedClass(final Class<?> aClass) {
			mClass = aClass;
		}
		
		public Class<?> getClassType() {
			return mClass;
		}
		
		public static SupportedClass findByClass(final Object aObject) {
			for (SupportedClass supportedClass : SupportedClass.values()) {
				// The first matching constant in declaration order wins; there is no overlap among
				// these classes.
				if (supportedClass.getClassType().isInstance(aObject)) {
					return supportedClass;
				}
			}
			return STRING;
		}
	}
}
