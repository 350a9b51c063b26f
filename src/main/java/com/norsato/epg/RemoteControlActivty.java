/*
 * Shows the activity_remote_control layout and places a RemoteControlFragment in its container
 * view.
 */
package com.norsato.epg;

import android.app.Activity;
import android.os.Bundle;

import com.norsato.epg.fragment.RemoteControlFragment;

/**
 * Remote control screen for the paired TV: it holds RemoteControlFragment.
 */
public class RemoteControlActivty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new RemoteControlFragment()).commit();
        }
    }
}
