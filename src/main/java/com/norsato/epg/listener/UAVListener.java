/*
 * Request callbacks: start, finish, success as a JSON object or status number, and a failure
 * message.
 */
package com.norsato.epg.listener;

import org.json.JSONObject;

public interface UAVListener {
	public void onSuccess(JSONObject response);

	public void onSuccess(int status);

	public void onFailure(String message);

	public void onStart();

	public void onFinish();
}
