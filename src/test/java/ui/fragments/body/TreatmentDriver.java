package ui.fragments.body;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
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

    /** The local date of the phone's clock in this test, chosen by its first setLocalTime. */
    private static LocalDate sDate;

    /**
     * Under Robolectric the framework's views read the host's clock (SystemClock, which moves only
     * as the main looper idles) while the app's Calendar reads the real one; on a phone they are one
     * clock. Idles the host's clock forward to a second past the real clock, so that a view that the
     * app opens next (a date picker) never sees an earlier "now" than the app.
     */
    public static void catchUpHostClock() {
        long lag = System.currentTimeMillis() + 1000 - SystemClock.uptimeMillis();
        if (lag > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lag));
        }
    }

    /**
     * Moves the phone's time zone so that its clock shows the given local time (06:00 to 18:00),
     * at the start of that minute. The first call in a test picks the date on which that time lies
     * no more than 12 hours from UTC's, as real zones do (the day before or after UTC's); later calls
     * in the test keep that date.
     */
    public static void setLocalTime(int hour, int minute) {
        catchUpHostClock();
        long now = System.currentTimeMillis();
        if (sDate == null) {
            LocalDate utcDate = LocalDate.ofEpochDay(Math.floorDiv(now, 86400000L));
            long ahead = utcDate.atTime(hour, minute).toEpochSecond(ZoneOffset.UTC) - now / 1000;
            sDate = ahead > 43200 ? utcDate.minusDays(1) : ahead <= -43200 ? utcDate.plusDays(1) : utcDate;
        }
        // In whole seconds, rounded up: the clock shows the minute's first second.
        int offset = (int) -Math.floorDiv(now - sDate.atTime(hour, minute).toEpochSecond(ZoneOffset.UTC) * 1000, 1000);
        int seconds = Math.abs(offset);
        TimeZone.setDefault(new SimpleTimeZone(offset * 1000, String.format("GMT%s%02d:%02d:%02d",
                offset < 0 ? "-" : "+", seconds / 3600, seconds / 60 % 60, seconds % 60)));
    }

    /** Puts the phone's time zone back after each test of a class that moves it; each test picks its own date. */
    public static TestRule restoringTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                sDate = null;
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
