/*
 * Single callback receiving a JSON object response; no error path is defined.
 */
package com.norsato.epg.listener;

import org.json.JSONObject;

public interface VolleyListener {
    public void onSuccess(JSONObject jsonObject);
}
