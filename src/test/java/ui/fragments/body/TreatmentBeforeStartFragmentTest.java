/*
 * Walks the pre-treatment check screen after the face is planned and started. Each check's toggle
 * opens a dialog, and the test checks which answers keep Start blocked and which send the user
 * back with the part's treatment delayed. The toggle helper taps the toggle root and waits for a
 * dialog newer than the one passed in. Each call therefore passes the previous dialog, or null for
 * the first.
 */
package ui.fragments.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.fragments.body.TreatmentDriver.*;

import android.app.Activity;
import android.app.Dialog;

import com.ewavemobile.silkn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import utils.Utils;
import utils.global.DBManager;

@RunWith(RobolectricTestRunner.class)
public class TreatmentBeforeStartFragmentTest {

    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    /** Taps a check's toggle and returns the dialog that it opens. */
    private static Dialog toggle(Activity main, int check, Dialog before) {
        view(main, check).findViewById(R.id.llCustomToggleRoot).performClick();
        // waitForAlert is given the earlier dialog so it waits for a new one rather than returning
        // the old one.
        return waitForAlert(before);
    }

    @Test
    public void startWaitsForTheChecksAndSunExposureDelaysThePart() throws Exception {
        setLocalTime(10, 0);
        String email = "before-start@example.com";
        Activity main = logIn(email);
        planAndStart(main, R.id.btn_BodyPart_face, 4, 2);
        assertTrue(top(main) instanceof TreatmentBeforeStartFragment);
        assertEquals("FACE", text(main, R.id.tv_treatmentBefore_bodyPart));
        assertEquals("Treatment no. Test 1", text(main, R.id.tv_treatmentBefore_treatmentsCount));
        assertEquals("Energy level for this session: 2", text(main, R.id.tv_treatmentBefore_energyLevel));

        // Not shaved: a reminder, and Start does nothing.
        Dialog dialog = toggle(main, R.id.switch_treatmentBefore_shave, null);
        assertEquals(main.getString(R.string.shave_dialog), alertText(dialog));
        dialog.findViewById(R.id.btnYes).performClick();
        click(main, R.id.btn_treatmentBefore_start);
        assertTrue(top(main) instanceof TreatmentBeforeStartFragment);
        // While a check blocks it, the Start button keeps the startf_butt background.
        assertEquals(R.drawable.startf_butt, shadowOf(view(main, R.id.btn_treatmentBefore_start).getBackground()).getCreatedFromResId());
        // Tapping the shave toggle again clears that check, so only the next check decides whether
        // Start is blocked.
        view(main, R.id.switch_treatmentBefore_shave).findViewById(R.id.llCustomToggleRoot).performClick();

        // A skin disease offers to delay; Cancel keeps Start blocked.
        dialog = toggle(main, R.id.switch_treatmentBefore_skinDisease, dialog);
        assertEquals(main.getString(R.string.skin_disease_dialog), alertText(dialog));
        dialog.findViewById(R.id.btnNo).performClick();
        click(main, R.id.btn_treatmentBefore_start);
        assertTrue(top(main) instanceof TreatmentBeforeStartFragment);
        // The skin-disease check is cleared the same way before the sun-exposure check is tried.
        view(main, R.id.switch_treatmentBefore_skinDisease).findViewById(R.id.llCustomToggleRoot).performClick();

        // Sun exposure: OK delays the part's treatments and returns to the body parts.
        dialog = toggle(main, R.id.switch_treatmentBefore_exposedToSun, dialog);
        assertEquals(main.getString(R.string.area_exposed_dialog), alertText(dialog));
        dialog.findViewById(R.id.btnYes).performClick();
        support.AppDriver.waitUntil("the body parts", () -> top(main) instanceof BodyPartFragment);
        // Sun exposure moves part 1's next treatment to tomorrow, in DB date format, on the server
        // and in the local database, so the overview shows NextTreatmentInDay.
        String tomorrow = dbDate(today().plusDays(1));
        assertEquals(tomorrow, serverBodyPart(email, 1).get("NextTreatmentDate"));
        assertEquals(tomorrow, Utils.convertDateToStringInDbFormat(DBManager.getBodyPartById(1).getNextTreatmentDate()));
        assertEquals(main.getString(R.string.NextTreatmentInDay), text(main, R.id.tv_bodyPart_nextTreatment));
    }
}
