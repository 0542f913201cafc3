/*
 * Runs AboutActivity against the test server. One case checks a normal load into the WebView; the
 * other points apiBaseUrl at an unreachable address, checks the error snackbar, then restores the
 * URL and uses the snackbar's retry.
 */
package ir.bravalia.shafa4docs;

import android.view.View;
import android.webkit.WebView;

import clinicapi.ClinicApiStandIn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends ScreenTestSupport {

    AboutActivity about;

    View progress() {
        return about.findViewById(R.id.about_progress);
    }

    String page() {
        WebView web = about.findViewById(R.id.aboutweb);
        // Returns "" when nothing was loaded, so the checks compare with empty text instead of
        // failing on null.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pageContentLoadsIntoTheWebView() {
        about = launch(AboutActivity.class);
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertTrue(page().contains(ClinicApiStandIn.ABOUT_PAGE));
    }

    @Test
    public void connectionErrorOffersARetryThatLoadsThePage() {
        // Port 1 on the loopback address refuses the connection, so the request fails at once.
        ShafaDocApi.apiBaseUrl = "http://127.0.0.1:1/api/";
        about = launch(AboutActivity.class);
        waitFor(() -> texts(about).contains("مشکلی در ارتباط با سرور پیش آمده است."));
        // After the failure the progress bar is still visible and the page is still empty.
        assertEquals(View.VISIBLE, progress().getVisibility());
        assertEquals("", page());

        // The URL is restored before the retry, so the retried request reaches the server.
        ShafaDocApi.apiBaseUrl = server.apiBaseUrl();
        click(about, R.id.snackbar_action);
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertTrue(page().contains(ClinicApiStandIn.ABOUT_PAGE));
    }
}
