/*
 * Exercises GenericGroup through the example MeterGroup and ReadingGroup and the local CodeGroup.
 * Items are located by reference, by enum field or by index, then read or written through getters
 * and setters found by reflection, with the value converted to the property's type. validate
 * gathers its failures into the message list of one GroupException instead of stopping at the
 * first. materialiseGroup writes a group and its children as delimited lines, and
 * cloneGenericGroup copies the values and clones each child under the new parent.
 */
package uk.co.zaltenex.mpicommon.v8.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import uk.co.zaltenex.mpicommon.example.MeterGroup;
import uk.co.zaltenex.mpicommon.example.ReadingGroup;

/**
 * Generic groups: items read and set by reflection, validation, writing back and cloning.
 */
public class GenericGroupTest {

	/**
	 * A group with an Integer code from a valid set, an item with no getter, a text of no length
	 * limit, and at most one child.
	 */
	public static class CodeGroup extends GenericGroup {

		private static final long serialVersionUID = 1L;

		public enum ItemField implements GenericItemField {
			CODE, MISSING, TEXT;

			public String getItemReference() {
				return name();
			}

			/**
			 * MISSING names getMissing, which CodeGroup does not declare, so the reflective call
			 * fails during validation and is reported as a message.
			 */
			public String getGetterMethodName() {
				return this == CODE ? "getCode" : this == TEXT ? "getText" : "getMissing";
			}

			/**
			 * MISSING has no setter of its own and is pointed at setCode.
			 */
			public String getSetterMethodName() {
				return this == TEXT ? "setText" : "setCode";
			}

			/**
			 * A LinkedHashMap keeps the entries in the order CODE, MISSING, TEXT.
			 */
			public static Map<String, GenericItemField> getGenericItemFieldMap() {
				final Map<String, GenericItemField> fields = new LinkedHashMap<String, GenericItemField>();
				fields.put("CODE", CODE);
				fields.put("MISSING", MISSING);
				fields.put("TEXT", TEXT);
				return fields;
			}
		}

		public static class ChildClass implements GenericChildClass {

			public String getClassSpecificChildMethodName() {
				return "getChildren";
			}

			public Integer getMinimumOccurances() {
				return 0;
			}

			/**
			 * With a maximum of one, adding a second CodeGroup child produces the "too many"
			 * message; a minimum of zero means no child is required.
			 */
			public Integer getMaximumOccurances() {
				return 1;
			}

			public static Map<Class<?>, GenericChildClass> getGenericChildClassMap() {
				return Collections.<Class<?>, GenericChildClass>singletonMap(CodeGroup.class, new ChildClass());
			}
		}

		private Integer mCode;
		private String mText;

		/**
		 * The valid set holds two-digit strings, so code 7 passes only after zero-padding to "07"
		 * for the logical length of 2, while 8 pads to "08" and fails.
		 */
		@FieldMetadata(logicalLength = 2, optionality = "O", validSetValues = { "07", "12" })
		public Integer getCode() {
			return mCode;
		}

		public void setCode(final Integer aCode) {
			mCode = aCode;
		}

		/**
		 * A logical length of 0 means no length limit, so "free text" is stored and read back
		 * whole.
		 */
		@FieldMetadata(logicalLength = 0, optionality = "O")
		public String getText() {
			return mText;
		}

		public void setText(final String aText) {
			mText = aText;
		}

		public String getGroupCode() {
			return "COD";
		}

		@Override
		public boolean isTopLevel() {
			return true;
		}

		@Override
		public String getDescription() {
			return "Code";
		}

		@Override
		public String getFlow() {
			return "TEST";
		}
	}

	@Test
	public void itemsAreSetAndReadByReferenceAndByIndexWithConversion() throws Exception {
		final MeterGroup meter = new MeterGroup();
		// Index 0 is MTPNT_REF, and the string is stored as a BigInteger.
		meter.setDataItemByIndex(0, "1234567890123");
		// The Integer 42 is stored under SERIAL_NUMBER as the String "42".
		meter.setDataItem(MeterGroup.ItemField.SERIAL_NUMBER, 42);
		assertEquals(new BigInteger("1234567890123"), meter.getDataItemValue("mtpnt_ref"));
		assertEquals("42", meter.getDataItemValueByIndex(1));
		assertEquals("42", meter.getDataItem("SERIAL_NUMBER").getContent());

		// Reading the 26 letters back gives only the first 20.
		meter.setDataItemByIndex(1, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		assertEquals("ABCDEFGHIJKLMNOPQRST", meter.getDataItemValue(MeterGroup.ItemField.SERIAL_NUMBER));

		final CodeGroup group = new CodeGroup();
		group.setDataItem(CodeGroup.ItemField.TEXT, "free text");
		assertEquals("free text", group.getDataItemValue(CodeGroup.ItemField.TEXT));
	}

	@Test
	public void validationReportsMandatoryFieldsLengthsAndMissingChildGroups() throws Exception {
		final MeterGroup meter = new MeterGroup();
		// Fourteen digits is one more than the accepted 13 and is reported as an invalid length.
		meter.setDataItemByIndex(0, "12345678901234");
		// An empty string counts as absent, so the mandatory check fires.
		meter.setDataItemByIndex(1, "");
		try {
			meter.validate(true, true, true);
			fail("an invalid group passed");
		} catch (GroupException aException) {
			// All three failures arrive in one exception: field checks first, then the missing
			// child group.
			assertEquals(Arrays.asList(
					"Group MTR, value 12345678901234 for field MTPNT_REF is an invalid length.",
					"Group MTR, field SERIAL_NUMBER is mandatory.",
					"Group MTR is missing the mandatory child group class uk.co.zaltenex.mpicommon.example.MeterGroup$ChildClass."),
					aException.getErrorMessages());
		}
		meter.setDataItemByIndex(1, "ABCDEFGHIJKLMNOPQRSTUVWXY");
		// Validation sees all 25 letters, not the 20-character form that getDataItemValue returns,
		// so the over-long value is reported.
		assertTrue(validationErrors(meter).contains("Group MTR, value ABCDEFGHIJKLMNOPQRSTUVWXY for field SERIAL_NUMBER is an invalid length."));
	}

	@Test
	public void validationChecksValidSetsWithZeroPaddingTooManyChildrenAndMissingGetters() throws Exception {
		final CodeGroup group = new CodeGroup();
		group.setCode(7);
		assertFalse(validationErrors(group).stream().anyMatch(aMessage -> aMessage.contains("valid set")));
		group.setCode(8);
		group.addChild(new CodeGroup());
		group.addChild(new CodeGroup());
		final List<String> errors = validationErrors(group);
		assertTrue(errors.contains("Group COD, value 8 for field CODE is not a valid set value."));
		assertTrue(errors.contains("Group COD has too many of the child group class " + CodeGroup.ChildClass.class.getName() + "."));
		// The reflective failure on getMissing is reported with this wording.
		assertTrue(errors.contains("Exception while invoking retrieval of getMissing in GasGroup COD."));
	}

	@Test
	public void materialiseGroupQuotesValuesThatAreNotNumbers() throws Exception {
		final MeterGroup meter = new MeterGroup();
		meter.setDataItemByIndex(0, "1234567890123");
		final ReadingGroup reading = new ReadingGroup();
		reading.setDataItemByIndex(0, "01012015");
		reading.setDataItemByIndex(1, "12345");
		meter.addChild(reading);
		// Group codes and the date are quoted, and the empty serial number becomes an empty quoted
		// value, while the reference and the reading are not; quoting therefore follows the item's
		// type, not whether its text looks numeric. The child line follows its parent after the
		// newline.
		assertEquals("\"MTR\",1234567890123,\"\"\n\"RDG\",\"01012015\",12345",
				meter.materialiseGroup(",", "\"", null, null, true, true, "\n"));
	}

	@Test
	public void aCloneHasTheValuesAndClonesOfTheChildren() throws Exception {
		final MeterGroup meter = new MeterGroup();
		meter.setDataItemByIndex(1, "SER1");
		meter.setStartLineNumber(2);
		final ReadingGroup reading = new ReadingGroup();
		reading.setReading(5);
		meter.addChild(reading);

		final MeterGroup clone = (MeterGroup) meter.cloneGenericGroup(null);
		assertEquals("SER1", clone.getSerialNumber());
		assertEquals(Integer.valueOf(2), clone.getStartLineNumber());
		final ReadingGroup clonedReading = (ReadingGroup) clone.getChildren().get(0);
		// The child is a new object, and its parent is the clone rather than the original.
		assertNotSame(reading, clonedReading);
		assertEquals(Integer.valueOf(5), clonedReading.getReading());
		assertSame(clone, clonedReading.getParent());
	}

	/**
	 * Validates with the third flag false, and returns an empty list when no exception is thrown.
	 */
	private static List<String> validationErrors(final GenericGroup aGroup) {
		try {
			aGroup.validate(true, true, false);
			return Collections.emptyList();
		} catch (GroupException aException) {
			return aException.getErrorMessages();
		}
	}
}
