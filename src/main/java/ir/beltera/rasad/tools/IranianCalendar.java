package ir.beltera.rasad.tools;

import java.util.Calendar;

/**
 * One day, read as an Iranian (solar hijri) date. The static helpers convert between Gregorian
 * and Iranian dates; months are 1-12 on both sides. An Iranian year y is a leap year when
 * (25y + 11) mod 33 < 8, the 33-year rule, which matches the official calendar from 1210 to
 * 1634 (1831 to 2256).
 */
public class IranianCalendar {

    private static final String[] weekDayNames = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};

    /**
     * Days from 1970-01-01 to 1 Farvardin of year 1 under the 33-year rule.
     */
    private static final int IRANIAN_EPOCH = -492268;

    /**
     * The day held, counted from 1970-01-01. Starts as today.
     */
    private int days;

    public IranianCalendar() {
        Calendar now = Calendar.getInstance();
        days = gregorianToDays(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public void setGregorianDate(int year, int month, int day) {
        days = gregorianToDays(year, month, day);
    }

    public void nextDay() {
        days++;
    }

    public int getIranianMonth() {
        return daysToIranian(days)[1];
    }

    public int getIranianDay() {
        return daysToIranian(days)[2];
    }

    /**
     * The Persian name of the weekday, شنبه (Saturday) to جمعه (Friday).
     */
    public String getWeekDayStr2() {
        // 1970-01-01 was a Thursday, index 5 counted from Saturday.
        return weekDayNames[((days + 5) % 7 + 7) % 7];
    }

    /**
     * {year, month, day} of the Iranian date of a Gregorian date.
     */
    public static int[] gregorianToIranian(int year, int month, int day) {
        return daysToIranian(gregorianToDays(year, month, day));
    }

    /**
     * {year, month, day} of the Gregorian date of an Iranian date.
     */
    public static int[] iranianToGregorian(int year, int month, int day) {
        return daysToGregorian(iranianToDays(year, month, day));
    }

    /**
     * 31 days for months 1-6, 30 for 7-11, and 29 for month 12, or 30 in a leap year.
     */
    public static int iranianMonthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return yearStart(year + 1) - yearStart(year) == 366 ? 30 : 29;
    }

    /**
     * Days from 1 Farvardin of year 1 to 1 Farvardin of the given year: 365 a year plus one for
     * each leap year before it.
     */
    private static int yearStart(int year) {
        return 365 * (year - 1) + (8 * year + 21) / 33;
    }

    private static int iranianToDays(int year, int month, int day) {
        int dayOfYear = month <= 7 ? 31 * (month - 1) : 186 + 30 * (month - 7);
        return IRANIAN_EPOCH + yearStart(year) + dayOfYear + day - 1;
    }

    private static int[] daysToIranian(int days) {
        int count = days - IRANIAN_EPOCH;
        int year = (int) (count / 365.2424) + 1;
        while (count < yearStart(year)) {
            year--;
        }
        while (count >= yearStart(year + 1)) {
            year++;
        }
        int dayOfYear = count - yearStart(year);
        if (dayOfYear < 186) {
            return new int[]{year, dayOfYear / 31 + 1, dayOfYear % 31 + 1};
        }
        dayOfYear -= 186;
        return new int[]{year, dayOfYear / 30 + 7, dayOfYear % 30 + 1};
    }

    /**
     * Days from 1970-01-01 in the proleptic Gregorian calendar. Years are counted from March, so
     * the leap day comes last.
     */
    private static int gregorianToDays(int year, int month, int day) {
        if (month <= 2) {
            year--;
        }
        int era = (year >= 0 ? year : year - 399) / 400;
        int yearOfEra = year - era * 400;
        int dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
        int dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    private static int[] daysToGregorian(int days) {
        days += 719468;
        int era = (days >= 0 ? days : days - 146096) / 146097;
        int dayOfEra = days - era * 146097;
        int yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        int dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        int mp = (5 * dayOfYear + 2) / 153;
        int day = dayOfYear - (153 * mp + 2) / 5 + 1;
        int month = mp < 10 ? mp + 3 : mp - 9;
        int year = yearOfEra + era * 400 + (month <= 2 ? 1 : 0);
        return new int[]{year, month, day};
    }
}
