package uk.co.zaltenex.mpicommon.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to help with time / date conversions - single point of control for these operations.
 */
public abstract class ConversionHelper {

	/**
	 * The Logging captured and controlled by slf4j and log back.
	 */
	private static final Logger mLogger = LoggerFactory.getLogger(ConversionHelper.class);

	/** The date format specified in the file layout, as utilised to convert into my default processors. */
	private static final String FILE_DATE_FORMAT_STRING = "ddMMyyyy";
	private static final String FILE_TIME_FORMAT_STRING = "HHmmss";

	// here we are reading date and time from the UTS Data file and storing in GMT in the database
	private static final String FILE_HEADER_DATE_FORMAT_STRING = "yyyyMMdd";
	private static final String FILE_HEADER_TIME_FORMAT_STRING = "HHmmss";

	private static final String FILE_UTS_XML_DATE_FORMAT_STRING = "yyyy-MM-dd";
	private static final String FILE_UTS_XML_TIME_FORMAT_STRING = "HH:mm:ss";

	/**
	 * Joda formatters are immutable and thread safe, so they can be shared as static constants,
	 * unlike SimpleDateFormat, which is created fresh for each call.
	 */
	private static final DateTimeFormatter CONVERTED_DATE_FORMAT = DateTimeFormat.forPattern(FILE_DATE_FORMAT_STRING);
	/**
	 * The date and the time are joined with one space, for example "25122015 134501". Parsing
	 * fails if the text does not follow that layout exactly.
	 */
	private static final DateTimeFormatter CONVERTED_DATE_TIME_FORMAT = DateTimeFormat.forPattern(FILE_DATE_FORMAT_STRING + " " + FILE_TIME_FORMAT_STRING);

	private static final DateTimeFormatter HEADER_DATE_FORMAT = DateTimeFormat.forPattern(FILE_HEADER_DATE_FORMAT_STRING);
	private static final DateTimeFormatter HEADER_TIME_FORMAT = DateTimeFormat.forPattern(FILE_HEADER_TIME_FORMAT_STRING);

	private static final DateTimeFormatter UTS_XML_DATE_FORMAT = DateTimeFormat.forPattern(FILE_UTS_XML_DATE_FORMAT_STRING);
	private static final DateTimeFormatter UTS_XML_TIME_FORMAT = DateTimeFormat.forPattern(FILE_UTS_XML_TIME_FORMAT_STRING);

	private ConversionHelper() {
		// Do Nothing.
	}

	/**
	 * Utility conversion of a Java Date in order to set in the JPA annotation.
	 *
	 * @param aDate the date
	 *
	 * @return the date time
	 */
	public static DateTime convertDateToDateTime(final Date aDate) {

		// Assumes that the date is already in GMT and returns it as date, do not change
		return CONVERTED_DATE_FORMAT.parseDateTime(new SimpleDateFormat(FILE_DATE_FORMAT_STRING).format(aDate));
	}

	/**
	 * Utility conversion of a Java Date in order to set in the JPA annotation.
	 *
	 * @param aDate the date
	 * @param aTime the time
	 *
	 * @return the date time
	 */
	public static DateTime convertDateToDateTime(final Date aDate, final Date aTime) {

		// We are not changing the data and time information it is being retained in GMT
		return CONVERTED_DATE_TIME_FORMAT.parseDateTime(new SimpleDateFormat(FILE_DATE_FORMAT_STRING).format(aDate) + " " + new SimpleDateFormat(FILE_TIME_FORMAT_STRING).format(aTime));
	}

	/**
	 * Utility conversion of a joda date time into a string of date, useful for outputting to a conversion day.
	 *
	 * @param aDateTime the date time
	 *
	 * @return the string
	 */
	public static String convertDateTimeToDateString(final DateTime aDateTime) {

		// A DateTime of 2015-12-25T13:45:01 prints as "25122015".
		return CONVERTED_DATE_FORMAT.print(aDateTime);
	}

	/**
	 * Utility conversion of a joda date midnight into a string of date, useful for outputting to a conversion day.
	 *
	 * @param aDateMidnight
	 *            the date midnight
	 *
	 * @return the string
	 */
	public static String convertDateTimeToDateString(final DateMidnight aDateMidnight) {

		return CONVERTED_DATE_FORMAT.print(aDateMidnight.toDateTime());
	}

	/**
	 * Utility conversion of a joda date time into a string for outputting to a conversion report.
	 *
	 * @param aDateTime the date time
	 *
	 * @return the string
	 */
	public static String convertDateTimeToDateTimeString(final DateTime aDateTime) {

		return CONVERTED_DATE_TIME_FORMAT.print(aDateTime);
	}

	/**
	 * <p>
	 * Utility conversion of a joda date time for the file header date, this information is passed on through the UTS rdf if it is
	 * defined as a section in the mapping template.
	 * </p>
	 * <p>
	 * The data and time are extracted from the local file in it's local format, whereby receipts are stored in the database
	 * is set in GMT
	 * </p>
	 *
	 * @param aDateTime the date time
	 *
	 * @return the string
	 */
	public static String formatDateTimeForHeaderDate(final DateTime aDateTime) {

		// The header order is year first. The same date prints as "20151225" here.
		return HEADER_DATE_FORMAT.print(aDateTime);
	}

	/**
	 * <p>
	 * Utility conversion of a joda date time for the file header time, this information is passed on through the UTS rdf if it is
	 * defined as a section in the mapping template
	 * </p>
	 * <p>
	 * The data and time are extracted from the local file in it's local format, whereby receipts are stored in the database
	 * is set in GMT
	 * </p>
	 *
	 * @param aDateTime the date time
	 *
	 * @return the string
	 */
	public static String formatDateTimeForHeaderTime(final DateTime aDateTime) {

		// A time of 13:45:01 prints as "134501" on a 24 hour clock.
		return HEADER_TIME_FORMAT.print(aDateTime);
	}

	/**
	 * Utility conversion of a joda date time into a string for UTS XML standards.
	 *
	 * @param aDateTime the date time
	 *
	 * @return the string
	 */
	public static String formatDateTimeForUTSXMLDate(final DateTime aDateTime) {

		// The same date prints as "2015-12-25" here.
		return UTS_XML_DATE_FORMAT.print(aDateTime);
	}

	/**
	 * Utility conversion of a joda date time into a string for UTS XML standards.
	 *
	 * @param aDateTime the date time
	 *
	 * @return the string
	 */
	public static String formatDateTimeForUTSXMLTime(final DateTime aDateTime) {

		// The same time prints as "13:45:01" here.
		return UTS_XML_TIME_FORMAT.print(aDateTime);
	}

	/**
	 * Utility conversion of a joda date time into a string for UTS XML standards.
	 *
	 * @param aDateTime the date time
	 *
	 * @return the string
	 */
	public static String convertDateTimeToDateStringForUTSXML(final DateTime aDateTime) {

		return UTS_XML_DATE_FORMAT.print(aDateTime);
	}

	/**
	 * Utility conversion of a joda date time into a string for UTS XML standards.
	 *
	 * @param aDateTime the date time
	 *
	 * @return the string
	 */
	public static String convertDateTimeToTimeStringForUTSXML(final DateTime aDateTime) {

		return UTS_XML_TIME_FORMAT.print(aDateTime);
	}

	/**
	 * Utility conversion of a a String into a Character. The caller should asset the result. if the input String is null
	 * or empty the result will be a null value.
	 *
	 * @param aString the string
	 *
	 * @return the character
	 */
	public static Character convertStringToCharacter(final String aString) {

		// If the String is empty or null returns a null, otherwise extract the first character.
		if (aString != null && aString.length() > 0) {
			// Only the first character is kept, so "AB" gives 'A'. Null or "" gives null.
			return Character.valueOf(aString.charAt(0));
		}
		return null;
	}

	/**
	 * Utility conversion of the JAXB BigInteger produced by (xs:integer) into a Java Integer.
	 * This can be used within a xsl mapping file using the java:
	 * java:uk.co.zaltenex.mpicommon.util.ConversionHelper.convertBigIntegerToInteger()
	 *
	 * @param aBigInteger The number as a big integer
	 *
	 * @return Interger number converted from Big Integer
	 */
	public static Integer convertBigIntegerToInteger(final BigInteger aBigInteger) {
		if (aBigInteger != null) {
			// intValue keeps only the low 32 bits, so values outside the int range wrap without
			// any error.
			return new Integer(aBigInteger.intValue());
		}
		return null;
	}

	/**
	 * Utility conversion of the JAXB BigInteger produced by (xs:integer) into a Java Long.
	 * This can be used within a xsl mapping file using the java:
	 * java:uk.co.zaltenex.mpicommon.util.ConversionHelper.convertBigIntegerToLong()
	 *
	 * @param aBigInteger The number as a big integer
	 *
	 * @return Number converted to a Long
	 */
	public static Long convertBigIntegerToLong(final BigInteger aBigInteger) {
		if (aBigInteger != null) {
			// longValue keeps only the low 64 bits, so larger values wrap without any error.
			return new Long(aBigInteger.longValue());
		}
		return null;
	}

	/**
	 * Utility conversion of a a String into a serialized byte array.
	 *
	 * @param aString the String to convert.
	 *
	 * @return byte[] the String in bytes.
	 *
	 * @throws IOException the io exception
	 */
	public static byte[] convertStringIntoByteArray(final String aString) throws IOException {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		// The result is Java serialization bytes, including the stream header, not the character
		// encoding of the string.
		ObjectOutput objectOutput = new ObjectOutputStream(byteOutputStream);
		objectOutput.writeObject(aString);

		// The object stream buffers its output, so flush before reading the bytes.
		objectOutput.flush();
		byteOutputStream.flush();
		byte[] convertedBytes = byteOutputStream.toByteArray();

		// Clean up the used resources.
		objectOutput.close();
		byteOutputStream.close();
		return convertedBytes;
	}

	/**
	 * Utility method to extract a Period object from a DateTime, this method is specifically to handle the following class
	 * cast exception.
	 *
	 * java.lang.ClassCastException org.joda.time.DateTime cannot be cast to org.joda.time.Period error.
	 *
	 * @param aDateTime the a date time
	 *
	 * @return the time from date time
	 */
	public static Period getTimeFromDateTime(final DateTime aDateTime) {
		// The result has only hour, minute and second fields. For example, 13:45:01 gives a Period
		// of 13 hours, 45 minutes and 1 second, and the date is dropped.
		Period settlingTimePeriod = new Period();
		settlingTimePeriod = settlingTimePeriod.plusHours(aDateTime.getHourOfDay());
		settlingTimePeriod = settlingTimePeriod.plusMinutes(aDateTime.getMinuteOfHour());
		settlingTimePeriod = settlingTimePeriod.plusSeconds(aDateTime.getSecondOfMinute());
		return settlingTimePeriod;
	}

	/**
	 * Utility method whereby the DateTime passed in will have it's Hours, Minutes, Seconds and Millis Seconds removed, along with any time
	 * set in the DateTime.
	 *
	 * @param aDateTime the a date time
	 *
	 * @return the date time stripped of any time.
	 */
	public static DateTime stripTimeFromDateTime(final DateTime aDateTime) {
		// 13:45:01.500 becomes 00:00:00.000 on the same day, also on a daylight saving change day.
		return aDateTime.withTimeAtStartOfDay();
	}

	/**
	 * Utility conversion, this is used at the presentation layer to convert view based items into Objects that can be set onto a
	 * bean.
	 *
	 * @param aItemValue The view object based item to convert
	 * @param aClassType The class to attempt to convert into.
	 *
	 * @return Object that was passed as a property to be set onto a bean.
	 */
	public static Object convertObject(final Object aItemValue, final Class<?> aClassType) {

		// Without a target type the value is returned unchanged.
		if (aClassType == null) {
			return aItemValue;
		}

		Object newItemValue = null;
		try {

			if (aItemValue == null) {
				// A null value gives null for any non-null target type.
				return newItemValue;
			}

			// Values that already match the target type, or a subtype of it, are returned as they
			// are.
			if (aClassType.isAssignableFrom(aItemValue.getClass())) {
				newItemValue = aItemValue;
			} else if (aClassType == Integer.class) {

				// Leading zeros parse without error, so "007" gives 7. Text that is not a number
				// throws, and the original value is returned from the catch.
				if (aItemValue instanceof String) {

					// THIS WILL NEED TO CONVERT FROM NUMBER WITH LEADING ZEROES TO AN INTEGER.
					newItemValue = Integer.parseInt((String) aItemValue);

				} else if (aItemValue instanceof BigInteger) {
					newItemValue = convertBigIntegerToInteger((BigInteger) aItemValue);

				} else if (aItemValue instanceof Character) {

					// Only a digit character converts. Any other character throws and falls back
					// to the original value.
					newItemValue = Integer.parseInt(String.valueOf(((Character) aItemValue)));
				}
			} else if (aClassType == BigInteger.class) {

				// new BigInteger drops leading zeros, so "007" gives 7.
				if (aItemValue instanceof String) {
					// Remove any leading zeros.
					newItemValue = new BigInteger(((String) aItemValue));
				} else if (aItemValue instanceof Integer) {
					newItemValue = BigInteger.valueOf(((Integer) aItemValue).longValue());
				}

			} else if (aClassType == String.class) {

				if (aItemValue instanceof BigInteger) {
					newItemValue = ((BigInteger) aItemValue).toString();
				} else {
					// Other values use their toString. A value that fits none of the branches
					// above gives null, not the original value.
					newItemValue = String.valueOf(aItemValue);
				}
			} else if (aClassType == Character.class) {

				if (aItemValue instanceof String) {

					// An empty string gives null.
					if (StringUtils.isNotEmpty((String) aItemValue)) {
						// Convert this to a character.
						newItemValue = ((String) aItemValue).charAt(0);
					}
				}
			}
		} catch (Exception e) {
			// On any failed conversion the original value is returned unchanged, so callers can
			// receive an object that is not of the requested type.
			mLogger.error(String.format("Error converting to %s", aClassType.getName()), e);
			// Return original value.
			newItemValue = aItemValue;
		}
		return newItemValue;
	}
}
