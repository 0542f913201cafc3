/*
 * Base for the Robolectric screen tests. Before each test it starts a fresh ClinicApiStandIn,
 * points ShafaDocApi's static URLs at it and clears the cached token; after each test it stops the
 * app's request queue and then the server. The helpers below do several jobs: sign in by writing
 * the "account" preferences and fetching a real token, drive activities and dialogs, and read back
 * the visible text. Answers arrive on the main looper, so every wait idles that looper rather than
 * blocking, and waitFor is the one polling loop the other waits build on.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clinicapi.ClinicApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh clinic API stand-in, with the app's settings pointed at it. Today
 * is fixed to 2025-06-16 (1404/3/26, a Monday).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {

    /**
     * Passed to ClinicApiStandIn.start, so the server's today() and the data it seeds follow this
     * fixed day rather than the clock.
     */
    static final LocalDate TODAY = LocalDate.of(2025, 6, 16);

    /**
     * A new instance for each test. Tests read its public state (doctor, tokens, registrations) to
     * check what the app actually sent.
     */
    ClinicApiStandIn server;

    @Before
    public void startStandIn() {
        // A new server on a new ephemeral port each time, so a password, token or registration
        // changed by one test never reaches the next.
        server = ClinicApiStandIn.start(TODAY);
        // These are static fields, so they must be set again for every test; this also undoes a
        // test that pointed apiBaseUrl at an unreachable address.
        ShafaDocApi.apiBaseUrl = server.apiBaseUrl();
        ShafaDocApi.holidaysUrl = server.holidaysUrl();
        // The loader is a singleton, so without this a token issued by the previous test's server,
        // unknown to the new one, would still be held.
        CredentialsLoader.getInstance().cachedValue = null;
    }

    @After
    public void stopStandIn() {
        // The request queue belongs to the AppController singleton and outlives the activity, so
        // it is stopped here, before the server it talks to is closed.
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /**
     * The Robolectric application; its SharedPreferences are where the app's saved account and the
     * tests meet.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Leaves what a sign-in leaves: the "account" values and a token from the stand-in.
     */
    void signIn() {
        // The values are read from server.doctor at call time, so a test that changes the doctor's
        // password first stores the changed one. apply() updates the in-memory preferences at
        // once.
        context().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putLong("id", server.doctor.id)
                .putString("doc_username", server.doctor.code)
                .putString("doc_password", server.doctor.password)
                .putString("doc_active", server.doctor.active)
                .apply();
        // The saved-login answer is JSON-quoted, so for example "\"3fa2…\"" becomes the bare hex
        // held in server.tokens. A failed login leaves "false" or "" cached as is.
        CredentialsLoader.getInstance().cachedValue = savedLoginToken().replaceAll("\"", "");
    }

    /**
     * What the app's saved login answers now: a quoted token, "false", or "" on an error.
     */
    static String savedLoginToken() {
        // A one-slot array lets the anonymous callback hand its result out; it stays null until
        // either callback runs, which is what waitFor polls.
        final String[] token = new String[1];
        CredentialsLoader.getInstance().loadSavedLogin(context(), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                token[0] = result;
            }

            @Override
            public void onError(String result) {
                // An error is mapped to "" rather than left null, so the wait below ends at once
                // instead of running into its timeout.
                token[0] = "";
            }
        });
        waitFor(() -> token[0] != null);
        return token[0];
    }

    /**
     * Runs the main looper until the condition holds (answers from the stand-in arrive on it).
     */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds on the wall clock, not Robolectric's scheduler clock,
        // because the HTTP round trip runs on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // This is checked before each round of idling, so a condition that never holds fails
            // the test with "timed out" instead of hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper's clock by 10 ms and runs whatever falls due, which
            // includes delayed runnables as well as posted answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // A real pause gives the network threads time to deliver; without it the loop
                // would spin against the deadline.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        // One last idle runs work posted by the very task that made the condition true, before the
        // caller starts asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets pending answers arrive when there is nothing visible to wait for.
     */
    static void settle() {
        // The condition depends only on time, so this never times out (500 ms is well under 10 s);
        // it just keeps the looper turning for half a second.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume to visible, so any requests
        // made in onCreate have already been sent when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    static Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so a second call yields the next started
        // activity, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The shown texts under the view, one per line.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text on hidden
        // or gone pages never shows up. EditTexts and Buttons are TextViews, so typed text and
        // button labels are included.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null unless the last dialog is an AlertDialog that is still showing. This lets
        // waitFor(() -> latestDialog() != null) wait for a dialog, and a dismissed dialog is not
        // found again.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String dialogTexts() {
        // Throws NullPointerException when no AlertDialog is showing, because latestDialog gives
        // null.
        return texts(latestDialog().getWindow().getDecorView());
    }

    static void clickDialog(int which) {
        latestDialog().getButton(which).performClick();
        // Idling runs what the button's listener posted, such as a finish or a dismiss, before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickPositive() {
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText calls the view's TextWatchers synchronously, so validation tied to text changes has
     * already run when this returns, with no idling needed.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
