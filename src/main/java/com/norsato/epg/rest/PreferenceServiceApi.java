/*
 * Wraps four POST calls to the preference service that list, update, delete and create entries for
 * an account and user. Each method packs its arguments into positional form fields arg0, arg1 and
 * onward plus token, and sends them with AsyncHttpClientApi.postApi. It then maps the JSON reply
 * onto PreferenceServiceListener. Replies carry a resultCode string. apiGetList checks its value,
 * while the others pass it through for the caller to judge. HTTP failures go straight to onError
 * with the client's error text.
 */
package com.norsato.epg.rest;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.PreferenceServiceListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.ServiceUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceServiceApi {

    /**
     * This method asks for the entries of accountUID and userUID. arg1 is always sent as the
     * literal text null.
     */
    public static void apiGetList(String accountUID, String userUID, String token,
                                  final PreferenceServiceListener listener, Context context) {

        RequestParams params = new RequestParams();
        params.put("arg0", accountUID);
        params.put("arg1", "null");
        params.put("arg2", userUID);
        params.put("token", token);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String resultCode = response.getString("resultCode");
                    // Only resultCode "0" counts as success, and then result must be an array,
                    // which is handed over as is. Any other code, such as "1", is logged and
                    // reported to onError with the same fixed message whatever the code was.
                    if (resultCode.equals("0")) {
                        JSONArray result = response.getJSONArray("result");
                        listener.onSuccess(resultCode, result);
                    } else {
                        EPGLog.e("Token het han", "Token het han");
                        listener.onError("Token het han");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onFailure(String error) {
                listener.onError(error);
            }
        };
        AsyncHttpClientApi.postApi(ServiceUrl.GetList, params, asyncHttpClientListener, context);

    }

    /**
     * The field order is the contract. uid takes arg0, and every other field sits one slot later
     * than in apiCreateList. paramType lands in arg6 and modifiedDate in arg7, where create sends
     * the text null.
     */
    public static void apiUpdateList(String uid, String accountUID, String domain, String userUID,
                                     String paramName, String paramValue,
                                     String paramType, String modifiedDate, String token,
                                     final PreferenceServiceListener listener, Context context) {
        RequestParams params = new RequestParams();
        params.put("arg0", uid);
        params.put("arg1", accountUID);
        params.put("arg2", domain);
        params.put("arg3", userUID);
        params.put("arg4", paramName);
        params.put("arg5", paramValue);
        params.put("arg6", paramType);
        params.put("arg7", modifiedDate);
        params.put("token", token);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String resultCode = response.getString("resultCode");
                    // resultCode is passed on whatever its value, with null as the second
                    // argument, so the caller must check it to know whether the update took
                    // effect.
                    listener.onSuccess(resultCode, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onFailure(String error) {
                listener.onError(error);
            }
        };
        AsyncHttpClientApi.postApi(ServiceUrl.UpdateList, params, asyncHttpClientListener, context);

    }

    /**
     * The entry to delete is identified by uid alone; no account or user field is sent.
     */
    public static void apiDeleteList(String uid, String token,
                                     final PreferenceServiceListener listener, Context context) {
        RequestParams params = new RequestParams();
        params.put("arg0", uid);
        params.put("token", token);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String resultCode = response.getString("resultCode");
                    listener.onSuccess(resultCode, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onFailure(String error) {
                listener.onError(error);
            }
        };
        AsyncHttpClientApi.postApi(ServiceUrl.DeleteList, params, asyncHttpClientListener, context);

    }

    public static void apiCreateList(String accountUID, String domain, String userUID,
                                     String paramName, String paramValue, String paramType, String token,
                                     final PreferenceServiceListener listener, Context context) {

        RequestParams params = new RequestParams();
        params.put("arg0", accountUID);
        params.put("arg1", domain);
        params.put("arg2", userUID);
        params.put("arg3", paramName);
        params.put("arg4", paramValue);
        params.put("arg5", paramType);
        // arg6 and arg7 are filled with the literal text null, matching the slots where
        // apiUpdateList sends paramType and modifiedDate.
        params.put("arg6", "null");
        params.put("arg7", "null");
        params.put("token", token);

        AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String resultCode = response.getString("resultCode");
                    // result must be a number. If it is missing or not numeric, getInt throws and
                    // the listener's onError is called.
                    int result = response.getInt("result");
                    // resultCode is not checked here either. onSuccess fires for any code as long
                    // as result parses as an int, which is passed on unchanged.
                    listener.onSuccess(resultCode, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The error text is e.toString(), so it begins with the exception's class name
                    // rather than only its message.
                    listener.onError(e.toString());
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onFailure(String error) {
                listener.onError(error);
            }
        };
        AsyncHttpClientApi.postApi(ServiceUrl.CreateList, params, asyncHttpClientListener, context);

    }
}
