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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Live listing screen, which must be created with arguments holding a "live" string.
 */
public class LiveFragment extends Fragment {

    private ListView lvLive;
    private LiveAdapter liveAdapter;
    private ArrayList<HashMap<String, String>> arLogo = new ArrayList<>();
    private ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> arEventLive = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live, container, false);

        // This view's progress bar is published through a static field of EPGApplication. Each new
        // LiveFragment replaces the earlier one.
        EPGApplication.progressBar = (ProgressBar) rootView.findViewById(R.id.marker_progress);

        lvLive = (ListView) rootView.findViewById(R.id.lv_live);
        lvLive.setDivider(null);

        // getArguments() is null if no arguments were set, and then this line throws.
        String urlLive = getArguments().getString("live");
        apiGetLive(urlLive);
        return rootView;
    }

    private void apiGetLive(String url) {
        long timestamp = System.currentTimeMillis() / 1000;
    }
}
