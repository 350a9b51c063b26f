package com.norsato.epg.listener;

import org.json.JSONObject;

/**
 * Purchase result. A failure returns the product code and byAccount value with the error.
 */
public interface PurchaseListener {
	/*
	 * @return void Mua gói thành công!
	 */
	public void onSuccess(JSONObject jsondata);

	/*
	 * @param productCode
	 * 
	 * @param byAccount
	 * 
	 * @param errorCode
	 * 
	 * @return void Mua gói lỗi...
	 */
	public void onError(String productCode, int byAccount,
			String errorCode);
}
