package uk.co.zaltenex.mpicommon.v8.group;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The rules of an item field, set on the group's getter for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FieldMetadata {

	/**
	 * @return the greatest length of the value's text, 0 for no limit
	 */
	int logicalLength();

	/**
	 * @return "M" for a mandatory field
	 */
	String optionality();

	/**
	 * @return the values allowed, none for any value
	 */
	String[] validSetValues() default {};
}
