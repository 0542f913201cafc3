/*
 * Exercises MonthLogsActivity for clinic 11: the month grid, the year spinner, per-month totals,
 * and day rows that expand into their free times. open launches with node and date extras and
 * waits until the year spinner and the clinic name are both filled. pickMonth clicks a month cell
 * and waits for the progress bar to go. day scrolls a row into view and waits for layout, so the
 * views it returns hold current data. Month position is 12 minus the month number.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import clinicapi.ClinicApiStandIn;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Month logs of clinic 11 as the calendar opens them on 1404/3/26. Khordad holds: 3/25 (16-20,
 * capacity 5, one reservation), 3/26 (08-12, 10, one), 3/27 (08-12, 8, one; 16-20, 8, none).
 * Months are listed from Esfand to Farvardin, so Khordad is at position 9 and Esfand at 0.
 */
public class MonthLogsTest extends ScreenTestSupport {

    MonthLogsActivity logs;

    @Before
    public void open() {
        signIn();
        // Day 26 makes the opening date today, so 3/25 counts as past and 3/26 as today.
        open(26);
    }

    /** Waits for the profile too, whose answer also hides the progress bar. */
    void open(int day) {
        logs = launch(MonthLogsActivity.class, new Intent(context(), MonthLogsActivity.class).putExtra("node_id", 11L)
                .putExtra("node_name", "مطب شفا").putExtra("year", 1404).putExtra("month", 3).putExtra("day", day));
        // Both texts are required because the year list and the profile answer fill the screen
        // separately.
        waitFor(() -> year().getText().length() > 0 && text(R.id.logs_clinic).length() > 0);
    }

    MaterialSpinner year() {
        return logs.findViewById(R.id.reserve_year);
    }

    void pickMonth(int position) {
        RecyclerView months = logs.findViewById(R.id.months_recycler);
        // Month cells exist only after the recycler lays out, so the holder may be null at first.
        waitFor(() -> months.findViewHolderForAdapterPosition(position) != null);
        months.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> logs.progressBar.getVisibility() == View.GONE);
    }

    String text(int id) {
        return ((TextView) logs.findViewById(id)).getText().toString();
    }

    View day(int position) {
        RecyclerView days = logs.findViewById(R.id.month_logs_recycler);
        // scrollToPosition only requests a layout. Waiting for isLayoutRequested to clear ensures
        // the holder found belongs to the finished layout.
        days.scrollToPosition(position);
        waitFor(() -> days.findViewHolderForAdapterPosition(position) != null && !days.isLayoutRequested());
        return days.findViewHolderForAdapterPosition(position).itemView;
    }

    View tapDay(int position) {
        // A click can rebind the row, so the view is looked up again rather than reused.
        day(position).performClick();
        return day(position);
    }

    @Test
    public void opensWithTheClinicAndAYearPickerCentredOnThisYear() {
        waitFor(() -> text(R.id.logs_clinic).equals("مطب شفا"));
        assertEquals("محمد رستمی", text(R.id.logs_name));
        // Eleven years: five before and five after 1404, with 1404 selected.
        assertEquals(Arrays.asList("۱۳۹۹", "۱۴۰۰", "۱۴۰۱", "۱۴۰۲", "۱۴۰۳", "۱۴۰۴", "۱۴۰۵", "۱۴۰۶", "۱۴۰۷", "۱۴۰۸", "۱۴۰۹"),
                year().getItems());
        assertEquals("۱۴۰۴", year().getText().toString());
        assertEquals(12, ((RecyclerView) logs.findViewById(R.id.months_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void pickingAMonthShowsItsDaysAndTotals() {
        pickMonth(9);
        assertEquals("خرداد (۱۴۰۴)", text(R.id.select_month_text));
        assertEquals(View.GONE, logs.findViewById(R.id.months_recycler).getVisibility());
        // Khordad totals: reservations 1+1+1+0 = 3, and capacity 5+10+8+8 = 31.
        assertEquals("رزرو ها: ۳", text(R.id.month_count_text));
        assertEquals("ظرفیت: ۳۱", text(R.id.month_capacity_text));
        assertEquals(3, ((RecyclerView) logs.findViewById(R.id.month_logs_recycler)).getAdapter().getItemCount());
        assertEquals("۱۴۰۴/۳/۲۵ (یکشنبه ۲۵ خرداد)", ((TextView) day(0).findViewById(R.id.month_logs_date)).getText().toString());
        // Day 0 has one free time (capacity 5, one reservation). Day 2 sums its two: capacity 8+8
        // = 16 and reservations 1+0 = 1.
        assertTrue(texts(day(0)).contains("ظرفیت کل: \n۵\nرزرو کل: \n۱"));
        assertTrue(texts(day(1)).contains("۱۴۰۴/۳/۲۶ (دوشنبه ۲۶ خرداد)"));
        assertTrue(texts(day(2)).contains("۱۴۰۴/۳/۲۷ (سه شنبه ۲۷ خرداد)\nظرفیت کل: \n۱۶\nرزرو کل: \n۱"));
        assertEquals(View.GONE, logs.findViewById(R.id.no_res_txt).getVisibility());
    }

    @Test
    public void anEmptyMonthAfterAFullOneShowsNothingAndZeroTotals() {
        pickMonth(9);
        // Clicking the month card reopens the grid and shows the year spinner again.
        logs.findViewById(R.id.select_month_card).performClick();
        assertEquals(View.VISIBLE, logs.findViewById(R.id.months_recycler).getVisibility());
        assertEquals(View.VISIBLE, year().getVisibility());
        // Position 0 is Esfand (12−12). An empty month after a full one must clear the old totals
        // and list.
        pickMonth(0);
        assertEquals("اسفند (۱۴۰۴)", text(R.id.select_month_text));
        assertEquals("رزرو ها: ۰", text(R.id.month_count_text));
        assertEquals("ظرفیت: ۰", text(R.id.month_capacity_text));
        assertEquals(View.VISIBLE, logs.findViewById(R.id.no_res_txt).getVisibility());
        assertEquals(View.GONE, logs.findViewById(R.id.month_logs_recycler).getVisibility());
    }

    @Test
    public void aDayWithSeveralFreeTimesExpandsToItsDetails() {
        pickMonth(9);
        // Rows start collapsed, so no hour text appears before the tap.
        assertFalse(texts(day(2)).contains("ساعت"));
        View row = tapDay(2);
        RecyclerView details = row.findViewById(R.id.month_log_details_recycler);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(2, details.getAdapter().getItemCount());
        String shown = texts(details);
        assertTrue(shown, shown.contains("ساعت: ۰۸:۰۰ - ۱۲:۰۰\nظرفیت: ۸ نفر\nتعداد رزرو: ۱ نفر\nوضعیت فعال"));
        assertTrue(shown, shown.contains("ساعت: ۱۶:۰۰ - ۲۰:۰۰\nظرفیت: ۸ نفر\nتعداد رزرو: ۰ نفر\nوضعیت فعال"));

        // A second tap on the same row collapses it again.
        row = tapDay(2);
        assertEquals(View.GONE, row.findViewById(R.id.month_log_details_recycler).getVisibility());
    }

    @Test
    public void aPastFreeTimeShowsExpiredAndTodaysActive() {
        pickMonth(9);
        // 3/25 is before the opening date, so its free time shows as expired.
        String past = texts(tapDay(0).findViewById(R.id.month_log_details_layout));
        assertTrue(past, past.contains("ساعت: ۱۶:۰۰ - ۲۰:۰۰\nظرفیت: ۵ نفر\nتعداد رزرو: ۱ نفر"));
        assertTrue(past, past.contains("منقضی"));

        String today = texts(tapDay(1).findViewById(R.id.month_log_details_layout));
        assertTrue(today, today.contains("ساعت: ۰۸:۰۰ - ۱۲:۰۰"));
        assertTrue(today, today.contains(" فعال"));
        // Today's free time is neither expired nor inactive. Opening day 1 also closed day 0, as
        // the next check shows.
        assertFalse(today, today.contains("منقضی") || today.contains("غیر"));
        assertEquals(View.GONE, day(0).findViewById(R.id.month_log_details_layout).getVisibility());
    }

    @Test
    public void theFirstDayOpensAfterAnother() {
        pickMonth(9);
        tapDay(1);
        // Position 0 reopens after another row was open, so the first row gets no special
        // treatment.
        assertEquals(View.VISIBLE, tapDay(0).findViewById(R.id.month_log_details_layout).getVisibility());
    }

    @Test
    public void aDayPastTheEndOfThePickedMonthStillShowsThatMonth() {
        // Adds a clinic 11 free time on 1404/8/1 and opens on day 31. Picking position 5 (12−7,
        // Mehr) must still show Mehr with no reservations, so that next-month day is not counted
        // into it.
        server.freeTimes.add(new ClinicApiStandIn.FreeTime(99, 11, ClinicApiStandIn.fromIranian(1404, 8, 1), "08:00", "12:00", 5, true, ""));
        open(31);
        pickMonth(5);
        assertEquals("مهر (۱۴۰۴)", text(R.id.select_month_text));
        assertEquals(View.VISIBLE, logs.findViewById(R.id.no_res_txt).getVisibility());
    }
}
