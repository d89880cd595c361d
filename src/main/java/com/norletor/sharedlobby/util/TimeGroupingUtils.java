/*
 * Calendar comparisons of a date against a reference date, done on fresh Calendar instances in the
 * default time zone so the Date arguments are never changed.
 */
package com.norletor.sharedlobby.util;

import java.util.Calendar;
import java.util.Date;

public final class TimeGroupingUtils {

    /**
     * Moves before to the first of its month at midnight and back one year, then checks that this
     * point precedes today; e.g. day 20 of month M yields day 1 of M a year earlier.
     */
    public static boolean isYearAgo(Date before, Date today) {
        Calendar endOfCurrentMonth = getCalendar(today);
        Calendar startOfMonthAYearAgo = getCalendar(before);
        startOfMonthAYearAgo.set(Calendar.DAY_OF_MONTH, 1);
        setMidnight(startOfMonthAYearAgo);
        startOfMonthAYearAgo.add(Calendar.YEAR, -1);
        return startOfMonthAYearAgo.before(endOfCurrentMonth);
    }

    private static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static boolean isThisYear(Date important, Date today) {
        Calendar importantCal = getCalendar(important);
        Calendar todayCal = getCalendar(today);
        return importantCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR);
    }

    /**
     * Counts calendar days, ignoring time of day, and the result is never negative.
     */
    public static int daysAgo(Date before, Date today) {
        Calendar importantCal = getCalendar(before);
        Calendar todayCal = getCalendar(today);

        int differenceInDays;
        if (importantCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            differenceInDays = Math.abs(importantCal.get(Calendar.DAY_OF_YEAR) -
                    todayCal.get(Calendar.DAY_OF_YEAR));
        } else {
            // Across years, whole year lengths are added or subtracted until the years match; e.g.
            // before on day 10 of year Y+1 and today on day 360 of a 365-day year Y gives 365 -
            // 360 + 10 = 15.
            differenceInDays = 0;
            int daysFromCurrentDayInPreviousYear = importantCal.get(Calendar.DAY_OF_YEAR);
            while(importantCal.get(Calendar.YEAR) > todayCal.get(Calendar.YEAR)) {
                importantCal.add(Calendar.YEAR, -1);
                int numDaysInPreviousYear = importantCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                differenceInDays += numDaysInPreviousYear;
            }
            while(importantCal.get(Calendar.YEAR) < todayCal.get(Calendar.YEAR)) {
                differenceInDays -= importantCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                importantCal.add(Calendar.YEAR, 1);
            }
            differenceInDays -= todayCal.get(Calendar.DAY_OF_YEAR);
            differenceInDays += daysFromCurrentDayInPreviousYear;
        }
        return Math.abs(differenceInDays);
    }

    /**
     * Shifts itemCreated back by months, then forward one day, then to midnight, and checks that
     * this limit precedes today; e.g. months 3 and day 15 of month M gives day 16 of M-3.
     */
    public static boolean isItemCreatedMonthsAgo(Date itemCreated, Date today, int months) {
        Calendar currentDate = getCalendar(today);
        Calendar itemAgeLimit = getCalendar(itemCreated);
        itemAgeLimit.add(Calendar.MONTH, -months);
        itemAgeLimit.add(Calendar.DAY_OF_MONTH, 1);
        setMidnight(itemAgeLimit);
        return itemAgeLimit.before(currentDate);
    }

    private static void setMidnight(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
