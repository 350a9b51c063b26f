package com.norsato.epg.listener;

import org.json.JSONObject;

/**
 * Account info load result. onError carries a message and a numeric code.
 */
public interface AccountInfoListener {
	/*
	 * @param jsonObject
	 */
	public void onSuccess(JSONObject jsonObject);

	/*
	 * @param errorCode
	 * 
	 * @param code
	 * 
	 * @return void Có lỗi khi tải dữ liệu
	 */
	public void onError(String errorCode, int code);
}
