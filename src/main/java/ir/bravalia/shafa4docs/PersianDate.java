/*
 * Converts between Gregorian and Iranian dates and keeps only the result in year, month and day.
 * setGregorian leaves the Iranian date there, and setIranian leaves the Gregorian one. Both go
 * through a day count. computeLeapFields sets leapOffset, leapPosition and julianYear as shared
 * state, which computeFromJdn and julianDayFromIranian read right after calling it. toString
 * formats the stored result.
 */
package ir.bravalia.shafa4docs;

import android.annotation.SuppressLint;

public class PersianDate {
    private int year;
    private int month;
    private int day;
    private int iranianYear;
    private int iranianMonth;
    private int iranianDay;
    private int leapPosition;
    private int leapOffset;
    private int julianYear;
    private int julianMonth;
    private int julianDay;

    private int julianDayFromGregorian(int year, int month, int day, int type) {
        int a = (month - 14) / 12;
        int jdn = ((year + 4800 + a) * 1461) / 4
                + (month - 2 - 12 * a) * 367 / 12
                - (3 * ((year + 4900 + a) / 100)) / 4 + day - 32075;
        // Type 0 applies an extra century term to the count; any other type returns it unchanged.
        // setGregorian and computeFromJdn pass 0, and julianDayFromIranian passes 1.
        return (type == 0) ? (jdn - 3 * ((year + 100100 + (month - 8) / 6) / 100) / 4 + 752) : jdn;
    }

    private void computeFromJdn(int jdn) {
        computeJulianFields(jdn, 0);
        iranianYear = julianYear - 621;
        computeLeapFields(iranianYear);
        // Days since the Iranian year found by computeLeapFields began. A negative value means the
        // date belongs to the previous Iranian year.
        int days = jdn - julianDayFromGregorian(julianYear, 3, leapOffset, 0);
        int monthOffset;
        int dayOffset;

        if (days >= 0) {
            if (days <= 185) {
                monthOffset = 1 + days / 31;
                dayOffset = days % 31;
            } else {
                monthOffset = 7 + (days - 186) / 30;
                dayOffset = (days - 186) % 30;
            }
        } else {
            iranianYear -= 1;
            // -1 becomes 178, which is month 12 day 29, or day 30 when leapPosition 1 shows the
            // previous year was leap.
            days += 179;
            if (leapPosition == 1)
                ++days;
            monthOffset = 7 + days / 30;
            dayOffset = days % 30;
        }

        iranianMonth = monthOffset;
        iranianDay = dayOffset + 1;
    }

    private void computeJulianFields(int jdn, int type) {
        int a = jdn * 4;
        int b = 139361631 + a;
        if (type == 0) {
            // Type 0 adds the 400-year correction (146097 days) and gives a Gregorian date;
            // otherwise the fields hold the Julian-calendar date.
            b += 3 * ((a + 183187720) / 146097) / 4 * 4 - 3908;
        }
        int c = b % 1461 / 4 * 5 + 308;
        julianDay = c % 153 / 5 + 1;
        julianMonth = c / 153 % 12 + 1;
        julianYear = b / 1461 - 100100 + (8 - julianMonth) / 6;
    }

    private void computeLeapFields(int theYear) {
        // For years at or past 3178, no interval contains the year, so both values stay 0.
        leapOffset = 0;
        leapPosition = 0;
        int leapSchedule[] = new int[]{-61, 9, 38, 199, 426, 686,
                756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262,
                2324, 2394, 2456, 3178};
        julianYear = theYear + 621;
        int intervalStart = leapSchedule[0];
        int offsetSoFar = -14;

        int i;
        for (i = 1; i <= 19; i++) {
            int intervalEnd = leapSchedule[i];
            int length = intervalEnd - intervalStart;
            if (theYear >= intervalEnd) {
                // Eight leap days per full 33 years plus one per four leftover years.
                offsetSoFar += (length / 33) * 8 + (length % 33) / 4;
                intervalStart = intervalEnd;
                continue;
            }
            int depth = theYear - intervalStart;
            offsetSoFar += (depth / 33) * 8 + ((depth % 33) + 3) / 4;
            if (length % 33 == 4 && length - depth == 4)
                ++offsetSoFar;

            int gregorianLeapDays = julianYear / 4 - (julianYear / 100 + 1)
                    * 3 / 4 - 150;
            // The March day on which the Iranian year starts in julianYear; julianDayFromIranian
            // and computeFromJdn read it.
            leapOffset = 20 + offsetSoFar - gregorianLeapDays;

            int position;
            if (length - depth < 6)
                depth = depth - length + ((length + 4) / 33) * 33;
            position = ((depth + 1) % 33 - 1) % 4;
            if (position == -1) {
                position = 4;
            }

            leapPosition = position;
            break;
        }

    }

    private int julianDayFromIranian(int year, int month, int day) {
        computeLeapFields(year);
        int jdn = julianDayFromGregorian(julianYear, 3, leapOffset, 1);
        // Month 8 adds 7 * 31 - 1 = 216 days: six months of 31 days and one of 30.
        return jdn + (month - 1) * 31 - (month / 7) * (month - 7) + day - 1;
    }

    public int getDay() {
        return day;
    }

    public void setGregorian(int ny, int nm, int nd) {
        int jdn = julianDayFromGregorian(ny, nm, nd, 0);
        computeFromJdn(jdn);
        year = iranianYear;
        month = iranianMonth;
        day = iranianDay;
    }

    public void setIranian(int ny, int nm, int nd) {
        int jdn = julianDayFromIranian(ny, nm, nd);
        computeJulianFields(jdn, 0);
        year = julianYear;
        month = julianMonth;
        day = julianDay;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // Zero-padded, e.g. 1403-01-05.
        return String.format("%04d-%02d-%02d", getYear(), getMonth(), getDay());
    }
}
