/*
 * Lets the user pick a new password, checks it locally and submits it through
 * ShafaDocApi.changeRequest along with the credential value held in CredentialsLoader. While a
 * request runs, the two input layouts and the submit button are hidden and a progress bar is
 * shown, and every outcome shows them again. If the server answers anything but "true", the saved
 * login is reloaded once to renew the cached credential, the resent flag is raised and the submit
 * click is replayed. A second refusal ends in showRefused. On success the password is saved to the
 * "account" preferences and a dialog is shown whose button closes the activity.
 */
package ir.bravalia.shafa4docs;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class EditPasswordActivity extends AppCompatActivity {
    TextInputLayout passwordLayout;
    TextInputLayout passwordConfirmLayout;
    EditText passwordEdit;
    EditText passwordConfirmEdit;
    // Set when the password is resent with a renewed token; a refusal of that resend is final.
    boolean resent;

    /**
     * Gives the form back when the server keeps refusing the password.
     */
    private void showRefused() {
        passwordLayout.setVisibility(View.VISIBLE);
        passwordConfirmLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.submit).setVisibility(View.VISIBLE);
        Toast.makeText(this, "رمز عبور ثبت نشد، دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        // Makes the window span the full screen width while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        passwordLayout = findViewById(R.id.password);
        try {
            passwordLayout.setPasswordVisibilityToggleEnabled(true);
        } catch (NullPointerException ignored) {
        }
        passwordEdit = passwordLayout.getEditText();
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The mask is set after the input type because setting the input type can replace the
        // transformation method; the layout's visibility toggle switches between masked and plain
        // text.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        passwordConfirmLayout = findViewById(R.id.passwordConfirm);
        try {
            passwordConfirmLayout.setPasswordVisibilityToggleEnabled(true);
        } catch (NullPointerException ignored) {
        }
        passwordConfirmEdit = passwordConfirmLayout.getEditText();
        passwordConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read and cleared at the start of every click, so it applies only to
                // the one click replayed after a credential reload; any later click by the user
                // starts again as a first attempt.
                final boolean resend = resent;
                resent = false;
                // Validation runs before anything is hidden: five characters such as "abc12" are
                // rejected and six such as "abc123" pass; only then are the two fields compared
                // for an exact match.
                if (passwordEdit.getText().toString().length() < 6) {
                    Toast.makeText(EditPasswordActivity.this, "رمز عبور باید بیشتر از ۶ کاراکتر باشد.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
                    Toast.makeText(EditPasswordActivity.this, "رمز عبور و تکرار رمز عبور همخوانی ندارد.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Hiding the form also hides the submit button, so it cannot be pressed again
                // while the request runs.
                passwordConfirmLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);

                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                findViewById(R.id.submit).setVisibility(View.GONE);

                // The request carries the cached credential, the field name "password" and the
                // typed text; on the replayed click the credential is the one just reloaded.
                ShafaDocApi.changeRequest(EditPasswordActivity.this, new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        //either password is changed, the token is invalid or the password is refused
                        if (result.equals("true")) {
                            //password is changed
                            passwordLayout.setVisibility(View.VISIBLE);
                            passwordConfirmLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            findViewById(R.id.submit).setVisibility(View.VISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditPasswordActivity.this);
                            builder.setPositiveButton("ادامه", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                            builder.setView(R.layout.alertdialog);
                            AlertDialog dialog = builder.create();
                            dialog.show();

                            // The dialog's views are looked up only after show(), once the custom
                            // layout is in place; the check icon is tinted with the primary color.
                            ImageView icon = dialog.findViewById(R.id.alert_icon);
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_checked);
                            drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                            icon.setImageDrawable(drawable);
                            TextView title = dialog.findViewById(R.id.warning_title);
                            title.setText("توجه");

                            TextView message = dialog.findViewById(R.id.warning_content);
                            message.setText("رمز عبور شما با موفقیت ثبت شد.");
                            // The new password is stored under "doc_password" only after the
                            // server has answered "true".
                            getSharedPreferences("account", MODE_PRIVATE).edit().putString("doc_password", passwordEdit.getText().toString()).apply();
                        } else if (resend) {
                            // A refusal of the replayed request is final, which limits the retries
                            // to one.
                            showRefused();
                        } else {
                            // A first refusal is treated as a possibly stale credential: the saved
                            // login is loaded again, its quotes are stripped before it replaces
                            // the cached value, and the submit listener runs again through
                            // callOnClick even though the button is hidden. A "false" result means
                            // there is no login to renew, so the form comes back with the refusal
                            // message.
                            CredentialsLoader.getInstance().loadSavedLogin(getApplicationContext(), new ResultCallback<String>() {
                                @Override
                                public void onResult(String result) {
                                    if (!result.equals("false")) {
                                        CredentialsLoader.getInstance().cachedValue = result.replaceAll("\"", "");
                                        resent = true;
                                        findViewById(R.id.submit).callOnClick();
                                    } else {
                                        showRefused();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    // A failed reload brings the form back without a message.
                                    passwordLayout.setVisibility(View.VISIBLE);
                                    passwordConfirmLayout.setVisibility(View.VISIBLE);
                                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    findViewById(R.id.submit).setVisibility(View.VISIBLE);

                                }
                            });
                        }

                    }

                    @Override
                    public void onError(String error) {
                        // A request error brings the form back silently; the resent flag is
                        // already cleared, so the next click counts as a first attempt.
                        passwordLayout.setVisibility(View.VISIBLE);
                        passwordConfirmLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.submit).setVisibility(View.VISIBLE);

                    }
                }, CredentialsLoader.getInstance().cachedValue,"password", passwordEdit.getText().toString());
            }
        });

    }
}
