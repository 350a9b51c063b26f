/*
 * Holds configuration strings and a TokenProvider in one shared instance reached through
 * instance(). The static block registers an ExoPlayer module name and loads the native sigmaott
 * library, printing a load failure instead of failing class loading. The static hdcpLevelSupported
 * and getRequestInfo pass straight through to NativeHelper.
 */
package com.altevel.drm;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

public class SigmaHelper {

	private TokenProvider adapter = null;
	private String appId;
	private String merchantId;
	private String sessionId;
	private String userId;

	private static SigmaHelper smgHelper;


	static {
		ExoPlayerLibraryInfo.registerModule("goog.exo.hls");
		try {
			System.loadLibrary("sigmaott");
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public static String hdcpLevelSupported() {
		return NativeHelper.getHdcpLevelSupport();
	}

	/**
	 * The instance is created and initialized on the first call, and later calls return the same
	 * object.
	 */
	public static final SigmaHelper instance() {
		if (smgHelper == null) {
			smgHelper = new SigmaHelper();
			smgHelper.init();
		}

		return smgHelper;
	}

	public void configure(String merchantId) {
		configure(merchantId, null);
	}

	public void configure(String merchantId, String appId) {
		configure(merchantId, appId, null);
	}

	public void configure(String merchantId, String appId, String userId) {

	}

	/**
	 * Of the configure overloads, only this one writes the fields.
	 */
	public void configure(String merchantId, String appId, String userId, String sessionId) {
		this.setMerchantId(merchantId);
		this.setAppId(appId);
		this.setUserId(userId);
		this.setSessionId(sessionId);
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * Returns null when no TokenProvider has been set; otherwise it asks the provider on every
	 * call.
	 */
	public String getAuthenToken() {
		return adapter != null ? adapter.getToken() : null;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getRequestInfo() {
		return NativeHelper.generateRequestInfo();
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void init() {

	}

	public void setAdapter(TokenProvider adatper) {
		this.adapter = adatper;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
