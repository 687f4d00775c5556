package services.controllers;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import services.WSStringBuilder;
import services.objects.request.RequestReportDeviceMalfunction;
import services.objects.request.RequestSetTreatmentsCalendarIDs;
import services.objects.response.ResponseDataBases;
import services.objects.response.ResponseLogin;
import services.objects.response.ResponseReportDeviceMalfunction;
import services.objects.response.ResponseSignUp;
import services.objects.response.ResponseTokenForWs;
import services.objects.response.ResponseUploadUserData;
import services.utils.JacksonRequest;
import services.utils.TokenRequest;

import utils.GeneralMethods;
import utils.PreferencesUtils;
import utils.Utils;
import utils.ble.objects.DeviceErrors;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.Treatment;
import utils.global.User;

/**
 * Builds and queues the startup web service requests. setTreatmentsCalendarIds and
 * reportDeviceMalfunctions refresh the token first, while requestGetSilknDb sends only a key
 * header.
 */
public class SplashController extends AController {

    /**
     * The token counts as expired once 23 or more whole hours have passed since the last
     * successful refresh.
     */
    private static final long MAX_TOKEN_LIFE_SPAN = 23;

    /**
     * Request for get the DB dat files (Silkn && user) online
     *
     * @param iListener used to provide the response
     * @param iError    used to provide any error que can occur during the service
     */

    public void requestGetSilknDb(Response.Listener<ResponseDataBases> iListener, Response.ErrorListener iError) {
        // A missing queue or listener drops the request silently, and neither listener is ever
        // called.
        if (isRequestQueueNull() || iListener == null || iError == null) {
            return;
        }
        HashMap<String, String> headers = new HashMap<>();

        String apiKey = "YOUR_API_KEY";
        headers.put("Key", apiKey);

        // The response goes through the intermediate listener, so the Silkn and user DBs are
        // stored before iListener sees it.
        JacksonRequest<ResponseDataBases> request = new JacksonRequest<>(
                Request.Method.GET, WSStringBuilder.getSilknDbURL(), null, ResponseDataBases.class,
                createUserServicesIntermediateListener(iListener), iError);

        request.setHeaders(headers);
        getRequestQueue().add(request);
    }

    /**
     * Request for get the token
     * This request is username and password base
     *
     * @param iListener used to provide the response
     * @param iError    used to provide any error que can occur during the service
     */
    private void getTokenForWsAccess(Response.Listener<ResponseTokenForWs> iListener,
                                     Response.ErrorListener iError) {

        if (isRequestQueueNull() || iListener == null || iError == null) {
            return;
        }
        TokenRequest<ResponseTokenForWs> tokenRequest = new TokenRequest<>(
                Request.Method.POST, WSStringBuilder.getGetAccessForTokenURL(), null,
                ResponseTokenForWs.class, iListener, iError);
        // With no user, the token request is still queued, but it has no credential headers and no
        // body.
        if (SilknApplication.getInstance().getCurrentUser() != null) {
            tokenRequest.setHeaders(SilknApplication.getInstance().getCurrentUser().generatePasswordOnlyRequestHeaders());
            tokenRequest.setBody(WSStringBuilder.
                    getBodyRequestAccessForToken(SilknApplication.getInstance().getCurrentUser().getEmail()));
        }
        getRequestQueue().add(tokenRequest);
    }

    /**
     * Request for if needed a new token and we do this without the user be aware of it
     * @param iListener used to provide the response
     * @param iError    used to provide any error que can occur during the service
     */
    protected void getNewTokenIfNeeded(Response.Listener<ResponseTokenForWs> iListener,
                                       Response.ErrorListener iError) {
        // The time is taken before the request is sent, so the stored refresh time is the send
        // time and the token is renewed slightly early rather than late.
        final Date currentDate = new Date();
        //verify if we need a new token
        if (shouldRefreshToken(currentDate)) {
            getTokenForWsAccess(new Response.Listener<ResponseTokenForWs>() {
                @Override
                public void onResponse(ResponseTokenForWs iResponse) {
                    // A null token response calls neither listener, so the caller's chain stops
                    // here.
                    if (iResponse != null) {
                        PreferencesUtils.setLastTokenUpdate(currentDate); //keep the time
                        if (SilknApplication.getInstance().getCurrentUser() != null) {
                            SilknApplication.getInstance().getCurrentUser().setToken(iResponse.getAccessToken());
                        }
                        // The new token is reached through getCurrentUser, not through the listener;
                        // callers get null on both the refresh and the no-refresh path.
                        iListener.onResponse(null); //notify the success
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    iError.onErrorResponse(error);
                }
            });
        } else {
            iListener.onResponse(null);
        }
    }

    /**
     * Check if needed a new token
     */
    private boolean shouldRefreshToken(Date currentDate) {
        // Refresh when the user exists with an empty token, when no refresh time is stored (0), or
        // when 23+ hours have passed, e.g. last refresh 08:00 and now 07:00 the next day. With no
        // user, only the time checks apply.
        return (SilknApplication.getInstance().getCurrentUser() != null && TextUtils.isEmpty(SilknApplication.getInstance().getCurrentUser().getToken()))
                || PreferencesUtils.getLastTokenUpdate() == 0
                || Utils.getTimeDifferenceInHours(new Date(PreferencesUtils.getLastTokenUpdate()), currentDate) >= MAX_TOKEN_LIFE_SPAN;
    }

    /**
     * This listener is used for all the responses whose change the user data.
     * It will analyze the onResponse and it will need to extract the Silkn Dbs and the user Dbs
     * @param iListener the original response listener
     * @param <T> the response type
     * @return the type T extends Response.Listener.
     */
    protected <T extends services.objects.response.Response> Response.Listener<T> createUserServicesIntermediateListener(
            final Response.Listener<T> iListener) {

        // Only the four response types below are handled. Any other non-null type never reaches
        // iListener.
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T iResponse) {
                if (iResponse != null) {
                    //check the response and treat it depending of the response that came
                    if (iResponse instanceof ResponseLogin) {

                        //handle the user response
                        ResponseLogin response = (ResponseLogin) iResponse;
                        // The server's user replaces the stored one, but the password and token
                        // are carried over from getCurrentUser, which must be non-null here. The user
                        // is saved before the DBs are updated, and iListener is called last so it
                        // sees the new state.
                        User newUser = response.getContent().getUser();
                        newUser.setUserDevices(response.getContent().getUserDevices());
                        newUser.setPassword(SilknApplication.getInstance().getCurrentUser().getPassword());
                        newUser.setToken(SilknApplication.getInstance().getCurrentUser().getToken());
                        SilknApplication.getInstance().setAndSaveUserData(newUser);
                        DBManager.updateSilknDbIfNeeded(response.getContent().getSilknDB());
                        DBManager.updateUserDb(response.getContent().getUserDB());

                        iListener.onResponse(iResponse);


                    } else if (iResponse instanceof ResponseSignUp) {

                        //handle the user response
                        ResponseSignUp response = (ResponseSignUp) iResponse;
                        User newUser = response.getContent().getUser();
                        newUser.setUserDevices(response.getContent().getUserDevices());
                        newUser.setPassword(SilknApplication.getInstance().getCurrentUser().getPassword());
                        newUser.setToken(SilknApplication.getInstance().getCurrentUser().getToken());
                        SilknApplication.getInstance().setAndSaveUserData(newUser);
                        DBManager.updateSilknDbIfNeeded(response.getContent().getSilknDB());
                        DBManager.updateUserDb(response.getContent().getUserDB());

                        iListener.onResponse(iResponse);


                    } else if (iResponse instanceof ResponseUploadUserData) {

                        //handle the upload response
                        DBManager.deleteUserDbOld();
                        // The old user DB is deleted before the one from the response is applied.
                        ResponseUploadUserData response = (ResponseUploadUserData) iResponse;
                        DBManager.updateSilknDbIfNeeded(response.getContent().getSilknDB());
                        DBManager.updateUserDb(response.getContent().getUserDB());
                        if (SilknApplication.getInstance().getCurrentUser() != null) {
                            // After an upload, reminders are rescheduled for any user. After a DB
                            // download (below), the user must also have valid values.
                            GeneralMethods.setNewReminderNotifications();
                        }

                        iListener.onResponse(iResponse);


                    } else if (iResponse instanceof ResponseDataBases) {

                        //handle the data bases response
                        ResponseDataBases response = (ResponseDataBases) iResponse;
                        DBManager.updateSilknDbIfNeeded(response.getContent().getSilknDB());
                        DBManager.updateUserDb(response.getContent().getUserDB());
                        if (SilknApplication.getInstance().getCurrentUser() != null &&
                                SilknApplication.getInstance().getCurrentUser().isHasValidValues()) {
                            GeneralMethods.setNewReminderNotifications();
                        }

                        iListener.onResponse(iResponse);

                    }
                } else {
                    // A null response is still passed on, as null.
                    iListener.onResponse(null);
                }
            }
        };

    }

    /**
     * Requests used to set the Treatments Calenders IDs, after this request we will be able to
     * create some change on the Treatments calender
     *
     * @param iTreatmentsToAlter the treatment list to send to the server.
     * @param iListener used to provide the response
     * @param iError    used to provide any error que can occur during the service
     */
    protected void setTreatmentsCalendarIds(final ArrayList<Treatment> iTreatmentsToAlter,
                                            Response.Listener<ResponseDataBases> iListener,
                                            Response.ErrorListener iError) {

        if (isRequestQueueNull() || iListener == null || iError == null) {
            return;
        }
        // The request is built only after the token check, so its headers carry the current token.
        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iResponse) {
                HashMap<String, String> headers = null;
                RequestSetTreatmentsCalendarIDs request = null;
                // A null list skips the server and reports success with a null response.
                if (iTreatmentsToAlter != null) {
                    // Calendar events are updated locally first, and the IDs sent are those of the
                    // updated treatments.
                    ArrayList<Treatment> updatedTreatments = GeneralMethods.updateTreatmentsCalendarEvents(iTreatmentsToAlter);
                    if (SilknApplication.getInstance().getCurrentUser() != null) {
                        request = new RequestSetTreatmentsCalendarIDs(updatedTreatments);
                        headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();
                    }

                    // With no user, the body and headers stay null, but the POST is still queued.
                    JacksonRequest<ResponseDataBases> jacksonRequest = new JacksonRequest<>(
                            Request.Method.POST, WSStringBuilder.getTreatmentCalenderIdURL(),
                            request, ResponseDataBases.class, iListener, iError);

                    jacksonRequest.setHeaders(headers);
                    getRequestQueue().add(jacksonRequest);
                } else {
                    iListener.onResponse(null);
                }

            }
        }, iError);

    }

    /**
     * Requests used to notify a device malfunction
     *
     * @param iDeviceErrors the errors received from the device
     * @param iListener used to provide the response
     * @param iError    used to provide any error que can occur during the service
     */
    public void reportDeviceMalfunctions(final DeviceErrors iDeviceErrors,
                                         Response.Listener<ResponseReportDeviceMalfunction> iListener,
                                         Response.ErrorListener iError) {
        if (isRequestQueueNull() || iListener == null || iError == null) {
            return;
        }
        getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
            @Override
            public void onResponse(ResponseTokenForWs iResponse) {
                HashMap<String, String> headers = null;
                RequestReportDeviceMalfunction request = null;
                // With no user or no errors, the body and headers stay null, but the POST is still
                // queued.
                if (SilknApplication.getInstance().getCurrentUser() != null && iDeviceErrors != null) {
                    request = new RequestReportDeviceMalfunction(iDeviceErrors);
                    headers = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();
                }

                JacksonRequest<ResponseReportDeviceMalfunction> jacksonRequest = new JacksonRequest<>(
                        Request.Method.POST, WSStringBuilder.getReportMalfunction(),
                        request, ResponseReportDeviceMalfunction.class, iListener, iError);

                jacksonRequest.setHeaders(headers);
                getRequestQueue().add(jacksonRequest);
            }
        }, iError);

    }
}
