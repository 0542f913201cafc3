/*
 * Each case opens AddFreeTimeGroup with the extras CalendarActivity.dayAction sends, fills the
 * form through spinner indexes, typed capacity and weekday toggles, and presses add. The outcome
 * is read from the dialog text, from the free times the server now stores for clinic 11, and from
 * field colors, where red marks a rejected field and black an accepted one.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import clinicapi.ClinicApiStandIn;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recurring free-time screen as the calendar opens it for clinic 11. Seeded: free times on
 * 3/25 (Sunday), 3/26 and 3/27 (Tuesday, two) with reservations, 4/3 (Tuesday, 08:00-12:00);
 * holiday on 4/10 (Tuesday).
 */
public class AddFreeTimeGroupTest extends ScreenTestSupport {

    @Before
    public void signedIn() {
        // Every case starts signed in, because the screen's requests need a session.
        signIn();
    }

    /**
     * The extras mirror dayAction's: node_id, year, month, day and isEdit; node_name is not sent.
     */
    AddFreeTimeGroup open(int month, int day, boolean isEdit) {
        return launch(AddFreeTimeGroup.class, new Intent(context(), AddFreeTimeGroup.class).putExtra("node_id", 11L)
                .putExtra("year", 1404).putExtra("month", month).putExtra("day", day).putExtra("isEdit", isEdit));
    }

    static MaterialSpinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Times by spinner position (hours 08..22), capacity typed. */
    static void fill(Activity a, int fromHour, int toHour, String capacity) {
        // A hour index is the hour minus 8, so index 1 is 09:00 and index 12 is 20:00; the minute
        // spinners keep their current value.
        spinner(a, R.id.time_of_spinner_hour).setSelectedIndex(fromHour);
        spinner(a, R.id.time_to_spinner_hour).setSelectedIndex(toHour);
        type(a, R.id.capacity_edittext, capacity);
    }

    @Test
    public void opensOnTheGivenDateWithElevenTwoDigitYears() {
        AddFreeTimeGroup group = open(3, 26, false);
        List<Object> years = spinner(group, R.id.from_year_group).getItems();
        // Eleven two-digit years in Persian digits, ۹۹ first and then ۰۰ to ۰۹, so an index is the
        // year's position in this list.
        assertEquals(Arrays.asList("۹۹", "۰۰", "۰۱", "۰۲", "۰۳", "۰۴", "۰۵", "۰۶", "۰۷", "۰۸", "۰۹"), years);
        assertEquals("۰۴", spinner(group, R.id.from_year_group).getText().toString());
        assertEquals("۰۴", spinner(group, R.id.to_year_group).getText().toString());
        assertEquals("۳", spinner(group, R.id.from_month_group).getText().toString());
        assertEquals("۲۶", spinner(group, R.id.from_day_group).getText().toString());
        assertEquals("۳۰", spinner(group, R.id.to_day_group).getText().toString());
        assertEquals("افزودن", ((Button) group.findViewById(R.id.btn_add)).getText().toString());
    }

    @Test
    public void rangeAddsOnTheChosenWeekdaysAndListsItsHolidays() {
        AddFreeTimeGroup group = open(4, 1, false);
        // A day index is the day minus one, so index 19 is day 20.
        spinner(group, R.id.to_day_group).setSelectedIndex(19); // 1404/4/1 to 1404/4/20
        fill(group, 8, 12, "6"); // 16:00 to 20:00
        click(group, R.id.tue);
        click(group, R.id.sat);
        click(group, R.id.btn_add);
        waitFor(() -> latestDialog() != null);

        // The holiday that falls in the range is listed in the dialog as a zero-padded date in
        // Persian digits.
        assertTrue(dialogTexts().contains("۱۴۰۴/۰۴/۱۰"));
        // Walks each day of the range and checks whether a 16:00-20:00 free time with capacity 6
        // was added.
        for (LocalDate d = ClinicApiStandIn.fromIranian(1404, 4, 1); d.isBefore(LocalDate.of(2025, 7, 12)); d = d.plusDays(1)) {
            int irDay = ClinicApiStandIn.toIranian(d)[2];
            boolean added = false;
            for (ClinicApiStandIn.FreeTime f : server.freeTimesOn(d, 11))
                added |= f.from.equals("16:00") && f.to.equals("20:00") && f.capacity == 6;
            // Tuesdays 3, 10 and 17 and Saturdays 7 and 14 were chosen; day 10 is a holiday, so
            // only 3, 7, 14 and 17 must have the new free time, and the message names the failing
            // day.
            assertEquals("4/" + irDay, Arrays.asList(3, 7, 14, 17).contains(irDay), added);
        }
        // Day 3 already had its seeded 08:00-12:00 free time, so the new one is added beside it,
        // which makes 2.
        assertEquals(2, server.freeTimesOn(ClinicApiStandIn.fromIranian(1404, 4, 3), 11).size());

        clickPositive();
        Intent next = nextStarted(group);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The positive button goes to MainActivity with the extra named "returnToCalender" set to
        // 1.
        assertEquals(1, next.getIntExtra("returnToCalender", 0));
    }

    @Test
    public void editOverReservedDaysWarnsThenEditsOnContinue() {
        AddFreeTimeGroup group = open(3, 25, true);
        assertEquals("ویرایش", ((Button) group.findViewById(R.id.btn_add)).getText().toString());
        // Index 26 is day 27, so the range covers days 25, 26 and 27.
        spinner(group, R.id.to_day_group).setSelectedIndex(26); // 3/25 to 3/27
        fill(group, 1, 5, "12"); // 09:00 to 13:00
        click(group, R.id.sun);
        click(group, R.id.tue);
        click(group, R.id.btn_add);
        waitFor(() -> latestDialog() != null);

        // Only Sunday 25 and Tuesday 27 match the chosen weekdays and have reservations, so only
        // those two are listed.
        assertTrue(dialogTexts().contains("۱۴۰۴/۰۳/۲۵\n۱۴۰۴/۰۳/۲۷"));
        // Nothing is changed until the warning is accepted: the Tuesday's free time still starts
        // at 08:00.
        assertEquals("08:00", server.freeTimesOn(LocalDate.of(2025, 6, 17), 11).get(0).from);
        clickPositive();
        waitFor(() -> latestDialog() != null && dialogTexts().contains("ویرایش شد"));

        for (LocalDate d : Arrays.asList(LocalDate.of(2025, 6, 15), LocalDate.of(2025, 6, 17)))
            for (ClinicApiStandIn.FreeTime f : server.freeTimesOn(d, 11)) {
                assertEquals("09:00", f.from);
                assertEquals("13:00", f.to);
                assertEquals(12, f.capacity);
            }
        // The Monday between them was not a chosen weekday, so its seeded free time keeps its
        // start and capacity.
        ClinicApiStandIn.FreeTime monday = server.freeTimesOn(TODAY, 11).get(0);
        assertEquals("08:00", monday.from);
        assertEquals(10, monday.capacity);
        clickPositive();
        assertTrue(group.isFinishing());
        // RESULT_OK is what makes CalendarActivity reload its free times.
        assertEquals(Activity.RESULT_OK, shadowOf(group).getResultCode());
    }

    @Test
    public void incompleteFormsSendNothing() {
        AddFreeTimeGroup group = open(4, 1, false);
        int stored = server.freeTimes.size();
        // The default form has three faults at once: empty capacity, no weekday and equal times.
        click(group, R.id.btn_add); // no capacity, no weekday, 08:00 to 08:00
        EditText capacity = group.findViewById(R.id.capacity_edittext);
        assertEquals("ظرفیت پذیرش را وارد کنید", capacity.getError().toString());
        assertEquals(Color.RED, ((TextView) group.findViewById(R.id.attendanceTXT)).getCurrentTextColor());
        assertEquals(Color.RED, spinner(group, R.id.time_to_spinner_hour).getCurrentTextColor());

        // Hours 16:00 to 20:00 with a weekday clear the weekday and time marks.
        fill(group, 8, 12, "0");
        click(group, R.id.sat);
        click(group, R.id.btn_add);
        assertEquals(Color.BLACK, ((TextView) group.findViewById(R.id.attendanceTXT)).getCurrentTextColor());
        assertEquals(Color.BLACK, spinner(group, R.id.time_to_spinner_hour).getCurrentTextColor());

        type(group, R.id.capacity_edittext, "4");
        // From-day index 29 is day 30, the same as the to-day, so the to-day is marked.
        spinner(group, R.id.from_day_group).setSelectedIndex(29); // 4/30 to 4/30
        click(group, R.id.btn_add);
        assertEquals(Color.RED, spinner(group, R.id.to_day_group).getCurrentTextColor());

        // Clicking Saturday again unselects it, so no weekday is left.
        click(group, R.id.sat); // no weekday left
        spinner(group, R.id.from_day_group).setSelectedIndex(0);
        click(group, R.id.btn_add);
        assertEquals(Color.RED, ((TextView) group.findViewById(R.id.attendanceTXT)).getCurrentTextColor());
        settle();
        // No rejected form reached the server, and the screen is still open.
        assertEquals(stored, server.freeTimes.size());
        assertFalse(group.isFinishing());
    }

    @Test
    public void unreachableServerShowsADialogThatBackCloses() {
        AddFreeTimeGroup group = open(4, 1, false);
        fill(group, 8, 12, "6");
        click(group, R.id.sat);
        ShafaDocApi.apiBaseUrl = "http://127.0.0.1:1/api/";
        click(group, R.id.btn_add);
        // The failed request shows a dialog while the form stays visible behind it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, group.findViewById(R.id.content).getVisibility());

        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void endBeforeStartIsRefused() {
        AddFreeTimeGroup group = open(4, 1, false);
        int stored = server.freeTimes.size();
        // From 12:00 to 10:00 at first; the minute index set below gives 10:30, which is still
        // before the start.
        fill(group, 4, 2, "4"); // 12:00 to 10:30
        spinner(group, R.id.time_to_spinner_min).setSelectedIndex(2);
        click(group, R.id.sat);
        click(group, R.id.btn_add);
        assertEquals(Color.RED, spinner(group, R.id.time_to_spinner_hour).getCurrentTextColor());

        fill(group, 1, 2, "4"); // 09:00 to 10:30, but 1404/4/1 to 1403/4/30
        // Index 4 in the year list is ۰۳, a year before the start, so only the to-year is marked
        // while the times are now accepted.
        spinner(group, R.id.to_year_group).setSelectedIndex(4);
        click(group, R.id.btn_add);
        assertEquals(Color.BLACK, spinner(group, R.id.time_to_spinner_hour).getCurrentTextColor());
        assertEquals(Color.RED, spinner(group, R.id.to_year_group).getCurrentTextColor());
        settle();
        assertEquals(stored, server.freeTimes.size());
        assertEquals(View.VISIBLE, group.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void cancelledOrFailedEditCheckShowsTheFormAgain() {
        AddFreeTimeGroup group = open(3, 25, true);
        spinner(group, R.id.to_day_group).setSelectedIndex(26); // 3/25 to 3/27
        fill(group, 1, 5, "12");
        click(group, R.id.tue);
        click(group, R.id.btn_add);
        waitFor(() -> latestDialog() != null);
        // Declining the warning returns to the form with the progress bar hidden and the server
        // unchanged.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, group.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, group.findViewById(R.id.progressbar).getVisibility());
        assertEquals("08:00", server.freeTimesOn(LocalDate.of(2025, 6, 17), 11).get(0).from);

        // With the server stopped, the reservation check fails and the form comes back in the same
        // way.
        server.stop(); // no connection
        click(group, R.id.btn_add);
        waitFor(() -> group.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, group.findViewById(R.id.progressbar).getVisibility());
    }
}
