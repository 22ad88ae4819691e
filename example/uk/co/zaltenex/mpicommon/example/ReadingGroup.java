/*
 * Describes the RDG group of the example flow. It has a mandatory read date of at most 8
 * characters, kept as text, and a mandatory integer reading of at most 9 characters. ItemField
 * lists the two fields for mapping by item reference. isTopLevel returns false, so a reading
 * stands only under a group that declares it as a child kind, as the meter group does.
 */
package uk.co.zaltenex.mpicommon.example;

import java.util.Map;

import uk.co.zaltenex.mpicommon.v8.group.FieldMetadata;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;
import uk.co.zaltenex.mpicommon.v8.group.GenericItemField;

/**
 * A reading group of a flow file, {@code RDG,<read date ddMMyyyy>,<reading>}, a child of a meter
 * group.
 */
public class ReadingGroup extends GenericGroup {

	private static final long serialVersionUID = 1L;

	/**
	 * The item fields, in file order.
	 */
	public enum ItemField implements ExampleItemField {
		READ_DATE, READING;

		public static Map<String, GenericItemField> getGenericItemFieldMap() {
			return ExampleItemField.map(values());
		}
	}

	private String mReadDate;
	/**
	 * An Integer is wide enough for the 9-character limit: 999999999 is below Integer.MAX_VALUE,
	 * 2147483647.
	 */
	private Integer mReading;

	@FieldMetadata(logicalLength = 8, optionality = "M")
	public String getReadDate() {
		return mReadDate;
	}

	public void setReadDate(final String aReadDate) {
		mReadDate = aReadDate;
	}

	@FieldMetadata(logicalLength = 9, optionality = "M")
	public Integer getReading() {
		return mReading;
	}

	public void setReading(final Integer aReading) {
		mReading = aReading;
	}

	public String getGroupCode() {
		return "RDG";
	}

	@Override
	public boolean isTopLevel() {
		return false;
	}

	@Override
	public String getDescription() {
		return "Reading";
	}

	@Override
	public String getFlow() {
		return ExampleMain.FLOW;
	}
}
