/*
 * Posts user-activity reports and fetches the recently watched list through AsyncHttpClientApi.
 * Both requests send their callbacks to a UAVListener through the adapter that forward builds. A
 * JSON array reply is turned into a failure, so only object replies and bare status codes arrive
 * as success.
 */
package com.norsato.epg.rest;

import android.content.Context;

import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.UAVListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.ServiceUrl;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User activity (UAV) service: reports what the user watched and reads back the recently
 * watched list.
 */
public class UAVApi {

    /**
     * Posts {token, accountNumber, action, id, status, metadata} as a JSON body. The raw post
     * reports only start, finish and failure to the listener.
     */
    public static void apiPostUAV(Context context, String token, String accountNumber, String action, String id,
                                  String status, JSONObject metadata, final UAVListener listener) {
        // If building the body throws, the catch only prints the trace. The listener then gets no
        // start, finish or failure callback.
        try {
            JSONObject body = new JSONObject();
            body.put("token", token);
            body.put("accountNumber", accountNumber);
            body.put("action", action);
            body.put("id", id);
            body.put("status", status);
            // JSONObject.put with a null value removes the key instead of storing null. For
            // example, a null metadata produces a body with no "metadata" key, and the same holds
            // for every other argument.
            body.put("metadata", metadata);
            // The charset is given explicitly so that non-ASCII values in the body are sent as
            // UTF-8.
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");
            AsyncHttpClientApi.postRawApi(ServiceUrl.PostUAV, entity, forward(listener), context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recently watched items of the account: {"success":"true","data":[...]}.
     */
    public static void apiGetRecentlyList(String accountNumber, String token, final UAVListener listener, Context context) {
        // The values are appended without URL encoding. "accountNumber=" follows the base string
        // directly, so that string has to end where a query parameter may begin.
        String url = ServiceUrl.GetRecentlyList + "accountNumber=" + accountNumber + "&token=" + token;
        // The logged URL leaves out the token.
        EPGLog.v("url", ServiceUrl.GetRecentlyList + "accountNumber=" + accountNumber);
        AsyncHttpClientApi.getApi(url, forward(listener), context);
    }

    /**
     * Each callback calls listener directly, so listener must not be null for either request.
     */
    private static AsyncHttpClientListener forward(final UAVListener listener) {
        return new AsyncHttpClientListener() {
            @Override
            public void onSuccess(int statusCode) {
                listener.onSuccess(statusCode);
            }

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response);
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array reply is not an expected shape. It is reported through onFailure with a
                // fixed error text, not as a success.
                listener.onFailure("Lỗi xử lý chuỗi json");
            }

            @Override
            public void onFailure(String errorMsg) {
                listener.onFailure(errorMsg);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }
}
