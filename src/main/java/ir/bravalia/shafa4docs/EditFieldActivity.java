/*
 * Shows one profile field for editing and submits a change request for it. The field extra picks
 * the input: a tag editor for languages_spoken, an eleven-digit numeric box for doc_mobile, or a
 * plain text box. Submit is disabled whenever the text reads the same as the original value. On
 * submit the form is hidden behind a progress bar and the value is sent with the cached
 * credential. A reply other than true leads to one reload of the saved login and one automatic
 * resend, tracked through the resent flag; success shows a dialog whose button closes the screen.
 */
package ir.bravalia.shafa4docs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ralvolix.tagsedittext.TagsEditText;

import org.json.JSONArray;

public class EditFieldActivity extends AppCompatActivity {
    /**
     * Field key from the field extra; it picks the input widget and is sent with every request.
     */
    String fieldName;
    /**
     * Value from the value extra. The text watcher compares against it, and for languages_spoken
     * it is split into the initial tags.
     */
    String originalValue;
    EditText valueInput;
    // Set when the change is resent with a renewed token; a refusal of that resend is final.
    boolean resent;

    /**
     * Gives the form back when the server keeps refusing the change.
     */
    private void showRefused() {
        // Restores the form the same way onError does, and also shows a message, since no further
        // automatic retry follows.
        valueInput.setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.submit).setVisibility(View.VISIBLE);
        Toast.makeText(this, "\u062a\u063a\u06cc\u06cc\u0631\u0627\u062a \u062b\u0628\u062a \u0646\u0634\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_field);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();
        fieldName = intent.getStringExtra("field");
        intent.getStringExtra("caption");
        originalValue = intent.getStringExtra("value");

        if (fieldName.equals("languages_spoken")) {
            valueInput = findViewById(R.id.tagsEditText);
        } else if (fieldName.equals("doc_mobile")) {
            valueInput = findViewById(R.id.field_value);
            // At most 11 characters, entered on a number keypad.
            valueInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11)
            });
            valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            valueInput = findViewById(R.id.field_value);
        }

        valueInput.setVisibility(View.VISIBLE);
        // The watcher is attached before the initial text is set, so filling in originalValue
        // below already runs onTextChanged and leaves submit disabled for an untouched plain
        // field.
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals(originalValue)) {
                    findViewById(R.id.submit).setEnabled(false);
                } else {
                    findViewById(R.id.submit).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (fieldName.equals("languages_spoken")) {
            // Splits on ',' or the second separator in the pattern, trims each piece and skips
            // empty ones; for example, "a, b,," gives the tags a and b.
            String[] oldValues = originalValue.split(",|\u060c");
            List<String> tags = new ArrayList<>();

            for (String value : oldValues) {
                value = value.trim();
                if (!value.isEmpty())
                    tags.add(value);
            }
            String[] tagValues = new String[tags.size()];



            ((TagsEditText) valueInput).setTags(tags.toArray(tagValues));
        } else {
            valueInput.setText(originalValue);
        }

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is captured and cleared at once: this click counts as a resend only if
                // the retry below triggered it, and a later manual click starts fresh.
                final boolean resend = resent;
                resent = false;
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                findViewById(R.id.submit).setVisibility(View.GONE);
                valueInput.setVisibility(View.GONE);

                String data = valueInput.getText().toString();
                // For the tag editor the raw text is replaced by a JSON array of the non-empty
                // tags; for example, tags a and b give ["a","b"].
                if (fieldName.equals("languages_spoken")) {
                    JSONArray langs = new JSONArray();

                    for (String lang : ((TagsEditText) valueInput).getTags()) {
                        if (!lang.isEmpty())
                            langs.put(lang);
                    }

                    data = langs.toString();
                }

                // The credential is read when this click runs, so a resend picks up the value the
                // retry stored.
                ShafaDocApi.changeRequest(EditFieldActivity.this, new ResultCallback<String>() {
                    @Override
                    public void onError(String error) {
                        // A transport error restores the form with no message and no retry.
                        valueInput.setVisibility(View.VISIBLE);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.submit).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResult(String result) {
                        Log.d("response", result);

                        // Only the exact body "true" counts as success. Any other body reloads the
                        // saved login and submits again, once.
                        if (result.equals("true")) {
                            valueInput.setVisibility(View.VISIBLE);
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            findViewById(R.id.submit).setVisibility(View.VISIBLE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(EditFieldActivity.this);
                            builder.setPositiveButton("\u0627\u062f\u0627\u0645\u0647", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });

                            builder.setView(R.layout.alertdialog);
                            AlertDialog alert = builder.create();
                            alert.show();

                            ImageView alertIcon = alert.findViewById(R.id.alert_icon);
                            Drawable checkIcon = getResources().getDrawable(R.drawable.ic_checked);

                            // Tints the check icon by multiplying it with the primary colour.
                            checkIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                            alertIcon.setImageDrawable(checkIcon);


                            TextView title = alert.findViewById(R.id.warning_title);
                            title.setText("\u062a\u0648\u062c\u0647");

                            TextView content = alert.findViewById(R.id.warning_content);
                            content.setText("\u062a\u063a\u06cc\u06cc\u0631\u0627\u062a \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062b\u0628\u062a \u0634\u062f \u0648 \u067e\u0633 \u0627\u0632 \u0628\u0631\u0631\u0633\u06cc \u062a\u0648\u0633\u0637 \u0645\u062f\u06cc\u0631 \u0633\u0627\u0645\u0627\u0646\u0647 \u0645\u0646\u062a\u0634\u0631 \u062e\u0648\u0627\u0647\u062f \u0634\u062f.");
                        } else if (resend) {
                            showRefused();
                        } else {
                            // First refusal: reload the saved login and, unless it reports false,
                            // store it and submit again through the button.
                            CredentialsLoader.getInstance().loadSavedLogin(getApplicationContext(), new ResultCallback<String>() {
                                @Override
                                public void onError(String error) {
                                    valueInput.setVisibility(View.VISIBLE);
                                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    findViewById(R.id.submit).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onResult(String result) {
                                    if (!result.equals("false")) {
                                        // Quotes are stripped before storing, so a reply of abc
                                        // wrapped in double quotes is cached as abc.
                                        CredentialsLoader.getInstance().cachedValue = result.replaceAll("\"", "");
                                        resent = true;
                                        // callOnClick reruns the handler above, which now reads
                                        // resent as true, so a second refusal goes to showRefused
                                        // instead of looping.
                                        findViewById(R.id.submit).callOnClick();
                                    } else {
                                        showRefused();
                                    }
                                }
                            });
                        }
                    }
                }, CredentialsLoader.getInstance().cachedValue, fieldName, data);
            }
        });
    }
}
