/*
 * Tests DateSelectionActivity as a picker that takes today, a from date, a to date and a range
 * flag as extras and returns the chosen dates. shown() reads all visible text of the content view
 * from top to bottom, so one string checks both which spinners are visible and what each shows.
 * Year spinners show two-digit labels. accept() clicks accept and hands back the result intent
 * only after checking the activity finished with RESULT_OK.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.content.Intent;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Started as ReservationListActivity's fab starts it; answers "yyyy/m/d" in Persian digits.
 */
public class DateSelectionTest extends ScreenTestSupport {

    DateSelectionActivity dates;

    void open(String from, String to, boolean range) {
        dates = launch(DateSelectionActivity.class, new Intent(context(), DateSelectionActivity.class)
                .putExtra("today", "1404/3/26").putExtra("from", from).putExtra("to", to).putExtra("range", range));
    }

    /** What the picker shows below the title bar. */
    String shown() {
        return texts(dates.findViewById(android.R.id.content));
    }

    void select(int id, int index) {
        ((MaterialSpinner) dates.findViewById(id)).setSelectedIndex(index);
    }

    Intent accept() {
        click(dates, R.id.btn_accept);
        assertTrue(dates.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        return shadowOf(dates).getResultIntent();
    }

    @Test
    public void spinnersStartOnTheGivenDaysAndTheMiddleYear() {
        open("1398/3/25", "1404/4/3", true);
        // The from-year shows 04, not the given 98, at index 5 of its list; day and month follow
        // the extras, and the to date shows all three parts.
        assertEquals("بازه زمانی\nاز تاریخ:\n۲۵\n۳\n۰۴\n۳\n۴\n۰۴\nتأیید\n", shown());
        assertEquals(5, ((MaterialSpinner) dates.findViewById(R.id.reserve_from_year)).getSelectedIndex());
    }

    @Test
    public void aSingleDateIsReturnedWithoutRange() {
        open("1404/3/26", "1404/3/26", false);
        assertEquals("بازه زمانی\nتاریخ:\n۲۶\n۳\n۰۴\nتأیید\n", shown());
        // Spinner indexes are value minus one for month and day, and year index 0 is 99: this
        // selects day 20 of month 12 in year 1399.
        select(R.id.reserve_from_year, 0);
        select(R.id.reserve_from_month, 11);
        select(R.id.reserve_from_day, 19);

        Intent result = accept();
        assertEquals("۱۳۹۹/۱۲/۲۰", result.getStringExtra("from"));
        // Without range the result carries only from, with range false.
        assertFalse(result.getBooleanExtra("range", true));
    }

    @Test
    public void tickingRangeShowsAndReturnsTheToDate() {
        open("1404/3/26", "1404/3/26", false);
        // Ticking range shows the to spinners, which start on the from date.
        click(dates, R.id.range_check);
        assertEquals("بازه زمانی\nاز تاریخ:\n۲۶\n۳\n۰۴\n۲۶\n۳\n۰۴\nتأیید\n", shown());
        // Indexes 3 and 2 give month 4 and day 3.
        select(R.id.reserve_to_month, 3);
        select(R.id.reserve_to_day, 2);

        Intent result = accept();
        // Dates come back with the full four-digit year in Persian digits.
        assertEquals("۱۴۰۴/۳/۲۶", result.getStringExtra("from"));
        assertEquals("۱۴۰۴/۴/۳", result.getStringExtra("to"));
        assertTrue(result.getBooleanExtra("range", false));
    }

    @Test
    public void untickingRangeHidesTheToDateAndBackCancels() {
        open("1404/3/26", "1404/4/3", true);
        click(dates, R.id.range_check);
        // Unticking hides the to spinners even when the screen opened with a range.
        assertEquals("بازه زمانی\nتاریخ:\n۲۶\n۳\n۰۴\nتأیید\n", shown());

        dates.onBackPressed();
        assertTrue(dates.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dates).getResultCode());
        // Back gives RESULT_CANCELED with a result intent that has no from date.
        assertFalse(shadowOf(dates).getResultIntent().hasExtra("from"));
    }
}
