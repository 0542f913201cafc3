/*
 * Checks DeleteFreeTimeGroupActivity, which takes a clinic and an Iranian start date and cancels
 * the free times of chosen weekdays inside a date range. Setup opens it on the 25th; tests pick
 * the to-day by spinner index, toggle weekday buttons, press cancel, then read the server's free
 * times by Gregorian date to see which were turned off and which reservations were marked
 * cancelled by the admin.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import clinicapi.ClinicApiStandIn;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The range cancel screen as the calendar opens it for clinic 11 on 1404/3/25. Seeded: a free time
 * on 3/25 (Sunday), one on 3/26 (Monday) and two on 3/27 (Tuesday), each with a reservation
 * except the 3/27 afternoon.
 */
public class DeleteFreeTimeGroupTest extends ScreenTestSupport {

    /**
     * Gregorian forms of the 25th and the 27th, the range's Sunday and Tuesday.
     */
    static final LocalDate SUNDAY = LocalDate.of(2025, 6, 15), TUESDAY = LocalDate.of(2025, 6, 17);

    DeleteFreeTimeGroupActivity screen;

    @Before
    public void open() {
        signIn();
        screen = launch(DeleteFreeTimeGroupActivity.class, new Intent(context(), DeleteFreeTimeGroupActivity.class)
                .putExtra("node_id", 11L).putExtra("year", 1404).putExtra("month", 3).putExtra("day", 25));
    }

    MaterialSpinner spinner(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void opensOnTheGivenDateWithElevenTwoDigitYears() {
        // Years are eleven two-digit Persian labels starting at 99 and running on through 00.
        assertEquals(Arrays.asList("۹۹", "۰۰", "۰۱", "۰۲", "۰۳", "۰۴", "۰۵", "۰۶", "۰۷", "۰۸", "۰۹"),
                spinner(R.id.from_year_cancel_group).getItems());
        assertEquals("۰۴", spinner(R.id.from_year_cancel_group).getText().toString());
        assertEquals("۰۴", spinner(R.id.to_year_cancel_group).getText().toString());
        assertEquals("۳", spinner(R.id.from_month_cancel_group).getText().toString());
        assertEquals("۲۵", spinner(R.id.from_day_cancel_group).getText().toString());
        // The to-day opens on 30 rather than on the from day.
        assertEquals("۳۰", spinner(R.id.to_day_cancel_group).getText().toString());
    }

    @Test
    public void rangeCancelsTheChosenWeekdaysAndReturnsOk() {
        // Day indexes are day minus one, so index 26 is the 27th.
        spinner(R.id.to_day_cancel_group).setSelectedIndex(26); // 3/25 to 3/27
        click(screen, R.id.sun);
        click(screen, R.id.tue);
        click(screen, R.id.btn_cancel);
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Sunday has one free time and Tuesday two; all three are still stored, so cancel turns
        // them off and deletes nothing.
        assertEquals(3, server.freeTimesOn(SUNDAY, 11).size() + server.freeTimesOn(TUESDAY, 11).size());
        for (LocalDate d : Arrays.asList(SUNDAY, TUESDAY))
            for (ClinicApiStandIn.FreeTime f : server.freeTimesOn(d, 11)) {
                assertFalse(f.status);
                for (ClinicApiStandIn.Reservation r : f.reservations)
                    assertEquals(ClinicApiStandIn.CANCELED_BY_ADMIN, r.status);
            }
        // Monday is inside the range but its weekday was not chosen, so it stays active and its
        // reservation stays reserved.
        ClinicApiStandIn.FreeTime monday = server.freeTimesOn(TODAY, 11).get(0);
        assertTrue(monday.status);
        assertEquals(ClinicApiStandIn.RESERVED, monday.reservations.get(0).status);
    }

    @Test
    public void noWeekdaySendsNothing() {
        spinner(R.id.to_day_cancel_group).setSelectedIndex(26);
        click(screen, R.id.btn_cancel);
        // With no weekday chosen, the select-day label turns red and the screen stays open.
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.select_day_TXT)).getCurrentTextColor());

        click(screen, R.id.sun);
        // A second click unchooses the weekday, so no weekday is chosen again.
        click(screen, R.id.sun); // chosen, then unchosen again
        click(screen, R.id.btn_cancel);
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.select_day_TXT)).getCurrentTextColor());
        // Lets any queued request run before checking that nothing was sent.
        settle();
        assertFalse(screen.isFinishing());
        // Only the seeded inactive one (clinic 12, 4/4) is off.
        assertEquals(1, server.freeTimes.stream().filter(f -> !f.status).count());
        // Sunday's reservation is still plain reserved, so the refused attempts reached nothing on
        // the server.
        assertEquals(ClinicApiStandIn.RESERVED, server.freeTimesOn(SUNDAY, 11).get(0).reservations.get(0).status);
    }
}
