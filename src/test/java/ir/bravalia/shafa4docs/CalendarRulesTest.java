/*
 * Pins down CalendarDate, PersianDate and PersianDigits on fixed dates without launching any
 * screen. The three-argument CalendarDate constructor takes a Gregorian date; the four-argument
 * form with false takes an Iranian date. The iranian and gregorian helpers read back all three
 * fields as one array, so assertArrayEquals reports the whole date at once. A single PersianDate
 * is reused across setGregorian and setIranian calls, and its toString prints the calendar
 * opposite to the one last set.
 */
package ir.bravalia.shafa4docs;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The date conversions and digit rules that the screens rest on, on known dates.
 */
public class CalendarRulesTest {

    static int[] iranian(CalendarDate date) {
        return new int[]{date.getIranianYear(), date.getIranianMonth(), date.getIranianDay()};
    }

    static int[] gregorian(CalendarDate date) {
        return new int[]{date.getGregorianYear(), date.getGregorianMonth(), date.getGregorianDay()};
    }

    @Test
    public void calendarDateConvertsBothWays() {
        assertArrayEquals(new int[]{1404, 1, 1}, iranian(new CalendarDate(2025, 3, 21)));
        // The same day read from the other side, so the pair checks the round trip at the year
        // boundary.
        assertArrayEquals(new int[]{2025, 3, 21}, gregorian(new CalendarDate(1404, 1, 1, false)));
        // Before the Iranian new year the date belongs to the previous Iranian year.
        assertArrayEquals(new int[]{1403, 12, 30}, iranian(new CalendarDate(2025, 3, 20)));
        // A winter date far from both the new year and the change of month length.
        assertArrayEquals(new int[]{1398, 10, 25}, iranian(new CalendarDate(2020, 1, 15)));
        // The seventh month starts the 30-day months.
        assertArrayEquals(new int[]{1399, 6, 31}, iranian(new CalendarDate(2020, 9, 21)));
        // The day after the last day of month 6 maps to the first of month 7.
        assertArrayEquals(new int[]{2020, 9, 22}, gregorian(new CalendarDate(1399, 7, 1, false)));
    }

    @Test
    public void leapYearsAndWeekdays() {
        // The instance only serves to call isLeapYear, which is given its year as an argument.
        CalendarDate date = new CalendarDate(0, 0, 0);
        assertTrue(date.isLeapYear(1403));
        assertTrue(date.isLeapYear(1399));
        assertFalse(date.isLeapYear(1404));
        assertFalse(date.isLeapYear(1400));
        assertFalse(date.isLeapYear(1407)); // five years from 1403 to 1408
        assertTrue(date.isLeapYear(1408));

        CalendarDate monday = new CalendarDate(2020, 6, 15);
        assertEquals("دوشنبه", monday.weekdayNamePersian());
        // remapWeekday turns getWeekdayIndex into a week counted from Saturday as 1: Monday gives
        // 3, Friday 7, and the Saturday below gives 1.
        assertEquals(3, monday.remapWeekday(monday.getWeekdayIndex()));
        CalendarDate friday = new CalendarDate(1404, 1, 1, false);
        assertEquals("جمعه", friday.weekdayNamePersian());
        assertEquals(7, friday.remapWeekday(friday.getWeekdayIndex()));
        assertEquals(1, friday.remapWeekday(new CalendarDate(2020, 6, 13).getWeekdayIndex()));
        assertEquals("فروردین", friday.monthName());
        assertEquals("اسفند", CalendarDate.persianMonthName(12));
    }

    @Test
    public void leapYearCheckLeavesTheDateAsItWas() {
        // Asking about some other year must leave this instance's Gregorian fields as the
        // constructor set them.
        CalendarDate date = new CalendarDate(2025, 6, 16);
        assertTrue(date.isLeapYear(1403));
        assertArrayEquals(new int[]{2025, 6, 16}, gregorian(date));
    }

    @Test
    public void persianDateConvertsBothWays() {
        PersianDate date = new PersianDate();
        date.setGregorian(2025, 3, 21);
        // After setGregorian, toString gives the Iranian date as zero-padded yyyy-mm-dd.
        assertEquals("1404-01-01", date.toString());
        date.setGregorian(2025, 3, 20);
        assertEquals("1403-12-30", date.toString());
        date.setIranian(1403, 12, 30);
        // After setIranian, toString switches to the Gregorian date in the same format.
        assertEquals("2025-03-20", date.toString());
        date.setIranian(1399, 3, 26);
        assertEquals("2020-06-15", date.toString());
        date.setIranian(1399, 7, 1);
        assertEquals("2020-09-22", date.toString());
    }

    @Test
    public void digitsConvertBothWays() {
        assertEquals("۱۳۹۹/۳/۲۶ - ۰۸:۳۰", PersianDigits.toPersianDigits("1399/3/26 - 08:30"));
        // The input mixes Persian digits, Arabic-Indic digits and ASCII; toEnglishDigits folds
        // every form into ASCII.
        assertEquals("09121234567", PersianDigits.toEnglishDigits("۰۹۱۲١٢٣4567"));
        // Letters in both scripts pass through both conversions unchanged.
        assertEquals("نام ab", PersianDigits.toEnglishDigits(PersianDigits.toPersianDigits("نام ab")));
    }
}
