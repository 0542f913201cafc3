/*
 * Shows one ad: its title, an image loaded with Picasso and an HTML body in a WebView. Tapping the
 * image opens the ad's link in a Custom Tab and then finishes the host activity. The AdItem
 * travels in the fragment arguments, so the fragment must be created through newInstance.
 */
package ir.bravalia.shafa4docs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.bravalia.shafa4docs.model.AdItem;

public class AdFragment extends Fragment {

    /**
     * Filled in onCreateView and read later by openLink, so it is null until the view has been
     * created.
     */
    AdItem ad;

    /**
     * Stores the ad as a Parcelable under the key "ad". Fragment arguments are restored when the
     * fragment is recreated, so the ad survives that.
     */
    public static AdFragment newInstance(AdItem ad) {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        args.putParcelable("ad", ad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        // getArguments() returns null, and this line fails, if the fragment was not built through
        // newInstance.
        ad = getArguments().getParcelable("ad");
        TextView titleText = view.findViewById(R.id.title);
        titleText.setText(ad.title);
        ImageView image = view.findViewById(R.id.image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        });

        Picasso.with(getContext()).load(ad.imageUrl).into(image);
        WebView content = view.findViewById(R.id.content);
        // Wraps the ad's content in a page that uses the bundled asset font, right-to-left
        // direction, grey text and green links, with text selection turned off.
        String data = "<html><head><style type=\"text/css\">@font-face {font-family: iransansfont;src: url(\"file:///android_asset/iransansfont.ttf\");}body {font-family:'iransansfont';color: #404040;font-size:35} a {color: #46C08E;} html { -webkit-user-select: none; }</style></head><body style=\"direction:rtl\">" + ad.content + "</body></html>";
        // The base URL is null, and both the MIME type and the encoding declare UTF-8 so that
        // non-Latin text decodes correctly.
        content.loadDataWithBaseURL(null, data , "text/html; charset=utf-8", "UTF-8", null);
        content.getSettings().setLoadWithOverviewMode(true);
        content.getSettings().setUseWideViewPort(true);
        // The minimum, default and fixed font sizes all get the same dimension in pixels.
        content.getSettings().setMinimumFontSize(getResources().getDimensionPixelSize(R.dimen.web_view_text_size));
        content.getSettings().setDefaultFontSize(getResources().getDimensionPixelSize(R.dimen.web_view_text_size));
        content.getSettings().setDefaultFixedFontSize(getResources().getDimensionPixelSize(R.dimen.web_view_text_size));
        // A transparent background lets the fragment's own layout show behind the text.
        content.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    void openLink() {
        try {
            android.support.customtabs.CustomTabsIntent.Builder intentBuilder = new android.support.customtabs.CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            intentBuilder.setShowTitle(true);
            intentBuilder.addDefaultShareMenuItem();
            intentBuilder.setSecondaryToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
            android.support.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
            // The tab is launched from the application context rather than from an activity, and
            // Android requires NEW_TASK to start an activity from a non-activity context.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(getContext().getApplicationContext(), Uri.parse(ad.link));
            // Runs only if the launch did not throw. When ActivityNotFoundException is thrown, the
            // error is only logged and the activity stays open.
            getActivity().finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
