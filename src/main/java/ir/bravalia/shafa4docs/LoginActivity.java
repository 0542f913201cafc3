/*
 * At start, an "id" in the account preferences triggers loadSavedLogin; otherwise the form waits
 * for signIn. signIn checks the fields, gets a token from CredentialsLoader.login, caches it, and
 * only then calls loadDoctor, which sends that token with the doctor request. A reply of "false",
 * a failed request or a bad doctor reply brings the form back with a toast.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in. A saved login signs in by itself; otherwise the form asks for the medical code and the
 * password. A sign-in leaves the token in CredentialsLoader and the doctor in the "account"
 * preferences, which the rest of the app reads.
 */
public class LoginActivity extends AppCompatActivity {

    EditText codeEdit, passwordEdit;

    /**
     * The progress bar and the form swap places, so the two are never visible at the same time.
     */
    private void showProgress(boolean loading) {
        findViewById(R.id.progressBar).setVisibility(loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.content).setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes sign-in from the back stack, so Back in the main screen does not
        // return here.
        finish();
    }

    private void showError(String message) {
        // Every failure shows the form again, so the user can try again.
        showProgress(false);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The token is already cached; the doctor's answer fills "account" with what the other screens
     * read.
     */
    private void loadDoctor(final String code, final String password) {
        ShafaDocApi.login(this, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject doctor = new JSONObject(result);
                    // Saves the code and password as typed next to the server's id and doc_active;
                    // the "id" key is what onCreate checks to sign in automatically next time.
                    getSharedPreferences("account", MODE_PRIVATE).edit()
                            .putLong("id", doctor.getLong("id"))
                            .putString("doc_username", code)
                            .putString("doc_password", password)
                            .putString("doc_active", doctor.getString("doc_active"))
                            .apply();
                    openMain();
                } catch (JSONException e) {
                    showError("ورود انجام نشد، دوباره تلاش کنید.");
                }
            }

            @Override
            public void onError(String error) {
                showError("مشکلی در ارتباط با سرور پیش آمده است.");
            }
        }, code, password, CredentialsLoader.getInstance().cachedValue);
    }

    private void signIn() {
        // The code is trimmed but the password is not, so spaces in a password are kept.
        final String code = codeEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        // Checks the fields in order, so only the first empty field gets an error.
        if (code.isEmpty()) {
            codeEdit.setError("کد نظام پزشکی را وارد کنید");
            return;
        }
        if (password.isEmpty()) {
            passwordEdit.setError("رمز عبور را وارد کنید");
            return;
        }
        showProgress(true);
        CredentialsLoader.getInstance().login(this, code, password, new ResultCallback<String>() {
            @Override
            public void onResult(String token) {
                // The text "false" means the server rejected the code or password.
                if (token.equals("false")) {
                    showError("کد نظام پزشکی یا رمز عبور اشتباه است.");
                } else {
                    // Double quotes are removed, so a reply of "\"abc\"" caches abc.
                    CredentialsLoader.getInstance().cachedValue = token.replaceAll("\"", "");
                    loadDoctor(code, password);
                }
            }

            @Override
            public void onError(String error) {
                showError("مشکلی در ارتباط با سرور پیش آمده است.");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        codeEdit = findViewById(R.id.medical_code);
        passwordEdit = findViewById(R.id.login_password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });

        SharedPreferences preferences = getSharedPreferences("account", MODE_PRIVATE);
        // Only loadDoctor writes "id", so this path starts only after one full sign-in.
        if (preferences.contains("id")) {
            showProgress(true);
            CredentialsLoader.getInstance().loadSavedLogin(this, new ResultCallback<String>() {
                @Override
                public void onResult(String token) {
                    if (token.equals("false")) {
                        // A rejected saved login just shows the form; the saved account is left in
                        // place.
                        showProgress(false);
                    } else {
                        CredentialsLoader.getInstance().cachedValue = token.replaceAll("\"", "");
                        // Goes straight on without loadDoctor, so the saved account values stay as
                        // they are.
                        openMain();
                    }
                }

                @Override
                public void onError(String error) {
                    showProgress(false);
                }
            });
        }
    }
}
