/*
 * Checks that IranianCalendar turns a Gregorian date into a Jalali month, day and weekday name. It
 * covers several dates, each on a fresh instance, and also steps day by day across the end of a
 * common Jalali year.
 */
package ir.beltera.rasad;

import ir.beltera.rasad.tools.IranianCalendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The Jalali day and weekday names that Wether's forecast shows. */
public class IranianCalendarTest {

    @Test
    public void jalaliDaysAndWeekdayNames() {
        check(2026, 12, 17, "9/26 پنجشنبه");
        check(2000, 1, 1, "10/11 شنبه");
        check(1979, 2, 11, "11/22 یکشنبه");
        check(2025, 3, 20, "12/30 پنجشنبه"); // 1403 is a leap year
        check(2025, 3, 21, "1/1 جمعه");
        IranianCalendar c = new IranianCalendar();
        c.setGregorianDate(2024, 3, 19); // 1402/12/29, the last day of a common year
        assertEquals("12/29 سه شنبه", c.getIranianMonth() + "/" + c.getIranianDay() + " " + c.getWeekDayStr2());
        // nextDay must roll month 12, day 29 of a common year over to 1/1, and advance the weekday
        // with it.
        c.nextDay();
        assertEquals("1/1 چهارشنبه", c.getIranianMonth() + "/" + c.getIranianDay() + " " + c.getWeekDayStr2());
        c.nextDay();
        assertEquals("1/2 پنجشنبه", c.getIranianMonth() + "/" + c.getIranianDay() + " " + c.getWeekDayStr2());
    }

    /**
     * A new calendar for each date, so no earlier date can affect the result, which is formatted
     * as "month/day weekday".
     */
    private static void check(int y, int m, int d, String expected) {
        IranianCalendar c = new IranianCalendar();
        c.setGregorianDate(y, m, d);
        assertEquals(expected, c.getIranianMonth() + "/" + c.getIranianDay() + " " + c.getWeekDayStr2());
    }
}
