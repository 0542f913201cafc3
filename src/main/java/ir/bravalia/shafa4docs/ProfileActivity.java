/*
 * Shows the signed-in doctor's profile and leads each editable field to an editor screen. onCreate
 * sets up the toolbar and logout, requests profile info with the cached credential, then wires the
 * edit buttons. The reply fills the name, code, phone, email and first specialty. It also reads
 * five optional values from meta_doc_values and hides the row of any that stay empty. Those values
 * are kept in fields, and each edit button passes its current value with the server's field key to
 * EditFieldActivity.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * The five meta values start as "" so the isEmpty checks hide a row when its key is missing
     * from the reply. Email and mobile start null until the reply sets them.
     */
    String email, mobile, university = "",
            proficiency = "",
            languages = "", fellowship = "", boardCertification = "";

    /**
     * Hands EditFieldActivity the server key in "field" and the current text in "value".
     */
    private void startEditField(String field, String value) {
        startActivity(new Intent(this, EditFieldActivity.class).putExtra("field", field).putExtra("value", value));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.HeaderTitleStyle);
        toolbar.setTitle("پروفایل");
        setSupportActionBar(toolbar);

        findViewById(R.id.logut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every entry in the "account" preferences. CLEAR_TOP with NEW_TASK opens
                // the login screen in a fresh task.
                getSharedPreferences("account", MODE_PRIVATE).edit().clear().apply();
                startActivity(new Intent(ProfileActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        // Any exception thrown while starting the request ends the process through System.exit(0).
        try {
            ShafaDocApi.getProfileInfo(this, new ResultCallback<String>() {
                @Override
                public void onResult(String data) {
                    // The content is shown before parsing, so a JSONException leaves it partly
                    // filled with the remaining rows in their layout defaults.
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                    Log.d("response", data);
                    try {
                        JSONObject json = new JSONObject(data);
                        String avatar = "http://medical-portal.example/Content/images/avatars/" + json.getString("doc_avatar");
                        RequestCreator request = Picasso.with(ProfileActivity.this).load(avatar);
                        request.placeholder(R.drawable.ic_empty_list);
                        request.into((ImageView) findViewById(R.id.avatar));

                        ((TextView) findViewById(R.id.name)).setText(json.getString("doc_name") + " " + json.getString("doc_family"));
                        ((TextView) findViewById(R.id.docCode)).setText(PersianDigits.toPersianDigits(json.getString("doc_code")));
                        mobile = json.getString("doc_mobile");
                        ((TextView) findViewById(R.id.phone)).setText(PersianDigits.toPersianDigits(mobile));
                        email = json.getString("doc_email");
                        ((TextView) findViewById(R.id.email)).setText(email);

                        // Only the first specialty is shown; an empty array hides the whole
                        // attribute row.
                        JSONArray spes = json.getJSONArray("spes");
                        if (spes.length() > 0) {
                            JSONObject attr = spes.getJSONObject(0);
                            ((TextView) findViewById(R.id.attribute)).setText(attr.getString("sp_name"));
                        } else findViewById(R.id.attribute_layout).setVisibility(View.GONE);

                        JSONArray meta = json.getJSONArray("meta_doc_values");
                        for (int i = 0; i < meta.length(); i++) {
                            JSONObject field = meta.getJSONObject(i);
                            // Keys are matched exactly as the server spells them, and unknown keys
                            // are skipped. A repeated key overwrites the earlier value.
                            switch (field.getString("fild_name")) {
                                case "profiency": {
                                    // replaceAll strips every double quote, so a stored value of
                                    // "\"text\"" becomes text.
                                    proficiency = field.getString("fild_value").replaceAll("\"", "");
                                    break;
                                }
                                case "languages_spoken": {
                                    // fild_value is itself a JSON array of objects with a "name".
                                    // For names A and B the builder holds "A، B، ", and trimming
                                    // the two-character separator leaves "A، B".
                                    StringBuilder languagesBuilder = new StringBuilder();
                                    JSONArray langs = new JSONArray(field.getString("fild_value"));
                                    for (int j = 0; j < langs.length(); j++) {
                                        JSONObject lang = langs.getJSONObject(j);
                                        languagesBuilder.append(lang.getString("name"));
                                        languagesBuilder.append("، ");
                                    }
                                    // drop the trailing separator
                                    if (languagesBuilder.length() >= 2) {
                                        languagesBuilder.delete(languagesBuilder.length() - 2, languagesBuilder.length());
                                    }
                                    languages = languagesBuilder.toString();
                                    break;
                                }
                                case "board_certifaction": {
                                    boardCertification = field.getString("fild_value").replaceAll("\"", "");
                                    break;
                                }
                                case "fellowship": {
                                    fellowship = field.getString("fild_value").replaceAll("\"", "");
                                    break;
                                }
                                case "education": {
                                    university = field.getString("fild_value").replaceAll("\"", "");
                                    break;
                                }
                            }
                        }
                        // Each optional row is only ever hidden here, when its value is empty.
                        if (fellowship.isEmpty()) findViewById(R.id.fellowship_layout).setVisibility(View.GONE);
                        else ((TextView) findViewById(R.id.fellowship)).setText(fellowship);

                        if (boardCertification.isEmpty())
                            findViewById(R.id.boardCertification_layout).setVisibility(View.GONE);
                        else
                            ((TextView) findViewById(R.id.boardCertification)).setText(boardCertification);

                        if (proficiency.isEmpty()) findViewById(R.id.profiency_layout).setVisibility(View.GONE);
                        else ((TextView) findViewById(R.id.profiency)).setText(proficiency);

                        if (languages.isEmpty()) findViewById(R.id.languages_layout).setVisibility(View.GONE);
                        else ((TextView) findViewById(R.id.languages)).setText(languages);

                        if (university.isEmpty()) findViewById(R.id.university_layout).setVisibility(View.GONE);
                        else ((TextView) findViewById(R.id.university)).setText(university);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                }
            }, CredentialsLoader.getInstance().cachedValue);

        } catch (Exception ex) {
            System.exit(0);
        }

        // Each button sends the same key the reply used in meta_doc_values, or doc_mobile and
        // doc_email for phone and email. A click before the reply passes the initial value.
        findViewById(R.id.profiency_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditField("profiency", proficiency);
            }
        });
        findViewById(R.id.languages_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditField("languages_spoken", languages);
            }
        });
        findViewById(R.id.boardCertification_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditField("board_certifaction", boardCertification);
            }
        });
        findViewById(R.id.fellowship_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditField("fellowship", fellowship);
            }
        });

        findViewById(R.id.university_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditField("education", university);
            }
        });
        findViewById(R.id.phone_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditField("doc_mobile", mobile);
            }
        });
        findViewById(R.id.email_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditField("doc_email", email);
            }
        });
        findViewById(R.id.password_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password editor is opened with no extras.
                startActivity(new Intent(ProfileActivity.this, EditPasswordActivity.class));
            }
        });

        Switch notifSwitch = findViewById(R.id.notification_switch);
        notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }
}
