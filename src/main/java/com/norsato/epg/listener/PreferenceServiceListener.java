package com.norsato.epg.listener;

import org.json.JSONArray;

/**
 * Results of a preference service request, reported as an error or success.
 */
public interface PreferenceServiceListener {
	/*
	 * @param errorCode
	 * 
	 * @return void Lỗi trả về từ server
	 */
	public void onError(String errorCode);

	/*
	 * @param preferenceService
	 * 
	 * @param jsonArrayChannel
	 * 
	 * @return void
	 */
	public void onSuccess(String preferenceService, JSONArray jsonArrayChannel);

	/**
	 * Success variant that reports a position instead of a channel array.
	 */
	public void onSuccess(String preferenceService, int position);
}
