/*
 * Sends the signed-in user's settings, password change, treatment area, treatment delays, finished
 * treatments, treatment summaries and BLE pairing or data to the web service as Volley POST
 * requests. Each public method follows one pattern: it returns silently if the request queue or
 * either listener is missing, then hands a callback to getNewTokenIfNeeded and, only inside that
 * callback, builds headers from the current user, wraps the body in a JacksonRequest and adds it
 * to the queue. Treatment-changing calls pick one of two response shapes. A ResponseTreatments
 * answer goes through createTreatmentsIntermediateListener, which removes calendar events and sets
 * calendar ids before the caller sees a ResponseDataBases. A ResponseDataBases answer is wrapped
 * by createUserServicesIntermediateListener. The shared state is the current user held by the
 * application singleton and the local databases that DBManager updates before the caller's
 * listener runs.
 */
package services.controllers;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.HashMap;

import services.WSStringBuilder;
import services.objects.request.RequestChangePassword;
import services.objects.request.RequestDelayTreatments;
import services.objects.request.RequestFinishTreatment;
import services.objects.request.RequestPairBleDevice;
import services.objects.request.RequestSetBleData;
import services.objects.request.RequestSetTreatmentArea;
import services.objects.request.RequestSummaryTreatment;
import services.objects.response.ResponseChangePassword;
import services.objects.response.ResponseDataBases;
import services.objects.response.ResponseSetUserSettings;
import services.objects.response.ResponseTokenForWs;
import services.objects.response.ResponseTreatments;
import services.utils.JacksonRequest;

import utils.GeneralMethods;
import utils.ble.objects.TreatmentDynamicInformation;
import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.User;

/**
 * The request queue, the token step, setTreatmentsCalendarIds and
 * createUserServicesIntermediateListener are not declared here and are called unqualified, so they
 * are inherited through SplashController.
 */
public class MainController extends SplashController{

    /**
     * Used only in summaryTreatment, where an exact match on discomfort or on side effects sends
     * the summary down the treatments branch; any other value, higher or lower, does not.
     */
    private static final int HIGHEST_SIDE_EFFECT_OR_DISCOMFORT_LEVEL = 4;

    /**
     * MainController method: POST <br>
     * Sends the user settings and updates the local databases from the response
     * @param iShouldUpdateCalendar - Whether to update the calendar ids of the untreated treatments
     * @param iShouldUpdateReminders - Whether to reschedule the reminder notifications
     * @param iListener - Response Listener on success
     * @param iErrorListener - Response Error Listener on failure
     */
    public void setUserSettings(final boolean iShouldUpdateCalendar, final boolean iShouldUpdateReminders,
                                final Response.Listener<ResponseSetUserSettings> iListener,
                                final Response.ErrorListener iErrorListener)
    {
        // The early return calls neither listener and queues nothing, so a caller that passes a
        // null listener never hears back.
        if(isRequestQueueNull() || iListener == null || iErrorListener == null)
            return;

        // Building the request inside the token callback means the headers are generated only
        // after the token step has answered. A failure in that step goes straight to
        // iErrorListener, and no settings request is sent.
        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iTokenResponse) {
                // With no current user, both user and headers stay null and the request is still
                // queued with a null body and null headers.
                User user = null;
                HashMap<String,String> headers = null;
                if(SilknApplication.getInstance().getCurrentUser() != null) {
                    user = SilknApplication.getInstance().getCurrentUser();
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();
                }

                final Response.Listener<ResponseSetUserSettings> userSettingsListener = new Response.Listener<ResponseSetUserSettings>() {
                    @Override
                    public void onResponse(final ResponseSetUserSettings iSettingsResponse) {

                        // A missing response or missing content is turned into an empty
                        // VolleyError, so the success path below can rely on getContent() being
                        // non-null.
                        if(iSettingsResponse == null || iSettingsResponse.getContent()==null)
                        {
                            iErrorListener.onErrorResponse(new VolleyError());
                            return;
                        }

                        // The returned device list replaces the one on the current user, which is
                        // then saved, before the databases are touched.
                        SilknApplication.getInstance().getCurrentUser().setUserDevices(iSettingsResponse.getContent().getUserDevices());
                        SilknApplication.getInstance().setAndSaveUserData(SilknApplication.getInstance().getCurrentUser());

                        // Both databases are refreshed from the same response: the shared one
                        // through updateSilknDbIfNeeded and the user one unconditionally through
                        // updateUserDb.
                        DBManager.updateSilknDbIfNeeded(iSettingsResponse.getContent().getSilknDB());
                        DBManager.updateUserDb(iSettingsResponse.getContent().getUserDB());

                        // Reminders are rescheduled only after updateUserDb has run, so they are
                        // built from the freshly received user database.
                        if(iShouldUpdateReminders)
                            GeneralMethods.setNewReminderNotifications();

                        // When calendar ids must be updated, the caller's listener is deferred
                        // until setTreatmentsCalendarIds answers. Otherwise it is called at once
                        // with the settings response.
                        if(iShouldUpdateCalendar)
                        {
                            // Whatever the calendar call returns, the caller receives the original
                            // settings response and not iDbResponse. A null or empty iDbResponse
                            // only skips the extra database refresh.
                            Response.Listener<ResponseDataBases> calendarListener = new Response.Listener<ResponseDataBases>() {
                                @Override
                                public void onResponse(ResponseDataBases iDbResponse) {
                                    if (iDbResponse != null && iDbResponse.getContent() != null) {
                                        DBManager.updateSilknDbIfNeeded(iDbResponse.getContent().getSilknDB());
                                        DBManager.updateUserDb(iDbResponse.getContent().getUserDB());
                                    }
                                    iListener.onResponse(iSettingsResponse);
                                    return;
                                }
                            };

                            // All untreated treatments are read from the database after the
                            // updates above, so the ids are set against the data just received.
                            setTreatmentsCalendarIds(DBManager.getAllUntreatedTreatments(),calendarListener,iErrorListener);
                        }
                        else
                            iListener.onResponse(iSettingsResponse);
                    }
                };

                JacksonRequest<ResponseSetUserSettings> dbJR =
                        new JacksonRequest<ResponseSetUserSettings>(Request.Method.POST, WSStringBuilder.getUserSettingsURL(), user,
                                ResponseSetUserSettings.class,userSettingsListener,iErrorListener);
                // The headers are passed as built, which is null when there was no current user.
                dbJR.setHeaders(headers);
                getRequestQueue().add(dbJR);
            }
        }, iErrorListener);

    }

    /**
     * MainController method: POST <br>
     * Change the use password
     * @param iNewPassword - The new password
     * @param iListener - Response Listener on success
     * @param iErrorListener - Response Error Listener on failure
     */
    public void changePassword(final String iNewPassword,
                               final Response.Listener<ResponseChangePassword> iListener,
                               final Response.ErrorListener iErrorListener)
    {
        // Same guard as in setUserSettings: nothing is sent and no listener is called.
        if(isRequestQueueNull() || iListener == null || iErrorListener == null)
            return;

        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iTokenResponse) {
                RequestChangePassword rcp = null;
                HashMap<String,String> headers = null;

                // Both a non-empty new password and a current user are required. When either is
                // missing, the body and the headers stay null but the request is still queued.
                if(!TextUtils.isEmpty(iNewPassword) && SilknApplication.getInstance().getCurrentUser() != null){
                    // The body is a freshly constructed RequestChangePassword. The old and new
                    // passwords travel as headers, not in the body.
                    rcp = new RequestChangePassword();
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();
                    // The old password is taken from the stored user object, so it must match what
                    // the server has for the password change to succeed.
                    headers.put("OldPassword", SilknApplication.getInstance().getCurrentUser().getPassword());
                    headers.put("NewPassword", iNewPassword);
                }

                // iListener is handed to the request unwrapped, so no local database or user data
                // is changed here.
                JacksonRequest<ResponseChangePassword> dbJR =
                        new JacksonRequest<ResponseChangePassword>(Request.Method.POST, WSStringBuilder.getChangePassword(), rcp,
                                ResponseChangePassword.class,iListener,iErrorListener);
                dbJR.setHeaders(headers);
                getRequestQueue().add(dbJR);
            }
        }, iErrorListener);
    }

    /**
     * MainController method: POST <br>
     * Set the treatment area
     * @param iBodyPart - The treatment area
     * @param iListener - Response Listener on success
     * @param iErrorListener - Response Error Listener on failure
     */
    public void setTreatmentArea(final BodyPart iBodyPart,
                                 final Response.Listener<ResponseDataBases> iListener,
                                 final Response.ErrorListener iErrorListener)
    {
        // Same guard as the other methods; a null iBodyPart is not caught here but below.
        if(isRequestQueueNull() || iListener == null || iErrorListener == null)
            return;
        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iTokenResponse) {
                User user = null;
                RequestSetTreatmentArea rsta = null;
                HashMap<String,String> headers = null;
                // The body is built only when there is both a current user and a body part;
                // otherwise user, body and headers are all null.
                if(SilknApplication.getInstance().getCurrentUser() != null && iBodyPart!=null){
                    user = SilknApplication.getInstance().getCurrentUser();
                    rsta = new RequestSetTreatmentArea(user, iBodyPart);
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();
                }

                // A null user counts as not app-calendar. For example, if no user is signed in,
                // the treatments branch is taken with a null body; a user whose
                // isAppCalendarType() is true gets the databases branch.
                if (user == null || !user.isAppCalendarType())
                {
                    // The server answer is parsed as ResponseTreatments and passed through the
                    // intermediate listener, which updates the calendar and databases before the
                    // caller gets a ResponseDataBases.
                    JacksonRequest<ResponseTreatments> dbJR =
                            new JacksonRequest<ResponseTreatments>(Request.Method.POST, WSStringBuilder.getTreatmentAreaURL(), rsta,
                                    ResponseTreatments.class,createTreatmentsIntermediateListener(iListener,iErrorListener),iErrorListener);
                    dbJR.setHeaders(headers);
                    getRequestQueue().add(dbJR);
                }
                else
                {
                    // For app-calendar users the answer is parsed directly as ResponseDataBases
                    // and wrapped by the inherited user-services listener.
                    JacksonRequest<ResponseDataBases> dbJR =
                            new JacksonRequest<ResponseDataBases>(Request.Method.POST, WSStringBuilder.getTreatmentAreaURL(), rsta,
                                    ResponseDataBases.class,createUserServicesIntermediateListener(iListener),iErrorListener);
                    dbJR.setHeaders(headers);
                    getRequestQueue().add(dbJR);
                }

            }
        }, iErrorListener);
    }

    /**
     * MainController method: POST <br>
     * delay Treatments
     * @param iRequestDelayTreatments - The request object
     * @param iListener - Response Listener on success
     * @param iErrorListener - Response Error Listener on failure
     */
    public void delayTreatments(final RequestDelayTreatments iRequestDelayTreatments,
                                final Response.Listener<ResponseDataBases> iListener,
                                final Response.ErrorListener iErrorListener)
    {

        // Same guard; iRequestDelayTreatments is not checked for null and is sent as given.
        if(isRequestQueueNull() || iListener == null || iErrorListener == null)
            return;

        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iTokenResponse) {
                HashMap<String,String> headers = null;
                // Headers are generated only when a current user exists; otherwise the request
                // goes out with null headers.
                if(SilknApplication.getInstance().getCurrentUser() != null)
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();

                // The current user is read again here rather than cached, and the same rule
                // applies as in setTreatmentArea: no user or not app-calendar means the treatments
                // branch.
                if (SilknApplication.getInstance().getCurrentUser() == null || !SilknApplication.getInstance().getCurrentUser().isAppCalendarType())
                {
                    JacksonRequest<ResponseTreatments> dbJR =
                            new JacksonRequest<ResponseTreatments>(Request.Method.POST, WSStringBuilder.getDelayTreatmentsURL(), iRequestDelayTreatments,
                                    ResponseTreatments.class,createTreatmentsIntermediateListener(iListener,iErrorListener),iErrorListener);
                    dbJR.setHeaders(headers);
                    getRequestQueue().add(dbJR);
                }
                else
                {
                    JacksonRequest<ResponseDataBases> dbJR =
                            new JacksonRequest<ResponseDataBases>(Request.Method.POST, WSStringBuilder.getDelayTreatmentsURL(), iRequestDelayTreatments,
                                    ResponseDataBases.class,createUserServicesIntermediateListener(iListener),iErrorListener);
                    dbJR.setHeaders(headers);
                    getRequestQueue().add(dbJR);
                }
            }
        }, iErrorListener);


    }

    /**
     * MainController method: POST <br>
     * finish a Treatment
     * @param iRequestFinishTreatment - The request object
     * @param iListener - Response Listener on success
     * @param iErrorListener - Response Error Listener on failure
     */
    public void finishTreatment(final RequestFinishTreatment iRequestFinishTreatment,
                                final Response.Listener<ResponseDataBases> iListener,
                                final Response.ErrorListener iErrorListener)
    {

        // Same guard as above.
        if(isRequestQueueNull() || iListener == null || iErrorListener == null)
            return;

        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iTokenResponse) {
                HashMap<String,String> headers = null;
                if(SilknApplication.getInstance().getCurrentUser() != null)
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();

                // The treatments branch needs a non-null request that is not a test and a user who
                // is not app-calendar. For example, a test finish, or any finish by an
                // app-calendar user, goes to the databases branch, as does a null request.
                if(iRequestFinishTreatment != null && !iRequestFinishTreatment.isTest() &&!SilknApplication.getInstance().getCurrentUser().isAppCalendarType())
                {
                    // Real finishes for non-app-calendar users get the calendar cleanup and id
                    // update through createTreatmentsIntermediateListener.
                    JacksonRequest<ResponseTreatments> dbJR =
                            new JacksonRequest<ResponseTreatments>(Request.Method.POST, WSStringBuilder.getFinishTreatmentURL(), iRequestFinishTreatment,
                                    ResponseTreatments.class,createTreatmentsIntermediateListener(iListener,iErrorListener),iErrorListener);
                    dbJR.setHeaders(headers);
                    getRequestQueue().add(dbJR);
                }
                else
                {
                    // The same URL is used in both branches; only the expected response type and
                    // its listener differ.
                    JacksonRequest<ResponseDataBases> dbJR =
                            new JacksonRequest<ResponseDataBases>(Request.Method.POST, WSStringBuilder.getFinishTreatmentURL(), iRequestFinishTreatment,
                                    ResponseDataBases.class,createUserServicesIntermediateListener(iListener),iErrorListener);
                    dbJR.setHeaders(headers);
                    getRequestQueue().add(dbJR);
                }

            }
        }, iErrorListener);


    }

    /**
     * MainController method: POST <br>
     * summary Treatment
     * @param iRequestSummaryTreatment - The request object
     * @param iListener - Response Listener on success
     * @param iErrorListener - Response Error Listener on failure
     */
    public void summaryTreatment(final RequestSummaryTreatment iRequestSummaryTreatment,
                                 final Response.Listener<ResponseDataBases> iListener,
                                 final Response.ErrorListener iErrorListener)
    {

        // Same guard as above.
        if(isRequestQueueNull() || iListener == null || iErrorListener == null)
            return;

        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iTokenResponse) {
                HashMap<String,String> headers = null;
                if(SilknApplication.getInstance().getCurrentUser() != null)
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();

                // All of these must hold: a non-null request, not a test, not app-calendar, and
                // discomfort or side effects equal to the highest level. For example, discomfort 4
                // with side effects 1 takes the treatments branch, while discomfort 3 with side
                // effects 3 takes the databases branch.
                if(iRequestSummaryTreatment != null && !iRequestSummaryTreatment.isTest() &&
                        !SilknApplication.getInstance().getCurrentUser().isAppCalendarType() &&
                        (iRequestSummaryTreatment.getDiscomfort() == HIGHEST_SIDE_EFFECT_OR_DISCOMFORT_LEVEL || iRequestSummaryTreatment.getSideEffects() == HIGHEST_SIDE_EFFECT_OR_DISCOMFORT_LEVEL))
                {
                    JacksonRequest<ResponseTreatments> dbJR =
                            new JacksonRequest<ResponseTreatments>(Request.Method.POST, WSStringBuilder.getSummaryTreatmentURL(), iRequestSummaryTreatment,
                                    ResponseTreatments.class,createTreatmentsIntermediateListener(iListener,iErrorListener),iErrorListener);
                    dbJR.setHeaders(headers);
                    getRequestQueue().add(dbJR);
                }
                else
                {
                    // Summaries that do not reach the highest level on either measure get the
                    // plain databases handling.
                    JacksonRequest<ResponseDataBases> dbJR =
                            new JacksonRequest<ResponseDataBases>(Request.Method.POST, WSStringBuilder.getSummaryTreatmentURL(), iRequestSummaryTreatment,
                                    ResponseDataBases.class,createUserServicesIntermediateListener(iListener),iErrorListener);
                    dbJR.setHeaders(headers);
                    getRequestQueue().add(dbJR);
                }

            }
        }, iErrorListener);
    }

    /**
     * MainController method: POST <br>
     * Pair Ble Device
     * @param iListener - Response Listener on success
     * @param iErrorListener - Response Error Listener on failure
     */
    public void pairBleDevice(final Response.Listener<services.objects.response.Response> iListener,
                              final Response.ErrorListener iErrorListener)
    {
        // Same guard as above.
        if(isRequestQueueNull() || iListener == null || iErrorListener == null)
            return;

        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iTokenResponse) {
                RequestPairBleDevice rpbd = null;
                HashMap<String,String> headers = null;

                // The pairing body is an empty new RequestPairBleDevice built only when a user
                // exists; otherwise a null body is sent.
                if(SilknApplication.getInstance().getCurrentUser() != null){
                    rpbd = new RequestPairBleDevice();
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();
                }
                // The response is parsed into the base response type and handed straight to
                // iListener, with no local updates.
                JacksonRequest<services.objects.response.Response> dbJR =
                        new JacksonRequest<services.objects.response.Response>(Request.Method.POST, WSStringBuilder.getPairBleDevice(), rpbd,
                                services.objects.response.Response.class,iListener,iErrorListener);
                dbJR.setHeaders(headers);
                getRequestQueue().add(dbJR);
            }
        }, iErrorListener);
    }

    /**
     * MainController method: POST <br>
     * Sets BLE data
     * @param iIsDeviceLocked - Indicates if the device is locked or not
     * @param iTreatmentDynamicInformation - The treatment's dynamic information
     * @param iListener - Response Listener on success
     * @param iErrorListener - Response Error Listener on failure
     */
    public void setBleData(final boolean iIsDeviceLocked, final TreatmentDynamicInformation iTreatmentDynamicInformation, final Response.Listener<services.objects.response.Response> iListener, final Response.ErrorListener iErrorListener)
    {

        // Same guard as above.
        if(isRequestQueueNull() || iListener == null || iErrorListener == null)
            return;

        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iTokenResponse) {
                RequestSetBleData rsbd = null;
                HashMap<String,String> headers = null;

                // The lock flag and treatment information are copied into the request only when a
                // current user exists; otherwise the body is null.
                if(SilknApplication.getInstance().getCurrentUser() != null){
                    rsbd = new RequestSetBleData(iIsDeviceLocked, iTreatmentDynamicInformation);
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();
                }
                // As with pairing, the base response type goes straight to the caller without
                // touching local data.
                JacksonRequest<services.objects.response.Response> dbJR =
                        new JacksonRequest<services.objects.response.Response>(Request.Method.POST, WSStringBuilder.getSetBleDataURL(), rsbd,
                                services.objects.response.Response.class,iListener,iErrorListener);
                dbJR.setHeaders(headers);
                getRequestQueue().add(dbJR);
            }
        }, iErrorListener);
    }

    // Deletes removed treatments' calendar events, then updates the calendar ids of the changed ones
    private Response.Listener<ResponseTreatments> createTreatmentsIntermediateListener(final Response.Listener<ResponseDataBases> iListener,
                                                                                       final Response.ErrorListener iErrorListener)
    {
        // The returned listener adapts a ResponseTreatments answer into the ResponseDataBases that
        // the public callers expect, by running a second call through setTreatmentsCalendarIds.
        return new Response.Listener<ResponseTreatments>() {
            @Override
            public void onResponse(final ResponseTreatments iTreatmentsResponse) {

                // A null answer or missing content is reported as an empty VolleyError, and no
                // calendar events are deleted.
                if(iTreatmentsResponse == null || iTreatmentsResponse.getContent()==null) {
                    iErrorListener.onErrorResponse(new VolleyError());
                    return;
                }

                // This listener forwards iDbResponse as received, so the caller's listener can be
                // called with null when the second call returns nothing; the databases are
                // refreshed only when content is present.
                Response.Listener<ResponseDataBases> basesListener = new Response.Listener<ResponseDataBases>() {
                    @Override
                    public void onResponse(ResponseDataBases iDbResponse) {
                        if(iDbResponse != null && iDbResponse.getContent()!=null){
                            DBManager.updateSilknDbIfNeeded(iDbResponse.getContent().getSilknDB());
                            DBManager.updateUserDb(iDbResponse.getContent().getUserDB());
                        }

                        iListener.onResponse(iDbResponse);
                        return;
                    }
                };

                // Deletion runs before the id update is started, so events of removed treatments
                // are gone before the remaining ones are reassigned.
                GeneralMethods.deleteFollowingCalendarEvents(iTreatmentsResponse.getContent().getTreatmentsToDelete());
                setTreatmentsCalendarIds(iTreatmentsResponse.getContent().getTreatmentsToUpdate(),basesListener,iErrorListener);
            }
        };
    }
}
