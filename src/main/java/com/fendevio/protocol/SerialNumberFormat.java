package com.fendevio.protocol;

import com.fendevio.core.Dates;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Utility functions for building and decoding serial numbers.
 */
public class SerialNumberFormat
{
	// Vendor constants ////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Vendor
	{
		public static final String KEYTRONICS_JUAREZ = "G01";
		public static final String KEYTRONICS_JUAREZ_2 = "G11";
		public static final String FLEXTRONICS_GUADALAJARA = "F03";
		public static final String KORTEK_INCHEON = "K01";
	}

	// Production stage constants //////////////////////////////////////////////////////////////////////////////////////
	public static final class ProductionStage
	{
		public static final int ENGINEERING_BETA = 0;
		public static final int PREPRODUCTION = 1;
		public static final int MASS_PRODUCTION = 2;
	}

	/** Date formats used within serial numbers. The year is encoded as a letter, 'A' being 2008. */
	public static final class ManufacturingDate {
		/** WeekNumber: Date format "Wdd" (weeks of a 52/53-week year, numbered 1-53). */
		public static final int WEEK_NUMBER = 0;
		/** MonthDay: Date format "Mdd" (months of the year, days of the month). */
		public static final int MONTH_DAY = 1;
		/** DayOfYear: Date format "ddd" (days of the year, numbered 1-366). */
		public static final int DAY_OF_YEAR = 2;

		/**
		 * Year letter is 'A' plus (year - 2008), so 2015 is 'H'. Years outside 2008-2033 give
		 * characters outside A-Z, which parse does not accept.
		 */
		private static final int YEAR_A = 2008;

		/** Builds and normalizes a date string suitable for placing in a serial number of the given format.
		 * @param   date    date to encode.
		 * @param   format  one of WEEK_NUMBER, MONTH_DAY, DAY_OF_YEAR; any other value produces output in WeekNumber format.
		 * @return  a String of the appropriate format.
		 */
		public static String toString(final Calendar date, final int format)
		{
			// Fields are read from a calendar rebuilt from the instant of date, so only that
			// instant matters, not the fields or zone of date itself.
			final Calendar normalized = Dates.getISO8601Calendar(date.getTimeInMillis());
			switch (format)
			{
				case MONTH_DAY:
					// Calendar.MONTH is zero-based, so January is 'A' and December is 'L'; 7 March
					// 2015 gives "HC07".
					return String.format(Locale.ROOT, "%c%c%02d", 'A' + normalized.get(Calendar.YEAR) - YEAR_A, 'A' + normalized.get(Calendar.MONTH) - Calendar.JANUARY, normalized.get(Calendar.DAY_OF_MONTH));
				case DAY_OF_YEAR:
					// Day 45 of 2015 gives "H045".
					return String.format(Locale.ROOT, "%c%03d",   'A' + normalized.get(Calendar.YEAR) - YEAR_A,                                                                  normalized.get(Calendar.DAY_OF_YEAR));
				// Unknown format values fall through to the WeekNumber layout.
				default:
				case WEEK_NUMBER:
					// The year letter comes from the week-year and the week from WEEK_OF_YEAR; week 9 of
					// 2015 gives "HW09".
					return String.format(Locale.ROOT, "%cW%02d",  'A' + normalized.getWeekYear() - YEAR_A,                                                                  normalized.get(Calendar.WEEK_OF_YEAR));
			}
		}

		/** Parses the given date-string into a GregorianCalendar, throwing an exception if unable to do so.
		 * @param   encoded a serial-number based date in any of the supported formats.
		 * @return the time represented by the input in ISO8601 format.
		 */
		public static GregorianCalendar parse(final String encoded)
		{
			final GregorianCalendar c = Dates.getISO8601Calendar();
			Matcher m;

			// matches() needs the whole string to fit. The three patterns never match the same
			// input, because 'W' lies outside A-L and day-of-year has a digit second.
			m = Pattern.compile("([A-Z])W(\\d{2})").matcher(encoded);
			if (m.matches())
			{
				c.set(Calendar.YEAR,        YEAR_A + ((int) m.group(1).charAt(0) - (int) 'A'));
				c.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(m.group(2)));
			}
			else
			{
				m = Pattern.compile("([A-Z])([A-L])(\\d{2})").matcher(encoded);
				if (m.matches())
				{
					c.set(Calendar.YEAR,            YEAR_A + ((int) m.group(1).charAt(0) - (int) 'A'));
					// Letters A-L map back to the zero-based Calendar.MONTH values 0-11.
					c.set(Calendar.MONTH,            Calendar.JANUARY         + ((int) m.group(2).charAt(0) - (int) 'A'));
					c.set(Calendar.DAY_OF_MONTH,     Integer.parseInt(m.group(3)));
				}
				else
				{
					m = Pattern.compile("([A-Z])(\\d{3})").matcher(encoded);
					if (m.matches())
					{
						c.set(Calendar.YEAR,       YEAR_A + ((int) m.group(1).charAt(0) - (int) 'A'));
						c.set(Calendar.DAY_OF_YEAR, Integer.parseInt(m.group(2)));
					}
					else
					{
						// Any other length or character mix ends here, so callers get an
						// exception, never a partly set calendar.
						throw new IllegalArgumentException(String.format(Locale.ROOT, "Could not parse input \"%s\" as a manufacturing date", encoded));
					}
				}
			}

			c.getTime();  // Forces the calendar to recompute its time from the fields set above.
			return c;
		}
	}


	/** Builds the serial-number string for the given input, with production stage 0, WeekNumber date format
	 *  and a unit number computed from the time of manufacture.
	 * @param   timeMillis  time (ms since 1970) of manufacture.
	 * @param   vendor      vendor code.
	 * @param   product     product code.
	 * @return  the serial number string.
	 */
	public static String toString(final long timeMillis,
	                       final String vendor, final String product)
	{
		// A unitOverride of 0 makes the unit come from the time of day.
		return toString(timeMillis, vendor, /*productionStage*/ 0, ManufacturingDate.WEEK_NUMBER, product, 0);
	}

	/** Builds the serial-number string for the given input, with production stage 0 and WeekNumber date format.
	 * @param   timeMillis  time (ms since 1970) of manufacture.
	 * @param   unitSeed    value whose low 16 bits, after XOR with 0x75000000, give the unit number.
	 * @param   vendor      vendor code.
	 * @param   product     product code.
	 * @return  the serial number string.
	 */
	public static String toString(final long timeMillis, final long unitSeed,
	                       final String vendor, final String product)
	{
		// The masked result is 0-65535. A result of 0 falls back to the time-derived unit, and
		// values above 9999 lose their high digits later.
		return toString(timeMillis, vendor, /*productionStage*/ 0, ManufacturingDate.WEEK_NUMBER, product, (int) ((unitSeed ^ 0x75000000L) & 0xFFFFL));
	}

	/** Builds the serial-number string for the given input.
	 * @param   timeMillis  time (ms since 1970) of manufacture.
	 * @param   vendor      vendor code.
	 * @param   productionStage A ProductionStage value.
	 * @param   dateMode    A ManufacturingDate format constant.
	 * @param   product     product code.
	 * @param   unitOverride if > 0, serial-number will contain the given value to identify the unit, instead of one computed from the time of manufacture.
	 * @return  the serial number string.
	 */
	public static String toString(final long timeMillis,
	                       final String vendor,
	                       final int productionStage,
	                       final int dateMode,
	                       final String product,
	                       final int unitOverride)
	{
		final GregorianCalendar timestamp = new GregorianCalendar();
		// Clearing before setting the zone and instant leaves no field from the default-zone
		// construction time.
		timestamp.clear();
		timestamp.setTimeZone(TimeZone.getTimeZone("GMT"));
		timestamp.setTimeInMillis(timeMillis);

		final int unit;
		// Zero and negative overrides both select the time-derived unit.
		if (unitOverride <= 0)
		{
			final int timestampHour               = timestamp.get(Calendar.HOUR_OF_DAY);
			final int timestampMinute             = timestamp.get(Calendar.MINUTE);
			final int timestampTenSecondsOfMinute = timestamp.get(Calendar.SECOND) / 10;
			// Counts ten-second slots of the GMT day, 0-8639. For example, 13:45:27 gives
			// (13*60+45)*6+2 = 4952.
			final int timestampTenSecondsOfDay    = ((timestampHour * 60 /*minutes_of_hour*/) + timestampMinute) * 6 /*ten_seconds_of_minute*/ + timestampTenSecondsOfMinute;
			unit = timestampTenSecondsOfDay;  // Unit expected to fit in four digits.
		}
		else
		{
			unit = unitOverride;
		}

		// Layout is vendor, stage, date, product, then a four-digit unit. The modulo keeps the
		// unit at four digits, so an override of 12345 becomes 2345.
		return String.format(Locale.ROOT, "%s%d%s%s%04d",
			vendor,
			productionStage,
			ManufacturingDate.toString(timestamp, dateMode),
			product,
			unit % 10000);
	}


	/** Decoder for serial numbers. */
	public static class Decoded
	{
		/**
		 * Groups are vendor, stage, date, product and unit. The product's greedy digits backtrack,
		 * so the last four digits always form the unit.
		 */
		public static final String RE = "([A-Z]\\d{2})([0-2])([A-Z](?:W\\d{2}|\\d{3}|[A-L]\\d{2}))([A-Z]\\d*)(\\d{4})";

		public final String vendor;                       // A capital letter followed by two digits.
		public final int productionStage;            // Integer 0, 1 or 2 depending on production stage of unit.
		public final String manufacturingDateEncoded; // See ManufacturingDate for the encoded formats.
		public final GregorianCalendar manufacturingDateDecoded;
		public final String product;                      // Any capital letter followed by any digits.
		public final int unit;                            // Four-digit unit number.

		public Decoded(final String encodedSerialNumber)
		{
			final Matcher m = Pattern.compile(RE).matcher(encodedSerialNumber);
			// Any string not fully matching RE throws here, before any field is set.
			if (!m.matches()) throw new IllegalArgumentException(String.format(Locale.ROOT, "Argument \"%s\" is not a decodable serial number", encodedSerialNumber));

			vendor                  =                m.group(1);
			productionStage    = Integer.parseInt(m.group(2));
			manufacturingDateEncoded = m.group(3);
			// Group 3 only matches one of the forms that parse accepts, so this call succeeds for
			// any input that passed RE.
			manufacturingDateDecoded = ManufacturingDate.parse(manufacturingDateEncoded);
			product                 =                m.group(4);
			unit               = Integer.parseInt(m.group(5));
		}
	}
}
