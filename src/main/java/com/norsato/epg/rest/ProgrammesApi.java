/*
 * Fetches programme listings for one channel, or for a list of services, within a time window and
 * delivers them through ProgrammesListener. Both public methods gather main channel ids, build one
 * filter URL with buildChannelEventsUrl, call onProgrammesStart and then send a GET. Moshi
 * deserialises the reply into Programmes. A non-empty list goes to onProgrammesSuccess. An empty
 * result, a parse error or an HTTP failure all go to onProgrammesError.
 */
package com.norsato.epg.rest;

import android.content.Context;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.model.Channel;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Programmes;
import com.norsato.epg.model.ProgrammesListener;
import com.norsato.epg.model.Service;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgrammesApi extends BaseApi {

    /**
     * This is the path and filter prefix appended to the host. It is not final, so reassigning it
     * changes every URL built afterwards.
     */
    public static String GET_PROGRAMMES = "/metadata/delivery/GLOBAL/btv/programmes?filter=";

    public static void getProgrammes(Channel channel, String endUtcMilliSeconds, String startUtcMilliSeconds,
                                     final ProgrammesListener listener, Context context) {

        try {
            // The single id is wrapped in quotes and brackets to form JSON array text, so abc
            // becomes ["abc"], the form that buildChannelEventsUrl expects for $in. The id is not
            // escaped, so a quote inside it would break the filter.
            String channelID = "[\"" + channel.getMainChannelId() + "\"]";
            String url = buildChannelEventsUrl(channelID, endUtcMilliSeconds, startUtcMilliSeconds);

            // This runs synchronously, after the URL is built and before the request is sent, so
            // start always precedes any success or error callback from this request.
            listener.onProgrammesStart();

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    EPGLog.v("response", response.toString());
                    try {

                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<Programmes> jsonAdapter = moshi.adapter(Programmes.class);
                        Programmes programmes = jsonAdapter.fromJson(response.toString());

                        // A null or empty result is reported as onProgrammesError(null), so a null
                        // error means "no programmes". A parse exception is logged and reported
                        // as onProgrammesError with the exception's description.
                        if (programmes != null && !programmes.getProgrammes().isEmpty()) {
                            listener.onProgrammesSuccess(programmes.getProgrammes());
                        } else {
                            listener.onProgrammesError(null);
                        }

                    } catch (Exception e) {
                        EPGLog.e("Class:ChannelApi-Method:getListChannels >>>>> ", "Lỗi xử lý chuỗi json trong phương thức getListChannels của lớp ChannelApi");
                        e.printStackTrace();
                        listener.onProgrammesError(e.toString());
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
                    listener.onProgrammesError(error);
                }
            };

            AsyncHttpClientApi.getApi(url, asyncHttpClientListener, context);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * This works like getProgrammes but covers many channels in one request. Each Service
     * contributes getTechnical().getMainChannelId(), in list order.
     */
    public static void getListProgrammes(List<Service> channels,
                                         String endUtcMilliSeconds,
                                         String startUtcMilliSeconds,
                                         final ProgrammesListener listener, Context context) {

        try {
            ArrayList<String> arChannelID = new ArrayList<>();
            // Lấy ra danh sách mainChannelId
            for (int i = 0; i < channels.size(); i++) {
                arChannelID.add(channels.get(i).getTechnical().getMainChannelId());
            }

            // The string form of Utils.insertQuoteArray's result is placed unescaped as the $in
            // value, so it must read as a JSON array of quoted ids.
            String url = buildChannelEventsUrl(String.valueOf(Utils.insertQuoteArray(arChannelID)), endUtcMilliSeconds, startUtcMilliSeconds);

            listener.onProgrammesStart();

            AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    EPGLog.v("response", response.toString());
                    try {
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<Programmes> jsonAdapter = moshi.adapter(Programmes.class);
                        Programmes programmes = jsonAdapter.fromJson(response.toString());
                        if (programmes != null && !programmes.getProgrammes().isEmpty()) {
                            listener.onProgrammesSuccess(programmes.getProgrammes());
                        } else {
                            listener.onProgrammesError(null);
                        }
                    } catch (Exception e) {
                        EPGLog.e("Class:ChannelApi-Method:getListChannels >>>>> ", "Lỗi xử lý chuỗi json trong phương thức getListChannels của lớp ChannelApi");
                        e.printStackTrace();
                        listener.onProgrammesError(e.toString());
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
                    listener.onProgrammesError(error);
                }
            };

            AsyncHttpClientApi.getApi(url, asyncHttpClientListener, context);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects programmes that overlap the window rather than ones lying fully inside it: they must
     * start before the window's end and end after its start. Example: a window from 1000 to 2000
     * keeps a programme running 900 to 1100 (900 < 2000 and 1100 > 1000). It drops one running
     * 2000 to 2100, because 2000 is not less than 2000. Both bounds are spliced in unquoted, so
     * they must be numeric text.
     */
    private static String buildChannelEventsUrl(String channelID, String endUtcMilliSeconds, String startUtcMilliSeconds) throws UnsupportedEncodingException {
        StringBuilder encodeurl = new StringBuilder(ServiceUrl.host("http://mds.example") + GET_PROGRAMMES);

        encodeurl.append(URLEncoder.encode("{\"serviceRef\":{\"$in\":" + channelID + "}" +
                ",\"period.start\":{\"$lt\":" + endUtcMilliSeconds + "}" +
                ",\"period.end\":{\"$gt\":" + startUtcMilliSeconds + "},\"locale\":\"vi_VN\"}", "UTF-8"));
        // At most 9999 programmes come back. fields=[] is appended as is, not URL-encoded.
        encodeurl.append("&limit=9999&fields=[]&sort=");
        // Programmes are ordered by period.start ascending, so the listener receives them in
        // broadcast order.
        encodeurl.append(URLEncoder.encode("[[\"period.start\",1]]", "UTF-8"));

        return encodeurl.toString();
    }
}
