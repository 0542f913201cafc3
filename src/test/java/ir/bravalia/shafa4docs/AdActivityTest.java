/*
 * Starts AdActivity with a parcelled list of two ads and checks the pages, tabs and close button.
 * It also checks that tapping an image opens the ad's link and that a start without ads closes at
 * once.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import clinicapi.ClinicApiStandIn;
import ir.bravalia.shafa4docs.model.AdItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdActivityTest extends ScreenTestSupport {

    /**
     * Fills an AdItem the way the ad list does before it is passed as a Parcelable extra.
     */
    static AdItem ad(String title, String content, String link, String imageUrl) {
        AdItem item = new AdItem();
        item.title = title;
        item.content = content;
        item.link = link;
        item.imageUrl = imageUrl;
        return item;
    }

    /** Opens the ad screen as MainActivity does, with the stand-in's ad and a second one. */
    AdActivity openAds() {
        ArrayList<AdItem> ads = new ArrayList<>();
        ads.add(ad(ClinicApiStandIn.AD_TITLE, ClinicApiStandIn.AD_CONTENT, ClinicApiStandIn.AD_LINK, server.adImageUrl()));
        ads.add(ad("واکسن آنفلوآنزا", "<p>نوبت واکسن</p>", "https://example.com/flu", server.adImageUrl()));
        Intent intent = new Intent(context(), AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra("ads", ads);
        return launch(AdActivity.class, intent);
    }

    AdFragment page(AdActivity activity, int position) {
        // Assumes the fragment manager holds only the ad pages, in adapter order; the test checks
        // that their count is 2.
        return (AdFragment) activity.getSupportFragmentManager().getFragments().get(position);
    }

    @Test
    public void eachAdHasItsPageAndCloseFinishes() {
        AdActivity activity = openAds();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // One pager page, one tab and one fragment for each ad.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(texts(page(activity, 0).getView()).contains(ClinicApiStandIn.AD_TITLE));
        assertTrue(texts(page(activity, 1).getView()).contains("واکسن آنفلوآنزا"));
        WebView content = page(activity, 0).getView().findViewById(R.id.content);
        // The ad's HTML content is loaded into the page's WebView with loadDataWithBaseURL.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains(ClinicApiStandIn.AD_CONTENT));

        click(activity, R.id.close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheImageOpensTheLinkAndMissingAdsClose() {
        AdActivity activity = openAds();
        // Tapping the second page's image starts an ACTION_VIEW intent with that ad's link and
        // finishes the screen.
        page(activity, 1).getView().findViewById(R.id.image).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/flu", link.getDataString());
        assertTrue(activity.isFinishing());

        // Without the "ads" extra the screen finishes at once and starts nothing.
        AdActivity empty = launch(AdActivity.class);
        assertTrue(empty.isFinishing());
        assertNull(nextStarted(empty));
    }
}
