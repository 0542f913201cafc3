/*
 * Covers the reservation list as MainActivity opens it, with no extras. The tests check today's
 * rows and clinic counts, search, the status and clinic switches, and rows that expand. They also
 * cover ranges picked in DateSelectionActivity, token renewal, a retry after a network failure and
 * the maintenance redirect. The helpers idle the main looper before reading a recycler, so pending
 * filtering and layout have run. names reads the client view of each laid-out child in order. pick
 * drives the real date screen and hands its result back to the list by hand.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Today is 1404/3/26: the stand-in holds three reservations at "مطب شفا" today (Reserved, Canceled,
 * CanceledByAdmin), a past one on 3/25, one on 3/27 and one on 4/3. The tall screen lays out every row.
 */
@Config(qualifiers = "h2000dp")
public class ReservationListTest extends ScreenTestSupport {

    /**
     * Today's three clients in list order, joined the way names joins them.
     */
    static final String TODAY_ROWS = "علی احمدی، رضا کریمی، سارا محمدی";

    ReservationListActivity list;

    /** As MainActivity starts it: no extras. */
    void open() {
        list = launch(ReservationListActivity.class);
        // The label ends with "(N نفر)" only once a load has finished.
        waitFor(() -> label().contains("نفر)"));
    }

    String label() { return ((TextView) list.findViewById(R.id.date_txt)).getText().toString(); }

    RecyclerView recycler(int id) {
        // Idling first lets posted adapter updates and layout finish, so the children match the
        // current filter.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewById(id);
    }

    View row(int position) { return recycler(R.id.recyclerview).findViewHolderForAdapterPosition(position).itemView; }

    /** The client names of the listed rows, in order. */
    String names() {
        RecyclerView rows = recycler(R.id.recyclerview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.append(i == 0 ? "" : "، ").append(((TextView) rows.getChildAt(i).findViewById(R.id.client))
                    .getText().toString().replace("نام: ", ""));
        return out.toString();
    }

    String details(int position) { return texts(row(position).findViewById(R.id.client_detail_layout)); }

    void clickRow(int position) {
        row(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the date picker from the fab, picks Khordad/Tir days there and hands its answer back. */
    Intent pick(boolean range, int fromDay, int toMonth, int toDay) {
        // The intent the fab starts is the request; its extras carry the list's current dates.
        click(list, R.id.fab);
        Intent request = nextStarted(list);
        DateSelectionActivity dates = launch(DateSelectionActivity.class, request);
        // The range box is toggled only when its state differs from the wanted one.
        if (((android.widget.CheckBox) dates.findViewById(R.id.range_check)).isChecked() != range)
            click(dates, R.id.range_check);
        ((MaterialSpinner) dates.findViewById(R.id.reserve_from_day)).setSelectedIndex(fromDay - 1);
        ((MaterialSpinner) dates.findViewById(R.id.reserve_to_month)).setSelectedIndex(toMonth - 1);
        ((MaterialSpinner) dates.findViewById(R.id.reserve_to_day)).setSelectedIndex(toDay - 1);
        // Spinner indices are zero-based, so day 25 is index 24 and month 3 is index 2.
        click(dates, R.id.btn_accept);
        // The date screen's result code and intent are delivered to the list explicitly, as the
        // framework would after it finishes.
        shadowOf(list).receiveResult(request, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        return request;
    }

    @Test
    public void todaysReservationsAreListedWithTheClinicCounts() {
        signIn();
        open();
        // Today only: both ends are 1404/3/26, with three people.
        assertEquals("۱۴۰۴/۳/۲۶ - ۱۴۰۴/۳/۲۶ (۳ نفر)", label());
        assertEquals(TODAY_ROWS, names());
        assertEquals("مطب شفا\nرزرو شده\nنام: علی احمدی\nزمان رزرو: ۱۴۰۴/۳/۲۶\nساعت رزرو: ۰۸:۰۰ - ۱۲:۰۰\n", texts(row(0)));
        assertTrue(texts(row(1)).contains("لغو شده"));
        assertTrue(texts(row(2)).contains("لغو توسط مدیر"));

        click(list, R.id.reserve_filter_tab);
        String counts = texts(recycler(R.id.rec_cunt));
        // Counts are listed per clinic, including a clinic with no rows today.
        assertTrue(counts, counts.contains("مطب شفا\n۳ نفر\n"));
        assertTrue(counts, counts.contains("درمانگاه مهر\n۰ نفر\n"));
    }

    @Test
    public void searchMatchesNameNationalIdAndMobileAndClosingHidesTheKeyboard() {
        signIn();
        open();
        click(list, R.id.reserve_search_tab);
        InputMethodManager keyboard = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the search box also raises the soft keyboard.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        type(list, R.id.searchView_edt, "سارا");
        assertEquals("سارا محمدی", names());
        // "۰۰۲۳" matches only Reza's national ID, and "۰۹۱۲۱" matches only Ali's mobile.
        type(list, R.id.searchView_edt, "۰۰۲۳");
        assertEquals("رضا کریمی", names());
        type(list, R.id.searchView_edt, "۰۹۱۲۱");
        assertEquals("علی احمدی", names());
        // In both national ID and mobile of علی احمدی, listed once.
        type(list, R.id.searchView_edt, "۱۲");
        assertEquals(TODAY_ROWS, names());
        type(list, R.id.searchView_edt, "حمید");
        assertEquals("", names());
        // Clearing the search restores all of today's rows.
        click(list, R.id.clear_search_img);
        assertEquals(TODAY_ROWS, names());

        click(list, R.id.reserve_search_tab);
        // Tapping the search tab again closes the box and hides the keyboard.
        assertEquals(View.GONE, list.findViewById(R.id.search_box).getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void statusAndClinicSwitchesHideTheirRows() {
        signIn();
        open();
        click(list, R.id.reserve_filter_tab);
        // The admin-cancel switch hides only Sara's row, and the reserved switch separately hides
        // Ali's. Turning both back on restores all three.
        click(list, R.id.cancelledByAdminSwitch);
        assertFalse(names().contains("سارا محمدی"));
        assertTrue(names().contains("علی احمدی"));
        click(list, R.id.reservedSwitch);
        assertFalse(names().contains("علی احمدی"));
        click(list, R.id.cancelledByAdminSwitch);
        click(list, R.id.reservedSwitch);
        assertEquals(TODAY_ROWS, names());

        View clinic = recycler(R.id.rec_cunt).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.amar_switchcompat);
        // All of today's rows are at the first clinic, so switching it off empties the list.
        // Switching the second off too keeps it empty, and turning the first back on restores rows
        // whatever the second's state.
        clinic.performClick();
        assertEquals("", names());
        recycler(R.id.rec_cunt).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.amar_switchcompat).performClick();
        assertEquals("", names());
        clinic.performClick();
        assertTrue(names().contains("علی احمدی") && names().contains("سارا محمدی"));
    }

    @Test
    public void aSearchShortenedUnderAnOffSwitchFindsItsRowsAgain() {
        signIn();
        open();
        click(list, R.id.reserve_filter_tab);
        click(list, R.id.reservedSwitch);
        click(list, R.id.reserve_search_tab);
        type(list, R.id.searchView_edt, "سارا");
        // With Reserved off, shortening "سارا ک" back to "سارا" must filter again from the whole
        // list, not from the empty result. It finds Sara, whose row was cancelled by the admin and
        // is unaffected by the switch.
        type(list, R.id.searchView_edt, "سارا ک");
        assertEquals("", names());
        type(list, R.id.searchView_edt, "سارا");
        assertEquals("سارا محمدی", names());
    }

    @Test
    public void aClickedRowShowsItsDetailsUntilClickedAgainOrAnotherOpens() {
        signIn();
        open();
        clickRow(0);
        // Details use Persian digits and end with the paid amount in rials.
        assertEquals("موبایل: ۰۹۱۲۱۱۱۱۱۱۱\nکدملی: ۰۰۱۲۳۴۵۶۷۸\nبیمه: تامین اجتماعی\nشماره بیمه: ۱۰۰۱\n"
                + "مبلغ پرداخت شده: \n۵۰۰۰۰۰ ریال \n", details(0));
        clickRow(0);
        // A second click on the same row collapses its details.
        assertEquals("", details(0));

        clickRow(2);
        assertTrue(details(2).contains("کدملی: ۰۰۳۴۵۶۷۸۹۰"));
        clickRow(1);
        // Opening row 1 closes row 2.
        assertEquals("", details(2));
        assertTrue(details(1).contains("موبایل: ۰۹۱۲۲۲۲۲۲۲۲"));
        assertTrue(details(1).contains("۴۵۰۰۰۰ ریال"));

        // The first row closes when another opens, and opens after another.
        clickRow(0);
        clickRow(2);
        assertEquals("", details(0));
        clickRow(1);
        clickRow(0);
        assertTrue(details(0).contains("کدملی: ۰۰۱۲۳۴۵۶۷۸"));
    }

    @Test
    public void aRangePickedInDateSelectionReloadsTheList() {
        signIn();
        open();
        // Picks 3/25 to 3/27 as a range. The request still carries the list's single-day state:
        // from is today, and range is false.
        Intent request = pick(true, 25, 3, 27);
        assertEquals("1404/3/26", request.getStringExtra("today"));
        assertEquals("1404/3/26", request.getStringExtra("from"));
        assertFalse(request.getBooleanExtra("range", true));
        // Five people: one on 3/25, three today and one on 3/27.
        waitFor(() -> label().contains("(۵ نفر)"));
        assertTrue(label(), label().contains("۱۴۰۴/۳/۲۵") && label().contains("۱۴۰۴/۳/۲۷"));
        assertEquals("حسن رضایی، " + TODAY_ROWS + "، مریم حسینی", names());
        // A past reservation shows as expired, and its switch hides it.
        assertTrue(texts(row(0)).contains("منقضی شده"));
        assertTrue(texts(row(4)).contains("زمان رزرو: ۱۴۰۴/۳/۲۷"));
        click(list, R.id.reserve_filter_tab);
        click(list, R.id.deprecatedSwitch);
        assertFalse(names().contains("حسن رضایی"));
        assertTrue(names().contains("مریم حسینی"));

        // A single day ignores the "to" date; a day without reservations says so.
        request = pick(false, 28, 4, 3);
        // The second request carries the previously picked range 3/25–3/27 with range set.
        assertEquals("1404/3/25", request.getStringExtra("from"));
        assertEquals("1404/3/27", request.getStringExtra("to"));
        assertTrue(request.getBooleanExtra("range", false));
        waitFor(() -> label().contains("نفر)"));
        // The single day 3/28 is used for both ends. Its "to" of 4/3 is ignored, otherwise the 4/3
        // reservation would count.
        assertEquals("۱۴۰۴/۳/۲۸ - ۱۴۰۴/۳/۲۸ (۰ نفر)", label());
        assertEquals("", names());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_result_txt).getVisibility());
    }

    @Test
    public void anExpiredTokenIsRenewedFromTheSavedLoginAndTheListLoads() {
        signIn();
        open();
        // An unknown token forces renewal from the saved login. The list still loads 3/27's one
        // reservation, and the new token is one the server issued.
        CredentialsLoader.getInstance().cachedValue = "expired";
        pick(false, 27, 3, 27);
        waitFor(() -> label().contains("نفر)"));
        assertEquals("۱۴۰۴/۳/۲۷ - ۱۴۰۴/۳/۲۷ (۱ نفر)", label());
        assertEquals("مریم حسینی", names());
        assertTrue(server.tokens.contains(CredentialsLoader.getInstance().cachedValue));
    }

    @Test
    public void anUnreachableServerOffersARetry() {
        signIn();
        open();
        String api = ShafaDocApi.apiBaseUrl;
        ShafaDocApi.apiBaseUrl = "http://127.0.0.1:1/api/";
        pick(false, 27, 3, 27);
        waitFor(() -> texts(list).contains("مشکلی در ارتباط با سرور پیش آمده است."));

        // The address is restored before the retry, so the snackbar action's repeated request
        // reaches the server.
        ShafaDocApi.apiBaseUrl = api;
        click(list, R.id.snackbar_action);
        waitFor(() -> label().contains("نفر)"));
        assertEquals("مریم حسینی", names());
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreen() {
        server.setMaintenance(true);
        signIn();
        list = launch(ReservationListActivity.class);
        // peekNextStartedActivity waits without consuming, so nextStarted still returns the
        // maintenance intent.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent next = nextStarted(list);
        assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("سامانه در حال به\u200cروزرسانی است. لطفا بعدا مراجعه کنید.\n", texts(launch(MaintenanceActivity.class, next)));
    }
}
