/*
 * Builds the web-service endpoint URLs, the token request body and product image URLs from one
 * environment chosen in code. Each endpoint constant joins the environment's service base URL with
 * a fixed path when the class is initialized, and its getter returns that string unchanged. A JVM
 * system property can replace the base URL, but only if it is set before the class is first used.
 * Image URLs read their base on every call.
 */
package services;

import android.net.Uri;
import android.text.TextUtils;

public class WSStringBuilder {

    /**
     * Selects which enum entry supplies the base URLs for every constant below.
     */
    private static final eEnvironment ENVIRONMENT = eEnvironment.Prod;

    /**
     * Characters that Uri.encode leaves as they are when building image URLs, so path separators,
     * query marks and existing percent escapes survive.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * Each entry holds a service base and an image base, and both getters prefer a system property
     * for that role over the stored value.
     */
    private enum eEnvironment {
        Dev("https://ws.vendor.example", "https://bo.vendor.example/ProductImages/"),
        Prod("https://ws.vendor.example", "https://bo.vendor.example/ProductImages/");

        private String mWsBaseUrl;
        private String mImagesBaseUrl;

        eEnvironment(String iWsBaseUrl, String iImagesBaseUrl){
            this.mWsBaseUrl = iWsBaseUrl;
            this.mImagesBaseUrl = iImagesBaseUrl;
        }

        public String getWsBaseUrl(){
            return System.getProperty("silkn.wsBaseUrl", mWsBaseUrl);
        }

        public String getImagesBaseUrl(){
            return System.getProperty("silkn.imagesBaseUrl", mImagesBaseUrl);
        }
    }

    /**
     * Evaluated once during class initialization, so a later change to the system property does
     * not move this or any other endpoint constant.
     */
    private static final String SIGN_UP = ENVIRONMENT.getWsBaseUrl() + "/api/register/signup";

    private static final String LOGIN = ENVIRONMENT.getWsBaseUrl() + "/api/users/login";
    private static final String GET_ACCESS_FOR_TOKEN = ENVIRONMENT.getWsBaseUrl() + "/getauth";
    /**
     * Form-encoded body for the token call. The email is appended URL-encoded.
     */
    private static final String BODY_REQUEST_GET_ACCESS_FOR_TOKEN = "grant_type=password&username=";

    private static final String SET_USER_SETTINGS = ENVIRONMENT.getWsBaseUrl() + "/api/users/setusersettings";
    private static final String RESET_PASSWORD = ENVIRONMENT.getWsBaseUrl() + "/api/register/resetpassword";

    private static final String SET_TREATMENT_AREA = ENVIRONMENT.getWsBaseUrl() + "/api/treatments/settreatmentarea";
    private static final String SET_TREATMENT_CALENDER_ID = ENVIRONMENT.getWsBaseUrl() + "/api/treatments/settreatmentscalendarids";
    private static final String DELAY_TREATMENTS = ENVIRONMENT.getWsBaseUrl() + "/api/treatments/delaytreatments";
    private static final String FINISH_TREATMENT = ENVIRONMENT.getWsBaseUrl() + "/api/treatments/finishtreatment";
    private static final String SUMMARY_TREATMENT = ENVIRONMENT.getWsBaseUrl() + "/api/treatments/summary";
    private static final String GET_SILKN_DB = ENVIRONMENT.getWsBaseUrl() + "/api/register/getpublicdata";
    private static final String PAIR_BLE_DEVICE =ENVIRONMENT.getWsBaseUrl() + "/api/devices/pairbledevice" ;

    private static final String SET_BLE_DATA = ENVIRONMENT.getWsBaseUrl() + "/api/devices/setbledata" ;

    private static final String CHANGE_PASSWORD = ENVIRONMENT.getWsBaseUrl() + "/api/users/changepassword";

    private static final String UPLOAD_USER_DATA = ENVIRONMENT.getWsBaseUrl() + "/api/data/uploaddata";


    private static final String GET_COUNTRY_BY_IP = ENVIRONMENT.getWsBaseUrl() + "/api/publicdata/getcountrybyip";
    private static final String REPORT_MALFUNCTION = ENVIRONMENT.getWsBaseUrl() + "/api/devices/reportmalfunction";


    public static String getSignUp() {
        return SIGN_UP;
    }

    public static String getLoginURL() {
        return LOGIN;
    }

    public static String getGetAccessForTokenURL() {
        return GET_ACCESS_FOR_TOKEN;
    }

    public static String getBodyRequestAccessForToken(String iEmailAddress) {
        return BODY_REQUEST_GET_ACCESS_FOR_TOKEN + (TextUtils.isEmpty(iEmailAddress) ? "" : Uri.encode(iEmailAddress));
    }

    public static String getUserSettingsURL() {
        return SET_USER_SETTINGS;
    }

    public static String getResetPasswordURL() {
        return RESET_PASSWORD;
    }

    public static String getTreatmentAreaURL() {
        return SET_TREATMENT_AREA;
    }

    public static String getTreatmentCalenderIdURL() {
        return SET_TREATMENT_CALENDER_ID;
    }

    public static String getDelayTreatmentsURL() {
        return DELAY_TREATMENTS;
    }

    public static String getFinishTreatmentURL() {
        return FINISH_TREATMENT;
    }

    public static String getSummaryTreatmentURL() {
        return SUMMARY_TREATMENT;
    }

    public static String getSilknDbURL() {
        return GET_SILKN_DB;
    }

    public static String getPairBleDevice() {
        return PAIR_BLE_DEVICE;
    }

    public static String getSetBleDataURL() {
        return SET_BLE_DATA;
    }

    public static String getChangePassword() {
        return CHANGE_PASSWORD;
    }

    public static String getUploadUserData() {
        return UPLOAD_USER_DATA;
    }

    public static String getGetCountryByIp() {
        return GET_COUNTRY_BY_IP;
    }

    public static String getReportMalfunction() {
        return REPORT_MALFUNCTION;
    }

    /**
     * Percent-encodes the given path except for the allowed characters and appends it to the image
     * base, so shoes/red shoe.png becomes the base followed by shoes/red%20shoe.png; null or empty
     * input returns an empty string rather than the bare base.
     */
    public static String getSilknProductImageUrl(String iBaseUrl) {
        return TextUtils.isEmpty(iBaseUrl) ? "" : ENVIRONMENT.getImagesBaseUrl() + Uri.parse(Uri.encode(iBaseUrl, ALLOWED_URI_CHARS));
    }
}
