package com.fendevio.core;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

public class VersionNumbers {

	// Constants used in generating Version Codes based on the current calendar date
	
	/**
	 * The default calendar year used for version-code generation.  Timestamps in any year preceding
	 * this one, by default, will be mapped to the quarter and date of the first month of this year.
	 */
	public static final int DEFAULT_FIRST_FISCAL_YEAR = 2014;
	/**
	 * The default starting month, a zero-based value, used for version-code generation.  Timestamps
	 * in this year that precede the specified month will be mapped to the quarter and date of the
	 * first month.
	 */
	public static final int DEFAULT_FIRST_MONTH_OF_FISCAL_YEAR_ZERO_BASED = Calendar.APRIL;
	
	public static final Format DEFAULT_FORMAT = Format.MAJOR_8_MINOR_8_BUILD_16;
	
	/** Parses a numeric or dotted version string into a single `int` value.  The
	 * version number format is automatically detected based on the number of dots in the string.
	 */
	public static long parse(String text) {
		if (Strings.isNullOrWhiteSpace(text))
			return 0;
		final String[] verStrings = Strings.split(text, new char[]{'.'});
		final int value;
		if (verStrings.length == 1) {
			value = Integer.parseInt(verStrings[0]) & 0x7FFFFFFF;
		} else if (verStrings.length == 2) {
			value = ((Integer.parseInt(verStrings[0]) & 0x0FFFF) << 16)
					| (Integer.parseInt(verStrings[1]) & 0x0FFFF);
		} else if (verStrings.length == 3) {
			value = (Integer.parseInt(verStrings[2]) & 0x0FFFF) // build
					| ((Integer.parseInt(verStrings[1]) & 0x0FF) << 16) // minor
					| ((Integer.parseInt(verStrings[0]) & 0x0FF) << 24); // major
		} else {
			value = (Integer.parseInt(verStrings[3]) & 0x0FF) // patch
					| ((Integer.parseInt(verStrings[2]) & 0x0FF) << 8) // build
					| ((Integer.parseInt(verStrings[1]) & 0x0FF) << 16) // minor
					| ((Integer.parseInt(verStrings[0]) & 0x0FF) << 24); // major
		}
		
		return value;
	}
	
	/** Formats an `int` value as a dotted version string using the default version-number format. */
	public static String format(long version) {
		return format(version, DEFAULT_FORMAT);
	}
	
	public static String format(long version, Format operator) {
		switch (operator) {
			case BUILD_32:
				return String.format(Locale.ROOT, "%d",
						(version & 0x0FFFFFFFFL));
			case MAJOR_16_MINOR_16:
				return String.format(Locale.ROOT, "%d.%d",
						(version >> 16) & 0x0FFFF,
						version & 0x0FFFF);
			case MAJOR_8_MINOR_8_BUILD_8_PATCH_8:
				return String.format(Locale.ROOT, "%d.%d.%d.%d",
						(version >> 24) & 0x0FF,
						(version >> 16) & 0x0FF,
						(version >> 8) & 0x0FF,
						version & 0x0FF);
			default:
				return String.format(Locale.ROOT, "%d.%d.%d",
						(version >> 24) & 0x0FF,
						(version >> 16) & 0x0FF,
						version & 0x0FFFF);
		}
	}
	
	public enum Format {
		BUILD_32, // %d (32)
		MAJOR_16_MINOR_16, // %d.%d (16, 16)
		MAJOR_8_MINOR_8_BUILD_16, // %d.%d.%d (8, 8, 16)
		MAJOR_8_MINOR_8_BUILD_8_PATCH_8, // %d.%d.%d.%d (8, 8, 8, 8)
	}
	
	/**
	 * Computes the version code representing the specified calendar date/time, using default
	 * date-to-quarter mappings.
	 */
	public static int versionFromTimestamp(long msSinceEpochUTC) {
		return versionFromTimestamp(msSinceEpochUTC,
				DEFAULT_FIRST_FISCAL_YEAR,
				DEFAULT_FIRST_MONTH_OF_FISCAL_YEAR_ZERO_BASED);
	}
	
	/**
	 * Computes the version code representing the specified calendar date using default
	 * date-to-quarter mappings.
	 */
	public static int versionFromDate(long msSinceEpochUTC) {
		return versionFromDate(msSinceEpochUTC,
				DEFAULT_FIRST_FISCAL_YEAR,
				DEFAULT_FIRST_MONTH_OF_FISCAL_YEAR_ZERO_BASED);
	}
	
	/**
	 * Computes the version code representing the specified calendar date. The 16-bit version
	 * code consists of two components identifying the quarter and the day within the quarter of
	 * the specified calendar date.
	 * 
	 * @param msSinceEpochUTC
	 *            The epoch time in ISO 8601 calendar format (UTC) for which a version number is being generated.
	 * @param firstFiscalYear
	 *            The first year in our fiscal model. Timestamps
	 *            in any year preceding this one will be mapped to Q1 of this year.
	 * @param firstMonthOfFiscalYearZeroBased
	 *            The starting month of the fiscal year, in Java-style zero-based month numbering.
	 *            For example, Apr=3, May=4, etc. Timestamps in this year that precede the given
	 *            month will be mapped to Q1 of this year.
	 * @return
	 * 		The version code
	 */
	public static int versionFromDate(long msSinceEpochUTC, int firstFiscalYear,
			int firstMonthOfFiscalYearZeroBased) {
		return (versionFromTimestamp(msSinceEpochUTC, firstFiscalYear, firstMonthOfFiscalYearZeroBased)
				>> 16) & 0x0FFFF;
	}

	/**
	 * Returns the quarter number specified by the calendar date, counted from the first fiscal
	 * year. Q1 begins at DEFAULT_FIRST_MONTH_OF_FISCAL_YEAR_ZERO_BASED of
	 * DEFAULT_FIRST_FISCAL_YEAR.
	 *
	 * Note: This uses the ISO 8601 calendar.
	 *
	 * @return the 1-based quarter number.
	 */
	public static int quarterOf(long msSinceEpochUTC) {
		return quarterOf(msSinceEpochUTC,
				DEFAULT_FIRST_FISCAL_YEAR,
				DEFAULT_FIRST_MONTH_OF_FISCAL_YEAR_ZERO_BASED);
	}
	
	/**
	 * Returns the quarter number specified by the calendar date. Quarter 1 begins with
	 * first month of the first fiscal year.
	 * @param msSinceEpochUTC
	 * 		The epoch time in ISO 8601 calendar format (UTC) for which the quarter is being generated.
	 * @param firstFiscalYear
	 *            The first year in our fiscal model. Timestamps
	 *            in any year preceding this one will be mapped to Q1 of this year.
	 * @param firstMonthOfFiscalYearZeroBased
	 *            The starting month of the fiscal year, in Java-style zero-based month numbering.
	 *            For example, Apr=3, May=4, etc. Timestamps in this year that precede the given
	 *            month will be mapped to Q1 of this year.
	 * @return the quarter that corresponds to the given date
	 */
	public static int quarterOf(long msSinceEpochUTC, int firstFiscalYear,
			int firstMonthOfFiscalYearZeroBased) {
		Calendar cal = Dates.getISO8601Calendar(msSinceEpochUTC);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		
		if (year < firstFiscalYear) {
			year = firstFiscalYear;
			month = firstMonthOfFiscalYearZeroBased;
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		
		if (year == firstFiscalYear && month < firstMonthOfFiscalYearZeroBased) {
			month = firstMonthOfFiscalYearZeroBased;
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		
		int quarter = (year - firstFiscalYear);
		quarter *= 12;
		quarter += month - firstMonthOfFiscalYearZeroBased;
		quarter /= 3;
		quarter += 1;
		return quarter;
	}

	/**
	 * Return the number of the day within the quarter specified by the calendar date. The first
	 * day of the quarter is day 1.
	 *
	 * Note: This day calculation uses the ISO 8601 calendar.
	 *
	 * @return 1 &le; Day &le; 92
	 */
	public static int dayInQuarterOf(long msSinceEpochUTC) {
		return dayInQuarterOf(msSinceEpochUTC,
				DEFAULT_FIRST_FISCAL_YEAR,
				DEFAULT_FIRST_MONTH_OF_FISCAL_YEAR_ZERO_BASED);
	}

	/**
	 * Return the number of the day within the quarter of the fiscal year
	 * specified by the calendar date. The first day of the quarter is day 1.
	 * The beginning month of the first quarter (Q1) is configured by
	 * firstMonthOfFiscalYearZeroBased.
	 * @param msSinceEpochUTC
	 * 		The epoch time in ISO 8601 calendar format (UTC) of the day
	 * 		within the quarter for which the version is being generated.
	 * @param firstFiscalYear
	 *            The first year in our fiscal model. Timestamps
	 *            in any year preceding this one will be mapped to Q1 of this year.
	 * @param firstMonthOfFiscalYearZeroBased
	 *            The starting month of the fiscal year, in Java-style zero-based month numbering.
	 *            For example, Apr=3, May=4, etc. Timestamps in this year that precede the given
	 *            month will be mapped to Q1 of this year.
	 * @return the day within the quarter of this fiscal year
	 */
	public static int dayInQuarterOf(long msSinceEpochUTC, int firstFiscalYear,
									 int firstMonthOfFiscalYearZeroBased) {
		Calendar cal = Dates.getISO8601Calendar(msSinceEpochUTC);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);

		if (year < firstFiscalYear) {
			year = firstFiscalYear;
			month = firstMonthOfFiscalYearZeroBased;
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}

		if (year == firstFiscalYear && month < firstMonthOfFiscalYearZeroBased) {
			month = firstMonthOfFiscalYearZeroBased;
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}

		int quarter = (year - firstFiscalYear);
		quarter *= 12;
		quarter += month - firstMonthOfFiscalYearZeroBased;
		quarter /= 3;
		//quarter is now the 0 indexed quarter

		Calendar quarterStartCal = Dates.getISO8601Calendar();
		month = firstMonthOfFiscalYearZeroBased + (quarter*3);
		quarterStartCal.set(Calendar.YEAR, firstFiscalYear + (month/12));
		quarterStartCal.set(Calendar.MONTH, month % 12);
		quarterStartCal.set(Calendar.DAY_OF_MONTH, 1);
		quarterStartCal.getTime(); // forces the calendar fields to be recomputed
		int day = cal.get(Calendar.DAY_OF_YEAR) - quarterStartCal.get(Calendar.DAY_OF_YEAR) + 1;
		if (day <= 0)
			day += quarterStartCal.getActualMaximum(Calendar.DAY_OF_YEAR);
		return day;
	}

	/**
	 * Computes the version code representing the specified calendar date/time.  Timestamps
	 * before the first month of the first fiscal year are mapped to the first day of that month
	 * at midnight.
	 * 
	 * The 32-bit version code consists of three components packed into an integer.
	 * The integer value from MSB to LSB is:
	 * <ol>
	 * <li>
	 * The 1-based quarter, counted from the first fiscal year, an 8-bit value.
	 * </li>
	 * <li>
	 * The 1-based day within that quarter, an 8-bit value.
	 * </li>
	 * <li>
	 * The time of day as the 16-bit decimal value hours * 100 + minutes, in the range 0-2359.
	 * </li>
	 * </ol>
	 * 
	 * @param msSinceEpochUTC
	 * 		The epoch time in ISO 8601 calendar format (UTC) for which a version number is being generated.
	 * @param firstFiscalYear
	 *            The first year in our fiscal model.
	 * @param firstMonthOfFiscalYearZeroBased
	 *            The starting month of the fiscal year, in Java-style zero-based month numbering.
	 * @return The version code.
	 */
	public static int versionFromTimestamp(long msSinceEpochUTC, int firstFiscalYear,
									  int firstMonthOfFiscalYearZeroBased) {
		Calendar cal = Dates.getISO8601Calendar(msSinceEpochUTC);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		
		if (year < firstFiscalYear) {
			year = firstFiscalYear;
			month = firstMonthOfFiscalYearZeroBased;
			hours = 0;
			minutes = 0;
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, hours);
			cal.set(Calendar.MINUTE, minutes);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		
		if (year == firstFiscalYear && month < firstMonthOfFiscalYearZeroBased) {
			month = firstMonthOfFiscalYearZeroBased;
			hours = 0;
			minutes = 0;
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, hours);
			cal.set(Calendar.MINUTE, minutes);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		
		int quarter = (year - firstFiscalYear);
		quarter *= 12;
		quarter += month - firstMonthOfFiscalYearZeroBased;
		quarter /= 3;
		quarter += 1;
		
		Calendar quarterStartCal = Dates.getISO8601Calendar();
		month = firstMonthOfFiscalYearZeroBased + (quarter - 1) * 3;
		quarterStartCal.set(Calendar.YEAR, firstFiscalYear + (month/12));
		quarterStartCal.set(Calendar.MONTH, month % 12);
		quarterStartCal.set(Calendar.DAY_OF_MONTH, 1);
		
		int day = cal.get(Calendar.DAY_OF_YEAR) - quarterStartCal.get(Calendar.DAY_OF_YEAR) + 1;
		if (day <= 0)
			day += quarterStartCal.getActualMaximum(Calendar.DAY_OF_YEAR);
		
		return ((quarter & 0x0FF) << 24)
				| (day & 0x0FF) << 16
				| ((hours & 0x0FF) * 100 + (minutes & 0x0FF));
	}
	
	public static void main(String[] args)
	{
		long utc;
		try {
			utc = Dates.Formats.ISO8601_NO_MILLISECONDS.parse(args[0]).getTime();
		} catch (ParseException err) {
			err.printStackTrace(System.err);
			System.exit(-1);
			return;
		}
		
		final String version = format(versionFromTimestamp(utc));
		System.out.println(version);
	}
	
	public static long timestampFromVersion(int version) {
		return timestampFromVersion(version,
				DEFAULT_FIRST_FISCAL_YEAR,
				DEFAULT_FIRST_MONTH_OF_FISCAL_YEAR_ZERO_BASED);
	}
	
	public static long timestampFromVersion(int version, int firstFiscalYear,
									   int firstMonthOfFiscalYearZeroBased) {
		int quarter = (version >> 24 & 0x0FF) - 1;
		quarter = quarter < 0 ? 0 : quarter;
		
		int month = firstMonthOfFiscalYearZeroBased + quarter * 3;
		
		int year = firstFiscalYear + month/12;
		month = month %12;
		
		int hhmm = version & 0x0FFFF;
		int minutes = hhmm/100*60 + hhmm%100;
		int seconds = minutes * 60;
		Calendar cal = Dates.getISO8601Calendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		
		// Advance to the day within the quarter
		cal.add(Calendar.DATE, (version >> 16 & 0xFF) - 1);
		cal.add(Calendar.SECOND, seconds);
		
		return cal.getTimeInMillis();
	}
}
