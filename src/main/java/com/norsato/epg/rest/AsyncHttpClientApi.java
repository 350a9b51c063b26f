/*
 * Wraps the shared async HTTP client from EPGApplication so callers deal with one
 * AsyncHttpClientListener callback set instead of raw response handlers. getApi and postApi parse
 * the reply as JSON: an object or an array goes to onSuccess, while a non-JSON body or any failure
 * goes to onFailure as a string. postRawApi sends a JSON body and does not parse the reply. On a
 * socket timeout each handler cancels the requests tied to the context, alerts the user if that
 * Activity is still open, and reports a fixed message saying the server could not be reached.
 * onStart and onFinish are forwarded for every request.
 */
package com.norsato.epg.rest;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Lớp Api dùng chung
 * Phương thức dùng chung để xác lập gửi yêu cầu request
 * lấy về json, thành công sẽ nhận về json, còn không sẽ nhận về 1 thông báo lý do tại sao bị lỗi
 *
 */
public class AsyncHttpClientApi {

    /**
     * phương thức chuẩn để xử lý yêu cầu kết quả, với api GET (nhận)
     * @param url Đường dẫn
     * @param asyncHttpClientListener source listener
     * @param context context source
     */
    public static void getApi(final String url, final AsyncHttpClientListener asyncHttpClientListener, final Context context) {

        // Whenever context is non-null it must be an Activity, because the timeout branches cast
        // it. A null context skips the cancel and the alert but still reports the failure to the
        // listener.
        EPGApplication.getAsyncHttpClient().get(url, new JsonHttpResponseHandler() {
            /**
             * Phương thức nhận json tự xác lập, trả lại source ( class con )
             */

            @Override
            public void onStart() {
                super.onStart();
                // The library calls onStart before any success or failure callback and onFinish
                // after it, so a listener can show and hide progress around the request.
                asyncHttpClientListener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                asyncHttpClientListener.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // JsonHttpResponseHandler calls this when the body is not a JSON object or array.
                // A null string is reported as "Lỗi"; any other text is passed to onFailure as
                // is.
                if (responseString == null) {
                    asyncHttpClientListener.onFailure("Lỗi");
                } else {
                    asyncHttpClientListener.onFailure(responseString);
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                asyncHttpClientListener.onSuccess(response);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                asyncHttpClientListener.onSuccess(response);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // A timeout is the only case that touches the UI. It cancels every request bound
                // to this context, and the true flag lets requests already running be interrupted
                // as well.
                if (throwable instanceof SocketTimeoutException) {

                    if (context != null) {

                        EPGApplication.getAsyncHttpClient().cancelRequests(context, true);

                        // isFinishing keeps the dialog from being shown on an Activity that is
                        // already closing.
                        if (!((Activity) context).isFinishing()) {

                            Utils.showAlert((Activity) context, "Không kết nối được đến máy chủ");

                        }
                    }

                    // The listener gets the same fixed text whether or not a context was given.
                    asyncHttpClientListener.onFailure("Không kết nối được đến máy chủ");

                }else {

                    // Other pending requests on the shared client keep running.
                    // responseString is passed through as is and may be null.
                    asyncHttpClientListener.onFailure(responseString);
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (throwable instanceof SocketTimeoutException) {

                    if (context != null) {

                        EPGApplication.getAsyncHttpClient().cancelRequests(context, true);

                        if (!((Activity) context).isFinishing()) {

                            Utils.showAlert((Activity) context, "Không kết nối được đến máy chủ");
                        }
                    }

                    asyncHttpClientListener.onFailure("Không kết nối được đến máy chủ");

                }else {

                    // For a JSON error body, the body itself is ignored and only the throwable's
                    // message is passed on; that message can be null.
                    asyncHttpClientListener.onFailure(throwable.getMessage());

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (throwable instanceof SocketTimeoutException) {

                    // Unlike the other timeout branches, this one first cancels every request on
                    // the shared client, not just those tied to this context. Requests started
                    // elsewhere in the app are dropped too, even when context is null.
                    EPGApplication.getAsyncHttpClient().cancelAllRequests(true);

                    if (context != null) {

                        EPGApplication.getAsyncHttpClient().cancelRequests(context, true);

                        if (!((Activity) context).isFinishing()) {

                            Utils.showAlert((Activity) context, "Không kết nối được đến máy chủ");
                        }
                    }

                    asyncHttpClientListener.onFailure("Không kết nối được đến máy chủ");

                }else {

                    asyncHttpClientListener.onFailure(throwable.getMessage());

                }
            }
        });
    }

    /**
     * phương thức chuẩn để xử lý yêu cầu kết quả, với api POST (gửi đi, đăng)
     * @param url Đường dẫn xử
     * @param requestParams Request gửi đi
     * @param asyncHttpClientListener source listener
     * @param context context source
     */
    public static void postApi(final String url, RequestParams requestParams, final AsyncHttpClientListener asyncHttpClientListener, final Context context) {

        // The library sends requestParams as the POST body. The handler below matches getApi's
        // handling of each callback except where noted.
        EPGApplication.getAsyncHttpClient().post(url, requestParams, new JsonHttpResponseHandler() {
            /**
             * Phương thức nhận json tự xác lập, trả lại source ( class con )
             */
            @Override
            public void onStart() {
                super.onStart();
                asyncHttpClientListener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                asyncHttpClientListener.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Unlike getApi, super is not called here. A non-JSON body is still reported as a
                // failure, with null replaced by "Lỗi".
                asyncHttpClientListener.onFailure(responseString == null ? "Lỗi" : responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                asyncHttpClientListener.onSuccess(response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                asyncHttpClientListener.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The timeout handling is the same as in getApi: cancel the context's requests,
                // alert if the Activity is open, then report the fixed message.
                if (throwable instanceof SocketTimeoutException) {

                    if (context != null) {

                        EPGApplication.getAsyncHttpClient().cancelRequests(context, true);

                        if (!((Activity) context).isFinishing()) {

                            Utils.showAlert((Activity) context, "Không kết nối được đến máy chủ");
                        }
                    }

                    asyncHttpClientListener.onFailure("Không kết nối được đến máy chủ");

                }else {

                    // As in getApi, POST failures leave other pending requests running.
                    asyncHttpClientListener.onFailure(responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (throwable instanceof SocketTimeoutException) {

                    if (context != null) {

                        EPGApplication.getAsyncHttpClient().cancelRequests(context, true);

                        if (!((Activity) context).isFinishing()) {

                            Utils.showAlert((Activity) context, "Không kết nối được đến máy chủ");
                        }
                    }

                    asyncHttpClientListener.onFailure("Không kết nối được đến máy chủ");

                }else {

                    // As with GET, the JSON error body is dropped and only the throwable's
                    // message, possibly null, reaches the listener.
                    asyncHttpClientListener.onFailure(throwable.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof SocketTimeoutException) {

                    if (context != null) {

                        EPGApplication.getAsyncHttpClient().cancelRequests(context, true);

                        if (!((Activity) context).isFinishing()) {

                            Utils.showAlert((Activity) context, "Không kết nối được đến máy chủ");


                        }
                    }

                    asyncHttpClientListener.onFailure("Không kết nối được đến máy chủ");

                }else {

                    asyncHttpClientListener.onFailure(throwable.getMessage());
                }
            }
        });
    }

    // Gửi yêu cầu POST với nội dung thô dạng JSON
    public static void postRawApi(final String url, final HttpEntity entity, final AsyncHttpClientListener asyncHttpClientListener, final Context context) {

        // The context is passed to post, which ties this request to it so cancelRequests(context,
        // true) on a timeout can find it. The body is sent with the application/json content type,
        // and the reply arrives as raw bytes with no JSON parsing.
        EPGApplication.getAsyncHttpClient().post(context,url,entity,"application/json",new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                asyncHttpClientListener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                asyncHttpClientListener.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // On success only the status code is logged. The listener receives no onSuccess
                // call, only onFinish, and the response bytes are not read.
                EPGLog.e("status code", statusCode + "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error instanceof SocketTimeoutException) {
                    if (context != null) {
                        EPGApplication.getAsyncHttpClient().cancelRequests(context, true);
                        if (!((Activity) context).isFinishing()) {
                            Utils.showAlert((Activity) context, "Không kết nối được đến máy chủ");

                        }
                    }

                    asyncHttpClientListener.onFailure("Không kết nối được đến máy chủ");

                } else {

                    // Non-timeout failures pass on only the error's message; the status code and
                    // response bytes are dropped.
                    asyncHttpClientListener.onFailure(error.getMessage());

                }
            }
        });
    }
}
