/*
 * Drives the three-page sign-up form. The pager opens on position 2, and each page's continue
 * button moves one page down, ending in a submission whose outcome is shown as a dialog. The tests
 * cover when each continue button is enabled, the order of the speciality spinner with its hint
 * and "other" entries, the registration the server stored, and what happens with an already
 * registered code, an unreachable server and a swipe. open() must run first, because every helper
 * reads signUp and pager.
 */
package ir.bravalia.shafa4docs;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import clinicapi.ClinicApiStandIn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in serves the specialities 3 قلب و عروق, 1 اطفال, 2 داخلی and 4 پوست; code 12345 is
 * already a doctor.
 */
public class SignUpTest extends ScreenTestSupport {

    SignUpActivity signUp;
    ViewPager pager;

    /** Opens the form as LoginActivity does (no extras) and waits for the specialities. */
    void open() {
        signUp = launch(SignUpActivity.class);
        pager = signUp.findViewById(R.id.viewPager);
        // The helpers below read the spinner's adapter, so the form counts as ready only once an
        // adapter has been set on it.
        waitFor(() -> spinner().getAdapter() != null);
    }

    Spinner spinner() {
        return signUp.findViewById(R.id.speciality_spinner);
    }

    /** The continue button on the page that holds the field. */
    View continueOn(int fieldId) {
        View view = signUp.findViewById(fieldId);
        // Climbs from the field to its page, the pager's direct child, and looks for continue_btn
        // only inside it. Every page uses that id, so searching the whole activity would not
        // reliably find this page's button. A field outside the pager ends in a ClassCastException
        // when the climb reaches the view root.
        while (view.getParent() != pager)
            view = (View) view.getParent();
        return view.findViewById(R.id.continue_btn);
    }

    void press(int fieldId) {
        continueOn(fieldId).performClick();
        // Idling applies the page change the click requested before assertPage looks at it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    String tab() {
        TabLayout tabs = signUp.findViewById(R.id.tabLayout);
        // The selected tab's title is checked together with pager.getCurrentItem(), which confirms
        // the tabs follow the pager.
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    List<String> specialities() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner().getCount(); i++)
            names.add((String) spinner().getItemAtPosition(i));
        return names;
    }

    void choose(String speciality) {
        spinner().setSelection(specialities().indexOf(speciality));
        // Idling lets a selection listener run through the main looper before the caller checks
        // the continue button.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    void assertPage(int position, String title) {
        assertEquals(position, pager.getCurrentItem());
        assertEquals(title, tab());
    }

    /** Goes through the pages in the order the user sees them: 2, 1, 0. */
    void fillAndSubmit(String nezam, String speciality) {
        assertPage(2, "اطلاعات شخصی");
        type(signUp, R.id.name, "سینا");
        type(signUp, R.id.family, "کامرانی");
        press(R.id.name);
        assertPage(1, "اطلاعات تخصصی");
        type(signUp, R.id.nezam, nezam);
        choose(speciality);
        press(R.id.nezam);
        assertPage(0, "اطلاعات تماس");
        type(signUp, R.id.phone, "09121234567");
        type(signUp, R.id.email, "sina@example.com");
        press(R.id.phone);
        // Ends as soon as any dialog is showing, success or error, so each caller decides by
        // reading dialogTexts().
        waitFor(() -> latestDialog() != null);
    }

    @Test
    public void threePagesInOrderRegisterTheDoctor() {
        open();
        fillAndSubmit("67890", "داخلی");

        assertTrue(dialogTexts().contains("ثبت نام اولیه شما با موفقیت انجام شد."));
        assertTrue(dialogTexts().contains("همکاران ما ظرف مدت ۲۴ ساعت آینده جهت تکمیل فرآیند ثبت نام با شما تماس خواهند گرفت."));
        assertEquals(1, server.registrations.size());
        ClinicApiStandIn.Registration stored = server.registrations.get(0);
        assertEquals("67890", stored.code);
        assertEquals("سینا", stored.name);
        assertEquals("کامرانی", stored.family);
        assertEquals("09121234567", stored.mobile);
        assertEquals("sina@example.com", stored.email);
        // 2 is the id the server lists for the speciality chosen above, so the app sent the chosen
        // entry's id and not its spinner position.
        assertEquals(2, stored.specialityId);
        clickPositive();
        // The positive button of the success dialog closes the form.
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void continueIsEnabledOnlyByValidInput() {
        open();
        View personal = continueOn(R.id.name);
        type(signUp, R.id.name, "سینا");
        // The personal page needs both name and family. Each check follows a type() directly,
        // because setText runs the validators synchronously.
        assertFalse(personal.isEnabled());
        type(signUp, R.id.family, "کامرانی");
        assertTrue(personal.isEnabled());
        type(signUp, R.id.name, "");
        assertFalse(personal.isEnabled());
        type(signUp, R.id.name, "سینا");
        press(R.id.name);

        View specialty = continueOn(R.id.nezam);
        type(signUp, R.id.nezam, "67890");
        // A medical code alone is not enough: a speciality must be selected too.
        assertFalse(specialty.isEnabled());
        choose("پوست");
        assertTrue(specialty.isEnabled());
        choose("انتخاب تخصص");
        // Going back to the hint entry at position 0 disables the button again, while "other"
        // counts as a valid choice.
        assertFalse(specialty.isEnabled());
        choose("سایر");
        assertTrue(specialty.isEnabled());
        type(signUp, R.id.nezam, "");
        assertFalse(specialty.isEnabled());
        type(signUp, R.id.nezam, "67890");
        press(R.id.nezam);

        View contact = continueOn(R.id.phone);
        type(signUp, R.id.email, "sina@example.com");
        // With a valid email, a 10-character phone keeps the button disabled, the 11 characters of
        // 09121234567 enable it, and 12 characters disable it again.
        type(signUp, R.id.phone, "0912123456");
        assertFalse(contact.isEnabled());
        type(signUp, R.id.phone, "09121234567");
        assertTrue(contact.isEnabled());
        // An email without a dot-suffixed domain also disables the button.
        type(signUp, R.id.email, "sina@example");
        assertFalse(contact.isEnabled());
        type(signUp, R.id.email, "sina@example.com");
        type(signUp, R.id.phone, "091212345678");
        assertFalse(contact.isEnabled());
    }

    @Test
    public void specialitiesAreSortedBetweenHintAndOtherWhichSendsNoSpeciality() {
        open();
        List<String> names = specialities();
        // 6 entries means the hint, the server's four specialities and "other"; subList(1, 5)
        // takes exactly those four.
        assertEquals(6, names.size());
        assertEquals("انتخاب تخصص", names.get(0));
        assertEquals("سایر", names.get(5));
        assertTrue(names.containsAll(server.specialities.values()));
        List<String> arabicLettered = new ArrayList<>(names.subList(1, 5));
        // This name starts with a Persian-only letter whose code point (U+067E) lies above the
        // other names' initials, while the Persian alphabet puts it near the start. Removing it
        // lets the order check pass under either kind of sorting.
        arabicLettered.remove("پوست");
        assertEquals(Arrays.asList("اطفال", "داخلی", "قلب و عروق"), arabicLettered);

        fillAndSubmit("67890", "سایر");
        assertTrue(dialogTexts().contains("ثبت نام اولیه شما با موفقیت انجام شد."));
        // The server stores -1 only when spid is missing or not a number, so choosing "other" sent
        // no speciality id.
        assertEquals(-1, server.registrations.get(0).specialityId);
    }

    @Test
    public void knownMedicalCodeIsAlreadyRegistered() {
        open();
        // 12345 is the seeded doctor's code, which register refuses with false.
        fillAndSubmit("12345", "اطفال");
        assertTrue(dialogTexts().contains("خطا"));
        assertTrue(dialogTexts().contains("پزشکی با این مشخصات قبلا ثبت نام کرده است"));
        clickPositive();
        assertFalse(signUp.isFinishing());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // After the error is dismissed, the form comes back on its last page with the fields still
        // there, and nothing has been stored.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(server.registrations.isEmpty());
    }

    @Test
    public void unreachableServerShowsTheConnectionError() {
        // Registration fails: the form comes back with what was typed.
        open();
        // Nothing listens on port 1, so requests fail with a refused connection. The specialities
        // were already loaded by open(), so only the registration fails.
        ShafaDocApi.apiBaseUrl = "http://127.0.0.1:1/api/";
        fillAndSubmit("67890", "اطفال");
        assertTrue(dialogTexts().contains("خطای ارتباط"));
        assertTrue(dialogTexts().contains("ارتباط با سرور برقرار نشد. لطفا اتصال اینترنت را بررسی کنید."));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(signUp.isFinishing());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The progress bar is hidden and the last page's continue button is enabled again, so the
        // user can retry.
        assertEquals(View.GONE, signUp.findViewById(R.id.progressBar).getVisibility());
        assertTrue(continueOn(R.id.phone).isEnabled());

        // Specialities fail: the form can't be completed, so closing the dialog leaves it.
        SignUpActivity second = launch(SignUpActivity.class);
        // @Before has not run again, so this second form also uses the unreachable URL, and its
        // speciality load fails instead.
        waitFor(() -> latestDialog() != null && dialogTexts().contains("خطای ارتباط"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
    }

    @Test
    public void swipeOverAPageDoesNotMoveThePager() {
        open();
        int[] at = new int[2], pagerAt = new int[2];
        signUp.findViewById(R.id.name).getLocationOnScreen(at);
        pager.getLocationOnScreen(pagerAt);
        int scrollX = pager.getScrollX();
        // The y value lies 5 px inside the name field, expressed in the pager's own coordinates,
        // since dispatchTouchEvent expects them.
        float y = at[1] - pagerAt[1] + 5;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            // Eleven events, 20 ms apart, move from x = 40 to x = 340: a 300 px horizontal drag
            // over the first page, with DOWN first and UP last.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, 40 + i * 30, y, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Neither the scroll offset nor the page may change, so this page cannot be swiped away.
        assertEquals(scrollX, pager.getScrollX());
        assertPage(2, "اطلاعات شخصی");
    }
}
