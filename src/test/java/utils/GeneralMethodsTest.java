package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import support.AppDriver;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.Energy;

/** The treatment rules, on the public database that the app downloads at its start. */
@RunWith(RobolectricTestRunner.class)
public class GeneralMethodsTest {

    private ArrayList<Energy> mEnergyLevels;

    @Before
    public void downloadThePublicDatabase() throws Exception {
        AppDriver.launch();
        AppDriver.waitUntil("the public database", () -> !DBManager.getAllEnergyLevelsOrderBySkinId().isEmpty());
        mEnergyLevels = DBManager.getAllEnergyLevelsOrderBySkinId();
    }

    private static BodyPart part(int skinTone, int hairColor, int treatmentsDone, String previous, int energyLevel, int testsDone) {
        return new BodyPart(1, skinTone, hairColor, treatmentsDone, previous, null, energyLevel, testsDone, 0, 1, 0, 0);
    }

    private static String nextDate(int hairColor, int treatmentsDone, String previous) {
        return Utils.convertDateToStringInDbFormat(GeneralMethods.getCalculatedNextTreatmentDateByPreviousTreatmentDate(
                part(6, hairColor, treatmentsDone, previous, 1, 0)).getTime());
    }

    @Test
    public void nextDateFollowsTheIntervalsOfTheHairColour() {
        // Dark hair: four treatments 14 days apart, then four at 28 days.
        assertEquals("20260115", nextDate(2, 0, "20260101"));
        assertEquals("20260115", nextDate(2, 3, "20260101"));
        assertEquals("20260129", nextDate(2, 4, "20260101"));
        assertEquals("20260129", nextDate(2, 7, "20260101"));
        // After the last interval the date stays.
        assertEquals("20260101", nextDate(2, 8, "20260101"));
        // Light hair: six at 14 days, then 21.
        assertEquals("20260115", nextDate(5, 5, "20260101"));
        assertEquals("20260122", nextDate(5, 6, "20260101"));
        // Across the year's end, and from today without a previous treatment.
        assertEquals("20270108", nextDate(2, 0, "20261225"));
        java.util.Calendar inTwoWeeks = java.util.Calendar.getInstance();
        inTwoWeeks.add(java.util.Calendar.DAY_OF_YEAR, 14);
        assertEquals(Utils.convertDateToStringInDbFormat(inTwoWeeks.getTime()), nextDate(2, 0, null));
    }

    @Test
    public void energyLevelFollowsTheSkinTonesTestsAndStartLevel() {
        // Skin tone 1: test patches at 3 and 4, then the first treatment at 4, then the stored level.
        assertEquals(2, GeneralMethods.getTestsAmountNeededForSkinToneId(part(1, 2, 0, null, 0, 0), mEnergyLevels));
        assertEquals(3, GeneralMethods.getEnergyLevelForBodyPart(part(1, 2, 0, null, 0, 0), mEnergyLevels));
        assertEquals(4, GeneralMethods.getEnergyLevelForBodyPart(part(1, 2, 0, null, 0, 1), mEnergyLevels));
        assertFalse(GeneralMethods.isAllNeededTestDone(part(1, 2, 0, null, 0, 1), mEnergyLevels));
        assertEquals(4, GeneralMethods.getEnergyLevelForBodyPart(part(1, 2, 0, null, 0, 2), mEnergyLevels));
        assertEquals(5, GeneralMethods.getEnergyLevelForBodyPart(part(1, 2, 3, null, 5, 2), mEnergyLevels));
        // Skin tone 4: one test patch at 2.
        assertEquals(1, GeneralMethods.getTestsAmountNeededForSkinToneId(part(4, 2, 0, null, 0, 0), mEnergyLevels));
        assertEquals(2, GeneralMethods.getEnergyLevelForBodyPart(part(4, 2, 0, null, 0, 0), mEnergyLevels));
        assertTrue(GeneralMethods.isAllNeededTestDone(part(4, 2, 0, null, 0, 1), mEnergyLevels));
        // Skin tone 6: no test patch, start level 1; no skin tone yet: level 1.
        assertEquals(0, GeneralMethods.getTestsAmountNeededForSkinToneId(part(6, 2, 0, null, 0, 0), mEnergyLevels));
        assertTrue(GeneralMethods.isAllNeededTestDone(part(6, 2, 0, null, 0, 0), mEnergyLevels));
        assertEquals(1, GeneralMethods.getEnergyLevelForBodyPart(part(6, 2, 0, null, 0, 0), mEnergyLevels));
        assertEquals(-1, GeneralMethods.getTestsAmountNeededForSkinToneId(part(0, 2, 0, null, 0, 0), mEnergyLevels));
        assertEquals(1, GeneralMethods.getEnergyLevelForBodyPart(part(0, 2, 0, null, 3, 0), mEnergyLevels));
    }
}
