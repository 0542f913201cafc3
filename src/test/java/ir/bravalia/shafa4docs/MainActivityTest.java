/*
 * Checks the dashboard's comment badge, its hand-off of ads to AdActivity, and the comment tile
 * for active and inactive doctors. openDashboard seeds the previously seen comment count in the
 * "comment" preferences and launches MainActivity. It waits until the comment tile is enabled and
 * until some activity has been started, which here is the ad screen. The badge value is the
 * server's comment count minus the seeded count.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import clinicapi.ClinicApiStandIn;
import ir.bravalia.shafa4docs.model.AdItem;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in holds three comments for the doctor and one ad.
 */
public class MainActivityTest extends ScreenTestSupport {

    MainActivity main;
    Intent adIntent;

    SharedPreferences comments() {
        return context().getSharedPreferences("comment", Context.MODE_PRIVATE);
    }

    /** Opens the dashboard with the count seen last time and waits for comments and ads. */
    void openDashboard(int previousCount) {
        comments().edit().putInt("comment_count", previousCount).apply();
        main = launch(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.img_comment).isEnabled());
        // The assignment inside the lambda keeps the intent that nextStarted consumed, because
        // calling it again would return the next one.
        waitFor(() -> (adIntent = nextStarted(main)) != null);
    }

    TextView badge() {
        return main.findViewById(R.id.txt_comment_notif);
    }

    void assertBadge(String shown) {
        assertEquals(View.GONE, main.findViewById(R.id.comment_notif_progressbar).getVisibility());
        // A null expectation means the badge must be hidden, and the progress bar must be gone in
        // every case.
        assertEquals(shown == null ? View.GONE : View.VISIBLE, badge().getVisibility());
        if (shown != null)
            assertEquals(shown, badge().getText().toString());
    }

    @Test
    public void badgeCountsCommentsSinceLastVisit() {
        signIn();
        // Seeded counts 1, 0 and 3 give badges ۲, ۳ and none: 3−1=2, 3−0=3, and 3−3=0 hides the
        // badge.
        openDashboard(1);
        assertBadge("۲");

        openDashboard(0);
        assertBadge("۳");

        openDashboard(3);
        assertBadge(null);
    }

    @Test
    public void adsOpenTheAdScreen() {
        signIn();
        openDashboard(3);
        assertEquals(AdActivity.class.getName(), adIntent.getComponent().getClassName());
        ArrayList<AdItem> ads = adIntent.getParcelableArrayListExtra("ads");
        assertEquals(1, ads.size());
        assertEquals(ClinicApiStandIn.AD_TITLE, ads.get(0).title);
        assertEquals(ClinicApiStandIn.AD_CONTENT, ads.get(0).content);
        assertEquals(ClinicApiStandIn.AD_LINK, ads.get(0).link);
        // The ad's image address must equal the server's absolute image URL.
        assertEquals(server.adImageUrl(), ads.get(0).imageUrl);
    }

    @Test
    public void activeDoctorsCommentTileOpensTheComments() throws Exception {
        signIn();
        openDashboard(1);
        click(main, R.id.img_comment);

        Intent intent = nextStarted(main);
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        // The comments travel as a JSON array string under the "comment" extra, in server order.
        JSONArray sent = new JSONArray(intent.getStringExtra("comment"));
        assertEquals(3, sent.length());
        assertEquals("دکتر بسیار دقیق و صبور هستند.", sent.getJSONObject(0).getString("comment_msg"));
        // The comments are now seen.
        assertEquals(3, comments().getInt("comment_count", 0));

        CommentActivity list = launch(CommentActivity.class, intent);
        assertTrue(texts(list).contains("نرگس صادقی"));
        assertTrue(texts(list).contains("زمان انتظار در مطب زیاد بود."));
    }

    @Test
    public void inactiveDoctorsCommentTileOffersACall() {
        // An active value of "0" makes the doctor inactive for the comment tile.
        server.doctor.active = "0";
        signIn();
        openDashboard(1);
        click(main, R.id.img_comment);

        assertTrue(dialogTexts().contains("توجه"));
        assertTrue(dialogTexts().contains("پزشک محترم این ویژگی برای شما\u200c فعال نمی\u200cباشد."));
        // The count stays at the seeded 1, so a refused click does not mark comments as seen.
        assertEquals(1, comments().getInt("comment_count", 0));
        clickPositive();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Accepting the dialog starts a dial intent for the number shown, not a direct call.
        assertEquals("tel:02100000000", dial.getDataString());
    }
}
