/*
 * Checks the support tab (tab index 3) of a logged-in main activity. The tests cover the contact
 * rows for the user's country and the intents their taps start, the country picker shown when the
 * user has no country, and the manual and video entries chosen by product and language. Each test
 * creates an account on the stub server, logs in through AppDriver, opens the tab and inspects its
 * views. Started intents are read from the activity's shadow in the order they were started, so
 * each tap is followed at once by its read.
 */
package ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;
import support.AppDriver;
import ui.activities.MainActivity;
import utils.PreferencesUtils;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.User;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    @Test
    public void supportTabShowsTheCountrysContactsWhichOpenBrowserDiallerAndEmail() throws Exception {
        AppDriver.createAccount("support@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("support@example.com", "secret1");
        View support = AppDriver.openTab(main, 3).getView();

        assertEquals("Glowline Support", text(support, R.id.tv_support_title));
        assertEquals("https://support.glowline.example/uk", text(support, R.id.tv_support_url));
        assertEquals("+44 20 7946 0123", text(support, R.id.tv_support_phone));
        assertEquals("support.uk@glowline.example", text(support, R.id.tv_support_email));
        // When the user has a country, the country picker row is hidden.
        assertEquals(View.GONE, support.findViewById(R.id.ll_support_country).getVisibility());
        support.findViewById(R.id.tv_support_url).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent from the next tap.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(text(support, R.id.tv_support_url), browser.getDataString());
        support.findViewById(R.id.tv_support_phone).performClick();
        Intent dialler = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialler.getAction());
        // The dial intent's data carries the displayed number as its scheme-specific part.
        assertEquals(text(support, R.id.tv_support_phone), dialler.getData().getSchemeSpecificPart());
        support.findViewById(R.id.tv_support_email).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The email tap wraps its SENDTO intent in a chooser, so the real intent comes from the
        // chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(text(support, R.id.tv_support_email), email.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.SilknAppSupport), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutACountrySupportShowsTheDefaultOneAndThePickerSavesTheChoice() throws Exception {
        AppDriver.createAccount("nocountry@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("nocountry@example.com", "secret1");
        // Clearing the country on the in-memory current user before opening the tab makes the tab
        // draw its no-country state; the server record is left as it was.
        SilknApplication.getInstance().getCurrentUser().setCountry(null);
        View support = AppDriver.openTab(main, 3).getView();

        // Without a country the tab shows the same default email as the first test's account.
        assertEquals("support.uk@glowline.example", text(support, R.id.tv_support_email));
        assertEquals(View.VISIBLE, support.findViewById(R.id.ll_support_country).getVisibility());
        support.findViewById(R.id.rl_support_country).performClick();
        Fragment countries = AppDriver.topFragment(main);
        assertTrue(countries instanceof CountriesFragment);
        shadowOf((ListView) countries.getView().findViewById(R.id.lv_countries)).clickFirstItemContainingText("France");

        // Picking a country pops back to support, which refreshes the contacts, hides the picker
        // row and saves country 7 in preferences and on the server.
        assertTrue(AppDriver.topFragment(main) instanceof SupportFragment);
        assertEquals("support.fr@glowline.example", text(support, R.id.tv_support_email));
        assertEquals(View.GONE, support.findViewById(R.id.ll_support_country).getVisibility());
        AppDriver.waitUntil("the saved country", () -> PreferencesUtils.getSharedPreferencesInt(main, "userCountry") == 7);
        assertEquals(7, ((Map<?, ?>) StubServer.account("nocountry@example.com").get("User")).get("userCountry"));
    }

    @Test
    public void manualIconShowsTheProductsManual() throws Exception {
        AppDriver.createAccount("manual@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("manual@example.com", "secret1");
        View support = AppDriver.openTab(main, 3).getView();

        support.findViewById(R.id.iv_support_userManual).performClick();

        Fragment manual = AppDriver.topFragment(main);
        assertTrue(manual instanceof PdfViewFrag);
        // The PDF view's content description holds the manual's file name, which tells the test
        // which manual was loaded.
        assertEquals("PB105600F~Glide_UM_AU.pdf", manual.getView().findViewById(R.id.pdfView).getContentDescription());
    }

    @Test
    public void videoIconOpensTheProductsVideo() throws Exception {
        AppDriver.createAccount("video@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("video@example.com", "secret1");
        View support = AppDriver.openTab(main, 3).getView();

        support.findViewById(R.id.iv_support_video).performClick();

        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://youtu.be/EPQL5XCZLB4", video.getDataString());
    }

    @Test
    public void manualAndVideoFollowTheProductAndTheLanguage() throws Exception {
        // This account is created with 21 instead of 5, and with that value the tab shows neither
        // a manual nor a video.
        AppDriver.createAccount("choice@example.com", "secret1", 21);
        MainActivity main = AppDriver.logInToMain("choice@example.com", "secret1");
        View support = AppDriver.openTab(main, 3).getView();
        // A missing manual makes its row INVISIBLE, so it keeps its space, while a missing video
        // makes its row GONE.
        assertEquals("no manual for the product", View.INVISIBLE, support.findViewById(R.id.ll_support_userManual).getVisibility());
        assertEquals("no video for the product", View.GONE, support.findViewById(R.id.ll_support_video).getVisibility());

        User user = SilknApplication.getInstance().getCurrentUser();
        user.setLanguage(DBManager.getLanguageById(2));
        user.setSilknDevice(DBManager.getSilknProductById(2, 5));
        // The tab is opened again so it redraws with the language and product just set on the
        // current user.
        support = AppDriver.openTab(main, 3).getView();
        assertEquals("no French manual", View.INVISIBLE, support.findViewById(R.id.ll_support_userManual).getVisibility());
        support.findViewById(R.id.iv_support_video).performClick();
        assertEquals("http://youtu.be/YXAa9vCEnoM", shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
