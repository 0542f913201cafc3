/*
 * Checks the profile screen after sign-in. It covers every field shown from the server's doctor,
 * rows hidden for empty values, the extras each edit button passes to EditFieldActivity, and
 * logout. openProfile waits for the content view, which becomes visible once the profile answer
 * has been applied. Numbers on screen are compared in Persian digits, while editor extras carry
 * raw values.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends ScreenTestSupport {

    @Before
    public void signInFirst() {
        signIn();
    }

    ProfileActivity openProfile() {
        ProfileActivity profile = launch(ProfileActivity.class);
        waitFor(() -> profile.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return profile;
    }

    static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    static boolean shown(ProfileActivity profile, int id) {
        return profile.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheDoctorsProfile() {
        ProfileActivity profile = openProfile();
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());
        assertEquals("محمد رستمی", text(profile, R.id.name));
        assertEquals("۱۲۳۴۵", text(profile, R.id.docCode));
        // The screen shows the mobile in Persian digits, while the editor receives it in Latin
        // digits.
        assertEquals("۰۹۱۲۰۰۰۰۰۰۰", text(profile, R.id.phone));
        assertEquals("doc@example.com", text(profile, R.id.email));
        assertEquals("قلب و عروق", text(profile, R.id.attribute));
        assertEquals("دکترای حرفه\u200cای پزشکی، دانشگاه تهران", text(profile, R.id.university));
        assertEquals("بیماری\u200cهای قلب و عروق و فشار خون", text(profile, R.id.profiency));
        assertEquals("فلوشیپ اکوکاردیوگرافی", text(profile, R.id.fellowship));
        assertEquals("بورد تخصصی قلب و عروق", text(profile, R.id.boardCertification));
        // Languages are joined with the Arabic comma and a space.
        assertEquals("فارسی، English", text(profile, R.id.languages));
        for (int row : new int[]{R.id.attribute_layout, R.id.university_layout, R.id.profiency_layout,
                R.id.languages_layout, R.id.fellowship_layout, R.id.boardCertification_layout})
            assertTrue(shown(profile, row));
    }

    @Test
    public void emptyValuesHideTheirRows() {
        // Covers each form of empty value: a plain empty string, a JSON-quoted empty string, and
        // empty lists. All four rows must hide while the filled rows stay.
        server.doctor.meta.put("fellowship", "");
        server.doctor.meta.put("board_certifaction", "\"\"");
        server.doctor.languagesSpoken.clear();
        server.doctor.specialities.clear();
        ProfileActivity profile = openProfile();

        assertEquals(View.GONE, profile.findViewById(R.id.fellowship_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.boardCertification_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.languages_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.attribute_layout).getVisibility());
        assertTrue(shown(profile, R.id.university_layout));
        assertTrue(shown(profile, R.id.profiency_layout));
        assertEquals("محمد رستمی", text(profile, R.id.name));
    }

    @Test
    public void editButtonsOpenTheEditorWithFieldAndValue() {
        ProfileActivity profile = openProfile();
        assertEditor(profile, R.id.university_edit, "education", "دکترای حرفه\u200cای پزشکی، دانشگاه تهران");
        assertEditor(profile, R.id.profiency_edit, "profiency", "بیماری\u200cهای قلب و عروق و فشار خون");
        assertEditor(profile, R.id.fellowship_edit, "fellowship", "فلوشیپ اکوکاردیوگرافی");
        assertEditor(profile, R.id.boardCertification_edit, "board_certifaction", "بورد تخصصی قلب و عروق");
        // The editor receives languages as the same joined text the screen shows, with the Arabic
        // comma.
        assertEditor(profile, R.id.languages_edit, "languages_spoken", "فارسی، English");
        assertEditor(profile, R.id.phone_edit, "doc_mobile", "09120000000");
        assertEditor(profile, R.id.email_edit, "doc_email", "doc@example.com");

        click(profile, R.id.password_edit);
        assertEquals(EditPasswordActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
    }

    void assertEditor(ProfileActivity profile, int button, String field, String value) {
        // Each click starts one intent, and nextStarted takes it, so consecutive checks don't see
        // each other's intents.
        click(profile, button);
        Intent intent = nextStarted(profile);
        assertEquals(EditFieldActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(field, intent.getStringExtra("field"));
        assertEquals(value, intent.getStringExtra("value"));
    }

    @Test
    public void logoutForgetsTheAccountAndOpensLogin() {
        ProfileActivity profile = openProfile();
        click(profile, R.id.logut);

        Intent login = nextStarted(profile);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TOP is set on the login intent so the activities above login are closed.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The whole "account" preferences file must be empty, not just the token.
        assertTrue(context().getSharedPreferences("account", Context.MODE_PRIVATE).getAll().isEmpty());
        // Nothing is left to sign in with by itself: the login form stays.
        LoginActivity form = launch(LoginActivity.class, login);
        // settle gives the login screen time for any automatic sign-in. It must neither finish nor
        // start another activity.
        settle();
        assertFalse(form.isFinishing());
        assertNull(nextStarted(form));
    }
}
