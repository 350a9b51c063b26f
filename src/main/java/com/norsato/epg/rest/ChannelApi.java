/*
 * Fetches the channel list from a metadata service with a GET request, optionally filtered to
 * given channel ids, and hands the parsed services to a ChannelListener. buildChannelUrl assembles
 * the query string and getApi runs the request. The inner listener maps the JSON object onto
 * Services with Moshi and then calls onChannelSuccess. Parse errors and request failures both end
 * in onChannelFailure.
 */
package com.norsato.epg.rest;

import android.content.Context;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.ChannelListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Services;
import com.norsato.epg.utils.ServiceUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelApi extends BaseApi {
    public static String GET_EDITORIALS = "/metadata/delivery/GLOBAL/btv/services?filter=";

    /**
     * id must not be null, because buildChannelUrl compares it with the empty string before
     * anything else. An empty id fetches channels for the locale only.
     */
    public static void getListChannels(final String id, final ChannelListener listener, final Context context) {
        try {

            String url = buildChannelUrl(id);


            EPGLog.v("url", url);
            // call API -> get result return
            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {
                    listener.onChannelStart();
                }

                // onFinish is not forwarded. A JSON array reply is dropped without any
                // ChannelListener callback.
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    EPGLog.v("response", String.valueOf(response));
                    try {
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<Services> jsonAdapter = moshi.adapter(Services.class);
                        Services serviceAvailable = jsonAdapter.fromJson(response.toString());
                        // onChannelSuccess runs inside the try, so an exception thrown by the
                        // listener itself is also reported as a JSON failure.
                        listener.onChannelSuccess(serviceAvailable.getServices());
                    } catch (Exception e) {
                        EPGLog.e("Class:ChannelApi-Method:getListChannels >>>>> ", "Lỗi xử lý chuỗi json trong phương thức getListChannels của lớp ChannelApi");
                        e.printStackTrace();
                        listener.onChannelFailure("Lỗi xử lý chuỗi json");
                    }

                }

                @Override
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode) {

                }

                @Override
                public void onFailure(String responseString) {
                    EPGLog.e("error", responseString);
                    listener.onChannelFailure(responseString);
                }
            };

            AsyncHttpClientApi.getApi(url,   asyncHttpClientListener, context);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /*
    Build the full channel URL, filtered by the given channel ids when present
     */
    private static String buildChannelUrl(String id) throws UnsupportedEncodingException {
        StringBuilder encodeurl = new StringBuilder((ServiceUrl.host("http://mds.metadata.example") + GET_EDITORIALS));
        if (!id.equals("")) {
            // The id text is spliced unescaped into the filter as the $in value, so it must
            // already be JSON array text. For example, id "[1,2]" gives
            // {"technical.mainChannelId":{"$in":[1,2]},"locale":"vi_VN"}, which is then
            // URL-encoded as a whole.
            encodeurl.append(URLEncoder.encode("{\"technical.mainChannelId\":{\"$in\":" + id + "},\"locale\":\"vi_VN\"}", "UTF-8"));
        } else
            encodeurl.append(URLEncoder.encode("{\"locale\":\"vi_VN\"}", "UTF-8"));
        // limit and fields are appended unencoded. The sort value that follows is encoded
        // separately and ends the query string.
        encodeurl.append("&limit=9999&" + "fields=[]" + "&sort=");
        encodeurl.append(URLEncoder.encode("[[\"technical.tvChannel\",1]]", "UTF-8"));
        return encodeurl.toString();
    }
}
