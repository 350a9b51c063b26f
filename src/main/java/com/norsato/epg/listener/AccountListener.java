package com.norsato.epg.listener;

/**
 * Receives account fields as separate strings. Implementations depend on this argument order.
 */
public interface AccountListener {
	/*
	 * @param accounName
	 * 
	 * @param accountNumber
	 * 
	 * @param contractNumber
	 * 
	 * @param address
	 * 
	 * @param packageName
	 * 
	 * @param account
	 * 
	 * @param status
	 * 
	 * @return void Khi lấy được thông tin tài khoản thì gọi hàm này
	 */
	public void onSuccess(String accounName, String accountNumber,
			String contractNumber, String address, String packageName,
			String account, String status);

	/*
	 * @param errorCode
	 * 
	 * @return void Khi có lỗi xảy ra thì gọi hàm này
	 */
	public void onError(String errorCode);

}
