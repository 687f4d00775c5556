/*
 * Robolectric tests of the summary that follows a session. One checks that its answers reach the
 * server and the part shows its next date. Another checks that a severe side effect blocks the
 * part and cancels every scheduled alarm, and a third that the last treatment of a series ends it.
 * Each test sets 10:00 local time and logs in, then reaches the summary through finishSession or
 * by planning by hand.
 */
package ui.fragments.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.fragments.body.TreatmentDriver.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;

import com.ewavemobile.silkn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;
import utils.global.BodyPart;
import utils.global.DBManager;

@RunWith(RobolectricTestRunner.class)
public class TreatmentSummaryFragmentTest {

    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    private static ShadowAlarmManager alarms(Activity main) {
        // The shadow of the application's AlarmManager lists the alarms scheduled and their
        // PendingIntents.
        return shadowOf((AlarmManager) main.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Picks the summary's row from its list: energy level, discomfort or side effects. */
    private static void answer(Activity main, int row, int position) {
        // Positions are zero-based: energy-level position 1 shows "2".
        click(main, row);
        pickRow(main, position);
    }

    /** The message that ends the face's treatment series. */
    private static String seriesCompleted(Activity main) {
        // The face's name fills both placeholders of the series-completed string.
        return String.format(main.getString(R.string.FinishTreatments), "Face", "Face");
    }

    @Test
    public void summaryIsSentAndThePartShowsItsNextDate() throws Exception {
        setLocalTime(10, 0);
        String email = "summary@example.com";
        Activity main = logIn(email);
        finishSession(main, R.id.btn_BodyPart_face, 6, 2);
        // Positions 1, 1 and 0 show as "2", "Slight" and "None" and are stored as EnergyLevelId 2,
        // DiscomfortId 1 and SideEffectId 0.
        answer(main, R.id.rl_treatmentSummary_energyLevel, 1);
        answer(main, R.id.rl_treatmentSummary_discomfort, 1);
        answer(main, R.id.rl_treatmentSummary_sideEffcts, 0);
        assertEquals("2", text(main, R.id.tv_treatmentSummary_energylevel));
        assertEquals("Slight", text(main, R.id.tv_treatmentSummary_discomfort));
        assertEquals("None", text(main, R.id.tv_treatmentSummary_sideEffcts));

        clickAndWaitFor(main, R.id.btn_treatmentSummary_done, BodyPartFragment.class);
        Map<String, Object> treatment = StubServer.userRows(email, "TREATMENTS").get(0);
        assertEquals(2, treatment.get("EnergyLevelId"));
        assertEquals(1, treatment.get("DiscomfortId"));
        assertEquals(0, treatment.get("SideEffectId"));
        assertEquals(BodyPart.eBodyPartStatus.Defined, DBManager.getBodyPartById(1).getStatus());
        // After Done the part is Defined again and shows its next treatment in 14 days.
        assertEquals(String.format(main.getString(R.string.NextTreatmentInDays), 14), text(main, R.id.tv_bodyPart_nextTreatment));
    }

    @Test
    public void severeSideEffectBlocksThePartAndCancelsItsReminders() throws Exception {
        setLocalTime(10, 0);
        String email = "summary-severe@example.com";
        Activity main = logIn(email);
        finishSession(main, R.id.btn_BodyPart_face, 6, 2);
        // Finishing the session has scheduled at least one alarm, which the severe answer must
        // cancel.
        assertTrue(alarms(main).getScheduledAlarms().size() > 0);

        // Side-effect position 4 opens the warning that names the face; Yes accepts it.
        answer(main, R.id.rl_treatmentSummary_sideEffcts, 4);
        Dialog warning = waitForAlert(null);
        assertEquals(String.format(main.getString(R.string.SideEffectWarning), "Face"), alertText(warning));
        warning.findViewById(R.id.btnYes).performClick();

        clickAndWaitFor(main, R.id.btn_treatmentSummary_done, BodyPartFragment.class);
        // Done leaves the part with Status 3 on the server and Blocked locally.
        assertEquals(3, serverBodyPart(email, 1).get("Status"));
        assertEquals(BodyPart.eBodyPartStatus.Blocked, DBManager.getBodyPartById(1).getStatus());
        // The part keeps its next treatment, so the series is not reported as completed.
        assertNotNull(DBManager.getBodyPartById(1).getNextTreatmentDate());
        // Dialogs without a tvTitle are skipped, since alertText reads that view; none of the
        // others may show the series-completed message.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown.findViewById(R.id.tvTitle) == null || !seriesCompleted(main).equals(alertText(shown)));
        }
        // Every scheduled alarm's PendingIntent must be cancelled, including those set when the
        // session finished.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(main).getScheduledAlarms()) {
            assertTrue(shadowOf(alarm.operation).isCanceled());
        }
    }

    @Test
    public void lastTreatmentEndsTheSeries() throws Exception {
        setLocalTime(10, 0);
        String email = "summary-last@example.com";
        Activity main = logIn(email);
        // Seven of the eight treatments for dark hair are done.
        click(main, R.id.btn_BodyPart_face);
        click(main, R.id.ll_treatmentPlan_skinTone);
        click(main, R.id.imgSkinSix);
        click(main, R.id.ll_treatmentPlan_hairColor);
        click(main, R.id.rl_hairColor_Two);
        click(main, R.id.ll_treatmentPlan_treatmentsCount);
        // Row 7 is seven treatments done and energy-level row 0 the first level; No on the diary
        // question starts at once.
        pickRow(main, 7);
        click(main, R.id.ll_treatmentPlan_energyLevel);
        pickRow(main, 0);
        click(main, R.id.btn_treatmentPlan_treat);
        waitForAlert(null).findViewById(R.id.btnNo).performClick();
        click(main, R.id.btn_treatmentBefore_start);
        clickAndWaitFor(main, R.id.btn_treatmentFinish_finish, TreatmentSummaryFragment.class);

        // The dialog recorded here makes the wait return only the alert that Done opens.
        Dialog before = ShadowDialog.getLatestDialog();
        click(main, R.id.btn_treatmentSummary_done);
        Dialog finished = waitForAlert(before);
        assertEquals(seriesCompleted(main), alertText(finished));
        // Ending the series stores Status 4 on the server and clears the next date locally.
        assertEquals(4, serverBodyPart(email, 1).get("Status"));
        assertNull(DBManager.getBodyPartById(1).getNextTreatmentDate());
    }
}
