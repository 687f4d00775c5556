/*
 * Exercises the sign-up screen against the stub server: a full sign-up that fills every picker,
 * missing mandatory fields, an email that is already registered, and the layout for right-to-left
 * scripts. openSignup reaches the screen from the login activity, and fill types the three text
 * fields. The pick helper opens the picker that a control starts, taps a row by its text, and
 * returns the picker's result. Each test then checks the views and the account that the server
 * stored, or shows that no account was made.
 */
package ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;
import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @Test
    public void signUpWithThePickersAndTheTermsCreatesTheUserAndOpensMain() throws Exception {
        String email = "signup.creates.user@example.com";
        Activity signup = openSignup();
        TextView country = signup.findViewById(R.id.tv_signup_country);
        // The country is first filled in from an IP lookup off the main thread; waiting here means
        // that lookup has finished before the country picker changes the value to France.
        AppDriver.waitUntil("the country from the IP lookup", () -> "United Kingdom".contentEquals(country.getText()));

        fill(signup, "Dan", email, "secret1");
        // The toggle sits inside the gender switch view; one click flips it, and that choice is
        // stored as userGender 0 below.
        signup.findViewById(R.id.swch_signup_gender).findViewById(R.id.toggleButton).performClick();
        pick(signup, R.id.btn_signup_silknDevice, R.id.lv_silknDevice, "Lumira Go");
        pick(signup, R.id.rl_signup_country, R.id.lv_countries, "France");
        pick(signup, R.id.rl_signup_language, R.id.lv_languages, "Deutsch");
        assertEquals("Lumira Go", ((TextView) signup.findViewById(R.id.tvSilkinDevice)).getText().toString());
        assertEquals("France", country.getText().toString());
        assertEquals("Deutsch", ((TextView) signup.findViewById(R.id.tv_signup_language)).getText().toString());
        signup.findViewById(R.id.tv_signup_termsAndConditions).performClick();
        // The terms link starts its own activity, which is built here so the page it loads can be
        // checked.
        Activity terms = AppDriver.startNext(signup);
        WebView page = terms.findViewById(R.id.wv_termsAndConditions);
        assertEquals("file:///android_asset/t_and_c_silkn.htm", shadowOf(page).getLastLoadedUrl());
        // Closes the terms screen; sign-up still needs its check box ticked, which happens next.
        terms.finish();
        signup.findViewById(R.id.cb_signup_termsAndConditions).performClick();
        signup.findViewById(R.id.btn_signup_done).performClick();

        // A successful sign-up moves straight on to MainActivity.
        assertTrue(AppDriver.startNext(signup) instanceof MainActivity);
        Map<String, Object> account = StubServer.account(email);
        assertEquals("secret1", account.get("Password"));
        Map<?, ?> user = (Map<?, ?>) account.get("User");
        assertEquals("Dan", user.get("userName"));
        assertEquals(0, user.get("userGender"));
        // The server holds the picked names as ids: product 5 for Lumira Go, country 7 for France
        // and language 16 for Deutsch.
        assertEquals(5, user.get("productId"));
        assertEquals(7, user.get("userCountry"));
        assertEquals(16, user.get("userLanguage"));
    }

    @Test
    public void missingFieldsAreMarkedAndTheMandatoryFieldsDialogShows() throws Exception {
        String email = "signup.missing.fields@example.com";
        Activity signup = openSignup();
        // An empty name, and no device is picked; both are mandatory fields.
        fill(signup, "", email, "secret1");
        signup.findViewById(R.id.cb_signup_termsAndConditions).performClick();
        signup.findViewById(R.id.btn_signup_done).performClick();

        AppDriver.waitForDialog(signup.getString(R.string.register_mandatory_fields));
        // Each missing field is marked by swapping its background for the edit_text_error
        // drawable.
        assertEquals(R.drawable.edit_text_error,
                shadowOf(signup.findViewById(R.id.et_signup_name).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.edit_text_error,
                shadowOf(signup.findViewById(R.id.btn_signup_silknDevice).getBackground()).getCreatedFromResId());
        // Validation fails before any request is made, so the server has no account for this
        // email.
        assertNull(StubServer.account(email));
    }

    @Test
    public void anEmailThatAlreadyExistsShowsTheServersError() throws Exception {
        String email = "signup.existing.email@example.com";
        // The account already exists with secret1; the sign-up below tries secret2.
        AppDriver.createAccount(email, "secret1", 5);
        Activity signup = openSignup();
        fill(signup, "Dana", email, "secret2");
        pick(signup, R.id.btn_signup_silknDevice, R.id.lv_silknDevice, "Lumira Go");
        signup.findViewById(R.id.cb_signup_termsAndConditions).performClick();
        signup.findViewById(R.id.btn_signup_done).performClick();

        // The dialog shows the server's own error text.
        AppDriver.waitForDialog("email already known");
        assertNull(shadowOf(signup).getNextStartedActivity());
        // The password is unchanged, so the rejected sign-up did not overwrite the existing
        // account.
        assertEquals("secret1", StubServer.account(email).get("Password"));
    }

    @Test
    public void anArabicScriptLanguageMovesTheTermsCheckBoxToTheEnd() throws Exception {
        Locale locale = Locale.getDefault();
        // Urdu uses Arabic script; the default locale is changed before the screen is created, so
        // the layout is built for it.
        Locale.setDefault(new Locale("ur"));
        try {
            LinearLayout terms = openSignup().findViewById(R.id.ll_termsAndConditions_textLayout);
            // In a right-to-left layout the check box is the last child of the terms row, not the
            // first.
            assertEquals(R.id.cb_signup_termsAndConditions, terms.getChildAt(terms.getChildCount() - 1).getId());
        } finally {
            // Restores the default locale even when the assertion fails, since later tests in the
            // same JVM read it.
            Locale.setDefault(locale);
        }
    }

    /** Starts the app to its login screen and presses its sign-up button. */
    private static Activity openSignup() throws Exception {
        Activity login = AppDriver.startToLogin();
        login.findViewById(R.id.btn_login_goToSignup).performClick();
        return AppDriver.startNext(login);
    }

    private static void fill(Activity signup, String name, String email, String password) {
        ((EditText) signup.findViewById(R.id.et_signup_name)).setText(name);
        ((EditText) signup.findViewById(R.id.et_signup_email)).setText(email);
        ((EditText) signup.findViewById(R.id.et_signup_password)).setText(password);
    }

    /** Presses the control, taps the item that shows the text in the picker it opens, and hands the choice back. */
    private static void pick(Activity signup, int control, int list, String item) throws Exception {
        signup.findViewById(control).performClick();
        // The picker class is taken from the request's component, so the same helper serves the
        // device, country and language pickers.
        Intent request = AppDriver.nextStartedActivity(signup);
        Activity picker = Robolectric.buildActivity(
                Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
        // Taps the first row whose text contains the given string, so the string needs to be
        // unique enough to pick the intended row.
        shadowOf((ListView) picker.findViewById(list)).clickFirstItemContainingText(item);
        // The picker finishes itself once a row is tapped, which means its result is already set.
        assertTrue(picker.isFinishing());
        shadowOf(signup).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
