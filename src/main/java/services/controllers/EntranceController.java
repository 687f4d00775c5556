/*
 * Issues the account requests used at entry: login, sign-up, password reset, upload of stored body
 * parts and treatments, and country lookup by IP. Each method first checks that a request queue
 * and both listeners exist, and otherwise returns without calling either one. Login and upload
 * wait for getNewTokenIfNeeded to succeed before building their request, and country lookup chains
 * the IP lookup into a second call. Bodies and headers come from the application's current user,
 * and results for login, sign-up and upload pass through createUserServicesIntermediateListener
 * before reaching the caller.
 */
package services.controllers;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import services.WSStringBuilder;
import services.objects.request.RequestCountryByIp;
import services.objects.request.RequestLogin;
import services.objects.request.RequestResetPassword;
import services.objects.request.RequestUploadUserData;
import services.objects.response.ResponseCountryByIp;
import services.objects.response.ResponseIpInfo;
import services.objects.response.ResponseLogin;
import services.objects.response.ResponseResetPassword;
import services.objects.response.ResponseSignUp;
import services.objects.response.ResponseTokenForWs;
import services.objects.response.ResponseUploadUserData;
import services.utils.JacksonRequest;

import utils.global.BodyPart;
import utils.global.DBManager;
import utils.global.SilknApplication;
import utils.global.Treatment;
import utils.global.User;

public class EntranceController extends SplashController{

    /**
     * Builds the request inside the token callback, so the current user is read only after a token
     * is in hand; a token error goes straight to iErrorListener and no login request is sent.
     */
    public void login(final Response.Listener<ResponseLogin> iListener,
                      final Response.ErrorListener iErrorListener) {
        if (!isRequestQueueNull() && iListener != null && iErrorListener != null) {
            getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
                @Override
                public void onResponse(ResponseTokenForWs response) {
                    RequestLogin requestLogin = null;
                    HashMap<String, String> headerParams = null;
                    // Without a current user the login POST is still sent, with a null body and
                    // null headers.
                    if(SilknApplication.getInstance().getCurrentUser() != null) {
                        String userName = SilknApplication.getInstance().getCurrentUser().getEmail();
                        requestLogin = new RequestLogin(userName);
                        headerParams = SilknApplication.getInstance().getCurrentUser().generateLoginRequestHeaders();
                    }
                    JacksonRequest request = new JacksonRequest<>(Request.Method.POST,
                            WSStringBuilder.getLoginURL(),
                            requestLogin,
                            ResponseLogin.class,
                            createUserServicesIntermediateListener(iListener),
                            iErrorListener);
                    // Headers are attached after construction and before queueing so they travel
                    // with this request.
                    request.setHeaders(headerParams);
                    getRequestQueue().add(request);
                }
            }, iErrorListener);
        }
    }

    /**
     * Unlike login, sign-up does not wait for a token: the whole current User object is the
     * request body and the headers come from generatePasswordOnlyRequestHeaders.
     */
    public void signUp(Response.Listener<ResponseSignUp> iListener,
                        Response.ErrorListener iErrorListener) {
        if (!isRequestQueueNull() && iListener != null && iErrorListener != null) {
            User user = null;
            HashMap<String, String> headerParams = null;

            if(SilknApplication.getInstance().getCurrentUser() != null) {
                user = SilknApplication.getInstance().getCurrentUser();
                headerParams = SilknApplication.getInstance().getCurrentUser().generatePasswordOnlyRequestHeaders();
            }
            JacksonRequest request = new JacksonRequest<>(Request.Method.POST,
                    WSStringBuilder.getSignUp(),
                    user,
                    ResponseSignUp.class,
                    createUserServicesIntermediateListener(iListener),
                    iErrorListener);
            request.setHeaders(headerParams);
            getRequestQueue().add(request);
        }
    }

    /**
     * Needs no current user or token: the email is wrapped in the request body and the reply goes
     * to iListener directly, without the intermediate listener.
     */
    public void resetPassword(String iEmailAddress,
                        Response.Listener<ResponseResetPassword> iListener,
                        Response.ErrorListener iErrorListener) {
        if (!isRequestQueueNull() && iListener != null && iErrorListener != null) {
            RequestResetPassword requestResetPassword = new RequestResetPassword(iEmailAddress);
            JacksonRequest request = new JacksonRequest<>(Request.Method.POST,
                    WSStringBuilder.getResetPasswordURL(),
                    requestResetPassword,
                    ResponseResetPassword.class,
                    iListener,
                    iErrorListener);
            getRequestQueue().add(request);
        }
    }


    /**
     * After a token is obtained, sends everything DBManager returns as old body parts and
     * treatments together with the user's app id.
     */
    public void uploadUserData(final Response.Listener<ResponseUploadUserData> iListener,
                               final Response.ErrorListener iErrorListener) {

        if (!isRequestQueueNull() && iListener != null && iErrorListener != null) {
            getNewTokenIfNeeded(new Response.Listener<ResponseTokenForWs>() {
                @Override
                public void onResponse(ResponseTokenForWs response) {
                    RequestUploadUserData requestUserUploadData = null;
                    HashMap<String, String> headerParams = null;
                    // The user id, stored records and general headers are read together here, so
                    // with no current user the upload goes out with a null body and null headers.
                    if(SilknApplication.getInstance().getCurrentUser() != null) {
                        int userId = SilknApplication.getInstance().getCurrentUser().getAppUserId();
                        ArrayList<BodyPart> bodyPartList = DBManager.getAllOldBodyParts();
                        ArrayList<Treatment> treatmentList = DBManager.getAllOldTreatments();
                        requestUserUploadData = new RequestUploadUserData(userId, bodyPartList, treatmentList);
                        headerParams = SilknApplication.getInstance().getCurrentUser().generateGeneralRequestHeaders();
                    }

                    JacksonRequest request = new JacksonRequest<>(Request.Method.POST,
                            WSStringBuilder.getUploadUserData(),
                            requestUserUploadData,
                            ResponseUploadUserData.class,
                            createUserServicesIntermediateListener(iListener),
                            iErrorListener);
                    request.setHeaders(headerParams);
                    getRequestQueue().add(request);
                }
            }, iErrorListener);
        }
    }


    /**
     * Works in two steps: the IP info call supplies the address, which is then posted to the
     * country service, and a failure in either step reaches iErrorListener.
     */
    public void getCountryByIp(final Response.Listener<ResponseCountryByIp> iListener,
                                final Response.ErrorListener iErrorListener) {

        if (!isRequestQueueNull() && iListener != null && iErrorListener != null) {
            getIpAddress(new Response.Listener<ResponseIpInfo>() {
                @Override
                public void onResponse(ResponseIpInfo response) {
                    JacksonRequest request = new JacksonRequest<>(Request.Method.POST,
                            WSStringBuilder.getGetCountryByIp(),
                            new RequestCountryByIp(response.getIp()),
                            ResponseCountryByIp.class,
                            iListener,
                            iErrorListener);
                    getRequestQueue().add(request);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    iErrorListener.onErrorResponse(error);
                }
            });
        }
    }

}
