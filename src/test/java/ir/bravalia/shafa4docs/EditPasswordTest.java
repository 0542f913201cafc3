/*
 * Drives the password screen from the profile's button and checks both local refusals and the
 * round trip to the server. enter fills both TextInputLayout fields and submits. assertNothingSent
 * settles the looper, then checks the toast, the unchanged server password, the visible form and
 * the absence of a dialog. Success is shown by the dialog, the new password in the "account"
 * preferences and on the server, and a saved login token the server recognises.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditPasswordTest extends ScreenTestSupport {

    EditPasswordActivity editor;

    /** The screen as the profile's "تغییر رمز عبور" button starts it. */
    @Before
    public void openEditor() {
        signIn();
        ProfileActivity profile = launch(ProfileActivity.class);
        click(profile, R.id.password_edit);
        editor = launch(EditPasswordActivity.class, nextStarted(profile));
    }

    EditText passwordField(int layout) {
        // The ids belong to the TextInputLayout wrappers, and the typed text lives in their inner
        // EditText.
        return ((TextInputLayout) editor.findViewById(layout)).getEditText();
    }

    void enter(String password, String confirm) {
        passwordField(R.id.password).setText(password);
        passwordField(R.id.passwordConfirm).setText(confirm);
        click(editor, R.id.submit);
    }

    void assertNothingSent(String toast) {
        // settle lets queued work run before the checks, so a toast posted after the click is
        // already recorded.
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The server password must still be the starting "secret1". This fits both local refusals
        // and requests the server refused, as long as the form came back.
        assertEquals("secret1", server.doctor.password);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.submit).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.password).getVisibility());
        assertNull(latestDialog());
    }

    @Test
    public void shortOrMismatchedPasswordIsRefusedWithItsMessage() {
        // Five characters are refused as too short, while the success test shows six characters
        // ("tabib6") pass.
        enter("abc12", "abc12");
        assertNothingSent("رمز عبور باید بیشتر از ۶ کاراکتر باشد.");

        ShadowToast.reset();
        // Same length but different confirmation: refused before anything is sent.
        enter("secret22", "secret23");
        assertNothingSent("رمز عبور و تکرار رمز عبور همخوانی ندارد.");
    }

    @Test
    public void newPasswordIsSavedAndSignsIn() {
        enter("tabib6", "tabib6");
        waitFor(() -> latestDialog() != null);
        assertTrue(dialogTexts().contains("رمز عبور شما با موفقیت ثبت شد."));
        // The new password is kept under doc_password so that later token renewals sign in with
        // it.
        assertEquals("tabib6", context().getSharedPreferences("account", Context.MODE_PRIVATE).getString("doc_password", ""));
        assertEquals("tabib6", server.doctor.password);
        clickPositive();
        assertTrue(editor.isFinishing());

        String token = savedLoginToken();
        // The saved token must not be the literal "false", and with its quotes stripped it must be
        // one the server issued.
        assertNotEquals("false", token);
        assertTrue(server.tokens.contains(token.replaceAll("\"", "")));
    }

    @Test
    public void expiredTokenIsRenewedAndThePasswordResent() {
        CredentialsLoader.getInstance().cachedValue = "expired";
        enter("tabib77", "tabib77");
        waitFor(() -> latestDialog() != null);
        assertTrue(dialogTexts().contains("رمز عبور شما با موفقیت ثبت شد."));
        assertEquals("tabib77", server.doctor.password);
        assertEquals("tabib77", context().getSharedPreferences("account", Context.MODE_PRIVATE).getString("doc_password", ""));
        assertTrue(server.tokens.contains(CredentialsLoader.getInstance().cachedValue));
    }

    @Test
    public void refusedPasswordOrSavedLoginGivesTheFormBackWithItsMessage() {
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so the check holds whatever
        // variation flags the fields add.
        assertEquals(InputType.TYPE_CLASS_TEXT, passwordField(R.id.password).getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_CLASS_TEXT, passwordField(R.id.passwordConfirm).getInputType() & InputType.TYPE_MASK_CLASS);

        // Re-entering the current password is refused by the server. The wait covers the form
        // coming back once the answer arrives.
        enter("secret1", "secret1");
        waitFor(() -> editor.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
        assertNothingSent("رمز عبور ثبت نشد، دوباره تلاش کنید.");

        ShadowToast.reset();
        // A wrong saved password plus an expired token makes renewal fail, which must restore the
        // form with the same message.
        context().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("doc_password", "old").apply();
        CredentialsLoader.getInstance().cachedValue = "expired";
        enter("tabib88", "tabib88");
        waitFor(() -> editor.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
        assertNothingSent("رمز عبور ثبت نشد، دوباره تلاش کنید.");
    }
}
