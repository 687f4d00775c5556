package ui.fragments.body;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;
import support.AppDriver;

/** Drives the treatment screens of MainActivity's body-part tab as their user does. */
public final class TreatmentDriver {

    public static final String PASSWORD = "secret1";

    private TreatmentDriver() {
    }

    /**
     * Moves the phone's time zone so that its clock shows the given local time (06:00 to 18:00),
     * at the start of that minute, in a zone no more than 12 hours from UTC as real zones are (the
     * phone's date may then be the day before or after UTC's).
     */
    public static void setLocalTime(int hour, int minute) {
        // In whole seconds, rounded up: the clock shows the minute's first second.
        int offset = (int) -Math.floorDiv(System.currentTimeMillis() % 86400000L - hour * 3600000L - minute * 60000L, 1000);
        offset += offset > 43200 ? -86400 : offset <= -43200 ? 86400 : 0;
        int seconds = Math.abs(offset);
        TimeZone.setDefault(new SimpleTimeZone(offset * 1000, String.format("GMT%s%02d:%02d:%02d",
                offset < 0 ? "-" : "+", seconds / 3600, seconds / 60 % 60, seconds % 60)));
    }

    /** Puts the phone's time zone back after each test of a class that moves it. */
    public static TestRule restoringTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    test.evaluate();
                } finally {
                    TimeZone.setDefault(zone);
                }
            }
        };
    }

    public static LocalDate today() {
        return LocalDate.now(TimeZone.getDefault().toZoneId());
    }

    /** The accounts' reminder hour, 17:00, on the date, as the phone's clock counts it. */
    public static long atReminderHour(LocalDate date) {
        return date.atTime(17, 0).atZone(TimeZone.getDefault().toZoneId()).toInstant().toEpochMilli();
    }

    /** An account with a device-less product, logged in on MainActivity's body-part tab. */
    public static Activity logIn(String email) throws Exception {
        AppDriver.createAccount(email, PASSWORD, 5);
        return AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);
    }

    /** The fragment that FragmentSwapper shows in the tab content, once the looper has run. */
    public static Fragment top(Activity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fl_main_tabContent);
    }

    public static View view(Activity main, int id) {
        return top(main).getView().findViewById(id);
    }

    public static String text(Activity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    public static void click(Activity main, int id) {
        view(main, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the ListFragment on top. */
    public static void pickRow(Activity main, int position) {
        ListView list = (ListView) view(main, R.id.lv_diary_dayTreatmentsList);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's next alert (DialogTreatment) and returns it. */
    public static Dialog waitForAlert(Dialog before) {
        AppDriver.waitUntil("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String alertText(Dialog alert) {
        return ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Plans a body part from the overview: skin tone and hair colour by swatch (1..6), Treat;
     * returns the dialog that then opens.
     */
    public static Dialog plan(Activity main, int bodyPartButton, int skinTone, int hairColor) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(main, bodyPartButton);
        click(main, R.id.ll_treatmentPlan_skinTone);
        click(main, new int[] {R.id.imgSkinOne, R.id.imgSkinTwo, R.id.imgSkinThree, R.id.imgSkinFour, R.id.imgSkinFive, R.id.imgSkinSix}[skinTone - 1]);
        click(main, R.id.ll_treatmentPlan_hairColor);
        click(main, new int[] {R.id.rl_hairColor_One, R.id.rl_hairColor_Two, R.id.rl_hairColor_Three, R.id.rl_hairColor_Four,
                R.id.rl_hairColor_Five, R.id.rl_hairColor_Six}[hairColor - 1]);
        click(main, R.id.btn_treatmentPlan_treat);
        return waitForAlert(before);
    }

    /** Plans a body part and starts at once ("No" to the diary): the check before starting. */
    public static void planAndStart(Activity main, int bodyPartButton, int skinTone, int hairColor) {
        plan(main, bodyPartButton, skinTone, hairColor).findViewById(R.id.btnNo).performClick();
        top(main);
    }

    /** Plans a body part, starts at once and finishes the session: the summary opens. */
    public static void finishSession(Activity main, int bodyPartButton, int skinTone, int hairColor) {
        planAndStart(main, bodyPartButton, skinTone, hairColor);
        click(main, R.id.btn_treatmentBefore_start);
        clickAndWaitFor(main, R.id.btn_treatmentFinish_finish, TreatmentSummaryFragment.class);
    }

    /** Presses a button that reaches the server and waits until the given fragment is on top. */
    public static Fragment clickAndWaitFor(Activity main, int id, Class<? extends Fragment> next) {
        click(main, id);
        AppDriver.waitUntil(next.getSimpleName(), () -> next.isInstance(top(main)));
        return top(main);
    }

    /** Plans a body part on the server as the user's other phone would: first treatment on the date. */
    public static void planOnServer(String email, int bodyPartId, LocalDate first) throws Exception {
        callServer(email, "/api/treatments/settreatmentarea", "{\"BodyPartId\":" + bodyPartId
                + ",\"SkinToneId\":6,\"HairToneId\":2,\"MaxEnergyLevel\":1,\"NextTreatmentDate\":\"" + first + "\"}");
    }

    public static Map<String, Object> serverBodyPart(String email, int bodyPartId) {
        return StubServer.userRows(email, "BODY_PARTS").get(bodyPartId - 1);
    }

    public static String dbDate(LocalDate date) {
        return date.toString().replace("-", "");
    }

    /** Calls a web-service endpoint for the account as another phone of its user would. */
    public static void callServer(String email, String path, String json) throws Exception {
        AppDriver.callServer(email, PASSWORD, path, json);
    }
}
