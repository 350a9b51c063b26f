/*
 * Fetches one editorial by id from the metadata service and hands it to screen-level listeners.
 * getVods builds the filtered query, parses the JSON object reply into Vods with Moshi, and
 * reports either a non-empty editorial list or a failure. getVodDetailById wraps it and moves the
 * chosen technical to the front before passing the Vod on. getMedia wraps it and extracts the
 * media of the first technical.
 */
package com.norsato.epg.rest;

import android.content.Context;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.model.Content;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Media;
import com.norsato.epg.model.Vod;
import com.norsato.epg.model.VodDetailListener;
import com.norsato.epg.model.VodListener;
import com.norsato.epg.model.VodSeriesListener;
import com.norsato.epg.model.Vods;
import com.norsato.epg.utils.ServiceUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads editorials (VOD and catch-up details) from the metadata service.
 */
public class VodApi extends BaseApi {

    /**
     * The editorial vodId. When technicalId names one of its technicals, that one comes first, as
     * the detail screen plays and sells getTechnicals().get(0).
     */
    public static void getVodDetailById(final String vodId, final String technicalId, final VodDetailListener listener, Context context) {
        getVods(vodId, new VodSeriesListener() {
            @Override
            public void onVodSeriesSuccess(List<Vod> vods) {
                // getVods calls success only with a non-empty list, so index 0 always exists. With
                // limit=1 in the query, it is the only editorial requested.
                Vod vod = vods.get(0);
                List<Content> technicals = vod.getTechnicals();
                // A null technicals list skips the loop, and the Vod is passed on unchanged.
                for (int i = 0; technicals != null && i < technicals.size(); i++) {
                    // Each technical's getId() must be non-null or this line throws. A null
                    // technicalId matches nothing, so the order stays as the service sent it.
                    if (technicals.get(i).getId().equals(technicalId)) {
                        // The swap happens inside the Vod's own list. For example, ids [a, b, c]
                        // with technicalId c become [c, b, a]; a match at index 0 changes nothing.
                        Collections.swap(technicals, 0, i);
                        break;
                    }
                }
                listener.onVodDetailSuccess(vod);
            }

            @Override
            public void onVodSeriesFailure(Throwable t, String errorCode) {
                listener.onVodDetailFailure(t, errorCode);
            }

            @Override
            public void onVodSeriesFinish() {
                listener.onVodDetailFinish();
            }
        }, context);
    }

    /**
     * The media (stream and DRM id) of the editorial's first technical. Only success is
     * reported; a failure is logged.
     */
    public static void getMedia(String id, final VodListener listener, Context context) {
        getVods(id, new VodSeriesListener() {
            @Override
            public void onVodSeriesSuccess(List<Vod> vods) {
                List<Content> technicals = vods.get(0).getTechnicals();
                // An editorial without technicals only writes a log line. No VodListener method is
                // called, so the caller receives no answer.
                if (technicals == null || technicals.isEmpty()) {
                    EPGLog.e("Class:VodApi-Method:getMedia >>>>> ", "Không tìm thấy nội dung");
                    return;
                }
                Media media = technicals.get(0).getMedia();
                listener.onVodSuccess(media);
            }

            @Override
            public void onVodSeriesFailure(Throwable t, String errorCode) {
                EPGLog.e("Class:VodApi-Method:getMedia >>>>> ", errorCode);
            }

            @Override
            public void onVodSeriesFinish() {
            }
        }, context);
    }

    /**
     * Editorials with this id; an empty answer is a failure.
     */
    private static void getVods(String id, final VodSeriesListener listener, Context context) {
        String url;
        try {
            // The filter is a JSON object on editorial id and locale, percent-encoded as UTF-8
            // into a single query value, and limit=1 asks for one editorial.
            url = ServiceUrl.GetEditorials + URLEncoder.encode("{\"editorial.id\":\"" + id + "\",\"locale\":\"vi_VN\"}", "UTF-8")
                    + "&limit=1&fields=[]";
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, but this branch still reports a failure. It returns before
            // any request is made, so onVodSeriesFinish is not called on this path.
            listener.onVodSeriesFailure(e, e.getMessage());
            return;
        }
        EPGLog.v("url", url);
        AsyncHttpClientApi.getApi(url, new AsyncHttpClientListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Vods vods;
                try {
                    // A new Moshi instance and adapter are built for each reply. Vods and the
                    // nested Vod objects are bound by their Java field names.
                    Moshi moshi = new Moshi.Builder().build();
                    JsonAdapter<Vods> jsonAdapter = moshi.adapter(Vods.class);
                    // The reply, already parsed by org.json, is turned back into text for Moshi to
                    // read.
                    vods = jsonAdapter.fromJson(response.toString());
                } catch (Exception e) {
                    // Any parse error, such as a JSON type that does not match a Vod field,
                    // becomes a failure with the exception attached and a fixed error text.
                    EPGLog.e("Class:VodApi-Method:getVods >>>>> ", "Lỗi xử lý chuỗi json trong phương thức getVods của lớp VodApi");
                    e.printStackTrace();
                    listener.onVodSeriesFailure(e, "Lỗi xử lý chuỗi json");
                    return;
                }
                // fromJson gives null for a JSON null. That case, a missing editorials key, and an
                // empty list all end as a failure with a null Throwable, which keeps the get(0)
                // calls in both wrappers in range.
                if (vods != null && vods.getEditorials() != null && !vods.getEditorials().isEmpty()) {
                    listener.onVodSeriesSuccess(vods.getEditorials());
                } else {
                    listener.onVodSeriesFailure(null, "Không tìm thấy nội dung");
                }
            }

            // Array replies and bare status codes are dropped without any success or failure
            // callback.
            @Override
            public void onSuccess(JSONArray response) {
            }

            @Override
            public void onSuccess(int statusCode) {
            }

            @Override
            public void onFailure(String errorMsg) {
                listener.onVodSeriesFailure(null, errorMsg);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // The client's finish callback is the only source of onVodSeriesFinish.
                // getVodDetailById forwards it as onVodDetailFinish, and getMedia ignores it.
                listener.onVodSeriesFinish();
            }
        }, context);
    }
}
