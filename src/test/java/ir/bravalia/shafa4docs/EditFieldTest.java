/*
 * Drives the field editor the way the signed-in profile screen starts it, then checks what reaches
 * the server. Each test opens the profile and clicks one edit button. It then launches
 * EditFieldActivity with the intent that click started, types into the field and submits. Every
 * success is confirmed the same way: the notice dialog, its positive button and the editor
 * finishing, and only then is the server's doctor read. Failure cases point ShafaDocApi at a
 * closed port or force a bad credential, then expect the form back and the server value unchanged.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditFieldTest extends ScreenTestSupport {

    /**
     * Exact text of the success dialog. submitAndWaitForSaved requires it together with the dialog
     * title, so any rewording breaks every saving test.
     */
    static final String SAVED = "تغییرات شما با موفقیت ثبت شد و پس از بررسی توسط مدیر سامانه منتشر خواهد شد.";
    static final String EDUCATION = "دکترای حرفه\u200cای پزشکی، دانشگاه تهران";

    ProfileActivity profile;

    @Before
    public void openProfile() {
        signIn();
        profile = launch(ProfileActivity.class);
        // Waiting for the content view means the profile answer has been applied, so the intent an
        // edit button starts carries the loaded value.
        waitFor(() -> profile.findViewById(R.id.content).getVisibility() == View.VISIBLE);
    }

    /** The editor as the profile's edit button starts it. */
    EditFieldActivity openEditor(int editButton) {
        // The click helper starts the editor's intent, and nextStarted takes it. Launching with
        // that same intent gives the editor the field name and value extras the real flow passes.
        click(profile, editButton);
        return launch(EditFieldActivity.class, nextStarted(profile));
    }

    static boolean shown(EditFieldActivity editor, int id) {
        return editor.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Waits for any dialog, then checks that it is the success one, accepts it and requires the
     * editor to be finishing afterwards.
     */
    void submitAndWaitForSaved(EditFieldActivity editor) {
        click(editor, R.id.submit);
        waitFor(() -> latestDialog() != null);
        assertTrue(dialogTexts().contains("توجه"));
        assertTrue(dialogTexts().contains(SAVED));
        clickPositive();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void plainFieldSendsItsChange() {
        EditFieldActivity editor = openEditor(R.id.university_edit);
        // A plain field uses the single-line value box, and the tags box stays hidden.
        assertTrue(shown(editor, R.id.field_value));
        assertFalse(shown(editor, R.id.tagsEditText));
        assertEquals(EDUCATION, ((EditText) editor.findViewById(R.id.field_value)).getText().toString());

        type(editor, R.id.field_value, "دکترای پزشکی، دانشگاه شیراز");
        submitAndWaitForSaved(editor);
        // An edited education is stored under the "education" meta key on the server.
        assertEquals("دکترای پزشکی، دانشگاه شیراز", server.doctor.meta.get("education"));
    }

    @Test
    public void languagesAreEditedAsTags() {
        EditFieldActivity editor = openEditor(R.id.languages_edit);
        assertTrue(shown(editor, R.id.tagsEditText));
        assertFalse(shown(editor, R.id.field_value));
        // Nothing has been typed yet, so the value equals the initial one and submit stays
        // disabled.
        assertFalse(editor.findViewById(R.id.submit).isEnabled());

        // The input mixes a Latin comma and the Arabic comma ، with and without spaces, and ends
        // in a separator. The server must get exactly three trimmed names, so both separators
        // split, whitespace is dropped and the empty trailing piece is discarded.
        type(editor, R.id.tagsEditText, "فارسی, English،Deutsch, ");
        submitAndWaitForSaved(editor);
        assertEquals(Arrays.asList("فارسی", "English", "Deutsch"), server.doctor.languagesSpoken);
    }

    @Test
    public void mobileTakesElevenDigitsAtMost() {
        EditFieldActivity editor = openEditor(R.id.phone_edit);
        EditText mobile = editor.findViewById(R.id.field_value);
        assertEquals("09120000000", mobile.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, mobile.getInputType());

        // Twelve digits are typed but the field keeps eleven, dropping the final 6: 091233344556
        // becomes 09123334455.
        type(editor, R.id.field_value, "091233344556");
        assertEquals("09123334455", mobile.getText().toString());
        submitAndWaitForSaved(editor);
        assertEquals("09123334455", server.doctor.mobile);
    }

    @Test
    public void submitIsEnabledOnlyForAChangedValue() {
        EditFieldActivity editor = openEditor(R.id.university_edit);
        assertFalse(editor.findViewById(R.id.submit).isEnabled());
        // Submit follows inequality with the initial value. One trailing space enables it, and
        // restoring the exact text disables it again, so the space is not trimmed before
        // comparing.
        type(editor, R.id.field_value, EDUCATION + " ");
        assertTrue(editor.findViewById(R.id.submit).isEnabled());
        type(editor, R.id.field_value, EDUCATION);
        assertFalse(editor.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void expiredTokenIsRenewedAndTheChangeResent() {
        EditFieldActivity editor = openEditor(R.id.fellowship_edit);
        type(editor, R.id.field_value, "فلوشیپ الکتروفیزیولوژی");
        // A token the server does not know forces the renewal path. Afterwards the cached value is
        // one the server issued, which shows a new token was fetched and stored.
        CredentialsLoader.getInstance().cachedValue = "expired";
        submitAndWaitForSaved(editor);

        assertEquals("فلوشیپ الکتروفیزیولوژی", server.doctor.meta.get("fellowship"));
        assertTrue(server.tokens.contains(CredentialsLoader.getInstance().cachedValue));
    }

    @Test
    public void unreachableServerGivesTheFormBack() {
        EditFieldActivity editor = openEditor(R.id.university_edit);
        type(editor, R.id.field_value, "دکترای پزشکی");
        // Nothing listens on port 1 of the loopback address, so the request fails with a
        // connection error.
        ShafaDocApi.apiBaseUrl = "http://127.0.0.1:1/api/";
        editor.findViewById(R.id.submit).performClick();
        // Right after the click, the progress bar replaces the submit button.
        assertTrue(shown(editor, R.id.progressBar));
        assertFalse(shown(editor, R.id.submit));

        waitFor(() -> shown(editor, R.id.submit));
        assertTrue(shown(editor, R.id.field_value));
        assertFalse(shown(editor, R.id.progressBar));
        // No dialog and an unchanged server value: apart from the form coming back, the failure
        // shows nothing.
        assertNull(latestDialog());
        assertEquals(EDUCATION, server.doctor.meta.get("education"));
    }

    @Test
    public void refusedValueOrSavedLoginGivesTheFormBackWithItsMessage() {
        EditFieldActivity editor = openEditor(R.id.phone_edit);
        // The server refuses a four-digit mobile. The form returns with the retry toast, and the
        // stored mobile keeps 09120000000.
        type(editor, R.id.field_value, "0912");
        click(editor, R.id.submit);
        waitFor(() -> shown(editor, R.id.submit));
        assertEquals("تغییرات ثبت نشد، دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(editor, R.id.field_value));
        assertFalse(shown(editor, R.id.progressBar));
        assertEquals("09120000000", server.doctor.mobile);

        ShadowToast.reset();
        // A wrong saved password together with an expired token makes the renewal sign-in fail
        // too. That must end exactly like a refused value.
        context().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("doc_password", "old").apply();
        CredentialsLoader.getInstance().cachedValue = "expired";
        type(editor, R.id.field_value, "09123334455");
        click(editor, R.id.submit);
        waitFor(() -> shown(editor, R.id.submit));
        assertEquals("تغییرات ثبت نشد، دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals("09120000000", server.doctor.mobile);
    }
}
