/*
 * Describes the MTR group of the example flow. It has two mandatory item fields: a meter point
 * reference of at most 13 characters, read as a BigInteger, and a serial number of at most 20
 * characters. Its children are one or more RDG reading groups, with no upper limit. ItemField
 * gives the fields for mapping by item reference, and ChildClass names getReadings as the getter
 * for ReadingGroup children. isTopLevel returns true, so a meter group is not held under another
 * group.
 */
package uk.co.zaltenex.mpicommon.example;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import uk.co.zaltenex.mpicommon.v8.group.FieldMetadata;
import uk.co.zaltenex.mpicommon.v8.group.GenericChildClass;
import uk.co.zaltenex.mpicommon.v8.group.GenericGroup;
import uk.co.zaltenex.mpicommon.v8.group.GenericItemField;

/**
 * The meter group of a flow file, {@code MTR,<meter point ref>,<serial number>}, with its readings
 * as children. It starts a transaction.
 */
public class MeterGroup extends GenericGroup {

	private static final long serialVersionUID = 1L;

	/**
	 * The item fields, in file order.
	 */
	public enum ItemField implements ExampleItemField {
		MTPNT_REF, SERIAL_NUMBER;

		public static Map<String, GenericItemField> getGenericItemFieldMap() {
			return ExampleItemField.map(values());
		}
	}

	/**
	 * The child groups: at least one reading.
	 */
	public static class ChildClass implements GenericChildClass {

		public String getClassSpecificChildMethodName() {
			return "getReadings";
		}

		public Integer getMinimumOccurances() {
			// A minimum of 1 with the null maximum below means one reading or more, with no upper
			// bound.
			return 1;
		}

		public Integer getMaximumOccurances() {
			return null;
		}

		public static Map<Class<?>, GenericChildClass> getGenericChildClassMap() {
			// ReadingGroup is the only child kind in this map, which is why getReadings can hand
			// back every child without filtering by class.
			return Collections.<Class<?>, GenericChildClass>singletonMap(ReadingGroup.class, new ChildClass());
		}
	}

	private BigInteger mMtpntRef;
	private String mSerialNumber;

	@FieldMetadata(logicalLength = 13, optionality = "M")
	public BigInteger getMtpntRef() {
		return mMtpntRef;
	}

	public void setMtpntRef(final BigInteger aMtpntRef) {
		mMtpntRef = aMtpntRef;
	}

	@FieldMetadata(logicalLength = 20, optionality = "M")
	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(final String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}

	/**
	 * @return the reading groups
	 */
	public List<GenericGroup> getReadings() {
		return getChildren();
	}

	public String getGroupCode() {
		return "MTR";
	}

	@Override
	public boolean isTopLevel() {
		return true;
	}

	@Override
	public String getDescription() {
		return "Meter";
	}

	@Override
	public String getFlow() {
		return ExampleMain.FLOW;
	}
}
