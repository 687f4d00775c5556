/*
 * Shared constants with no state or methods: key strings that a sender and a receiver must both
 * use, video links and manual PDF file names split by device and language, numeric device IDs,
 * request codes and URI prefixes. Every member is public static final with a literal value, so
 * Java inlines each one into the classes that read it. After changing a value, recompile those
 * classes too, or they keep the old one.
 */
package utils.consts;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance carries
 * nothing, and every member is reached through the class name.
 */
public class IntentExtras {
    /**
     * A key only matches when the writer and the reader use the identical string, so both sides
     * should refer to these constants rather than retype the literal.
     */
    public static final String SELECTED_PRODUCT = "selectedProduct";
    public static final String IS_FROM_TEST = "isFromTest";
    /**
     * The value here is "GENDER_COLOR", not "GENDER", so a reader that looks up the literal
     * "GENDER" finds no entry.
     */
    public static final String GENDER = "GENDER_COLOR";
    public static final String SKIN_COLOR = "SKIN_COLOR";
    public static final String HAIR_COLOR = "HAIR_COLOR";
    public static final String TREATMENT_START_TIME = "treatmentStartTime";
    public static final String BLE_DEVICES = "bleDevices";
    public static final String CURRENT_TREATMENT = "currentTreatment";
    /**
     * The key values mix camelCase, snake_case and upper case. Only the string value is matched,
     * so renaming a constant is harmless, but editing its value cuts off anything stored or sent
     * under the old key.
     */
    public static final String IS_TREATMENT_REMINDER = "is_treatment_reminder";
    public static final String BODY_PART = "BODY_PART";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final String SHOULD_START_NEW_TREATMENT = "shouldStartNewTreatment";
    public static final String SHOULD_HIDE_REVIEW_AND_REVISE = "shouldHideReviewAndRevise";

    public static final String FRAGMENT_EVENTS_LISTENER = "FragmentEventsListener";
    public static final String INTERFACE_LISTENER = "InterfaceListener";

    public static final String JEWEL_VIDEO = "https://youtu.be/Meifj_S9e7k";

    public static final String SELECTED_BLE_DEVICE = "selectedBleDevice";

    /**
     * Each device's links follow one pattern. Named languages get their own link, and the entry
     * ending in _REST or _THE_REST covers every other language. Choosing among them is left to the
     * caller.
     */
    public static final String GLIDE_MEN_ONLY_VIDEO_GERMAN = "https://www.youtube.com/watch?v=VwGa1oVbgfc";
    public static final String GLIDE_MEN_ONLY_VIDEO_SPANISH = "https://www.youtube.com/watch?v=-AfVVT6nTzk";
    public static final String GLIDE_MEN_ONLY_VIDEO_FRENCH = "https://www.youtube.com/watch?v=AYHiaq8Tezo";
    public static final String GLIDE_MEN_ONLY_VIDEO_TURKISH = "https://www.youtube.com/watch?v=t50UYVzS4VY";
    public static final String GLIDE_MEN_ONLY_VIDEO_REST = "https://youtu.be/WWsFNNqrFdo";

    /**
     * These links use plain http, while most other links here use https.
     */
    public static final String GLIDE_RAPID_VIDEO_THE_REST = "http://youtu.be/EPQL5XCZLB4";
    public static final String GLIDE_RAPID_VIDEO_FRENCH_EU = "http://youtu.be/YXAa9vCEnoM";
    public static final String GLIDE_RAPID_VIDEO_SPANISH = "http://youtu.be/zqvCJ8Pxu98";
    public static final String GLIDE_RAPID_VIDEO_ENGLISH_PORTUGUESE_AMERICA_FRENCH = "http://youtu.be/dkda10dh7rc";
    public static final String GLIDE_RAPID_VIDEO_ITALIAN = "http://youtu.be/V0U6oCTgwPQ";
    public static final String GLIDE_RAPID_VIDEO_GERMAN = "http://youtu.be/ZBJsc9cXPDM";

    /**
     * These six hold exactly the same links as the six GLIDE_RAPID_VIDEO constants above; for
     * example, VIDEO_DE equals GLIDE_RAPID_VIDEO_GERMAN. Changing one set without the other makes
     * the two names disagree.
     */
    public static final String VIDEO_EN = "http://youtu.be/EPQL5XCZLB4";
    public static final String VIDEO_FR = "http://youtu.be/YXAa9vCEnoM";
    public static final String VIDEO_SE = "http://youtu.be/zqvCJ8Pxu98";
    public static final String VIDEO_USA_EN_PT = "http://youtu.be/dkda10dh7rc";
    public static final String VIDEO_IT = "http://youtu.be/V0U6oCTgwPQ";
    public static final String VIDEO_DE = "http://youtu.be/ZBJsc9cXPDM";

    public static final String GLIDE_UNISEX__FRENCH_VIDEO = "https://youtu.be/GzhbhfVRDI8";
    public static final String GLIDE_UNISEX_GERMAN_VIDEO = "https://youtu.be/3C3RwLJlrnY";
    public static final String GLIDE_UNISEX_SPANISH_VIDEO = "https://youtu.be/UOO8209OMGA";
    public static final String GLIDE_UNISEX_REST_VIDEO = "https://www.youtube.com/watch?v=hEhODv58Tts";
    public static final String GLIDE_UNISEX_TURKISH_VIDEO = "https://youtu.be/mAUZxOESUSc";

    public static final String INFINITY_VIDEO_ASIA = "https://youtu.be/r_SYzHZHYjI";
    public static final String INFINITY_VIDEO_FRENCH = "https://youtu.be/p_noRnG78Jg";
    public static final String INFINITY_VIDEO_SPANISH = "https://youtu.be/scNYIFdBWkQ";
    public static final String INFINITY_VIDEO_GERMAN = "https://youtu.be/X7z9RmxuR7E";
    public static final String INFINITY_VIDEO_THE_REST = "https://youtu.be/ISsX_s2SRDM";


    public static final String INFINITY_FAST_VIDEO_FRENCH  = "https://youtu.be/EWZ3Z6TR-bY";
    public static final String INFINITY_FAST_VIDEO_GERMAN  = "https://youtu.be/lJnFMpuQ0Qo";
    public static final String INFINITY_FAST_VIDEO_SPANISH = "https://youtu.be/BC4w4mhdh8g";
    public static final String INFINITY_FAST_VIDEO_THE_REST= "https://youtu.be/AyuW1a4F_-4";
    public static final String INFINITY_FAST_VIDEO_DUTCH   = "https://youtu.be/0cwnH-H-mzg";

    public static final String MOTION_VIDEO_FRENCH  = "https://youtu.be/AIzB-DPptWk";
    public static final String MOTION_VIDEO_GERMAN  = "https://youtu.be/YFuY0b8dBlc";
    public static final String MOTION_VIDEO_SPANISH = "https://youtu.be/xs1IPbPtJpk";
    public static final String MOTION_VIDEO_ITALIAN = "https://youtu.be/944Y164UnWw";
    public static final String MOTION_VIDEO_THE_REST= "https://youtu.be/giAEEsnhPYA";
    public static final String MOTION_VIDEO_DUTCH   = "https://youtu.be/r3BnUJ5-WA8";
    /**
     * MOTION_VIDEO has no language suffix, and its link differs from each of the language variants
     * above.
     */
    public static final String MOTION_VIDEO         = "https://youtu.be/FsZEOmsP6E0";

    public static final String SILKIN7_VIDEO_FRENCH  = "https://youtu.be/YScn1WyodfI";
    public static final String SILKIN7_VIDEO_GERMAN  = "https://youtu.be/ToHAL7i67BM";
    public static final String SILKIN7_VIDEO_SPANISH = "https://youtu.be/0LXfi-7z_nQ";
    public static final String SILKIN7_VIDEO_THE_REST= "https://youtu.be/ToVhzKWKBAk";
    public static final String SILKIN7_VIDEO_DUTCH   = "https://youtu.be/OsLhKWIN4ew";

    public static final String SILKN_FLASH_AND_GO_EXPRESS_VIDEO = "https://youtu.be/dhXl00JzHTY";

    public static final String NUMBER_OF_ROWS = "NUMBER_OF_ROWS";
    public static final String SELECTED_LANGUAGE = "selectedLanguage";

    public static final String LIST_DATA = "LIST_DATA";
    public static final String LIST_COUNT_OFFSET = "listCountOffset";

    /**
     * These are bare file names, not paths or URLs. Several contain spaces or a tilde, so they
     * must be percent-encoded if placed in a URI.
     */
    public static final String PDF_RAPID_CS_PL_SK_HU = "PB108615A.pdf";
    public static final String PDF_RAPID_ELSE = "PB108614A.pdf";
    public static final String PDF_GLIDE_EXPRESS_DE_BG_HU_RO_CS_SL_PL = "PB107630C.pdf";
    public static final String PDF_GLIDE_EXPRESS_ELSE = "PB107522B.pdf";
    public static final String PDF_GLIDE_MEN_ONLY_BULGARIAN = "PB110084A~Glide Men_UM_EU E.pdf";
    public static final String PDF_GLIDE_MEN_ONLY_ENGLISH = "PB110083A~Glide Men_UM_EU W1+2.pdf";
    public static final String PDF_INFINITY_NO_TCHIBO_GERMAN_BU_HUN_RO_CZ_SL_PL = "PB110038B~Infinity_UM_EU E.pdf";
    public static final String PDF_INFINITY_NO_TCHIBO_NO_FI_SE_DK_RU_IT = "PB110158B~Infinity_UM_EU W2.pdf";
    public static final String PDF_INFINITY_NO_TCHIBO_OTHER_LANGUEGES = "PB110037B~Infinity_UM_EU W1.pdf";
    public static final String PDF_INFINITY_TCHIBO_CS_PL_SK_HU = "PB109927A_Infinity_Tchibo_UM_CS_PL_SK_HU.pdf";
    public static final String PDF_INFINITY_TCHIBO_OTHER_LANGUEGES = "PB110000A_Infinity_Tchibo_UM_DE_EN_FR.pdf";
    public static final String PDF_GLIDE_FAST = "PB105600F~Glide_UM_AU.pdf";
    public static final String PDF_JEWEL_JAPAN = "PB111956B_Jewel_UM_Japan.pdf";
    public static final String PDF_JEWEL_ASIA = "PB111953B_Jewel_Asia_UM.pdf";
    public static final String PDF_JEWEL_UM_124 = "PB111258A_Jewel_UM_EU_1_2_4.pdf";
    public static final String PDF_JEWEL_UM_3 = "PB111259A_Jewel_UM_EU_3.pdf";
    public static final String PDF_GLIDE_UNISEX_GERMAN = "PB110693A~Glide Unisex 300K_Tchibo_UM_CS+PL+SK+HU.pdf";
    public static final String PDF_GLID_UNISEX_ENGLISH = "PB110692A~Glide Unisex 300K_Tchibo_UM_DE+EN+FR.pdf";
    public static final String PDF_INFINITY_NO_TCHIBO_ASIA = "PB110610A~Infinity_UM_AS.pdf";
    public static final String PDF_FLASH_GO_JEWEL = "PB111260B_Jewel_UM_NA.pdf";
    public static final String PDF_FLASH_GO_EXPRESS = "PB108951B_Glide_Compact_Express_NA.pdf";
    /**
     * This value and the next constant name the same file, so both lead to one document.
     */
    public static final String PDF_FLASH_AND_GO_ASIA = "PB112111A_motion_124.pdf";
    public static final String PDF_MOTION_EN_FR_DU_SP_PO_GR_IL_NO_FI__SW_DANI_HER= "PB112111A_motion_124.pdf";
    public static final String PDF_MOTION_THE_REST = "PB112112A_Motion_EU3_UM.pdf";
    public static final String PDF_FLASH_AND_GO_PRO_EN_FR_SP_ = "PB112110A_FNG_Pro_UM.pdf";
    public static final String PDF_SATIN_GLOW = "PB114311A_SatinGlow_EN_PL_RU_TR_UM_inside.pdf";
    public static final String PDF_SATIN_GLOW_FREEDOM = "PB112998A_SatinGlow_Freedom_UM_for_APP.pdf";
    public static final String PDF_SILKIN7 = "PB112112A_Silkin7.pdf";
    public static final String PDF_INFINTY_FAST = "PB112112A_INFINTY_FAST.pdf";


    public static final String PDF_ = "pdfdpfdf";

    public static final String REMINDER_BODY = "note_body";

    public static final String LANGUAGE_ID = "languageId";

    /**
     * Device ID numbers are neither ordered nor contiguous, and the names mix a k prefix with
     * plain ones. All sixteen values are distinct, so all of them can be case labels in one
     * switch.
     */
    public static final int SILKIN_JEWEL_ID = 27;
    public static final int SILKIN_FNG_PRO_ID = 26;
    public static final int SILKN_MOTION_ID = 25;
    public static final int SILKN_FLASH_AND_GO_EXPRESS_ID = 22;
    public static final int SILKIN_FLASH_AND_GO_JEWEL_ID = 28;
    public static final int SILKN_SATINFGLOW_FREEDOM = 60;
    public static final int kINFINITY_FAST = 65;
    public static final int kSILKIN_7 = 66;
    public static final int SILKN_GLIDE_MEN_ONLY_ID = 35;
    public static final int SILKN_GLIDE_UNISEX_ID = 34;
    public static final int SILKN_INFINITY_ID = 6;
    public static final int SILKN_GLIDE_FAST_ID = 5;
    public static final int SILKN_GLIDE_EXPRESS_ID = 4;
    public static final int SILKN_GLIDE_RAPID_ID = 3;
    public static final int SILKN_GLIDE_EXPRESS_FOR_WOMEN_ID = 7;
    public static final int SILKN_GLIDE_EXPRESS_FOR_MEN_ID = 8;

    public static final String sf_HTTPS_PREFIX = "https://";

    public static final String sf_HTTP_PREFIX = "http://";
    /**
     * The four request codes are distinct, so a result handler comparing the code can tell which
     * request came back. All of them are below 65536.
     */
    public static final int sf_COUNTRIES_FRAGMENT_REQUEST_CODE = 3759;
    public static final int sf_LANGUAGES_FRAGMENT_REQUEST_CODE = 3760;
    public static final int sf_BLE_DEVICE_REQUEST_CODE = 3761;
    public static final int sf_MY_SILKN_SELECT_REQUEST_CODE = 1643;
    /**
     * The tel: URI scheme, followed directly by a phone number, for example "tel:" + "12345".
     */
    public static final String sf_PHONE_DIAL_PREFIX = "tel:";
    public static final String sf_TERMS_AND_CONDITIONS_URL = "file:///android_asset/t_and_c_silkn.htm";
}
