/*
 * Home screen that opens the reservation list, profile, calendar, comment and about screens, and
 * on start fetches the doctor's comments and any ads. The comment response fills commentsJson and
 * commentCount and is compared with the last seen count kept in the "comment" preferences to show
 * a badge of new comments. The comment button stays disabled until that response parses. Opening
 * comments records the current count as seen, so the next fetch counts only later ones. Ads are
 * parsed into AdItem objects and handed to AdActivity only when at least one arrives.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.bravalia.shafa4docs.model.AdItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    ImageView profileImage;
    ImageView reservationImage;
    ImageView calendarImage;
    ImageView commentImage;
    Context context;
    ProgressBar commentProgress;
    TextView commentNotifText;

    /**
     * Raw comment response passed to CommentActivity; it stays empty until a fetch succeeds.
     */
    String commentsJson = "";
    int commentCount = 0;
    /**
     * Filled from the "doc_active" preference in onCreate; only "1" unlocks the comment screen,
     * and the default "-1" counts as inactive.
     */
    private String activeStatus = "-1";

    private void refreshComments() {
        fetchCommentCount();
    }

    private void loadAds() {
        // Each ad must carry all four string fields: getString throws on a missing one, and the
        // JSONException handler then drops the whole list so no ad screen opens. An empty array
        // also opens nothing.
        ShafaDocApi.getAds(MainActivity.this, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                Log.d("response", result);
                try {
                    JSONArray ads = new JSONArray(result);

                    ArrayList<AdItem> adItems = new ArrayList<>();

                    for (int i = 0; i < ads.length(); i++) {
                        JSONObject thisAd = ads.getJSONObject(i);
                        AdItem item = new AdItem();
                        item.title = thisAd.getString("ads_title");
                        item.content = thisAd.getString("ads_content");
                        item.link = thisAd.getString("ads_link");
                        item.imageUrl = thisAd.getString("ads_img_address");

                        adItems.add(item);
                    }

                    if (!adItems.isEmpty()) {
                        Intent intent = new Intent(getApplicationContext(), AdActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putParcelableArrayListExtra("ads", adItems);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * commentProgress, commentNotifText, commentImage and context must be assigned before this
     * runs, as onCreate does before calling refreshComments.
     */
    private void fetchCommentCount() {
        commentProgress.setVisibility(View.VISIBLE);
        ShafaDocApi.getCommentsOfDoc(this, CredentialsLoader.getInstance().cachedValue, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    commentsJson = result;
                    JSONArray jsonArray = new JSONArray(result);
                    commentCount = jsonArray.length();

                    SharedPreferences preferences = context.getSharedPreferences("comment", MODE_PRIVATE);
                    int previousCommentCount = preferences.getInt("comment_count", 0);

                    // Example: with 3 comments seen before and 5 returned, the badge shows 2 in
                    // Persian digits; with 5 seen and 3 returned, or with equal counts, the badge
                    // is hidden. The two branches cover every case.
                    if (previousCommentCount >= jsonArray.length()) {
                        commentProgress.setVisibility(View.GONE);
                        commentNotifText.setVisibility(View.GONE);
                    } else if (jsonArray.length() > previousCommentCount) {
                        commentProgress.setVisibility(View.GONE);
                        commentNotifText.setVisibility(View.VISIBLE);
                        int newCommentCount = jsonArray.length() - previousCommentCount;
                        commentNotifText.setText(PersianDigits.toPersianDigits(String.valueOf(newCommentCount)));
                    }

                    // The button is enabled only after a successful parse; a parse failure or
                    // request error leaves it disabled and the spinner visible, and after a parse
                    // failure commentsJson still holds the raw text.
                    commentImage.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        profileImage = findViewById(R.id.img_profile);
        reservationImage = findViewById(R.id.img_res);
        calendarImage = findViewById(R.id.img_calendar);
        commentImage = findViewById(R.id.img_comment);
        commentImage.setEnabled(false);
        commentProgress = findViewById(R.id.comment_notif_progressbar);
        commentNotifText = findViewById(R.id.txt_comment_notif);

        // Any exception in this block shows an error toast and ends the process with
        // System.exit(0), so in that case the listeners below are never attached.
        try {
            refreshComments();
            // A "returnToCalender" extra of 1 opens the calendar on top of this screen straight
            // away.
            int returnToCalendar = getIntent().getIntExtra("returnToCalender", 0);

            if (returnToCalendar == 1) {
                final Intent intent = new Intent(MainActivity.this, CalendarActivity.class);
                startActivity(intent);
            }

            // The "EXIT" extra finishes this instance and starts the package's launch intent with
            // FLAG_ACTIVITY_CLEAR_TOP, restarting from the launcher entry.
            if (getIntent().getBooleanExtra("EXIT", false)) {
                finish();
                Intent restartIntent = getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(restartIntent);
            }
        } catch (Exception e) {

            Toast.makeText(context, " خطا  ", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }

        reservationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ReservationListActivity.class);
                startActivity(intent);
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
            }
        });

        calendarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                startActivity(intent);
            }
        });


        SharedPreferences preferences = getSharedPreferences("account", MODE_PRIVATE);
        // Read once at creation, so a change to the stored value takes effect only when the
        // activity is created again.
        activeStatus = preferences.getString("doc_active", "-1");

        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activeStatus.equals("1")) {
                    //doctor is active
                    getSharedPreferences("comment", MODE_PRIVATE).edit().putInt("comment_count", commentCount).apply();
                    Intent intent = new Intent(MainActivity.this, CommentActivity.class);
                    intent.putExtra("comment", commentsJson);

                    MainActivity.this.startActivity(intent);
                } else {
                    // Inactive doctors get a dialog whose button opens the phone dialer with a
                    // fixed number filled in; ACTION_DIAL does not place the call itself.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setPositiveButton("  تماس  ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:02100000000"));
                            startActivity(intent);
                        }
                    });
                    builder.setView(R.layout.alertdialog);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // The dialog's views are looked up after show(), once its layout is in place.
                    TextView title = dialog.findViewById(R.id.warning_title);
                    title.setText("توجه");

                    TextView message = dialog.findViewById(R.id.warning_content);
                    message.setText("پزشک محترم این ویژگی برای شما\u200c فعال نمی\u200cباشد. برای فعال نمودن قسمت مشاهده نظرات کاربران می\u200cتوانید با شرکت نمونه تماس حاصل فرمایید.");

                }
            }
        });

        AppBarLayout appbar = findViewById(R.id.appbarmain);

        // Tapping the app bar opens the about screen.
        appbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        // Ads are requested last, after every listener has been set.
        loadAds();

    }


}
