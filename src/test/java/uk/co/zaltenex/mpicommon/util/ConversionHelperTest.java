/*
 * Pins the output of ConversionHelper against one fixed timestamp that has non-zero seconds and
 * milliseconds. The formatting cases show the layout each method produces. The conversion cases
 * show when a value is converted, when the input comes back unchanged and when null is returned.
 */
package uk.co.zaltenex.mpicommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.junit.Test;

/**
 * ConversionHelper's conversions and formats.
 */
public class ConversionHelperTest {

	/**
	 * The 500 milliseconds show which results drop sub-second precision.
	 */
	private static final DateTime TIME = new DateTime(2015, 12, 25, 13, 45, 1, 500);

	@Test
	public void datesAndTimesAreFormattedForEachLayout() {
		assertEquals("25122015", ConversionHelper.convertDateTimeToDateString(TIME));
		assertEquals("25122015 134501", ConversionHelper.convertDateTimeToDateTimeString(TIME));
		assertEquals("20151225", ConversionHelper.formatDateTimeForHeaderDate(TIME));
		assertEquals("134501", ConversionHelper.formatDateTimeForHeaderTime(TIME));
		assertEquals("2015-12-25", ConversionHelper.formatDateTimeForUTSXMLDate(TIME));
		assertEquals("13:45:01", ConversionHelper.convertDateTimeToTimeStringForUTSXML(TIME));
		// The Period holds hours, minutes, seconds and milliseconds, so 13:45:01.500 becomes 13,
		// 45, 1, 0.
		assertEquals(new Period(13, 45, 1, 0), ConversionHelper.getTimeFromDateTime(TIME));
		// The one-argument form keeps only the day and gives midnight.
		assertEquals(new DateTime(2015, 12, 25, 0, 0), ConversionHelper.convertDateToDateTime(TIME.toDate()));
		// The two-argument form takes its day from the first Date and its time from the second, to
		// the second, so the 500 ms are lost.
		assertEquals(TIME.withMillisOfSecond(0), ConversionHelper.convertDateToDateTime(TIME.toDate(), TIME.toDate()));
	}

	@Test
	public void strippingTheTimeGivesMidnightAlsoOnADaylightSavingDay() {
		// On the spring daylight-saving change, London clocks jump forward in the early hours, but
		// midnight still exists, so stripping must give 00:00 in that zone.
		final DateTimeZone london = DateTimeZone.forID("Europe/London");
		assertEquals(new DateTime(2015, 3, 29, 0, 0, london),
				ConversionHelper.stripTimeFromDateTime(new DateTime(2015, 3, 29, 13, 45, 1, 500, london)));
	}

	@Test
	public void objectsAreConvertedOrFallBack() {
		// Leading zeros are parsed away, so "007" gives 7.
		assertEquals(7, ConversionHelper.convertObject("007", Integer.class));
		assertEquals(BigInteger.valueOf(7), ConversionHelper.convertObject(7, BigInteger.class));
		assertEquals("12", ConversionHelper.convertObject(BigInteger.valueOf(12), String.class));
		// Only the first character of the string is kept.
		assertEquals('A', ConversionHelper.convertObject("AB", Character.class));
		// A string that cannot be parsed as the target type comes back unchanged.
		assertEquals("x", ConversionHelper.convertObject("x", Integer.class));
		// A null target type returns the input as it is.
		assertEquals(5L, ConversionHelper.convertObject(5L, null));
		// An unsupported pairing gives null, unlike a failed parse, which falls back to the input.
		assertNull(ConversionHelper.convertObject(5L, Character.class));
		assertNull(ConversionHelper.convertObject(null, String.class));
		assertEquals(Character.valueOf('A'), ConversionHelper.convertStringToCharacter("AB"));
		// An empty string has no first character, so the result is null.
		assertNull(ConversionHelper.convertStringToCharacter(""));
		assertEquals(Long.valueOf(12), ConversionHelper.convertBigIntegerToLong(BigInteger.valueOf(12)));
	}
}
