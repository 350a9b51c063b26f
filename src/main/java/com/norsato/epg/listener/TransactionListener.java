package com.norsato.epg.listener;

import org.json.JSONObject;

/**
 * Transaction history load. SettingFragment reads the "transaction" array from the success object.
 */
public interface TransactionListener {
	/*
	 * @param jsonObject
	 * 
	 * @return phuong thuc duoc goi khi load lich su charge money thanh cong
	 */
	public void onSuccess(JSONObject jsonObject);

	/*
	 * @param errorCode
	 * 
	 * @param code
	 * 
	 * @return phuong thuc duoc goi khi load thong tin charge money bi loi
	 */
	public void onError(String errorCode, int code);
}
