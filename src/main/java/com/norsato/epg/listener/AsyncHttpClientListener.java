package com.norsato.epg.listener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP request callbacks. A result arrives as a status code, an object, an array or failure text.
 */
public interface AsyncHttpClientListener {
	/*
	 * @return kết nối tới server thành công và trả về kết quả là mã code
	 */

	public void onSuccess(int statusCode);

	/*
	 * @return kết nối tới server thành công và trả về kết quả là chuỗi
	 */
	public void onSuccess(JSONObject response);

	/**
	 * Used when the response body is a JSON array.
	 */
	public void onSuccess(JSONArray response);

	public void onFailure(String errorMsg);

	public void onStart();

	public void onFinish();

}
