/*
 * Converts one date among the Iranian, Gregorian and Julian calendars by going through a single
 * day count, julianDayNumber. Each setter first reaches that count, either from the Gregorian date
 * through gregorianToJdn or from the Iranian date through computeJdnFromIranian. It then rebuilds
 * all three calendars from the count, so after a setter every field describes the same day.
 * computeLeapData writes gregorianYear, yearOffset and leapPosition, which computeIranian and
 * computeJdnFromIranian read right after it, so it must run before them. The weekday and name
 * methods only read stored fields.
 */
package ir.bravalia.shafa4docs;

public class CalendarDate {
    private int iranianYear, iranianMonth, iranianDay;
    private int gregorianYear, gregorianMonth, gregorianDay;
    private int julianYear, julianMonth, julianDay;
    /**
     * yearOffset is the March day on which the Iranian year starts, as computeJdnFromIranian uses
     * it. leapPosition is the year's place in its run of years, and 0 marks a leap year.
     */
    private int julianDayNumber, leapPosition, yearOffset;

    public CalendarDate(int year, int month, int day) {
        setGregorian(year, month, day);
    }

    /**
     * Treats the three numbers as an Iranian year, month and day, e.g. (1403, 1, 1).
     */
    public CalendarDate(int year, int month, int day, boolean isGregorian) {
        setIranian(year, month, day);
    }

    private int gregorianToJdn(int year, int month, int day) {
        // yearShift is -1 for January and February and 0 for March to December, so those two
        // months count as the end of the previous year; (month + 9) % 12 gives March 0 and
        // February 11. The 100100 keeps the year operand positive, so Java's truncating division
        // acts as floor division.
        int yearShift = (month - 8) / 6;
        return (1461 * (year + yearShift + 100100)) / 4
                + (153 * ((month + 9) % 12) + 2) / 5 + day - 34840408
                - (3 * ((year + yearShift + 100100) / 100)) / 4 + 752;
    }

    /**
     * Returns the Persian name of Iranian month 1 to 12 and an empty string for any other number.
     */
    public static String persianMonthName(int month) {
        switch (month) {
            case 1:
                return "فروردین";
            case 2:
                return "اردیبهشت";
            case 3:
                return "خرداد";
            case 4:
                return "تیر";
            case 5:
                return "مرداد";
            case 6:
                return "شهریور";
            case 7:
                return "مهر";
            case 8:
                return "آبان";
            case 9:
                return "آذر";
            case 10:
                return "دی";
            case 11:
                return "بهمن";
            case 12:
                return "اسفند";
            default:
                return "";
        }
    }

    private void computeLeapData() {
        // Adds up leap days span by span between these boundary years: eight per full 33 years
        // plus one per four leftover years.
        int leapSchedule[] = new int[]{-61, 9, 38, 199, 426, 686,
                756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262,
                2324, 2394, 2456, 3178};
        // This is the Gregorian year in which the Iranian year begins.
        gregorianYear = iranianYear + 621;
        int depth = 0;
        int gap = 0;
        boolean foundGap = false;

        int lastYear = leapSchedule[0];
        int accumulated = -14;

        for (int i = 1; i <= 19; i++) {
            int next = leapSchedule[i];
            gap = next - lastYear;
            // Spans that end at or before the year add all their leap days. The first span
            // containing the year stops the loop.
            if (iranianYear >= next) {
                accumulated += gap / 33 * 8 + gap % 33 / 4;
                lastYear = next;
                continue;
            }
            depth = iranianYear - lastYear;
            foundGap = true;
            // Counts the leap days in the depth years already passed in the current span; the + 3
            // rounds the leftover years up.
            accumulated += depth / 33 * 8 + (depth % 33 + 3) / 4;
            if (gap % 33 == 4 && gap - depth == 4)
                accumulated++;
            // For 1403, the leap-day count reaches 341 and the Gregorian term for 2024 is also
            // 341, so yearOffset = 20: the year starts on 20 March.
            yearOffset = accumulated + 20 - (gregorianYear / 4 - 3 * ((gregorianYear / 100) + 1) / 4 - 150);
            break;
        }

        // Years at or past the last boundary, 3178, are counted on from it, using the last span's
        // length.
        if (!foundGap) {
            gap = leapSchedule[leapSchedule.length - 1] - leapSchedule[leapSchedule.length - 2];
            depth = iranianYear - lastYear;
            accumulated += depth / 33 * 8 + (depth % 33 + 3) / 4;
            if (gap % 33 == 4 && gap - depth == 4)
                accumulated++;
            yearOffset = accumulated + 20 - (gregorianYear / 4 - 3 * ((gregorianYear / 100) + 1) / 4 - 150);
        }

        int distance = depth;
        // When fewer than six years remain before the next boundary, distance is recounted from
        // the span's end plus whole 33-year cycles. For example, gap 425 and depth 421 give -4 +
        // 13 * 33 = 425.
        if (gap - depth < 6)
            distance = depth - gap + ((gap + 4) / 33) * 33;

        // For 1403, depth 193 gives (194 % 33 - 1) % 4 = 28 % 4 = 0, a leap year. For 1404, the
        // result is (30 - 1) % 4 = 1.
        int position = ((((distance + 1) % 33) - 1) % 4);

        // Java's % keeps the sign, so a distance of 32 gives (0 - 1) % 4 = -1, which is stored as
        // 4.
        if (position == -1)
            position = 4;

        leapPosition = position;
    }

    // returns 0-6, Mon=0
    public int getWeekdayIndex() {
        return julianDayNumber % 7;
    }

    /**
     * The month and day stored here are replaced by computeGregorian from the day count, so an
     * input of 31 April comes back as 1 May.
     */
    public void setGregorian(int year, int month, int day) {
        this.gregorianYear = year;
        this.gregorianMonth = month;
        this.gregorianDay = day;
        julianDayNumber = gregorianToJdn(year, month, day);
        // computeIranian rewrites gregorianYear through computeLeapData, so computeGregorian runs
        // last to restore the Gregorian fields from julianDayNumber.
        computeIranian();
        computeJulian();
        computeGregorian();
    }

    /**
     * Same steps as computeLeapData for year y, in local variables so this date's fields stay as
     * they are. Only position 0 is leap: 4 is the year before a leap year that comes five years
     * after the last, e.g. 1407 before 1408.
     */
    public boolean isLeapYear(int y) {
        int leapSchedule[] = new int[]{-61, 9, 38, 199, 426, 686,
                756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262,
                2324, 2394, 2456, 3178};
        int gregorianYear = y + 621;
        int yearOffset, leapPosition;
        int depth = 0;
        int gap = 0;
        boolean foundGap = false;

        int lastYear = leapSchedule[0];
        int accumulated = -14;

        for (int i = 1; i <= 19; i++) {
            int next = leapSchedule[i];
            gap = next - lastYear;
            if (y >= next) {
                accumulated += gap / 33 * 8 + gap % 33 / 4;
                lastYear = next;
                continue;
            }
            depth = y - lastYear;
            foundGap = true;
            accumulated += depth / 33 * 8 + (depth % 33 + 3) / 4;
            if (gap % 33 == 4 && gap - depth == 4)
                accumulated++;
            yearOffset = accumulated + 20 - (gregorianYear / 4 - 3 * ((gregorianYear / 100) + 1) / 4 - 150);
            break;
        }

        if (!foundGap) {
            gap = leapSchedule[leapSchedule.length - 1] - leapSchedule[leapSchedule.length - 2];
            depth = y - lastYear;
            accumulated += depth / 33 * 8 + (depth % 33 + 3) / 4;
            if (gap % 33 == 4 && gap - depth == 4)
                accumulated++;
            yearOffset = accumulated + 20 - (gregorianYear / 4 - 3 * ((gregorianYear / 100) + 1) / 4 - 150);
        }

        int distance = depth;
        if (gap - depth < 6)
            distance = depth - gap + ((gap + 4) / 33) * 33;

        int position = ((((distance + 1) % 33) - 1) % 4);

        if (position == -1)
            position = 4;

        leapPosition = position;
        // Traced as in computeLeapData, 1403 returns true and 1404 returns false.
        return leapPosition == 0;
    }

    /**
     * Turns the Monday-first index into a Saturday-first column number from 1 to 7. Saturday (5)
     * gives 1, Monday (0) gives 3 and Friday (4) gives 7; any other input gives 2.
     */
    public int remapWeekday(int index) {
        switch (index) {
            case 0:
                return 3;
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;
            case 4:
                return 7;
            case 5:
                return 1;
            case 6:
                return 2;
        }
        return 2;
    }

    public String toGregorianString() {
        return gregorianYear + "/" + gregorianMonth + "/" + gregorianDay;
    }

    public void setIranian(int year, int month, int day) {
        this.iranianYear = year;
        this.iranianMonth = month;
        this.iranianDay = day;
        // computeIranian then normalises the Iranian fields from the count, so month 7 day 31 (216
        // days in) reads back as month 8 day 1.
        julianDayNumber = computeJdnFromIranian();
        computeIranian();
        computeJulian();
        computeGregorian();
    }

    public int getGregorianDay() {
        return gregorianDay;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public String toIranianString() {
        return iranianYear + "/" + iranianMonth + "/" + iranianDay;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public String toJulianString() {
        return julianYear + "/" + julianMonth + "/" + julianDay;
    }

    public String weekdayName() {
        String[] names = new String[]{"Monday", "Tuesday", "Wednesday",
                "Thursday", "Friday", "Saturday", "Sunday"};
        return names[getWeekdayIndex()];
    }

    public String weekdayNamePersian() {
        // Uses the same Monday-first order as weekdayName and returns the Persian weekday name.
        switch (julianDayNumber % 7) {
            case 0:
                return "دوشنبه";
            case 1:
                return "سه شنبه";
            case 2:
                return "چهارشنبه";
            case 3:
                return "پنجشنبه";
            case 4:
                return "جمعه";
            case 5:
                return "شنبه";
            case 6:
                return "یکشنبه";
            default:
                return "";
        }
    }

    public String monthName() {
        String theMonthName;
        // Same names as persianMonthName, chosen by the stored Iranian month.
        switch (getIranianMonth()) {
            case 1:
                theMonthName = "فروردین";
                break;
            case 2:
                theMonthName = "اردیبهشت";
                break;
            case 3:
                theMonthName = "خرداد";
                break;
            case 4:
                theMonthName = "تیر";
                break;
            case 5:
                theMonthName = "مرداد";
                break;
            case 6:
                theMonthName = "شهریور";
                break;
            case 7:
                theMonthName = "مهر";
                break;
            case 8:
                theMonthName = "آبان";
                break;
            case 9:
                theMonthName = "آذر";
                break;
            case 10:
                theMonthName = "دی";
                break;
            case 11:
                theMonthName = "بهمن";
                break;
            case 12:
                theMonthName = "اسفند";
                break;
            default:
                theMonthName = "";
                break;
        }
        return theMonthName;
    }

    @Override
    public String toString() {
        return weekdayName() + ", Gregorian:["
                + toGregorianString() + "], Julian:["
                + toJulianString() + "], Iranian:["
                + toIranianString() + "]";
    }

    private int computeJdnFromIranian() {
        computeLeapData();
        // Day count of the first day of the Iranian year: March yearOffset of gregorianYear, both
        // just set by computeLeapData.
        int march = gregorianToJdn(gregorianYear, 3, yearOffset);
        // Adds the days of the earlier months, 31 each for the first six and 30 after. Month 8
        // gives 7 * 31 - 1 * 1 = 216, so day 10 of month 8 is 225 days after the first day.
        return march + (iranianMonth - 1) * 31 - (iranianMonth / 7)
                * (iranianMonth - 7) + iranianDay - 1;
    }

    private void computeGregorian() {
        int a = julianDayNumber * 4;
        // c counts four-year groups of 1461 days. The term with 146097, the days in 400 Gregorian
        // years, removes the century leap days the Gregorian calendar skips.
        int c = a + 139361631 + ((a + 183187720) / 146097 * 3 / 4 * 4 - 3908);
        // d is five times the day of a March-based year plus 308; % 153 / 5 gives the day and /
        // 153 % 12 the month.
        int d = (c % 1461 / 4) * 5 + 308;

        gregorianDay = (d % 153) / 5 + 1;
        gregorianMonth = (d / 153) % 12 + 1;
        // (8 - month) / 6 is 1 for January and February and 0 otherwise, which moves those months
        // into the next year of the March-based count.
        gregorianYear = c / 1461 - 100100 + (8 - gregorianMonth) / 6;
    }

    private void computeIranian() {
        // The Gregorian year comes first, so the Iranian year can be taken as gregorianYear - 621
        // and its first day located by computeLeapData.
        computeGregorian();
        iranianYear = gregorianYear - 621;
        computeLeapData();
        // Days since that Iranian year began. A negative value means the date falls earlier in the
        // Gregorian year, before the start.
        int days = julianDayNumber
                - gregorianToJdn(gregorianYear, 3, yearOffset);
        int d;

        // If day, after gregorianToJdn calling, is negative, then we must come back
        // in previous year.
        if (days >= 0) {
            if (days <= 185) // 6 months first
            {
                iranianMonth = 1 + days / 31;
                d = days % 31;
            } else // Next months: by 30 day.
            {
                iranianMonth = 7 + (days - 186) / 30;
                d = (days - 186) % 30;
            }
        } else // Point to last year.
        {
            iranianYear--;
            // Re-bases the count on month 7 of the previous year. One day before the start, days =
            // -1 becomes 178, which is month 12 day 29.
            days += 179;

            // Leap year.
            if (leapPosition == 1)
                ++days;

            iranianMonth = 7 + days / 30;
            d = days % 30;
        }

        iranianDay = d + 1;
    }

    private void computeJulian() {
        // Same steps as computeGregorian without the 146097 correction, so the fields hold the
        // Julian-calendar date.
        int b = 139361631;
        int c = b + julianDayNumber * 4;
        int d = (c % 1461 / 4) * 5 + 308;

        julianDay = (d % 153) / 5 + 1;
        julianMonth = (d / 153) % 12 + 1;
        julianYear = c / 1461 - 100100 + (8 - julianMonth) / 6;
    }
}
