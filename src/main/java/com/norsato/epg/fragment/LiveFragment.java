/*
 * Loads a live schedule from the URL in the "live" argument and lists each channel with its
 * programme events. The JSON array reply becomes two parallel lists, channel details and events
 * keyed by logo, which are handed to LiveAdapter. The progress bar found in onCreateView is shared
 * through EPGApplication and hidden in onFinish.
 */
package com.norsato.epg.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.adapter.LiveAdapter;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the platform Fragment directly, not BaseFragment.
 */
public class LiveFragment extends Fragment {

    private ListView lvLive;
    private LiveAdapter liveAdapter;
    private ArrayList<HashMap<String, String>> arLogo = new ArrayList<>();
    /**
     * Same order as arLogo: entry i holds one map from channel i's logo value to its events.
     */
    private ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> arEventLive = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live, container, false);

        // Stored in a static field so the request callback can hide it; another assignment to that
        // field replaces this bar.
        EPGApplication.progressBar = (ProgressBar) rootView.findViewById(R.id.marker_progress);

        lvLive = (ListView) rootView.findViewById(R.id.lv_live);
        lvLive.setDivider(null);

        // The fragment must be created with a "live" string argument, or this line fails.
        String urlLive = getArguments().getString("live");
        apiGetLive(urlLive);
        return rootView;
    }

    private void apiGetLive(String url) {
        // Seconds since the epoch are appended with no separator, so 1500000000999 ms adds
        // "1500000000"; the URL must end where such a number can follow.
        long timestamp = System.currentTimeMillis() / 1000;
        AsyncHttpClientApi.getApi(url + timestamp, new AsyncHttpClientListener() {
            @Override
            public void onSuccess(int statusCode) {
            }

            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // One row per channel; LiveAdapter finds its events under its logo.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObjChannel = response.getJSONObject(i);
                        HashMap<String, String> logo = new HashMap<>();
                        // Every channel needs all four keys; getString throws on a missing one.
                        for (String key : new String[] {"logo", "name", "stream", "textid"}) {
                            logo.put(key, jsonObjChannel.getString(key));
                        }
                        ArrayList<HashMap<String, String>> events = new ArrayList<>();
                        JSONArray jsonArrayEPGEvents = jsonObjChannel.getJSONArray("epg_events");
                        for (int j = 0; j < jsonArrayEPGEvents.length(); j++) {
                            JSONObject jsonObjEPGEvent = jsonArrayEPGEvents.getJSONObject(j);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("title", jsonObjEPGEvent.getString("title"));
                            map.put("desc", jsonObjEPGEvent.getString("description"));
                            // Event times are stored as text already formatted by
                            // Utils.convertUnixTimeToDateTime.
                            map.put("startEpoch", Utils.convertUnixTimeToDateTime(jsonObjEPGEvent.getLong("start_epoch")));
                            map.put("finishEpoch", Utils.convertUnixTimeToDateTime(jsonObjEPGEvent.getLong("finish_epoch")));
                            events.add(map);
                        }
                        HashMap<String, ArrayList<HashMap<String, String>>> eventLive = new HashMap<>();
                        eventLive.put(logo.get("logo"), events);
                        arLogo.add(logo);
                        arEventLive.add(eventLive);
                    }
                    // The adapter is set only after every channel parses; a JSONException leaves
                    // the list without an adapter.
                    liveAdapter = new LiveAdapter(getActivity(), arEventLive, arLogo);
                    lvLive.setAdapter(liveAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                EPGLog.e("error live", errorMsg);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Hides the bar taken in onCreateView through the shared static field.
                EPGApplication.progressBar.setVisibility(View.GONE);
            }
        }, getActivity());
    }
}
