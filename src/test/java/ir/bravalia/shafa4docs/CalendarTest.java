/*
 * Exercises CalendarActivity against the server object: the month pages' day cells, the free-time
 * list for the selected day and clinic, and the edit mode that saves, cancels or deletes a single
 * free time. Setup waits until selectedPosition is no longer -1 before any test touches the pages.
 * Helpers find a day cell by view id day minus one inside a page fragment, read which drawable
 * resource its background was made from, and read the whole list as one string. Every row action
 * follows one order: tap the row button, confirm the question dialog, wait for the answer dialog,
 * then dismiss it.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import clinicapi.ClinicApiStandIn;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Today is 1404/3/26; the stand-in seeds clinic 11 ("مطب شفا") with free times on 3/25, 3/26 and
 * two on 3/27, and holidays on 3/31 and 4/10.
 */
public class CalendarTest extends ScreenTestSupport {

    CalendarActivity calendar;

    @Before
    public void openCalendar() {
        signIn();
        calendar = launch(CalendarActivity.class);
        waitFor(() -> calendar.selectedPosition != -1);
    }

    TextView day(int page, int day) {
        // Day cells are FrameLayouts whose view id is the day number minus one, so day 1 is id 0;
        // the day's TextView is child 0.
        FrameLayout cell = calendar.calendarFragments.get(page).getView().findViewById(day - 1);
        return (TextView) cell.getChildAt(0);
    }

    int backgroundId(TextView dayText) {
        Drawable background = dayText.getBackground();
        // Robolectric's shadow records the resource id a drawable was created from, so tests
        // compare R.drawable ids; 0 means the cell has no background.
        return background == null ? 0 : shadowOf(background).getCreatedFromResId();
    }

    void select(int day) {
        ((View) day(0, day).getParent()).performClick();
        // Runs posted main-thread work so the selection and the list update are finished before
        // asserting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    String listed() {
        // texts joins the shown text of every row, so an empty string means no rows are shown.
        return texts(calendar.findViewById(R.id.free_times_recycler));
    }

    RecyclerView.ViewHolder row(int position) {
        // Returns null for positions without a bound view holder; tests only use rows 0 and 1.
        return ((RecyclerView) calendar.findViewById(R.id.free_times_recycler)).findViewHolderForAdapterPosition(position);
    }

    /** Selects the day and taps its first card, which puts the list in edit mode. */
    void editDay(int day) {
        select(day);
        row(0).itemView.findViewById(R.id.free_time_card_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void monthPageMarksFreeTimeDaysHolidaysAndToday() {
        assertEquals("خرداد ۱۴۰۴", ((TextView) calendar.findViewById(R.id.month_title)).getText().toString());
        // Six month pages exist, with the current month at page 0.
        assertEquals(6, calendar.calendarFragments.size());
        // The 27th has free time and is not selected, so it gets the free-time background; the
        // 28th has none and gets no background.
        assertEquals(R.drawable.days_with_free_time_back, backgroundId(day(0, 27)));
        assertEquals(0, backgroundId(day(0, 28)));
        // Holidays are marked by red text rather than by a background.
        assertEquals(calendar.getResources().getColor(R.color.red), day(0, 31).getCurrentTextColor());
        // Today is already the selected day when the screen opens.
        assertEquals(R.drawable.selected_day_back, backgroundId(day(0, 26)));
        // Today's free time of the first clinic is listed at once.
        assertTrue(listed().contains("از ساعت: ۰۸:۰۰"));
        assertTrue(listed().contains("تعداد رزرو: ۱"));
    }

    @Test
    public void selectingADayListsItsFreeTimes() {
        select(27);
        // The selected background moves to the new day, and the previous day falls back to the
        // free-time background because it has free time.
        assertEquals(R.drawable.selected_day_back, backgroundId(day(0, 27)));
        assertEquals(R.drawable.days_with_free_time_back, backgroundId(day(0, 26)));
        assertTrue(listed().contains("از ساعت: ۰۸:۰۰"));
        assertTrue(listed().contains("از ساعت: ۱۶:۰۰"));

        select(28);
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.no_free_time_txt).getVisibility());
        // An empty day shows the no-free-time text and a list with no rows.
        assertEquals("", listed());
        // A holiday can't be selected.
        select(31);
        // Clicking a holiday leaves selectedDay at the day picked before.
        assertEquals(28, calendar.selectedDay);
    }

    @Test
    public void otherClinicAndNextMonthLoadTheirOwnFreeTimes() {
        ((android.widget.Spinner) calendar.findViewById(R.id.node_spinner)).setSelection(1);
        // Position 1 is the second clinic; the test waits on the list's content because that
        // clinic's free times arrive from the server.
        waitFor(() -> listed().contains("توضیحات"));
        assertTrue(listed().contains("از ساعت: ۱۶:۰۰"));

        ((android.support.v4.view.ViewPager) calendar.findViewById(R.id.calendar_pager)).setCurrentItem(1);
        // Page 1 is the next month; waiting on day 4's background confirms that month's free times
        // were fetched once the page was shown.
        waitFor(() -> backgroundId(day(1, 4)) == R.drawable.days_with_free_time_back);
        assertEquals("تیر ۱۴۰۴", ((TextView) calendar.findViewById(R.id.month_title)).getText().toString());
    }

    @Test
    public void addOneReturnsAndTheNewFreeTimeIsListed() {
        select(28);
        click(calendar, R.id.btn_add_free_time);
        // nextStarted takes the intent the calendar started; it carries the selected clinic and
        // Iranian date, and the same intent then launches AddFreeTime as the calendar would.
        Intent intent = nextStarted(calendar);
        assertEquals(11, intent.getLongExtra("node_id", 0));
        assertEquals(1404, intent.getIntExtra("year", 0));
        assertEquals(3, intent.getIntExtra("month", 0));
        assertEquals(28, intent.getIntExtra("day", 0));

        // Hour indexes 1 and 4 give 09:00 to 12:00; the minute spinners stay on index 0.
        AddFreeTime add = launch(AddFreeTime.class, intent);
        ((MaterialSpinner) add.findViewById(R.id.time_of_spinner_hour)).setSelectedIndex(1);
        ((MaterialSpinner) add.findViewById(R.id.time_to_spinner_hour)).setSelectedIndex(4);
        type(add, R.id.capacity_edittext, "7");
        // The double quotes must reach the server unchanged, which the assertion below checks.
        type(add, R.id.description_edittext, "ویزیت \"فوری\"");
        click(add, R.id.btn_add);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The result is delivered to the calendar by hand with the request intent, since the two
        // activities run separately here.
        shadowOf(calendar).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(() -> listed().contains("۰۹:۰۰"));
        assertTrue(listed().contains("تا ساعت: ۱۲:۰۰"));
        assertTrue(listed().contains("ظرفیت: ۷"));
        // After the result, the same day stays selected instead of resetting to today.
        assertEquals(28, calendar.selectedDay);
        // The LocalDate is the Gregorian form of the 28th that was selected.
        assertEquals(1, server.freeTimesOn(LocalDate.of(2025, 6, 18), 11).size());
        assertEquals("ویزیت \"فوری\"", server.freeTimesOn(LocalDate.of(2025, 6, 18), 11).get(0).description);
    }

    @Test
    public void editModeSavesTheChangedFreeTime() {
        editDay(27);
        // Edit mode turns the row's capacity into an EditText filled with the current value in
        // Persian digits.
        EditText capacity = row(0).itemView.findViewById(R.id.capacity_edittext);
        assertEquals("۸", capacity.getText().toString());
        // The read-mode button appears once edit mode is on and is the way back to the plain list.
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.btn_read_mode).getVisibility());

        capacity.setText("12");
        ((EditText) row(0).itemView.findViewById(R.id.description_edittext)).setText("نوبت \"اول\"");
        row(0).itemView.findViewById(R.id.btn_save).performClick();
        // This click confirms the question dialog; the next one dismisses the server's answer.
        clickPositive();
        waitFor(() -> latestDialog() != null && dialogTexts().contains("ویرایش با موفقیت انجام شد."));
        clickPositive();

        ClinicApiStandIn.FreeTime saved = server.freeTimesOn(LocalDate.of(2025, 6, 17), 11).get(0);
        assertEquals(12, saved.capacity);
        assertEquals("نوبت \"اول\"", saved.description);
        // Only capacity and description change; the start time is kept.
        assertEquals("08:00", saved.from);
        // The plain list shows the saved capacity once edit mode is left.
        click(calendar, R.id.btn_read_mode);
        assertTrue(listed().contains("ظرفیت: ۱۲"));
    }

    @Test
    public void cancelMakesTheFreeTimeInactive() {
        editDay(27);
        row(0).itemView.findViewById(R.id.btn_cancel).performClick();
        clickPositive();
        waitFor(() -> latestDialog() != null && dialogTexts().contains("لغو با موفقیت انجام شد."));
        clickPositive();

        ClinicApiStandIn.FreeTime cancelled = server.freeTimesOn(LocalDate.of(2025, 6, 17), 11).get(0);
        // Cancel keeps the free time stored but turns its status off and marks its reservation as
        // cancelled by the admin.
        assertFalse(cancelled.status);
        assertEquals(ClinicApiStandIn.CANCELED_BY_ADMIN, cancelled.reservations.get(0).status);
        click(calendar, R.id.btn_read_mode);
        assertTrue(listed().contains("وضعیت: غیرفعال"));
    }

    @Test
    public void deleteRemovesTheFreeTimeOrShowsWhyNot() {
        editDay(27);
        // The morning free time holds a reservation: the stand-in refuses and says so.
        row(0).itemView.findViewById(R.id.btn_delete).performClick();
        clickPositive();
        // The refusal dialog shows the server's own message, ClinicApiStandIn.DELETE_REFUSED.
        waitFor(() -> latestDialog() != null && dialogTexts().contains(ClinicApiStandIn.DELETE_REFUSED));
        clickPositive();

        // Row 1 is the afternoon span, which holds no reservation, so its delete goes through.
        row(1).itemView.findViewById(R.id.btn_delete).performClick();
        clickPositive();
        waitFor(() -> latestDialog() != null && dialogTexts().contains("حذف با موفقیت انجام شد."));
        clickPositive();

        assertEquals(1, server.freeTimesOn(LocalDate.of(2025, 6, 17), 11).size());
        // The day keeps the free-time background because one free time is left on it.
        assertEquals(R.drawable.days_with_free_time_back, backgroundId(day(0, 27)));
        select(27);
        assertTrue(listed().contains("از ساعت: ۰۸:۰۰"));
        assertFalse(listed().contains("از ساعت: ۱۶:۰۰"));
    }

    @Test
    public void dayActionsSendTheSelectedDayAndClinic() {
        select(27);
        click(calendar, R.id.btn_edit_group);
        Intent edit = nextStarted(calendar);
        // Group editing opens AddFreeTimeGroup with isEdit set and the selected day.
        assertEquals(AddFreeTimeGroup.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(27, edit.getIntExtra("day", 0));

        click(calendar, R.id.btn_month_logs);
        Intent logs = nextStarted(calendar);
        assertEquals(MonthLogsActivity.class.getName(), logs.getComponent().getClassName());
        // The logs screen gets both the name and the id of the clinic chosen in the spinner.
        assertEquals("مطب شفا", logs.getStringExtra("node_name"));
        assertEquals(11, logs.getLongExtra("node_id", 0));
        // Each of the two taps started exactly one activity.
        assertNull(nextStarted(calendar));
    }

    @Test
    public void descriptionSavedInEditModeShowsInReadMode() {
        editDay(27);
        ((EditText) row(1).itemView.findViewById(R.id.description_edittext)).setText("با هماهنگی");
        row(1).itemView.findViewById(R.id.btn_save).performClick();
        clickPositive();
        waitFor(() -> latestDialog() != null && dialogTexts().contains("ویرایش با موفقیت انجام شد."));
        clickPositive();
        click(calendar, R.id.btn_read_mode);
        // The description saved in edit mode appears with its label in the plain list.
        assertTrue(listed().contains("توضیحات: با هماهنگی"));
    }

    /** Taps the row's button and confirms, goes back to read mode, then accepts the answer. */
    void readModeWhilePending(int position, int button, String answer) {
        row(position).itemView.findViewById(button).performClick();
        clickPositive();
        // Edit mode is left while the row's request may still be waiting, yet the answer dialog
        // must still come.
        click(calendar, R.id.btn_read_mode);
        waitFor(() -> latestDialog() != null && dialogTexts().contains(answer));
        clickPositive();
    }

    @Test
    public void readModeWhileARowRequestIsPendingStillUpdatesThatFreeTime() {
        editDay(27);
        ((EditText) row(0).itemView.findViewById(R.id.capacity_edittext)).setText("12");
        readModeWhilePending(0, R.id.btn_save, "ویرایش با موفقیت انجام شد.");
        // The plain list shows the new capacity even though edit mode ended before the answer.
        assertTrue(listed().contains("ظرفیت: ۱۲"));

        // Each round enters edit mode again, because readModeWhilePending leaves it.
        editDay(27);
        readModeWhilePending(1, R.id.btn_delete, "حذف با موفقیت انجام شد.");
        assertTrue(listed().contains("از ساعت: ۰۸:۰۰"));
        assertFalse(listed().contains("از ساعت: ۱۶:۰۰"));

        editDay(27);
        // After the delete, row 0 is still the morning span, which gets cancelled here.
        readModeWhilePending(0, R.id.btn_cancel, "لغو با موفقیت انجام شد.");
        assertTrue(listed().contains("وضعیت: غیرفعال"));
    }
}
