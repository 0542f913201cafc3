/*
 * Shows the about page. onCreate() calls loadContent(), which shows a spinner and requests the
 * page from ShafaDocApi.getAboutUs(). On success, the JSON field page_content is wrapped in an
 * HTML page with a bundled font and justified text, then loaded into the WebView. On error, an
 * indefinite Snackbar offers a retry that calls loadContent() again, with no limit on repeats.
 */
package ir.bravalia.shafa4docs;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends android.support.v7.app.AppCompatActivity {

    ProgressBar progressBar;
    String pageContent = "";

    private void loadContent(){
        // The spinner is shown again on every retry. Only a successful load hides it.
        progressBar.setVisibility(View.VISIBLE);
        ShafaDocApi.getAboutUs(getApplicationContext(), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // A literal "false" reply returns here and leaves the spinner visible.
                if (result.equals("false"))
                    return;
                try {
                    JSONObject response = new JSONObject(result);
                    pageContent = response.getString("page_content");
                    WebView wv=findViewById(R.id.aboutweb);
                    // Empty content also returns before the spinner is hidden.
                    if ("".contentEquals(pageContent))
                        return;
                    try {
                        wv.loadDataWithBaseURL(null,"<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/iransansfont.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>"+pageContent+"</body></html>", "text/html", "UTF-8", null);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These settings are applied after the load call. The same dimension drives
                    // the minimum, default and fixed font sizes.
                    wv.getSettings().setLoadWithOverviewMode(true);
                    wv.getSettings().setUseWideViewPort(true);
                    wv.getSettings().setMinimumFontSize(getResources().getDimensionPixelSize(R.dimen.web_view_text_size));
                    wv.getSettings().setDefaultFontSize(getResources().getDimensionPixelSize(R.dimen.web_view_text_size));
                    wv.getSettings().setDefaultFixedFontSize(getResources().getDimensionPixelSize(R.dimen.web_view_text_size));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                try {
                    // The Snackbar is anchored to R.id.content. Any exception while building it is
                    // caught and ignored.
                    Snackbar loadFailed = Snackbar.make(findViewById(R.id.content),"مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
                    loadFailed.setAction("دوباره!", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadContent();
                        }
                    });
                    loadFailed.show();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        progressBar = findViewById(R.id.about_progress);
        loadContent();
    }
}
