/*
 * Single callback receiving a JSON array response; it defines no error method.
 */
package com.norsato.epg.listener;

import org.json.JSONArray;

public interface VolleyJSONArrayListener {
	public void onSuccess(JSONArray response);
}
