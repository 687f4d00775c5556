/*
 * Fixed integer codes in three groups: reminder slots, body-area IDs, and error or side-effect
 * codes. Groups overlap: REMINDER_TWO and ID_FACE are both 1111, so a bare value can't tell which
 * group it came from.
 */
package utils.consts;

public class ReminderConsts {
    public final static int REMINDER_ONE = 0;
    public final static int REMINDER_TWO = 1111;
    public final static int REMINDER_THREE = 2222;
    public final static int ID_FACE = 1111;
    public final static int ID_UNDER_ARMS = 2222;
    /**
     * The body IDs run from 1111 to 9999 in steps of 1111, one per area.
     */
    public final static int ID_ARMS = 3333;
    public final static int ID_STOMACH = 4444;
    public final static int ID_BIKINI = 5555;
    public final static int ID_UPPER_LEGS = 6666;
    public final static int ID_LOWER_LEGS = 7777;
    public final static int ID_CHEST = 8888;
    public final static int ID_BACK = 9999;

    public static final int REMINDER_ERROR_TEMP_TOO_HIGH = 3213;
    public static final int REMINDER_ERROR_TEMP_TOO_LOW = 5467;
    public static final int REMINDER_SEVERE_SIDE_EFFECT_ONE = 5875;
    public static final int REMINDER_SEVERE_SIDE_EFFECT_TWO = 58752;
    public static final int REMINDER_SEVERE_SIDE_EFFECT_THREE = 58753;
}
