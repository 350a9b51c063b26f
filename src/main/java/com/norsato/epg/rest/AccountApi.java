/*
 * Signs a user on to the media-player service and runs single account requests. Each request posts
 * through AsyncHttpClientApi and answers only through a listener. Sign-on posts the credentials,
 * then apiInitDeviceRequest sends the DRM payload and the buildJSONObject text. A usable challenge
 * initializes the DRM agent, and the chain goes on through apiGetCurrentContext,
 * apiGetByAccountUID and apiGetParentalRating to AccountListener.onSuccess. A refused device sends
 * the flow through apiGetDeviceMP and apiUpdateDeviceMP, then sign-on starts again. State is
 * shared through isSwap, deviceInfo and EPGApplication's static fields.
 */
package com.norsato.epg.rest;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.SplashScreenActivity;
import com.norsato.epg.listener.AccountInfoListener;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.PreferenceServiceListener;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.ServiceUrl;

import java.util.ArrayList;

import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.nmp.sdk.DeviceInformation;
import dorsafen.nmp.sdk.NMPSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
	/**
	 * Passed through ServiceUrl.host. The endpoint constants below are joined to it once, when the
	 * class initializes, so giving URL_BASE a new value later does not change them.
	 */
	public static String URL_BASE = ServiceUrl.host("https://id.ott-provider.example/vod/api/ott/");	
	/**
	 * Built on its own rather than from URL_BASE, so it does not follow a change to URL_BASE.
	 */
	public static String URL_SIGNONBYUSER = ServiceUrl.host("https://id.ott-provider.example:5555/api/ott/SignonbyUser");
	public static String URL_SIGNONBYMPUSER = URL_BASE + "SignOnbyMPUser";
	public static String URL_UPDATE_USER_PASS = URL_BASE + "UpdateUserPass";
	public static String URL_LOGOUT_USER = URL_BASE + "LogoutUser";
	public static String URL_UPDATE_CONTACT_INFO = URL_BASE + "UpdateContactinfo";
	public static String URL_CREATE_ACCOUNT_VOD_CRM = URL_BASE + "CreateAccountVODCRM";
	public static String URL_CREATE_ACCOUNT_VOD_HD_CRM = URL_BASE + "CreateAccountVODHDCRM";
	public static String URL_CREATE_ACCOUNT_VOD_CRM_VER2 = URL_BASE + "CreateAccountVODCRMVER2";
	public static String URL_CREATE_ACCOUNT_VOD_HD_CRM_VER2 = URL_BASE + "CreateAccountVODHDCRMV2";
	public static String URL_GET_DEVICE_MP = URL_BASE + "GetDeviceMP";
	public static String URL_UPDATE_DEVICE_MP = URL_BASE + "UpdateDeviceMP";
	/**
	 * Sent as arg0 on every device-initialization request, next to DEVICE_TYPE as arg1.
	 */
	private static final String NMP_PLAYER_VERSION = "VCV.3.14.0";
	private static final String DEVICE_TYPE = "Android";
	/**
	 * Replaced with a new DeviceInformation on every buildJSONObject call, so it holds whatever
	 * the last call built.
	 */
	private static DeviceInformation deviceInfo;
	/**
	 * Error code given to AccountInfoListener.onError with the fixed messages used when a response
	 * can't be parsed or the request fails.
	 */
	private final static int errorCodeDefault = 0;
	/**
	 * Fixed message given to AccountListener.onError when a sign-on step can't parse a response or
	 * its request fails.
	 */
	private final static String ERRORCODE_DEFAULT = "Lỗi đăng nhập";
	/**
	 * Sent as the "key" form field on sign-on, device-list, device-update, password, logout and HD
	 * account requests.
	 */
	private static String key = "YOUR_API_KEY";
	/**
	 * Read and written only inside apiInitDeviceRequest's response handler. Because it is static,
	 * every sign-on flow in the process shares the same value.
	 */
	private static boolean isSwap = false;

	/**
	 * First step of plain credential sign-on. The request is posted to URL_SIGNONBYUSER. A result
	 * code of "0" hands the returned token to apiInitDeviceRequest with an empty tokenAPI and
	 * isFacebook false. Any other code is passed to listener.onError as the error text.
	 */
	public static void apiSignOnByUser(String username, String password,
			final AccountListener listener, final Context context,
			final PakCoreDrmAgent drmAgent, String initializationPayload) {
		RequestParams params = new RequestParams();
		params.put("name", username);
		params.put("password", password);
		params.put("key", key);
		// Final copies let the anonymous listener below capture these parameters, which are not
		// declared final.
		final String initializationPayload2 = initializationPayload;
		final String username2 = username;
		final String password2 = password;
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(org.json.JSONObject jsonObject) {
				try {
					String resultCode = jsonObject.getString("resultCode");
					// The code is compared as a string. A response without resultCode or token
					// throws JSONException and reports ERRORCODE_DEFAULT.
					if (resultCode.equals("0")) {
						String tempToken = jsonObject.getString("token");
						apiInitDeviceRequest(initializationPayload2,
								buildJSONObject(context), tempToken, "",
								context, listener, drmAgent, username2,
								password2, false);

					} else {
						listener.onError(resultCode.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(ERRORCODE_DEFAULT);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				EPGLog.e("error signOnByUser", error);
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		// Returns at once. Every outcome, success or failure, arrives later through the listener.
		AsyncHttpClientApi.postApi(URL_SIGNONBYUSER, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Main sign-on entry, which also sends the media-player id as MPId (an empty string when none
	 * is known). On "0" it calls apiInitDeviceRequest with the returned token and optional
	 * tokenAPI. A code containing 23019 clears app data and signs on again with an empty MPId. Any
	 * other code goes to listener.onError.
	 */
	public static void apiSignOnByMpDeviceIdAndUser(final String mpId,
			final String username, final String password,
			final AccountListener listener, final Context context,
			final PakCoreDrmAgent drmAgent, final String initializationPayload) {
		RequestParams params = new RequestParams();
		params.put("name", username);
		params.put("password", password);
		params.put("MPId", mpId);
		params.put("key", key);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(org.json.JSONObject jsonObject) {
				try {
					String resultCode = jsonObject.getString("resultCode");
					if (resultCode.equals("0")) {
						String tempToken = jsonObject.getString("token");
						String tokenAPI = "";
						// tokenAPI is optional in this response. When it is absent, an empty
						// string is carried down the chain to listener.onSuccess.
						if (jsonObject.has("tokenAPI")) {
							tokenAPI = jsonObject.getString("tokenAPI");
						}
						EPGLog.v("initializationPayload",
								initializationPayload);
						// Each buildJSONObject call makes a new DeviceInformation, so this logged
						// text and the text sent below come from two separate builds.
						EPGLog.v("deviceInfo", buildJSONObject(context));
						apiInitDeviceRequest(initializationPayload,
								buildJSONObject(context), tempToken, tokenAPI,
								context, listener, drmAgent, username, password,
								false);

					} else if (resultCode.contains("23019")) {
						EPGApplication.getInstance().clearApplicationData();
						// The retry uses the application-wide drmAgent and initializationPayload,
						// not the values passed into this call, together with an empty MPId.
						apiSignOnByMpDeviceIdAndUser("", username, password,
								listener, context, EPGApplication.drmAgent,
								EPGApplication.initializationPayload);
					} else {
						listener.onError(resultCode.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(ERRORCODE_DEFAULT);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				EPGLog.e("error signonByMpDeviceIdAndUser", error);
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		AsyncHttpClientApi.postApi(URL_SIGNONBYMPUSER, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Sign-on variant that skips device initialization. On "0" it goes straight to
	 * apiGetCurrentContext with the returned token. On a code containing 23019 it starts
	 * asyncPreparePak, which rebuilds the DRM core and payload in the background and then calls
	 * apiSignOnByMpDeviceIdAndUser.
	 */
	public static void apiSignOnByMpDeviceIdAndUser2nd(final String mpId,
			final String username, final String password,
			final AccountListener listener, final Context context) {
		RequestParams params = new RequestParams();
		params.put("name", username);
		params.put("password", password);
		params.put("MPId", mpId);
		params.put("key", key);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(org.json.JSONObject jsonObject) {
				try {
					String resultCode = jsonObject.getString("resultCode");
					if (resultCode.equals("0")) {
						String tokenAPI = "";
						if (jsonObject.has("tokenAPI")) {
							tokenAPI = jsonObject.getString("tokenAPI");
						}
						apiGetCurrentContext(jsonObject.getString("token"), tokenAPI, context, listener);
					} else if (resultCode.contains("23019")) {
						// Using the username/password constructor makes onPostExecute take the
						// credential sign-on branch, not the Parse-user branch.
						new asyncPreparePak(context, username, password, listener).execute();
					} else {
						listener.onError(resultCode.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(ERRORCODE_DEFAULT);
				}
			}

			@Override
			public void onSuccess(org.json.JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				EPGLog.e("error signonByMpDeviceIdAndUser", error);
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		AsyncHttpClientApi.postApi(URL_SIGNONBYMPUSER, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Registers this device with the service. It posts the player version, device type, DRM
	 * payload and device description under the given token. On status OK with a usable challenge,
	 * it initializes drmAgent and continues sign-on. Missing challenges and refused devices lead
	 * to device swapping or a fresh sign-on, limited by isSwap. Other result codes end in
	 * listener.onError.
	 */
	public static void apiInitDeviceRequest(final String payload,
			final String deviceInfo2, final String token,
			final String tokenAPI, final Context context,
			final AccountListener listener, final PakCoreDrmAgent drmAgent,
			final String username, final String password,
			final boolean isFacebook) {
		RequestParams params = new RequestParams();
		params.put("arg0", NMP_PLAYER_VERSION);
		params.put("arg1", DEVICE_TYPE);
		params.put("arg2", payload);
		params.put("arg3", deviceInfo2);
		params.put("token", token);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				EPGLog.v("init device", String.valueOf(jsonObject));
				try {
					// Two levels are checked: the outer resultCode must be "0", then result.status
					// decides the branch. A missing result or status throws JSONException.
					if (jsonObject.getString("resultCode").equals("0")) {
						JSONObject result = jsonObject.getJSONObject("result");
						final String status = result.getString("status");
						if (status.equals("OK")) {
							String challengePayload = null;
							if (result.has("response")) {
								challengePayload = result.getString("response");
							}
							// A challenge counts as usable only when longer than five characters.
							// For example, a 4-character "null" or an empty response goes to the
							// else branch, as does a missing one.
							if (challengePayload != null
									&& challengePayload.length() > 5) {
								// initialize must come before getDeviceId, since the device id
								// read next is stored as EPGApplication.mpId and later passed to
								// listener.onSuccess.
								drmAgent.initialize(challengePayload);
								isSwap = false;
								// get device id
								EPGLog.v("deviceID", drmAgent.getDeviceId());
								EPGApplication.mpId = drmAgent.getDeviceId();
								// Parse-user path. The device id is stored on the current Parse
								// user and the user is saved. The tokens that follow come from the
								// user's sdpToken and apiToken fields, not from this method's
								// token parameters.
								if (isFacebook) {
									final ParseUser currentUser = ParseUser
											.getCurrentUser();
									if (currentUser != null) {
										if (drmAgent.getDeviceId() != null) {
											currentUser.put("MPId",
													drmAgent.getDeviceId());
										}
										currentUser
												.saveInBackground(new SaveCallback() {

													@Override
													public void done(
															ParseException e) {
														// Only a clean save continues to
														// apiGetCurrentContext. A failed save leads to the
														// cleanup branches below.
														if (e == null) {
															apiGetCurrentContext(
																	currentUser
																			.getString("sdpToken"),
																	currentUser.getString("apiToken"),
																	context,
																	listener);
														} else {
															// A save error mentioning 23019 clears app data and
															// blanks the stored MPId. The re-init runs in the
															// second save's callback whatever that save's
															// result, using the app-wide payload and DRM agent.
															if (e.getMessage()
																	.toString()
																	.contains(
																			"23019")) {

																EPGApplication
																		.getInstance()
																		.clearApplicationData();
																currentUser.put(
																		"MPId",
																		"");
																currentUser
																		.saveInBackground(new SaveCallback() {

																			@Override
																			public void done(
																					ParseException e) {
																				apiInitDeviceRequest(
																						EPGApplication.initializationPayload,
																						buildJSONObject(context),
																						currentUser
																								.getString("sdpToken"),
																						currentUser
																								.getString("apiToken"),
																						context,
																						listener,
																						EPGApplication.drmAgent,
																						"",
																						"",
																						true);
																			}
																		});
															} else {
																// Both branches log the current Parse user out
																// before the error is reported, whatever the error
																// code.
																if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
																	final ParseUser currentUser = ParseUser
																			.getCurrentUser();
																	if (currentUser != null) {
																		ParseUser
																				.logOut();
																	}
																} else {

																	final ParseUser currentUser = ParseUser
																			.getCurrentUser();
																	if (currentUser != null) {
																		ParseUser
																				.logOut();
																	}
																}
																listener.onError(ERRORCODE_DEFAULT);
															}
														}
													}
												});
									} else {
										// With no Parse user signed in, the isFacebook path can't
										// continue and ends with the default error.
										EPGLog.v("Login Parse", "chua login");
										listener.onError(ERRORCODE_DEFAULT);
									}
								} else {
									// Credential path: the token is bound to the new media-player
									// id. The SignOn variant keeps this call's tokenAPI and stores
									// the refreshed token in EPGApplication.token.
									apiUpdateTokenWithMediaPlayerSignOn(
											EPGApplication.mpId, token,
											tokenAPI, context, listener);
								}
							} else {
								// isSwap is one static flag shared by every sign-on flow. It
								// becomes true once a failed init has started a second sign-on, so
								// the next failure reports an error instead of starting another
								// retry. The error branches and a successful init set it back to
								// false.
								if (isSwap) {
									listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
									isSwap = false;
								} else {
									// First failure: apiGetDeviceMP frees a slot by updating one
									// of the account's registered devices, then starts sign-on
									// again.
									apiGetDeviceMP(payload, token, tokenAPI,
											context, listener, drmAgent,
											username, password, isFacebook);
								}
							}
						} else if (status.equals("MAXIMUM_DEVICE_PER_ACCOUNT_REACHED")) {
							if (isSwap) {
								listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
								isSwap = false;
							} else {
								apiGetDeviceMP(payload, token, tokenAPI,
										context, listener, drmAgent, username,
										password, isFacebook);
							}

						} else {
							// Any other status: on the first failure, app data is cleared and
							// sign-on restarts; if isSwap is already set, the restart error is
							// reported instead.
							if (isSwap) {
								listener.onError("Lỗi đăng nhập. Hãy khởi động lại ứng dụng.");
								isSwap = false;
							} else {
								EPGApplication.getInstance().clearApplicationData();
								if (isFacebook) {
									final ParseUser currentUser = ParseUser
											.getCurrentUser();
									// The email is set to its current value before the save. The
									// callback re-runs this init whatever the save result, with
									// isFacebook true.
									currentUser.setEmail(currentUser.getEmail());
									currentUser
											.saveInBackground(new SaveCallback() {
												@Override
												public void done(
														ParseException e) {
													apiInitDeviceRequest(
															payload,
															buildJSONObject(context),
															token, tokenAPI,
															context, listener,
															drmAgent,
															username,
															password, true);
												}
											});
								} else {
									apiSignOnByMpDeviceIdAndUser("", username,
											password, listener, context,
											drmAgent, payload);
								}
								// Set right after the restart is started, so the init reached
								// through that restart sees isSwap as true.
								isSwap = true;
							}
						}
					} else if (jsonObject.getString("resultCode").equals(
							"99999:403")) {
						apiSignOnByMpDeviceIdAndUser("", username, password,
								listener, context, EPGApplication.drmAgent,
								EPGApplication.initializationPayload);
					} else {
						// Any other result code is passed to listener.onError as the error text.
						listener.onError(jsonObject.getString("resultCode"));
					}
				} catch (JSONException e) {
					// A response that can't be parsed also logs out the Parse user on the
					// isFacebook path, so a half-finished Parse sign-in doesn't remain.
					EPGLog.e("loi signon try catch", "co loi khi initDevice");
					e.printStackTrace();
					if (isFacebook) {
						final ParseUser currentUser = ParseUser
								.getCurrentUser();
						if (currentUser != null) {
							ParseUser.logOut();
						}
					}
					listener.onError(ERRORCODE_DEFAULT);
				}
			}
			@Override
			public void onSuccess(JSONArray jsonArray) {

				}
			
			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			// Transport failure is handled like a parse failure: Parse logout on the isFacebook
			// path, then the default error.
			@Override
			public void onFailure(String error) {
				EPGLog.e("loi signon", "co loi khi initDevice");
				if (isFacebook) {
					final ParseUser currentUser = ParseUser.getCurrentUser();
					if (currentUser != null) {
						ParseUser.logOut();
					}
				}
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		AsyncHttpClientApi.postApi(ServiceUrl.InitializeDevice, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Like apiInitDeviceRequest, but the request is sent under tokenTemp, and result.response is
	 * the only part of the reply read. A challenge longer than five characters restarts sign-on;
	 * for isFacebook this is an init under token after a Parse save. drmAgent is not initialized
	 * here. A missing or short challenge reports the device-limit error.
	 */
	public static void apiInitDeviceSwap(final String payload,
			final String deviceInfo2, final String token, String tokenTemp,
			final String tokenAPI, final Context context,
			final AccountListener listener, final PakCoreDrmAgent drmAgent,
			final String username, final String password,
			final boolean isFacebook) {
		RequestParams params = new RequestParams();
		params.put("arg0", NMP_PLAYER_VERSION);
		params.put("arg1", DEVICE_TYPE);
		params.put("arg2", payload);
		params.put("arg3", deviceInfo2);
		params.put("token", tokenTemp);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				EPGLog.v("init device", String.valueOf(jsonObject));
				try {
					// resultCode and status are not checked. A reply without result throws
					// JSONException and reports the default error.
					JSONObject result = jsonObject.getJSONObject("result");
					String challengePayload = null;
					if (result.has("response")) {
						challengePayload = result.getString("response");
					}
					if (challengePayload != null && challengePayload.length() > 5) {
						if (isFacebook) {
							final ParseUser currentUser = ParseUser
									.getCurrentUser();

							// The re-init in the save callback runs whatever the save result,
							// reusing the original token rather than tokenTemp.
							currentUser.setEmail(currentUser.getEmail());
							currentUser.saveInBackground(new SaveCallback() {
								@Override
								public void done(ParseException e) {
									apiInitDeviceRequest(payload,
											buildJSONObject(context), token,
											tokenAPI, context, listener,
											drmAgent, username, password, true);
								}
							});
						} else {
							apiSignOnByMpDeviceIdAndUser("", username,
									password, listener, context, drmAgent,
									payload);
						}

					} else {
						listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
					}
				} catch (JSONException e) {
					EPGLog.e("loi signon try catch", "co loi khi initDevice");
					e.printStackTrace();
					if (isFacebook) {
						final ParseUser currentUser = ParseUser
								.getCurrentUser();
						if (currentUser != null) {
							ParseUser.logOut();
						}
					}
					listener.onError(ERRORCODE_DEFAULT);
				}
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				EPGLog.e("loi signon", "co loi khi initDevice");
				if (isFacebook) {
					final ParseUser currentUser = ParseUser.getCurrentUser();
					if (currentUser != null) {
						ParseUser.logOut();
					}
				}
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		AsyncHttpClientApi.postApi(ServiceUrl.InitializeDevice, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Looks up the media players registered to loginID. The reply must nest Envelope, Body,
	 * getMediaPlayerByAccountUIDResponse and then a "return" array. Fields of the first entry go
	 * to apiUpdateDeviceMP together with the whole array, so later entries can be tried. Every
	 * failure path here reports the device-limit error.
	 */
	public static void apiGetDeviceMP(final String payload,
			final String token, final String tokenAPI, final Context context,
			final AccountListener listener, final PakCoreDrmAgent drmAgent,
			final String username, final String password,
			final boolean isFacebook) {
		RequestParams params = new RequestParams();

		params.put("loginID", username);
		params.put("key", key);

		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// Any missing level, or a "return" that is not an array, throws JSONException
					// and ends in the device-limit error.
					JSONObject Envelope = jsonObject.getJSONObject("Envelope");
					JSONObject Body = Envelope.getJSONObject("Body");
					JSONObject getMediaPlayerByAccountUIDResponse = Body
							.getJSONObject("getMediaPlayerByAccountUIDResponse");
					JSONArray jsonArrayDevice = getMediaPlayerByAccountUIDResponse
							.getJSONArray("return");
					// An empty or missing device list reports the device-limit error.
					if (jsonArrayDevice != null && jsonArrayDevice.length() > 0) {
						String serviceProviderID = jsonArrayDevice
								.getJSONObject(0).getString("serviceProviderID");
						String UID = jsonArrayDevice.getJSONObject(0)
								.getString("UID");
						String deviceEnabled = jsonArrayDevice.getJSONObject(0)
								.getString("deviceEnabled");
						String deviceType = jsonArrayDevice.getJSONObject(0)
								.getString("deviceType");
						String mediaPlayerId = jsonArrayDevice.getJSONObject(0)
								.getString("mediaPlayerId");
						// Index of the entry being sent, so apiUpdateDeviceMP knows where to
						// continue in jsonArrayDevice.
						int index = 0;
						apiUpdateDeviceMP(serviceProviderID, UID,
								deviceEnabled, deviceType, mediaPlayerId,
								payload, token, tokenAPI, context, listener,
								drmAgent, username, password, isFacebook,
								index, jsonArrayDevice);
					} else {
						listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
				}
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
			}
		};
		AsyncHttpClientApi.postApi(URL_GET_DEVICE_MP, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Posts one registered device's fields to URL_UPDATE_DEVICE_MP. On success it restarts sign-on
	 * so the freed slot can be used. Otherwise it calls itself for the next entry of listDevice.
	 * For example, with three devices where all updates fail, indexes 0, 1 and 2 are tried in
	 * turn, and then 2 < 2 is false, so the device-limit error is reported.
	 */
	public static void apiUpdateDeviceMP(final String serviceProviderID,
			final String UID, final String deviceEnabled,
			final String deviceType, final String mediaPlayerId, final String payload,
			final String token, final String tokenAPI, final Context context,
			final AccountListener listener, final PakCoreDrmAgent drmAgent,
			final String username, final String password,
			final boolean isFacebook, final int index,
			final JSONArray listDevice) {
		RequestParams params = new RequestParams();
		params.put("serviceProviderID", serviceProviderID);
		params.put("UID", UID);
		params.put("deviceEnabled", deviceEnabled);
		params.put("deviceType", deviceType);
		// accountUid is sent as a fixed value, not taken from the device entry or the signed-in
		// account.
		params.put("accountUid", "21766");
		params.put("mediaPlayerId", mediaPlayerId);
		params.put("key", key);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					boolean success = false;
					// success becomes true only for "true" in any letter case. Any other text, or
					// "false", leaves it false and moves on to the next device. A reply with no
					// success key throws JSONException instead.
					if (jsonObject.getString("success") != null
							&& (jsonObject.getString("success").toLowerCase()
									.equals("true") || jsonObject
									.getString("success").toLowerCase()
									.equals("false"))) {
						success = Boolean.parseBoolean(jsonObject
								.getString("success"));
					}
					if (jsonObject.getString("msg") != null) {
						jsonObject.getString("msg");
					}
					if (jsonObject.getString("code") != null
							&& !jsonObject.getString("code").equals("null")) {
						Integer.parseInt(jsonObject.getString("code"));
					}
					if (success) {
						// isFacebook path: save the Parse user, then re-run apiInitDeviceRequest
						// with the original payload and tokens whatever the save result.
						if (isFacebook) {
							final ParseUser currentUser = ParseUser
									.getCurrentUser();
							currentUser.setEmail(currentUser.getEmail());
							currentUser.saveInBackground(new SaveCallback() {
										@Override
										public void done(ParseException e) {
											apiInitDeviceRequest(
													payload,
													buildJSONObject(context),
													token, tokenAPI, context,
													listener, drmAgent,
													username, password, true);
										}
									});
						} else {
							// Credential path: a fresh sign-on with an empty MPId. That sign-on
							// starts its own device initialization.
							apiSignOnByMpDeviceIdAndUser("", username,
									password, listener, context, drmAgent,
									payload);
						}
					} else {
						// try the next registered device
						if (index < listDevice.length() - 1) {
							String serviceProviderID = listDevice
									.getJSONObject(index + 1).getString("serviceProviderID");
							String UID = listDevice.getJSONObject(index + 1)
									.getString("UID");
							String deviceEnabled = listDevice
									.getJSONObject(index + 1).getString("deviceEnabled");
							String deviceType = listDevice
									.getJSONObject(index + 1).getString("deviceType");
							String mediaPlayerId = listDevice
									.getJSONObject(index + 1).getString(
											"mediaPlayerId");
							apiUpdateDeviceMP(serviceProviderID, UID,
									deviceEnabled, deviceType, mediaPlayerId,
									payload, token, tokenAPI, context, listener,
									drmAgent, username, password, isFacebook,
									index + 1, listDevice);
						} else {
							listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
				}
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {
				EPGLog.e("aaaaaaaaaaaaaaaa", "aaaaaaaaaaaaaaaaaaaa");
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				listener.onError("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép");
			}
		};
		AsyncHttpClientApi.postApi(URL_UPDATE_DEVICE_MP, params,
				asyncHttpClientListener, context);

	}

	/**
	 * Binds a token to a media-player id. On "0" it continues with the token and tokenAPI from the
	 * response, both of which are required. Unlike the SignOn variant, it does not store the token
	 * in EPGApplication.
	 */
	public static void apiUpdateTokenWithMediaPlayer(String mpId,
			final String token, final Context context,
			final AccountListener listener) {
		RequestParams params = new RequestParams();
		params.put("arg0", mpId);
		params.put("token", token);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					String resultCode = jsonObject.getString("resultCode");
					if (resultCode.equals("0")) {
						// A reply without token or tokenAPI throws JSONException here and reports
						// the default error.
						apiGetCurrentContext(jsonObject.getString("token"),
								jsonObject.getString("tokenAPI"), context,
								listener);
					} else {
						Log.e("Error signon", "co loi khi apiUpdateTokenWithMediaPlayer");
						listener.onError(resultCode.toString());
					}
				} catch (JSONException e) {
					Log.e("Error signon", "co loi khi apiUpdateTokenWithMediaPlayer");
					e.printStackTrace();
					listener.onError(ERRORCODE_DEFAULT);
				}
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("Error signon", "co loi khi apiUpdateTokenWithMediaPlayer");
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		AsyncHttpClientApi.postApi(ServiceUrl.UpdateTokenWithMediaPlayer,
				params, asyncHttpClientListener, context);
	}

	/**
	 * Variant used by apiInitDeviceRequest. It keeps the caller's tokenAPI and takes only the
	 * refreshed token from the response.
	 */
	public static void apiUpdateTokenWithMediaPlayerSignOn(String mpId,
			final String token, final String tokenAPI, final Context context,
			final AccountListener listener) {
		RequestParams params = new RequestParams();
		params.put("arg0", mpId);
		params.put("token", token);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					String resultCode = jsonObject.getString("resultCode");
					if (resultCode.equals("0")) {
						// The refreshed token replaces the sign-on token, both in
						// EPGApplication.token and for every later step of this chain.
						EPGApplication.token = jsonObject.getString("token");
						apiGetCurrentContext(jsonObject.getString("token"), tokenAPI,
								context, listener);
					} else {
						Log.e("Error signon", "co loi khi apiUpdateTokenWithMediaPlayer");
						listener.onError(resultCode.toString());
					}
				} catch (JSONException e) {
					Log.e("Error signon", "co loi khi apiUpdateTokenWithMediaPlayer");
					e.printStackTrace();
					listener.onError(ERRORCODE_DEFAULT);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("Error signon", "co loi khi apiUpdateTokenWithMediaPlayer");
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		AsyncHttpClientApi.postApi(ServiceUrl.UpdateTokenWithMediaPlayer,
				params, asyncHttpClientListener, context);
	}

	/**
	 * Reads the account context for a token. accountUid, userUid and deviceUid must be integers;
	 * they are turned into strings along with accountNumber and passed to apiGetByAccountUID with
	 * isLogin true. A missing or non-numeric field throws JSONException and reports the default
	 * error.
	 */
	public static void apiGetCurrentContext(final String token,
			final String tokenAPI, final Context context,
			final AccountListener listener) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					JSONObject result = jsonObject.getJSONObject("result");
					String accountUID = String.valueOf(result
							.getInt("accountUid"));
					String accountNumber = result.getString("accountNumber");
					String userUID = String.valueOf(result.getInt("userUid"));
					String deviceUID = String.valueOf(result.getInt("deviceUid"));
					apiGetByAccountUID(accountUID, accountNumber, userUID,
							deviceUID, token, tokenAPI, context, listener, true);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(ERRORCODE_DEFAULT);
				}
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("Error get current context", "co loi khi apiGetCurrentContext");
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		AsyncHttpClientApi.postApi(ServiceUrl.GetCurrentContext, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Fetches the account's current purchases with a GET whose query string is built by joining
	 * the values in place. Each purchasedItemOriginKey is collected into
	 * EPGApplication.arAccountInfo. When isLogin is true it goes on to apiGetParentalRating;
	 * otherwise it reports success directly.
	 */
	public static void apiGetByAccountUID(final String accountUID,
			final String accountNumber, final String userUID, final String deviceUID,
			final String token, final String tokenAPI, final Context context,
			final AccountListener listener, final boolean isLogin) {
		String url = ServiceUrl.GetByAccountUID + "arg0=" + accountUID
				+ "&arg1=CURRENT&locale=vi_vn&token=" + token;
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				EPGLog.v("accountUID", String.valueOf(jsonObject));
				try {
					// A new list replaces the old one on every reply, so keys from an earlier
					// account or call don't remain. A reply without result throws after this
					// reset, leaving the list empty.
					EPGApplication.arAccountInfo = new ArrayList<String>();
					EPGApplication.arAccountInfo.clear();
					// When result is not an array, such as an object or JSON null, the loop is
					// skipped and the flow still continues with an empty list.
					if (jsonObject.get("result") instanceof JSONArray) {
						JSONArray result = jsonObject
								.getJSONArray("result");
						if (result != null && result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {
								String purchasedItemOriginKey = result
										.getJSONObject(i).getString(
												"purchasedItemOriginKey");
								EPGApplication.arAccountInfo
										.add(purchasedItemOriginKey);
							}
						}
					}
					// Only the login path loads the parental rating, so only there is
					// EPGApplication.ratingValue refreshed before onSuccess.
					if (isLogin) {
						apiGetParentalRating(accountUID, accountNumber, userUID, token,
								tokenAPI, deviceUID, context, listener);
					} else {
						listener.onSuccess(token, tokenAPI, accountUID, accountNumber, userUID,
								EPGApplication.mpId, deviceUID);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(ERRORCODE_DEFAULT);

				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("Error get current context", "co loi khi apiGetCurrentContext");
				listener.onError(ERRORCODE_DEFAULT);
			}
		};
		AsyncHttpClientApi.getApi(url, asyncHttpClientListener, context);
	}

	/**
	 * Loads the account's preference list through PreferenceServiceApi and sets
	 * EPGApplication.ratingValue from the entry named PARENTAL_RATING followed by deviceUID. For
	 * example, deviceUID "42" matches paramName "PARENTAL_RATING42". When no entry matches, or the
	 * list is empty, the value 122 is stored. The rating is stored before
	 * accountListener.onSuccess, so the rating is set by the time the account listener hears of
	 * success.
	 */
	public static void apiGetParentalRating(final String accountUID,
			final String accountNumber, final String userUID,
			final String token, final String tokenAPI, final String deviceUID,
			final Context context, final AccountListener accountListener) {
		PreferenceServiceListener listener = new PreferenceServiceListener() {
			// A field of this one listener instance. Every apiGetParentalRating call creates a new
			// listener, so it starts false for each lookup.
			boolean hasParentalRating = false;

			@Override
			public void onSuccess(String resultCode, org.json.JSONArray result) {
				// The account listener is told of success only after the rating is stored.
				try {
					if (result.length() > 0) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject resultListItem = result
									.getJSONObject(i);
							if (resultListItem.getString("paramName").equals(
									"PARENTAL_RATING" + deviceUID)) {
								hasParentalRating = true;
								// The value is parsed and then formatted again, so "018" is stored
								// as "18". A non-numeric value throws NumberFormatException and
								// reports the default error, leaving ratingValue unset.
								int paramValue = Integer
										.parseInt((resultListItem
												.getString("paramValue")));
								EPGApplication.ratingValue = String
										.valueOf(paramValue);
								// The first matching entry wins, and later duplicates are ignored.
								break;
							}
						}
						if (hasParentalRating == false) {
							EPGApplication.ratingValue = "122";
						}
					} else {
						EPGApplication.ratingValue = "122";
					}

					accountListener.onSuccess(token, tokenAPI, accountUID, accountNumber, userUID,
							EPGApplication.mpId, deviceUID);
				} catch (JSONException e) {
					e.printStackTrace();
					accountListener.onError(ERRORCODE_DEFAULT);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					accountListener.onError(ERRORCODE_DEFAULT);
				}
			}

			@Override
			public void onSuccess(String resultCode, int result) {

			}

			@Override
			public void onError(String errorCode) {
				// The preference service's error code is passed through to the account listener
				// unchanged.
				Log.e("error get rating volley", errorCode);
				accountListener.onError(errorCode);
			}
		};
		PreferenceServiceApi.apiGetList(accountUID, userUID, token, listener,
				context);
	}

	/**
	 * Changes the password with a username/pass/key post. The reply must carry success, msg and
	 * code. A success value of "true" in any case goes to onSuccess with the whole reply; anything
	 * else goes to onError with msg and the parsed code.
	 */
	public static void apiUpdateUserPass(String username, String password,
			final AccountInfoListener accountInfoListener, Context context) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("pass", password);
		params.put("key", key);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// Boolean.valueOf is true only for "true" in any letter case. "yes" or "1",
					// for example, count as failure.
					Boolean success = Boolean.valueOf(jsonObject
							.getString("success"));
					String msg = jsonObject.getString("msg");
					// A code that is not an integer throws NumberFormatException, which reports
					// the default error.
					int code = Integer
							.parseInt(jsonObject.getString("code"));
					// msg and code are both read before success is checked, so even a successful
					// reply without them ends in the fixed password error.
					if (success) {
						accountInfoListener.onSuccess(jsonObject);
					} else {
						accountInfoListener.onError(msg, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					accountInfoListener
							.onError("Lỗi cập nhật mật khẩu", errorCodeDefault);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					accountInfoListener
							.onError("Lỗi cập nhật mật khẩu", errorCodeDefault);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("error update user pass", error);
				accountInfoListener.onError("Lỗi cập nhật mật khẩu", errorCodeDefault);
			}
		};
		AsyncHttpClientApi.postApi(URL_UPDATE_USER_PASS, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Posts tokenAPI and key to the logout endpoint and reports the result with the same
	 * success/msg/code rules as apiUpdateUserPass. No local state is changed here.
	 */
	public static void apiLogoutUser(String tokenAPI,
			final AccountInfoListener accountInfoListener, Context context) {
		RequestParams params = new RequestParams();
		params.put("tokenAPI", tokenAPI);
		params.put("key", key);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					Boolean success = Boolean.valueOf(jsonObject
							.getString("success"));
					String msg = jsonObject.getString("msg");
					// A missing or non-integer code reports the fixed logout error, even when
					// success is "true".
					int code = Integer
							.parseInt(jsonObject.getString("code"));
					if (success) {
						accountInfoListener.onSuccess(jsonObject);
					} else {
						accountInfoListener.onError(msg, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					accountInfoListener.onError("Lỗi đăng xuất", errorCodeDefault);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					accountInfoListener.onError("Lỗi đăng xuất", errorCodeDefault);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("error logout", error);
				accountInfoListener.onError("Lỗi đăng xuất", errorCodeDefault);
			}
		};
		AsyncHttpClientApi.postApi(URL_LOGOUT_USER, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Sends the contact fields without the key field. Parsing follows the success/msg/code rules
	 * of apiUpdateUserPass, with a fixed contact-update message on failure.
	 */
	public static void apiUpdateContactInfo(String accountNumber,
			String firstName, String lastName, String phone, String email,
			final AccountInfoListener accountInfoListener, Context context) {
		RequestParams params = new RequestParams();
		params.put("accountNumber", accountNumber);
		params.put("firstName", firstName);
		params.put("lastName", lastName);
		params.put("phone", phone);
		params.put("email", email);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					Boolean success = Boolean.valueOf(jsonObject
							.getString("success"));
					String msg = jsonObject.getString("msg");
					int code = Integer
							.parseInt(jsonObject.getString("code"));
					if (success) {
						accountInfoListener.onSuccess(jsonObject);
					} else {
						accountInfoListener.onError(msg, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					accountInfoListener.onError("Lỗi cập nhật thông tin tài khoản",
							errorCodeDefault);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					accountInfoListener.onError("Lỗi cập nhật thông tin tài khoản",
							errorCodeDefault);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("error update contact info", error);
				accountInfoListener.onError("Lỗi cập nhật thông tin tài khoản",
						errorCodeDefault);
			}
		};
		AsyncHttpClientApi.postApi(URL_UPDATE_CONTACT_INFO, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Creates an account from name, phone, email and password. This parser is more lenient than
	 * apiUpdateUserPass: success stays false unless it reads "true" or "false", msg falls back to
	 * an empty string, and code falls back to errorCodeDefault. For example,
	 * {"success":"TRUE","code":"null"} reaches onSuccess.
	 */
	public static void apiCreateAccount(String firstName, String lastName,
			String phone, String email, String password,
			final AccountInfoListener accountInfoListener, Context context) {
		RequestParams params = new RequestParams();
		params.put("firstName", firstName);
		params.put("lastName", lastName);
		params.put("phone", phone);
		params.put("email", email);
		params.put("userpwd", password);

		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					boolean success = false;
					// The value is matched case-insensitively before parsing, so "TRUE" and
					// "False" are both read, while "1" leaves success false.
					if (jsonObject.getString("success") != null
							&& (jsonObject.getString("success").toLowerCase()
									.equals("true") || jsonObject
									.getString("success").toLowerCase()
									.equals("false"))) {
						success = Boolean.parseBoolean(jsonObject
								.getString("success"));
					}
					String msg = "";
					if (jsonObject.getString("msg") != null) {
						msg = jsonObject.getString("msg");
					}
					int code = errorCodeDefault;
					// A code that reads as the text "null" keeps errorCodeDefault. Any other value
					// must be an integer for Integer.parseInt.
					if (jsonObject.getString("code") != null
							&& !jsonObject.getString("code").equals("null")) {
						code = Integer.parseInt(jsonObject.getString("code"));
					}
					if (success) {
						accountInfoListener.onSuccess(jsonObject);
					} else {
						accountInfoListener.onError(msg, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					accountInfoListener
							.onError(
									"Có lỗi trong quá trình đăng ký. Vui lòng thử lại !",
									errorCodeDefault);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("create acccount fail", error);
				accountInfoListener
						.onError(
								"Có lỗi trong quá trình đăng ký. Vui lòng thử lại !",
								errorCodeDefault);
			}
		};
		// No key field is sent to this endpoint, unlike the HD variants.
		AsyncHttpClientApi.postApi(URL_CREATE_ACCOUNT_VOD_CRM, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Same response handling as apiCreateAccount, but identifies the user by userloginId instead
	 * of phone and email, and posts to the VER2 endpoint.
	 */
	public static void apiCreateAccountVer2(String firstName, String lastName,
			String userloginId, String password,
			final AccountInfoListener accountInfoListener, Context context) {
		RequestParams params = new RequestParams();
		params.put("firstName", firstName);
		params.put("lastName", lastName);
		params.put("userloginId", userloginId);
		params.put("userpwd", password);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					boolean success = false;
					if (jsonObject.getString("success") != null
							&& (jsonObject.getString("success").toLowerCase()
									.equals("true") || jsonObject
									.getString("success").toLowerCase()
									.equals("false"))) {
						success = Boolean.parseBoolean(jsonObject
								.getString("success"));
					}
					String msg = "";
					if (jsonObject.getString("msg") != null) {
						msg = jsonObject.getString("msg");
					}
					int code = errorCodeDefault;
					if (jsonObject.getString("code") != null
							&& !jsonObject.getString("code").equals("null")) {
						code = Integer.parseInt(jsonObject.getString("code"));
					}
					if (success) {
						accountInfoListener.onSuccess(jsonObject);
					} else {
						accountInfoListener.onError(msg, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					accountInfoListener
							.onError(
									"Có lỗi trong quá trình đăng ký. Vui lòng thử lại !",
									errorCodeDefault);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("create acccount fail", error);
				accountInfoListener
						.onError(
								"Có lỗi trong quá trình đăng ký. Vui lòng thử lại !",
								errorCodeDefault);
			}
		};
		AsyncHttpClientApi.postApi(URL_CREATE_ACCOUNT_VOD_CRM_VER2, params,
				asyncHttpClientListener, context);
	}

	/**
	 * HD account creation for an existing accountNumber, sending phone, email, password and key.
	 * The reply is read with the same lenient rules as apiCreateAccount.
	 */
	public static void apiCreateAccountHD(String accountNumber, String phone,
			String email, String userpwd,
			final AccountInfoListener accountInfoListener, Context context) {
		RequestParams params = new RequestParams();
		params.put("accountNumber", accountNumber);
		params.put("phone", phone);
		params.put("email", email);
		params.put("userpwd", userpwd);
		params.put("key", key);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					boolean success = false;
					if (jsonObject.getString("success") != null
							&& (jsonObject.getString("success").toLowerCase()
									.equals("true") || jsonObject
									.getString("success").toLowerCase()
									.equals("false"))) {
						success = Boolean.parseBoolean(jsonObject
								.getString("success"));
					}
					String msg = "";
					if (jsonObject.getString("msg") != null) {
						msg = jsonObject.getString("msg");
					}
					int code = errorCodeDefault;
					if (jsonObject.getString("code") != null
							&& !jsonObject.getString("code").equals("null")) {
						code = Integer.parseInt(jsonObject.getString("code"));
					}
					if (success) {
						accountInfoListener.onSuccess(jsonObject);
					} else {
						accountInfoListener.onError(msg, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					accountInfoListener
							.onError(
									"Có lỗi trong quá trình đăng ký. Vui lòng thử lại !",
									errorCodeDefault);
				}
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("create acccount fail", error);
				accountInfoListener
						.onError(
								"Có lỗi trong quá trình đăng ký. Vui lòng thử lại !",
								errorCodeDefault);
			}
		};
		AsyncHttpClientApi.postApi(URL_CREATE_ACCOUNT_VOD_HD_CRM, params,
				asyncHttpClientListener, context);
	}

	/**
	 * HD account creation by userloginId with key, posted to the HD V2 endpoint. The reply is read
	 * with the same lenient rules as apiCreateAccount.
	 */
	public static void apiCreateAccountHDVer2(String accountNumber,
			String userloginId, String userpwd,
			final AccountInfoListener accountInfoListener, Context context) {
		RequestParams params = new RequestParams();
		params.put("accountNumber", accountNumber);
		params.put("userloginId", userloginId);
		params.put("userpwd", userpwd);
		params.put("key", key);
		AsyncHttpClientListener asyncHttpClientListener = new AsyncHttpClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					boolean success = false;
					if (jsonObject.getString("success") != null
							&& (jsonObject.getString("success").toLowerCase()
									.equals("true") || jsonObject
									.getString("success").toLowerCase()
									.equals("false"))) {
						success = Boolean.parseBoolean(jsonObject
								.getString("success"));
					}
					String msg = "";
					if (jsonObject.getString("msg") != null) {
						msg = jsonObject.getString("msg");
					}
					int code = errorCodeDefault;
					if (jsonObject.getString("code") != null
							&& !jsonObject.getString("code").equals("null")) {
						code = Integer.parseInt(jsonObject.getString("code"));
					}
					if (success) {
						accountInfoListener.onSuccess(jsonObject);
					} else {
						accountInfoListener.onError(msg, code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					accountInfoListener
							.onError(
									"Có lỗi trong quá trình đăng ký. Vui lòng thử lại !",
									errorCodeDefault);
				}
			}
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}

			@Override
			public void onSuccess(int statusCode) {

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(String error) {
				Log.e("create acccount fail", error);
				accountInfoListener
						.onError(
								"Có lỗi trong quá trình đăng ký. Vui lòng thử lại !",
								errorCodeDefault);
			}
		};
		AsyncHttpClientApi.postApi(URL_CREATE_ACCOUNT_VOD_HD_CRM_VER2, params,
				asyncHttpClientListener, context);
	}

	/**
	 * Describes the device and its secure player as single-quoted JSON-like text, which is sent as
	 * arg3 of device initialization. The context is cast to Activity, so callers must pass an
	 * Activity. The result has the shape
	 * {'device':{CPU,GPU,OS,hardware,screen},'securePlayer':{DRMs,codecs,streamings}}.
	 */
	public static String buildJSONObject(Context context) {
		String deviceInfoJSONString = "";
		String device;
		String os;
		String hardware;
		String screen;
		String securePlayer;
		// Also replaces the static deviceInfo, so the field always reflects the latest build.
		deviceInfo = new DeviceInformation((Activity) context);
		device = "{'CPU':" + "{'cores':'"
				+ deviceInfo.getDevice().getCPU().cores + "',"
				+ "'frequency':'"
				+ deviceInfo.getDevice().getCPU().frequency + "'}," + "'GPU':"
				+ "{'cores':'" + deviceInfo.getDevice().getGPU().cores + "',"
				+ "'frequency':'"
				+ deviceInfo.getDevice().getGPU().frequency + "'," + "'model':'"
				+ '\'' + '}' + ',';
		os = "'OS':{'runtime':" + '\'' + '\''
				+ ','
				+ "'type':'"
				+ deviceInfo.getDevice().getOS().type
				+ '\''
				+ ','
				+ "'version':'"
				+ deviceInfo.getDevice().getOS().version
				+ '\''
				+ '}'
				+ ',';
		hardware = "'hardware':{'manufacturer':'"
				+ deviceInfo.getDevice().getHardware().manufacturer + "',"
				+ "'model':'" + deviceInfo.getDevice().getHardware().model
				+ "'," + "'type':'"
				+ deviceInfo.getDevice().getHardware().type + "'},";
		// The closing "}}" ends both the screen object and the device object opened in the device
		// text. That places securePlayer beside device at the top level.
		screen = "'screen':{'density':'"
				+ deviceInfo.getDevice().getScreen().density + "',"
				+ "'height':'" + deviceInfo.getDevice().getScreen().height
				+ "'," + "'width':'"
				+ deviceInfo.getDevice().getScreen().width + "'}},";
		// The three strings come from DeviceInformation and are inserted as they are, without
		// quotes, so they appear as the nested values that call returns.
		securePlayer = "'securePlayer':{'DRMs':"
				+ deviceInfo.getSecurePlayer().getDRMTypeJSONString() + "," + "'codecs':"
				+ deviceInfo.getSecurePlayer().getCodecJSONString() + ","
				+ "'streamings':"
				+ deviceInfo.getSecurePlayer().getStreamingTypeJSONString()
				+ "}}";
		// The outer brace opened here is closed by the last brace of securePlayer.
		deviceInfoJSONString = "{'device':" + device + os + hardware + screen
				+ securePlayer;
		return deviceInfoJSONString;
	}

	/**
	 * Background task that resets the DRM core and rebuilds the initialization payload, then
	 * restarts sign-on on the UI thread. The constructor used decides the restart: with a username
	 * and password it runs apiSignOnByMpDeviceIdAndUser; with a Parse user it clears the stored
	 * MPId and runs apiInitDeviceRequest with the user's tokens.
	 */
	private static class asyncPreparePak extends AsyncTask<Void, Void, Void> {
		Context mContext;
		ParseUser currentUser;
		String username;
		String password;
		AccountListener mListener;
		/**
		 * ret holds the preparePak result; failed marks that doInBackground threw an exception.
		 */
		boolean ret;
		boolean failed;

		public asyncPreparePak(Context context, String username,
				String password, AccountListener listener) {
			this.mContext = context;
			this.username = username;
			this.password = password;
			mListener = listener;
		}

		/**
		 * Leaves username and password null, which sends onPostExecute to the Parse-user branch.
		 */
		public asyncPreparePak(Context context, ParseUser user,
				AccountListener listener) {
			this.mContext = context;
			currentUser = user;
			mListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
				try {
					// Order: clear app data, load the SDK, release and then recreate the PakCore
					// instance, prepare it, and only then read the payload from
					// EPGApplication.drmAgent.
					EPGApplication.getInstance().clearApplicationData();
					NMPSDK.load(mContext);
					PakCore.releaseInstance();
					PakCore.createInstance();
					ret = SplashScreenActivity.preparePak(mContext);
					if (ret) {
						EPGApplication.initializationPayload = EPGApplication.drmAgent
								.getInitializationPayloadForServer();
					} else {
						// A false result is only logged. failed stays false, so onPostExecute
						// still signs on with the current EPGApplication.initializationPayload.
						Log.e("error init payload", "error init payload");
					}
				} catch (Exception e) {
					// Any exception from the reset is caught here. onPostExecute then reports the
					// swap error and skips sign-on.
					failed = true;
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so the listener and the next request
			// start from there.
			if (failed) {
				mListener.onError("Có lỗi khi swap tài khoản");
				return;
			}
			// A null username or password selects the Parse-user branch.
			if (username != null && password != null) {
				apiSignOnByMpDeviceIdAndUser("", username, password, mListener,
						mContext, EPGApplication.drmAgent,
						EPGApplication.initializationPayload);
			} else {
				// The MPId is blanked so the saved Parse user no longer carries the old device id.
				// The init in the callback runs whatever the save result, with empty username and
				// password and isFacebook true.
				currentUser.put("MPId", "");
				currentUser.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						apiInitDeviceRequest(
								EPGApplication.initializationPayload,
								buildJSONObject(mContext),
								currentUser.getString("sdpToken"),
								currentUser.getString("apiToken"), mContext,
								mListener, EPGApplication.drmAgent, "", "",
								true);
					}
				});
			}
		}
	}
}
