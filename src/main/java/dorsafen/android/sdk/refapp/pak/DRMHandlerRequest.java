/*
 * Builds HTTP request descriptions for sign-on, device initialization and entitlement calls, and
 * carries license options that message handlers read. Every static init method configures and
 * returns one shared instance and writes into one shared RequestParams. Each call therefore
 * replaces the URL and adds or overwrites parameters on the same object. The persistence, PRM
 * syntax, post-delivery and private data fields also live on that instance, so values set for one
 * request stay visible to later ones.
 */
package dorsafen.android.sdk.refapp.pak;

import com.loopj.android.http.RequestParams;

public class DRMHandlerRequest 
{
	private String url;
	/**
	 * Static, so every instance, including ones made with new, shares these parameters through
	 * getParams.
	 */
	private static RequestParams params = new RequestParams();
	/**
	 * The single instance returned by all four init methods; each call changes it rather than
	 * creating a new request.
	 */
	private static DRMHandlerRequest request = new DRMHandlerRequest();
	private static final String BASE_URL = "http://203.0.113.22";
	private static final String SIGNON_BY_USER = "/qsp/gateway/http/js/signonService/signonByUser";
	private static final String SIGNON_BY_MPDEVICEID_AND_USER = "/qsp/gateway/http/js/signonService/signonByMpDeviceIdAndUser";
	private static final String INITIALIZE_DEVICE = "/qsp/gateway/http/js/NmpExtendedService/initializeDevice";
	private static final String GET_ENTITLEMENT = "/qsp/gateway/http/js/NmpExtendedService/getEntitlements";
	private static final String NMP_PLAYER_VERSION = "VCV.3.14.0";
	private static final String DEIVCE_TYPE = "Android";
	/**
	 * The importation handler reports stored entitlements as added licenses only when this is
	 * true.
	 */
	private boolean mPersistLicense;
	private String mPrmSyntax;
	private boolean mIsPostDelivery;
	private String mClientPrivateData;

	/**
	 * Credentials go in as positional arguments arg0 and arg1. Keys written by an earlier init
	 * call, such as arg2, arg3 or token, remain in the shared parameters.
	 */
	public static DRMHandlerRequest initSignonByUserRequest(String username, String password) {
		request.setUrl("https://mds.provider.example" + SIGNON_BY_USER);
		request.getParams().put("arg0", username);
		request.getParams().put("arg1", password);
		return request;
	}

	public static DRMHandlerRequest initSignonByMpDeviceIdAndUserRequest(String mpId, String username, String password) {
		request.setUrl("https://mds.provider.example" + SIGNON_BY_MPDEVICEID_AND_USER);
		request.getParams().put("arg0", mpId);
		request.getParams().put("arg1", username);
		request.getParams().put("arg2", password);
		return request;
	}
	
	/**
	 * Device and entitlement requests use the same layout: arg0 is the fixed player version, arg1
	 * the fixed device type, arg2 the payload, arg3 the device info or content id, and token the
	 * session token.
	 */
	public static DRMHandlerRequest initDeviceRequest(String payload, String deviceInfo, String token) {
		request.setUrl("https://mds.provider.example" + INITIALIZE_DEVICE);
		request.getParams().put("arg0", NMP_PLAYER_VERSION);
		request.getParams().put("arg1", DEIVCE_TYPE);
		request.getParams().put("arg2", payload);
		request.getParams().put("arg3", deviceInfo);
		request.getParams().put("token", token);
		return request;
	}
	
	public static DRMHandlerRequest initEntitlementRequest(String licensePayload, String contentId, String token) {
		request.setUrl("https://mds.provider.example" + GET_ENTITLEMENT);
		request.getParams().put("arg0", NMP_PLAYER_VERSION);
		request.getParams().put("arg1", DEIVCE_TYPE);
		request.getParams().put("arg2", licensePayload);
		request.getParams().put("arg3", contentId);
		request.getParams().put("token", token);
		return request;
	}

	public RequestParams getParams() {
		return params;

	}
	
	public String getUrl(){
		return url;
	
	}
	
	public void setUrl(String url){
		this.url = url;
	
	}
	
	public boolean getPersistLicense() {
		return mPersistLicense;
	}
	
	public void setPersistLicense(boolean xPersistLicense) {
		mPersistLicense = xPersistLicense;
	}
	
	public String getPrmSyntax() {
		return mPrmSyntax;
	}
	
	public void setPrmSyntax(String xPrmSyntax) {
		mPrmSyntax = xPrmSyntax;
	}
	
	public boolean getIsPostDelivery() {
		return mIsPostDelivery;
	}
	
	public void setIsPostDelivery(boolean xIsPostDelivery) {
		mIsPostDelivery = xIsPostDelivery;
	}
	
	public String getClientPrivateData() {
		return mClientPrivateData;
	}
	
	public void setClientPrivateData(String xClientPrivateData) {
		mClientPrivateData = xClientPrivateData;
	}
	
	
}
