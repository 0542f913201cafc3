/*
 * Drives the AddFreeTime screen through its refusal paths and checks that each refused submit
 * leaves the server's free-time count unchanged. open() signs in, launches the screen with a
 * clinic id and an Iranian year, month and day in the intent extras, and records the server's
 * total. assertNothingSent compares against that total after settle(). The times helper sets the
 * four spinners by index, so hour index 0 is 08 and minute index 3 is 45.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * AddFreeTime as the calendar opens it for clinic 11 on 1404/3/27, which already holds 08:00-12:00
 * and 16:00-20:00. Spinner positions: hours 08..22, minutes 00/15/30/45.
 */
public class AddFreeTimeTest extends ScreenTestSupport {

    /**
     * Gregorian form of the Iranian day passed in the intent; server.freeTimesOn is looked up by
     * Gregorian date, so this is how the test finds that day's spans.
     */
    static final LocalDate DAY = LocalDate.of(2025, 6, 17);

    AddFreeTime add;
    int stored;

    @Before
    public void open() {
        signIn();
        Intent intent = new Intent(context(), AddFreeTime.class)
                .putExtra("node_id", 11L).putExtra("year", 1404).putExtra("month", 3).putExtra("day", 27);
        add = launch(AddFreeTime.class, intent);
        // Baseline for assertNothingSent: every refused submit must leave the server's total
        // exactly at this count.
        stored = server.freeTimes.size();
    }

    /**
     * Arguments are spinner indexes, not clock values: times(2, 0, 1, 3) means from 08+2=10:00 to
     * 08+1=09, minute index 3 = 45, so 09:45.
     */
    void times(int fromHour, int fromMin, int toHour, int toMin) {
        spinner(R.id.time_of_spinner_hour).setSelectedIndex(fromHour);
        spinner(R.id.time_of_spinner_min).setSelectedIndex(fromMin);
        spinner(R.id.time_to_spinner_hour).setSelectedIndex(toHour);
        spinner(R.id.time_to_spinner_min).setSelectedIndex(toMin);
    }

    MaterialSpinner spinner(int id) {
        return add.findViewById(id);
    }

    void assertNothingSent() {
        // settle() runs queued work first, so a request that got through would already show in the
        // count when it is compared.
        settle();
        assertEquals(stored, server.freeTimes.size());
        // A refused submit must neither finish the activity nor leave the content view hidden.
        assertFalse(add.isFinishing());
        assertEquals(View.VISIBLE, add.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void zeroCapacityIsRefused() {
        EditText capacity = add.findViewById(R.id.capacity_edittext);
        // Indexes give 08:00 to 09:00, a valid span, so the empty capacity field is the only fault
        // left.
        times(0, 0, 1, 0);
        click(add, R.id.btn_add);
        assertEquals("ظرفیت پذیرش را وارد کنید", capacity.getError().toString());
        assertNothingSent();

        // Clearing the error first means the next assertion proves the second click set it again,
        // rather than reading the old one.
        capacity.setError(null);
        type(add, R.id.capacity_edittext, "0");
        // The typed ASCII 0 shows as a Persian digit, and a capacity of zero gets the same error
        // as an empty field.
        assertEquals("۰", capacity.getText().toString());
        click(add, R.id.btn_add);
        assertEquals("ظرفیت پذیرش را وارد کنید", capacity.getError().toString());
        assertNothingSent();
    }

    @Test
    public void endNotAfterStartIsRefused() {
        type(add, R.id.capacity_edittext, "5");
        times(2, 0, 1, 3); // 10:00 to 09:45
        click(add, R.id.btn_add);
        // An inverted span marks the end-hour spinner red instead of setting a text error.
        assertEquals(Color.RED, spinner(R.id.time_to_spinner_hour).getCurrentTextColor());
        assertNothingSent();

        // Equal start and end is refused as well, so the end must be strictly later than the
        // start.
        times(1, 2, 1, 2); // 09:30 to 09:30
        click(add, R.id.btn_add);
        assertNothingSent();
        times(1, 2, 1, 1); // 09:30 to 09:15
        click(add, R.id.btn_add);
        assertNothingSent();
        // The time checks never set an error on the capacity field, since capacity 5 is valid.
        assertNull(((EditText) add.findViewById(R.id.capacity_edittext)).getError());
    }

    @Test
    public void overlapShowsTheErrorAndStoresNothing() {
        type(add, R.id.capacity_edittext, "5");
        // Indexes 3 and 5 give 11:00 to 13:00, which passes the local checks.
        times(3, 0, 5, 0); // 11:00 to 13:00 runs into 08:00-12:00
        click(add, R.id.btn_add);
        // The overlap is reported only after the server answers, so the test waits for a dialog
        // instead of asserting right after the click.
        waitFor(() -> latestDialog() != null);

        assertTrue(dialogTexts().contains("توجه"));
        assertTrue(dialogTexts().contains(add.getString(R.string.freetime_add_error)));
        // Both seeded spans are still on that day and the first still starts at 08:00, so the
        // refused request changed nothing.
        assertEquals(2, server.freeTimesOn(DAY, 11).size());
        assertEquals("08:00", server.freeTimesOn(DAY, 11).get(0).from);
        assertEquals(stored, server.freeTimes.size());
        assertFalse(add.isFinishing());
        assertEquals(View.VISIBLE, add.findViewById(R.id.content).getVisibility());
        // The progress bar is hidden again once the error answer has arrived.
        assertEquals(View.GONE, add.findViewById(R.id.progressbar).getVisibility());
    }
}
