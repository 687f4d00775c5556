/*
 * One Robolectric test that runs a face session without a device from plan to summary. It checks
 * the finish screen, the server's treatment and body-part rows, the local body-part status and the
 * summary's count. The rule puts back the time zone that setLocalTime moves.
 */
package ui.fragments.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ui.fragments.body.TreatmentDriver.*;

import android.app.Activity;
import android.view.View;

import com.ewavemobile.silkn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;
import utils.global.BodyPart;
import utils.global.DBManager;

@RunWith(RobolectricTestRunner.class)
public class TreatmentFinishFragmentTest {

    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    @Test
    public void sessionWithoutADeviceIsFinishedAndSummarised() throws Exception {
        setLocalTime(10, 0);
        String email = "session@example.com";
        Activity main = logIn(email);
        // Skin tone 6 needs no test patch.
        planAndStart(main, R.id.btn_BodyPart_face, 6, 2);
        click(main, R.id.btn_treatmentBefore_start);
        assertTrue(top(main) instanceof TreatmentFinishFragment);
        assertEquals("Treatment no. 1", text(main, R.id.tv_treatmentFinish_treatmentsCount));
        // With no device the pulses row stays GONE.
        assertEquals(View.GONE, view(main, R.id.ll_treatmentFinish_pulses).getVisibility());

        clickAndWaitFor(main, R.id.btn_treatmentFinish_finish, TreatmentSummaryFragment.class);
        Map<String, Object> treatment = StubServer.userRows(email, "TREATMENTS").get(0);
        assertEquals(1, treatment.get("TreatmentStatus"));
        assertEquals(dbDate(today()), treatment.get("TreatmentDate"));
        Map<String, Object> part = serverBodyPart(email, 1);
        assertEquals(1, part.get("TreatmentsCount"));
        // The first finished treatment moves the part's next date to 14 days after today.
        assertEquals(dbDate(today().plusDays(14)), part.get("NextTreatmentDate"));
        // The part stays DefinedNoSummary locally until its summary is done.
        assertEquals(BodyPart.eBodyPartStatus.DefinedNoSummary, DBManager.getBodyPartById(1).getStatus());
        assertEquals("Treatment no. 1", text(main, R.id.tv_treatmentSummary_treatmentCount));
    }
}
