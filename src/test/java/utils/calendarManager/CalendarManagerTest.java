/*
 * Checks that a user set to the device calendar gets one event in the phone's calendar for each
 * treatment. A stub calendar provider is installed, and the account's settings on the stub server
 * are changed to calendar id 1 before login. Each event must start on the treatment's date at the
 * reminder hour in that calendar. Its id must also be stored with the local treatment, in the same
 * order. A revised plan must delete every earlier event and add fresh ones for the new treatments.
 */
package utils.calendarManager;

import static org.junit.Assert.assertEquals;
import static ui.fragments.body.TreatmentDriver.*;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.ewavemobile.silkn.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import support.AppDriver;
import stubdevice.DeviceCalendarProvider;
import ui.fragments.body.TreatmentBeforeStartFragment;
import utils.global.DBManager;
import utils.global.Treatment;

@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest {

    /** The id of the one calendar on the phone. */
    private static final long CALENDAR_ID = 1;

    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    /** Each treatment's event: on its date at the reminder hour, in the user's calendar. */
    private static void assertEventsOf(String email, DeviceCalendarProvider calendar) {
        // The server's treatment rows are the reference: there must be exactly one phone event per
        // row.
        List<Map<String, Object>> treatments = StubServer.userRows(email, "TREATMENTS");
        assertEquals(treatments.size(), calendar.events().size());
        List<Long> stored = new ArrayList<>();
        for (Treatment treatment : DBManager.getAllTreatments()) {
            stored.add(treatment.getDeviceCalendarEventId());
        }
        // The comparison is order-sensitive, so the events' key order must match the order of
        // getAllTreatments.
        assertEquals(new ArrayList<>(calendar.events().keySet()), stored);
        for (Map<String, Object> treatment : treatments) {
            // The id comes from the server row. An id with no event gives null here, and the
            // getAsLong below then fails the test.
            ContentValues event = calendar.events().get(((Number) treatment.get("DeviceCalendarEventId")).longValue());
            // Treatment dates are stored as yyyyMMdd, for example "20260115".
            LocalDate date = LocalDate.parse(treatment.get("TreatmentDate").toString(), DateTimeFormatter.BASIC_ISO_DATE);
            assertEquals(atReminderHour(date),
                    (long) event.getAsLong(CalendarContract.Events.DTSTART));
            assertEquals(CALENDAR_ID, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        }
    }

    @Test
    public void treatmentsOfADeviceCalendarUserAreKeptInThePhonesCalendar() throws Exception {
        setLocalTime(10, 0);
        DeviceCalendarProvider calendar = DeviceCalendarProvider.install("Personal");
        String email = "phone-calendar@example.com";
        AppDriver.createAccount(email, PASSWORD, 5);
        // The stub server's account map is edited in place and then sent back through
        // setusersettings, so the server holds the device-calendar settings before login.
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) StubServer.account(email).get("User");
        user.put("isAppCalendarType", false);
        user.put("deviceCalendarId", CALENDAR_ID);
        callServer(email, "/api/users/setusersettings", new ObjectMapper().writeValueAsString(user));
        Activity main = AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);

        // Finishing this plan and pressing btnNo leaves 8 events, one per treatment row.
        plan(main, R.id.btn_BodyPart_face, 6, 2).findViewById(R.id.btnNo).performClick();
        assertEquals(8, calendar.events().size());
        assertEventsOf(email, calendar);
        List<Long> firstEvents = new ArrayList<>(calendar.events().keySet());

        // A new plan replaces the treatments: their events go, the new ones get theirs.
        Object beforeStart = top(main);
        click(main, R.id.tv_beforeStart_reviewAndRevise);
        click(main, R.id.ll_treatmentPlan_hairColor);
        click(main, R.id.rl_hairColor_Five);
        click(main, R.id.btn_treatmentPlan_treat);
        AppDriver.waitUntil("the new plan", () -> top(main) instanceof TreatmentBeforeStartFragment && top(main) != beforeStart);
        assertEquals(10, calendar.events().size());
        // removeAll returns false only when none of the first plan's ids remain, which shows the
        // old events were deleted rather than reused.
        assertEquals(false, calendar.events().keySet().removeAll(firstEvents));
        assertEventsOf(email, calendar);
    }
}
