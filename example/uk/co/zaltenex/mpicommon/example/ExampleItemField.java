package uk.co.zaltenex.mpicommon.example;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.zaltenex.mpicommon.v8.group.GenericItemField;

/**
 * An item field of the example's groups, kept in an enum whose constant names are the item
 * references: the field READ_DATE has the getter getReadDate and the setter setReadDate.
 */
interface ExampleItemField extends GenericItemField {

	/**
	 * @return the name of the enum constant
	 */
	String name();

	default String getItemReference() {
		return name();
	}

	default String getGetterMethodName() {
		return "get" + property();
	}

	default String getSetterMethodName() {
		return "set" + property();
	}

	/**
	 * @return the property of the field, READ_DATE giving ReadDate
	 */
	default String property() {
		final StringBuilder property = new StringBuilder();
		// Each underscore-separated word keeps its first character and lowercases the rest, so
		// METER_SERIAL gives MeterSerial. An empty word, from a leading or doubled underscore,
		// makes charAt throw.
		for (String word : name().split("_")) {
			property.append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		return property.toString();
	}

	/**
	 * @param aFields the fields of a group, in file order
	 * @return the fields keyed by item reference
	 */
	static Map<String, GenericItemField> map(final GenericItemField[] aFields) {
		// A LinkedHashMap keeps the file order; if two fields share a reference, the later one
		// replaces the earlier.
		final Map<String, GenericItemField> fields = new LinkedHashMap<String, GenericItemField>();
		for (GenericItemField field : aFields) {
			fields.put(field.getItemReference(), field);
		}
		return fields;
	}
}
