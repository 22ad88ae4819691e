package uk.co.zaltenex.mpicommon.example;

import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedHashMap;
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
	public enum ItemField implements GenericItemField {
		MTPNT_REF("MeterPointRef"),
		SERIAL_NUMBER("SerialNumber");

		private final String mProperty;

		ItemField(final String aProperty) {
			mProperty = aProperty;
		}

		public String getItemReference() {
			return name();
		}

		public String getGetterMethodName() {
			return "get" + mProperty;
		}

		public String getSetterMethodName() {
			return "set" + mProperty;
		}

		public static Map<String, GenericItemField> getGenericItemFieldMap() {
			final Map<String, GenericItemField> fields = new LinkedHashMap<String, GenericItemField>();
			for (ItemField field : values()) {
				fields.put(field.name(), field);
			}
			return fields;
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
			return 1;
		}

		public Integer getMaximumOccurances() {
			return null;
		}

		public static Map<Class<?>, GenericChildClass> getGenericChildClassMap() {
			return Collections.<Class<?>, GenericChildClass>singletonMap(ReadingGroup.class, new ChildClass());
		}
	}

	private BigInteger mMeterPointRef;
	private String mSerialNumber;

	@FieldMetadata(logicalLength = 13, optionality = "M")
	public BigInteger getMeterPointRef() {
		return mMeterPointRef;
	}

	public void setMeterPointRef(final BigInteger aMeterPointRef) {
		mMeterPointRef = aMeterPointRef;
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
