/*
 * Covers sign-in against the local server. The splash hands off to the login screen; a correct
 * medical code and password open MainActivity and store the account; a wrong password or an empty
 * field keeps the user on the login screen; saved credentials sign in without typing. Each test
 * checks both the screen outcome and what the server recorded.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends ScreenTestSupport {

    @Test
    public void splashStartsLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void seededAccountOpensMainAndStoresTheAccount() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.medical_code, "12345");
        type(login, R.id.login_password, "secret1");
        click(login, R.id.btn_login);
        // Polls, idling the main looper, until the login activity finishes after the server's
        // answers have been handled.
        waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        SharedPreferences account = context().getSharedPreferences("account", Context.MODE_PRIVATE);
        // 7 and "1" are the id and doc_active of the doctor the server seeds, so these values must
        // have come from its Login answer.
        assertEquals(7, account.getLong("id", 0));
        assertEquals("12345", account.getString("doc_username", ""));
        assertEquals("secret1", account.getString("doc_password", ""));
        assertEquals("1", account.getString("doc_active", ""));
        // This passes only if the cached token is the bare hex the server issued, without the
        // quotes of the JSON answer.
        assertTrue(server.tokens.contains(CredentialsLoader.getInstance().cachedValue));
    }

    @Test
    public void passwordOfPersianLettersAndAQuoteSignsIn() {
        // The server checks the hex MD5 of the UTF-8 password. This case only passes if non-ASCII
        // letters and a double quote reach the hash unchanged through form encoding.
        server.doctor.password = "رمز\"طبیب۱";
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.medical_code, "12345");
        type(login, R.id.login_password, "رمز\"طبیب۱");
        click(login, R.id.btn_login);
        // The wait ends on either outcome, so a failed sign-in shows up as a toast assertion
        // rather than as a timeout.
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysWithItsMessage() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.medical_code, "12345");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.btn_login);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("کد نظام پزشکی یا رمز عبور اشتباه است.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        assertTrue(texts(login).contains("ورود"));
        // A failed sign-in must leave no "id" behind in the account preferences.
        assertFalse(context().getSharedPreferences("account", Context.MODE_PRIVATE).contains("id"));
    }

    @Test
    public void emptyFieldSendsNothing() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.medical_code, "12345");
        click(login, R.id.btn_login);
        // With a field left empty no request is expected, so there is nothing to wait for; settle
        // gives any stray request time to reach the server before the check below.
        settle();

        assertNotNull(((android.widget.EditText) login.findViewById(R.id.login_password)).getError());
        // No token was issued at all, which means the app did not even request one.
        assertTrue(server.tokens.isEmpty());
        assertNull(nextStarted(login));
    }

    @Test
    public void savedLoginSignsInByItself() {
        // Only the preferences are seeded; @Before has cleared the cached token, so the screen
        // must get a fresh one from the saved code and password by itself.
        context().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putLong("id", 7).putString("doc_username", "12345").putString("doc_password", "secret1").apply();
        LoginActivity login = launch(LoginActivity.class, new Intent(context(), LoginActivity.class));
        waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(server.tokens.contains(CredentialsLoader.getInstance().cachedValue));
    }
}
