/*
 * Robolectric tests of the plan screen for a body part. A plan is built from skin tone, hair
 * colour, the number of treatments done, an energy level and treatment dates, and Treat sends it
 * to the stub server and stores it locally. Views are compared by the drawable resource their
 * background was created from, and dates by the text the app's own formatter gives. Each test
 * first sets the local time to 10:00, and the rule restores the time zone afterwards.
 */
package ui.fragments.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.fragments.body.TreatmentDriver.*;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.ewavemobile.silkn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import support.AppDriver;
import ui.fragments.DiaryFragment;
import ui.fragments.ListFragment;
import utils.Utils;
import utils.global.BodyPart;
import utils.global.DBManager;

@RunWith(RobolectricTestRunner.class)
public class TreatmentPlanFragmentTest {

    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    private static int backgroundOf(View view) {
        // Returns the resource id the background drawable was created from, so an error background
        // and the normal cell background can be told apart by id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String dayText(LocalDate date) {
        // The app's own formatter is used, so the asserted text matches what the plan rows render
        // for any date.
        return Utils.convertDateToStringInMonthAndDayFromat(java.sql.Date.valueOf(date));
    }

    /** Opens a date picker from its row, the host's clock first caught up, and picks the date. */
    private static void pickDate(Activity main, int row, LocalDate date) {
        catchUpHostClock();
        click(main, row);
        // The latest dialog is the picker the row just opened; updateDate takes a zero-based
        // month, so a March date is passed as 2.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Only the positive button hands the chosen date to the app.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void planOfAnUndefinedPartIsSentAndOffersTheDiary() throws Exception {
        setLocalTime(10, 0);
        String email = "plan@example.com";
        Activity main = logIn(email);
        click(main, R.id.btn_BodyPart_face);
        assertTrue(top(main) instanceof TreatmentPlanFragment);
        assertEquals("FACE", text(main, R.id.tv_treatmentPlan_bodyPart));

        // Skin tone: the camera preview beside the six swatches.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.ll_treatmentPlan_skinTone);
        SurfaceView preview = (SurfaceView) view(main, R.id.surfaceView);
        // The test calls every registered surfaceCreated itself, playing the system's part once
        // the preview is shown.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        click(main, R.id.btnTakePicture);
        // After a picture is taken, the button's background switches to retake_butt.
        assertEquals(R.drawable.retake_butt, backgroundOf(view(main, R.id.btnTakePicture)));
        // The app is left and opened again: the surface, and the camera with it, goes and returns.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // Each callback sees the surface destroyed and created again, as when the app is left
            // and reopened; the two presses that follow must go from retake to a new picture,
            // ending on retake_butt again.
            callback.surfaceDestroyed(preview.getHolder());
            callback.surfaceCreated(preview.getHolder());
        }
        click(main, R.id.btnTakePicture);
        click(main, R.id.btnTakePicture);
        assertEquals("retaken", R.drawable.retake_butt, backgroundOf(view(main, R.id.btnTakePicture)));
        click(main, R.id.imgSkinFour);
        // Swatch four puts skin_small4 into the plan row's image.
        assertEquals(R.drawable.skin_small4, shadowOf(((ImageView) view(main, R.id.img_treatmentPlan_skinTone)).getDrawable()).getCreatedFromResId());

        click(main, R.id.ll_treatmentPlan_hairColor);
        assertTrue(top(main) instanceof TreatmentHairFragment);
        click(main, R.id.rl_hairColor_Two);

        // The first treatment date, tomorrow.
        LocalDate tomorrow = today().plusDays(1);
        pickDate(main, R.id.lr_treatmentPlan_nextTreatment, tomorrow);
        assertEquals(dayText(tomorrow), text(main, R.id.tv_treatmentPlan_nextTreatment));

        click(main, R.id.btn_treatmentPlan_treat);
        // Passing the latest dialog as the one before means only an alert that opens after Treat
        // is returned.
        Dialog dialog = waitForAlert(ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.open_diary_question), alertText(dialog));

        // serverBodyPart reads the account's BODY_PARTS row at index bodyPartId - 1, so id 1 is
        // the first row.
        Map<String, Object> part = serverBodyPart(email, 1);
        assertEquals(4, part.get("SkinToneId"));
        assertEquals(2, part.get("HairColorId"));
        assertEquals(dbDate(tomorrow), part.get("NextTreatmentDate"));
        BodyPart stored = DBManager.getBodyPartById(1);
        // Locally the part is Defined, with the same next date the server holds, both in the
        // format dbDate gives.
        assertEquals(BodyPart.eBodyPartStatus.Defined, stored.getStatus());
        assertEquals(dbDate(tomorrow), Utils.convertDateToStringInDbFormat(stored.getNextTreatmentDate()));

        dialog.findViewById(R.id.btnYes).performClick();
        assertTrue(top(main) instanceof DiaryFragment);
    }

    @Test
    public void treatmentsDoneAskForAnEnergyLevelAndSetTheDates() throws Exception {
        setLocalTime(10, 0);
        String email = "plan-done@example.com";
        Activity main = logIn(email);
        click(main, R.id.btn_BodyPart_face);
        click(main, R.id.ll_treatmentPlan_skinTone);
        click(main, R.id.imgSkinFour);
        click(main, R.id.ll_treatmentPlan_hairColor);
        click(main, R.id.rl_hairColor_Two);
        // The energy-level row stays GONE until treatments done are chosen.
        assertEquals(View.GONE, view(main, R.id.ll_treatmentPlan_energyLevelParent).getVisibility());

        // Five treatments done: the previous one today, the next after the second interval.
        click(main, R.id.ll_treatmentPlan_treatmentsCount);
        assertTrue(top(main) instanceof ListFragment);
        // Row 5 shows "5"; the previous date defaults to today and the next one to 28 days later.
        pickRow(main, 5);
        assertEquals("5", text(main, R.id.tv_treatmentPlan_treatmentCount));
        assertEquals(dayText(today()), text(main, R.id.tv_treatmentPlan_preTreatment));
        assertEquals(dayText(today().plusDays(28)), text(main, R.id.tv_treatmentPlan_nextTreatment));
        assertEquals(View.VISIBLE, view(main, R.id.ll_treatmentPlan_energyLevelParent).getVisibility());

        // Without an energy level its row is marked and nothing is sent.
        click(main, R.id.btn_treatmentPlan_treat);
        // Only the missing field is marked: the energy-level row gets edit_text_error while skin
        // tone keeps cell_shape_selector, and the server's Status stays 0.
        assertEquals(R.drawable.edit_text_error, backgroundOf(view(main, R.id.ll_treatmentPlan_energyLevel)));
        assertEquals(R.drawable.cell_shape_selector, backgroundOf(view(main, R.id.ll_treatmentPlan_skinTone)));
        assertEquals(0, serverBodyPart(email, 1).get("Status"));

        // Level 5 is above skin tone 4's maximum: a warning, the level stays.
        click(main, R.id.ll_treatmentPlan_energyLevel);
        // Position 4 in the list is level 5, as the "5" shown after Yes confirms.
        pickRow(main, 4);
        // With null as the dialog before, any alert that is showing counts.
        Dialog warning = waitForAlert(null);
        assertEquals(main.getString(R.string.EnergyLevelWarning), alertText(warning));
        warning.findViewById(R.id.btnYes).performClick();
        assertEquals("5", text(main, R.id.tv_treatmentPlan_energyLevel));

        // The previous treatment ten days ago moves the next one with it.
        LocalDate previous = today().minusDays(10);
        pickDate(main, R.id.ll_treatmentPlan_preTreatment, previous);
        // Ten days ago plus 28 days puts the next treatment 18 days from today.
        assertEquals(dayText(previous.plusDays(28)), text(main, R.id.tv_treatmentPlan_nextTreatment));

        click(main, R.id.btn_treatmentPlan_treat);
        // Passing the warning makes the wait return only the alert that Treat opens.
        waitForAlert(warning);
        Map<String, Object> part = serverBodyPart(email, 1);
        assertEquals(5, part.get("TreatmentsCount"));
        assertEquals(5, part.get("EnergyLevelId"));
        assertEquals(dbDate(previous), part.get("PreviousTreatmentDate"));
        assertEquals(dbDate(previous.plusDays(28)), part.get("NextTreatmentDate"));
    }

    @Test
    public void revisedPlanKeepsTheSevereDiscomfort() throws Exception {
        setLocalTime(10, 0);
        String email = "plan-discomfort@example.com";
        // The account is created and its plan uploaded through the server before the app logs in,
        // with severe discomfort set and severe side effects clear.
        AppDriver.createAccount(email, PASSWORD, 5);
        callServer(email, "/api/data/uploaddata", "{\"BodyParts\":[{\"BodyPartId\":1,\"SkinToneId\":4,\"HairColorId\":2,"
                + "\"TreatmentsCount\":2,\"NextTreatmentDate\":\"" + today() + "\",\"EnergyLevelId\":2,\"Status\":1,"
                + "\"IsSevereSideEffects\":false,\"IsSevereDiscomfort\":true}]}");
        Activity main = AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);

        click(main, R.id.btn_BodyPart_face);
        // Both the first screen and the one shown after resending are
        // TreatmentBeforeStartFragment, so the wait tells them apart by identity.
        Fragment beforeStart = top(main);
        click(main, R.id.tv_beforeStart_reviewAndRevise);
        click(main, R.id.btn_treatmentPlan_treat);
        AppDriver.waitUntil("the plan to be sent", () -> top(main) instanceof TreatmentBeforeStartFragment && top(main) != beforeStart);
        // The server keeps the flags as 1 and 0: revising and resending the plan must not clear
        // the discomfort.
        assertEquals(1, serverBodyPart(email, 1).get("IsSevereDiscomfort"));
        assertEquals(0, serverBodyPart(email, 1).get("IsSevereSideEffects"));
    }
}
