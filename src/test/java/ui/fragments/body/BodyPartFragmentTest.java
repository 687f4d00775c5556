/*
 * Checks the body-part overview, the tab that opens after login. It covers each part's button
 * background by status, the countdown to the next treatment, the missed-treatments notice and
 * where the part buttons and Treat now lead. Tests fix the local time, plan parts on the stub
 * server before logging in, and call reopen after moving the clock so the overview is drawn again.
 * The helpers come from TreatmentDriver through a static import.
 */
package ui.fragments.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.fragments.body.TreatmentDriver.*;

import android.app.Activity;
import android.view.View;

import com.ewavemobile.silkn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubserver.StubServer;
import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class BodyPartFragmentTest {

    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    private static int backgroundOf(Activity main, int id) {
        // Returns the drawable resource the background was created from, so the test can compare
        // it with the selector resources.
        return shadowOf(view(main, id).getBackground()).getCreatedFromResId();
    }

    /** Leaves the body-part tab and comes back, so that the overview is drawn anew. */
    private static void reopen(Activity main) {
        main.findViewById(R.id.ll_main_tab_diary).performClick();
        top(main);
        main.findViewById(R.id.ll_main_tab_bodyPart).performClick();
        top(main);
    }

    @Test
    public void overviewShowsEachPartByStatusAndItsNextAndMissedTreatments() throws Exception {
        setLocalTime(10, 0);
        String email = "overview@example.com";
        AppDriver.createAccount(email, PASSWORD, 5);
        planOnServer(email, 1, today());
        planOnServer(email, 2, today().minusDays(3));
        planOnServer(email, 3, today().plusDays(2));
        // A summary with SideEffects 4 for part 3 is what makes the chest button below only show a
        // warning.
        callServer(email, "/api/treatments/summary", "{\"BodyPartId\":3,\"EnergyLevel\":1,\"SideEffects\":4}");
        Activity main = AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);

        assertTrue(top(main) instanceof BodyPartFragment);
        // Planned parts (face, chest) use the defined selector; the unplanned stomach uses the
        // not-defined one.
        assertEquals(R.drawable.female_body_part_define_btn_selector, backgroundOf(main, R.id.btn_BodyPart_face));
        assertEquals(R.drawable.female_body_part_define_btn_selector, backgroundOf(main, R.id.btn_BodyPart_chest));
        assertEquals(R.drawable.female_body_part_not_define_btn_selector, backgroundOf(main, R.id.btn_BodyPart_stomach));
        // Face today at the reminder hour, 17:00; Back three days ago.
        assertEquals(String.format(main.getString(R.string.NextTreatmentInHours), 7), text(main, R.id.tv_bodyPart_nextTreatment));
        assertEquals("Face", text(main, R.id.tv_bodyPart_nextTreatmentBodyParts));
        assertEquals(View.VISIBLE, view(main, R.id.tv_bodyPart_missedTreatments).getVisibility());

        // The blocked part only warns.
        click(main, R.id.btn_BodyPart_chest);
        assertEquals(String.format(main.getString(R.string.SideEffectWarning), "Chest"), alertText(waitForAlert(null)));
        assertTrue(top(main) instanceof BodyPartFragment);

        // Treat now starts the missed treatment first.
        click(main, R.id.btn_bodyPart_treatNow);
        assertTrue(top(main) instanceof TreatmentBeforeStartFragment);
        // The Back treatment, missed three days ago, comes before today's Face treatment.
        assertEquals("BACK", text(main, R.id.tv_treatmentBefore_bodyPart));
    }

    @Test
    public void nextTreatmentTodayCountsDownToTheReminderHour() throws Exception {
        setLocalTime(15, 30);
        String email = "overview-today@example.com";
        AppDriver.createAccount(email, PASSWORD, 5);
        planOnServer(email, 1, today());
        Activity main = AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);
        // At 15:30 the treatment is 1.5 hours away and shows NextTreatmentInHour; at 16:30 it is
        // 30 minutes away and shows the less-than-an-hour text.
        assertEquals(main.getString(R.string.NextTreatmentInHour), text(main, R.id.tv_bodyPart_nextTreatment));

        setLocalTime(16, 30);
        reopen(main);
        assertEquals(main.getString(R.string.NextTreatmentInLessThanHour), text(main, R.id.tv_bodyPart_nextTreatment));
        assertEquals(View.GONE, view(main, R.id.tv_bodyPart_missedTreatments).getVisibility());

        // Past the reminder hour today's treatment counts as missed.
        setLocalTime(17, 30);
        reopen(main);
        assertEquals(View.GONE, view(main, R.id.ll_bodyPart_nextTreatmentBar).getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.tv_bodyPart_missedTreatments).getVisibility());
    }

    @Test
    public void unsummarisedSessionOpensTheSummaryThenTheNextStart() throws Exception {
        setLocalTime(10, 0);
        String email = "overview-summary@example.com";
        AppDriver.createAccount(email, PASSWORD, 5);
        planOnServer(email, 1, today());
        // The first TREATMENTS row belongs to the face plan just made; finishing it without a
        // summary leaves a session with no summary.
        Object firstTreatment = StubServer.userRows(email, "TREATMENTS").get(0).get("TreatmentId");
        callServer(email, "/api/treatments/finishtreatment", "{\"BodyPartId\":1,\"TreatmentId\":" + firstTreatment + ",\"IsTest\":false}");
        Activity main = AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);

        click(main, R.id.btn_BodyPart_face);
        assertTrue(top(main) instanceof TreatmentSummaryFragment);
        // After Done the start screen opens for treatment number 2, and the server marks part 1
        // with status 1.
        clickAndWaitFor(main, R.id.btn_treatmentSummary_done, TreatmentBeforeStartFragment.class);
        assertEquals(1, serverBodyPart(email, 1).get("Status"));
        assertEquals("Treatment no. 2", text(main, R.id.tv_treatmentBefore_treatmentsCount));
    }
}
