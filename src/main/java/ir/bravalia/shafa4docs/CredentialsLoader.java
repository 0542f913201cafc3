/*
 * A single shared instance starts a doctor token request through ShafaDocApi, using either the
 * given credentials or those saved in the account preferences. The result goes to the caller's
 * callback.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.SharedPreferences;

class CredentialsLoader {
    private static final CredentialsLoader ourInstance = new CredentialsLoader();
    String cachedValue;

    static CredentialsLoader getInstance() {
        return ourInstance;
    }

    void loadSavedLogin(Context context, ResultCallback<String> callback) {
        SharedPreferences prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        // Missing keys yield empty strings, which are still sent.
        String username = prefs.getString("doc_username", "");
        String password = prefs.getString("doc_password", "");
        ShafaDocApi.getDoctorToken(context, callback, username, password, false);
    }

    void login(Context context, String username, String password, ResultCallback<String> callback) {
        ShafaDocApi.getDoctorToken(context, callback, username, password, false);
    }
}
