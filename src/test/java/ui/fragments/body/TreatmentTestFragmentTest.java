/*
 * One Robolectric test in which a face plan with skin tone 4 leads from Start to the test-patch
 * screen instead of the finish screen. Finishing that screen counts a test rather than a
 * treatment, on the server and locally, and the summary labels it Test 1.
 */
package ui.fragments.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ui.fragments.body.TreatmentDriver.*;

import android.app.Activity;

import com.ewavemobile.silkn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import utils.global.DBManager;

@RunWith(RobolectricTestRunner.class)
public class TreatmentTestFragmentTest {

    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    @Test
    public void pendingTestPatchIsFinishedAsATestAndSummarised() throws Exception {
        setLocalTime(10, 0);
        String email = "test-patch@example.com";
        Activity main = logIn(email);
        // Skin tone 4 needs one test patch before the first treatment.
        planAndStart(main, R.id.btn_BodyPart_face, 4, 2);
        click(main, R.id.btn_treatmentBefore_start);
        // With skin tone 4, Start opens TreatmentTestFragment; with skin tone 6, as in
        // TreatmentFinishFragmentTest, it opens the finish screen.
        assertTrue(top(main) instanceof TreatmentTestFragment);
        assertEquals("FACE", text(main, R.id.tv_treatmentTest_bodyPart));
        assertEquals("Treatment no. Test 1", text(main, R.id.tv_treatmentTest_treatmentsCount));

        // Finishing the patch waits for the summary, then the server shows one test and no
        // treatments.
        clickAndWaitFor(main, R.id.btn_treatmentTest_finish, TreatmentSummaryFragment.class);
        Map<String, Object> part = serverBodyPart(email, 1);
        assertEquals(1, part.get("TestsCount"));
        assertEquals(0, part.get("TreatmentsCount"));
        assertEquals(1, DBManager.getBodyPartById(1).getTestsCount());
        assertEquals("Treatment no. Test 1", text(main, R.id.tv_treatmentSummary_treatmentCount));
    }
}
