/*
 * Shows a fading logo and uses that time to get the DRM core ready. On first use, asyncPreparePak
 * creates and starts PakCore in the background and asks it for an initialization payload.
 * processFinishAnimation then reads the saved session from the SIGNON preferences and, when
 * online, fetches version and maintenance config from a primary URL, falling back to a second one.
 * That config can show an update prompt or route to ErrorActivity; otherwise it updates URL and
 * banner settings. Sign-on is retried through the Parse user or the saved credentials, a ban list
 * is checked, and apiGetMenu opens the main activity. Session data lives in static EPGApplication
 * fields and the preferences, and most failures clear the session but still go on to the menu.
 */
package com.norsato.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.parse.ParseUser;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.norsato.epg.listener.DialogListener;
import com.norsato.epg.listener.MenuListener;
import com.norsato.epg.model.Child;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Item;
import com.norsato.epg.receiver.NetworkStatusReceiver;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.AsyncHttpClientApi;
import com.norsato.epg.rest.MenuApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dorsafen.android.sdk.refapp.pak.NMPCLogger;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreAndroidPlatformParameters;
import dorsafen.cpak.api.PakCoreDebugSettings;
import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch activity that runs the chain of network callbacks. Each step starts the next one from
 * inside its listener, and the chain always ends by starting another activity and calling
 * finish().
 */
public class SplashScreenActivity extends Activity {

    /**
     * Log tag used only by preparePak for its PakCore messages.
     */
    private static final String TAG = "DRMHandler";
    /**
     * Static, so the menu stays reachable after this activity finishes. apiGetMenu replaces it on
     * success, and apiGetDataNavigationDrawer clears it.
     */
    public static ArrayList<Item> listNavigationMenu = new ArrayList<>();

    private ArrayList<Item> arTemp = new ArrayList<>();
    /**
     * The menu callback in apiGetMenu has a parameter with this same name, and that parameter
     * shadows this field.
     */
    private final ArrayList<HashMap<String, String>> arParentCategory = new ArrayList<>();
    /**
     * processWithOutUpdate fills this with the imageURL, type and url keys, and apiGetMenu passes
     * it as the "banner" extra. If the config step is skipped, for example on a JSON error or an
     * HTTP failure, the extra is sent empty.
     */
    private final HashMap<String, String> bannerObj = new HashMap<>();
    public static List<Child> listDataHeader = new ArrayList<>();
    public static HashMap<String, List<Child>> listDataChild = new HashMap<>();

    private ImageView ivLogoSplash;
    private ProgressBar progressBar;

    /**
     * Opened in onCreate before the animation starts, because processFinishAnimation and the
     * sign-on callbacks read and write through these fields.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // enable transparent status bar
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ivLogoSplash = (ImageView) findViewById(R.id.ivLogoSplash);
        progressBar = (ProgressBar) findViewById(R.id.marker_progress);
        // Hidden at first and shown only when the fade-in ends, so the spinner appears just while
        // the network and DRM work is running.
        progressBar.setVisibility(View.INVISIBLE);

        pref = getSharedPreferences(Const.SIGNON, MODE_PRIVATE);
        editor = pref.edit();

        // Starting the animation is the only thing that starts the sign-on chain; nothing else in
        // onCreate does network work.
        animationLoading();
    }

    /**
     * Loads the fade-in and hooks its end. Both branches end in processFinishAnimation: it is
     * called directly when a payload already exists, or from asyncPreparePak.onPostExecute after
     * PakCore has been prepared.
     */
    private void animationLoading() {
        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.VISIBLE);
                // initializationPayload is static on EPGApplication, so it is still set when the
                // splash is launched again in the same process. In that case PakCore is not
                // created or started a second time.
                if (EPGApplication.initializationPayload != null) {
                    processFinishAnimation();
                } else {
                    new asyncPreparePak().execute();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // setAnimation schedules the animation for the view's next draw rather than starting it at
        // once.
        ivLogoSplash.setAnimation(fadein);
    }

    /**
     * Signs on with the media player id and the user's credentials, together with the DRM agent
     * and payload that asyncPreparePak produced. On success it caches the account values in
     * EPGApplication and in the preferences, then runs checkPiracy. On error it clears the session
     * and loads the menu as a guest.
     */
    private void apiSignOnByUser(final String mpId, final String username, final String password) {
        AccountListener apiSignOnListener = new AccountListener() {
            @Override
            public void onSuccess(String token,
                                  String tokenAPI,
                                  String accountUID,
                                  String accountNumber,
                                  String userUID,
                                  String mpId,
                                  String deviceUID) {
                EPGApplication.token = token;
                EPGApplication.tokenAPI = tokenAPI;
                EPGApplication.accountUID = accountUID;
                EPGApplication.accountNumber = accountNumber;
                EPGApplication.userUID = userUID;
                EPGApplication.deviceUID = deviceUID;
                editor.putString(Const.ACCOUNTUID, accountUID);
                editor.putString(Const.ACCOUNTNUMBER, accountNumber);
                editor.putString(Const.USERUID, userUID);
                editor.putString(Const.DEVICEUID, deviceUID);
                editor.putString(Const.ACCOUNTNAME, username);
                // The password is stored encrypted. processFinishAnimation reverses this with
                // Utils.decrypt before it passes the password back into this method.
                editor.putString(Const.PASSWORD, Utils.encrypt(password));
                editor.putString(Const.TOKEN, token);
                editor.putString(Const.TOKENAPI, tokenAPI);
                editor.putString(Const.MPID, mpId);
                // commit writes synchronously, so the new session is on disk before checkPiracy
                // may read or clear it.
                editor.commit();
                // This mpId is the callback's own parameter, which shadows the method argument, so
                // the ban check uses the id the server returned.
                checkPiracy(mpId);
            }

            @Override
            public void onError(String errorCode) {
                EPGLog.e("errorcode", errorCode);
                // The session is cleared before loading the menu, so the menu request and the main
                // activity do not see the stale token.
                LogOutWhenErrorSignOn();
                apiGetMenu();
            }
        };

        AccountApi.apiSignOnByMpDeviceIdAndUser(mpId,
                username,
                password,
                apiSignOnListener,
                this,
                EPGApplication.drmAgent,
                EPGApplication.initializationPayload);
    }

    /**
     * Signs on again for a cached Parse user by sending its stored sdpToken and apiToken with the
     * DRM payload. The success path matches apiSignOnByUser, except that no password is stored and
     * the display name comes from the Parse user.
     */
    private void apiSignOnFacebook(final ParseUser currentUser) {
        AccountListener accountListener = new AccountListener() {
            @Override
            public void onSuccess(String token,
                                  String tokenAPI,
                                  String accountUID,
                                  String accountNumber,
                                  String userUID,
                                  String mpId,
                                  String deviceUID) {
                EPGApplication.token = token;
                EPGApplication.tokenAPI = tokenAPI;
                EPGApplication.accountUID = accountUID;
                EPGApplication.accountNumber = accountNumber;
                EPGApplication.userUID = userUID;
                EPGApplication.deviceUID = deviceUID;
                editor.putString(Const.ACCOUNTUID, accountUID);
                editor.putString(Const.ACCOUNTNUMBER, accountNumber);
                editor.putString(Const.USERUID, userUID);
                editor.putString(Const.DEVICEUID, deviceUID);
                // The display name is chosen in this order: "name", then "facebook_id", then the
                // e-mail. For example, a user with no name but facebook_id "123" is saved with
                // ACCOUNTNAME "123".
                if (currentUser.get("name") != null) {
                    editor.putString(Const.ACCOUNTNAME, currentUser.get("name").toString());
                } else if (currentUser.get("facebook_id") != null) {
                    editor.putString(Const.ACCOUNTNAME, currentUser.get("facebook_id").toString());
                } else {
                    editor.putString(Const.ACCOUNTNAME, currentUser.getEmail());
                }
                editor.putString(Const.TOKEN, token);
                editor.putString(Const.TOKENAPI, tokenAPI);
                editor.putString(Const.MPID, mpId);
                editor.commit();
                checkPiracy(mpId);
            }

            @Override
            public void onError(String errorCode) {
                EPGLog.e("errorCode", errorCode);
                LogOutWhenErrorSignOn();
                apiGetMenu();
            }
        };
        AccountApi.apiInitDeviceRequest(EPGApplication.initializationPayload,
                AccountApi.buildJSONObject(this),
                currentUser.getString("sdpToken"),
                currentUser.getString("apiToken"),
                this,
                accountListener,
                EPGApplication.drmAgent,
                "",
                "",
                true);
    }

    /**
     * Downloads a JSON document holding a "banlist" array and a "maintenance" flag. If any entry's
     * deviceId equals mpId, it logs out and shows a choice dialog: positive goes to the menu and
     * negative closes the app. With no match, a maintenance value of "on" opens ErrorActivity and
     * any other value loads the menu. A parse error or HTTP failure logs out and then loads the
     * menu.
     */
    private void checkPiracy(final String mpId) {
        String link = ServiceUrl.host("https://app-config.example/data.json");
        AsyncHttpClientListener httpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArrayBanList = response.getJSONArray("banlist");
                    // An empty or zero-length ban list skips the loop and goes straight to the
                    // same maintenance check as the else branch below.
                    if (jsonArrayBanList != null && jsonArrayBanList.length() > 0) {
                        for (int i = 0; i < jsonArrayBanList.length(); i++) {
                            JSONObject jsonBanList = jsonArrayBanList.getJSONObject(i);
                            // optString returns an empty string when deviceId is missing, so an
                            // entry without that key never matches a real id.
                            String strDeviceID = jsonBanList.optString("deviceId");
                            if (mpId.equals(strDeviceID)) {
                                LogOutWhenErrorSignOn();
                                Utils.showAlertWithChoose(SplashScreenActivity.this,
                                        "Tài khoản của bạn đã vi phạm bản quyền!",
                                        new DialogListener() {
                                            @Override
                                            public void onPositive(DialogInterface dialog, int which) {
                                                apiGetMenu();
                                            }

                                            @Override
                                            public void onNegative(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                // Stops at the first match, so only one dialog is shown and the
                                // maintenance check below is not reached.
                                break;
                            } else {
                                // The maintenance check runs once, on the last entry, after every
                                // entry has failed to match. For example, with 3 entries and no
                                // match, it runs at i == 2.
                                if (i == (jsonArrayBanList.length() - 1)) {
                                    // getString throws JSONException when "maintenance" is
                                    // missing, which sends the flow to the catch below: log out,
                                    // then load the menu.
                                    String strMaintenance = response.getString("maintenance");
                                    if (strMaintenance.equals("on")) {
                                        processWhenMaintenance(true, "Hệ thống đang được bảo trì.\n Vui lòng quay lại sau!");
                                    } else {
                                        apiGetMenu();
                                    }
                                }
                            }
                        }
                    } else {
                        String strMaintenance = response.getString("maintenance");
                        if (strMaintenance.equals("on")) {
                            processWhenMaintenance(true, "Hệ thống đang được bảo trì.\n Vui lòng quay lại sau!");
                        } else {
                            apiGetMenu();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogOutWhenErrorSignOn();
                    apiGetMenu();
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(int response) {
            }

            @Override
            public void onFailure(String s) {
                LogOutWhenErrorSignOn();
                apiGetMenu();
            }
        };
        // The request only starts here; the listener above runs later with the result.
        AsyncHttpClientApi.getApi(link, httpClientListener, this);
    }

    // The listener built here is never handed to an API call.
    private void apiUpdateTokenWithMediaPlayerSignOn(final String mpId, final String username, final String token, final String tokenAPI, Context context) {
        new AccountListener() {
            @Override
            public void onSuccess(String token,
                                  String tokenAPI,
                                  String accountUID,
                                  String accountNumber,
                                  String userUID,
                                  String mpId,
                                  String deviceUID) {
                EPGApplication.token = token;
                EPGApplication.tokenAPI = tokenAPI;
                EPGApplication.accountUID = accountUID;
                EPGApplication.userUID = userUID;
                EPGApplication.deviceUID = deviceUID;
                editor.putString(Const.ACCOUNTUID, accountUID);
                editor.putString(Const.ACCOUNTNUMBER, accountNumber);
                editor.putString(Const.USERUID, userUID);
                editor.putString(Const.DEVICEUID, deviceUID);
                editor.putString(Const.ACCOUNTNAME, username);
                editor.putString(Const.TOKEN, token);
                editor.putString(Const.MPID, mpId);
                editor.commit();
                apiGetMenu();
            }

            @Override
            public void onError(String errorCode) {
                EPGLog.e("errorcode", errorCode);
                apiGetMenu();
            }
        };
    }

    /**
     * Last step of every successful path. On success it stores the menu, opens the main activity
     * with connect=true, the parent categories and the banner, and forwards any deep-link extras.
     * On error it opens the main activity with connect=false and no other extras. Both paths
     * finish the splash, so Back does not return here.
     */
    public void apiGetMenu() {
        MenuListener menuListener = new MenuListener() {
            @Override
            public void onSuccess(ArrayList<Item> listMenu,
                                  ArrayList<HashMap<String, String>> arParentCategory) {
                // The reference from the callback is stored as it is, replacing the previous
                // static list.
                listNavigationMenu = listMenu;
                Intent i = new Intent(SplashScreenActivity.this, MainActivityNavigationView.class);
                i.putExtra("connect", true);
                i.putExtra("arParentCategory", arParentCategory);
                i.putExtra("banner", bannerObj);
                // The three extras are forwarded only together, keyed on TAG_NAME. A null or empty
                // TAG_NAME drops TAG_TEXTID and TAG_STREAM as well.
                if (getIntent().getStringExtra(Const.TAG_NAME) != null && !getIntent().getStringExtra(Const.TAG_NAME).isEmpty()) {
                    i.putExtra(Const.TAG_NAME, getIntent().getStringExtra(Const.TAG_NAME));
                    i.putExtra(Const.TAG_TEXTID, getIntent().getStringExtra(Const.TAG_TEXTID));
                    i.putExtra(Const.TAG_STREAM, getIntent().getStringExtra(Const.TAG_STREAM));
                }
                startActivity(i);
                finish();
            }

            @Override
            public void onError(String error) {
                EPGLog.e("error get list menu volley", error);
                Intent i = new Intent(SplashScreenActivity.this, MainActivityNavigationView.class);
                i.putExtra("connect", false);
                startActivity(i);
                finish();
            }
        };
        MenuApi.apiGetNodeFromDorsafen(this, menuListener);
    }

    /**
     * Sets up the PakCore instance that createInstance must already have made: it supplies the
     * context, the operator vault bytes from a raw resource, and the app files directory as the
     * user store path. It then redirects core logging and starts the core. The result is true only
     * when start() succeeds; every earlier failure logs and returns false. asyncPreparePak calls
     * it off the main thread.
     */
    public static boolean preparePak(Context xContext) {
        boolean result = false;
        NMPLog.v(TAG, "Enter");
        // getInstance returns null if createInstance has not succeeded, and that case is logged
        // and returns false.
        PakCore pakCore = PakCore.getInstance();

        if (pakCore == null) {
            NMPLog.e(TAG, "PakCore createInstance failed");
        } else {
            PakCoreAndroidPlatformParameters params = null;
            params = (PakCoreAndroidPlatformParameters) pakCore.getPlatformParameters();

            if (params == null) {
                NMPLog.e(TAG, "PakCore getPlatformParameters failed");
            } else {
                params.setContext(xContext);

                // Set OperatorVault
				/*
				 * This depends on each case, here the raw resource
				 */
                InputStream opvStream = xContext.getResources().openRawResource(R.raw.opvault_b04f_android);
                if (opvStream == null) {
                    NMPLog.e(TAG, "PakCore openRawResource failed");
                } else {
                    try {
                        // Each setter's result is combined with &=, so both calls run and one
                        // false makes the whole result false. For example, true & true & false
                        // gives false.
                        boolean isSuc = Boolean.TRUE; // for checking the success of the call
                        isSuc &= params.setOperatorVaultBuffer(getBytes(opvStream));
                        EPGLog.v("directory", String.valueOf(xContext.getFilesDir()));
                        isSuc &= params.setUserStoreFilePath(xContext.getFilesDir() + "");
                        opvStream.close();
                        if (!isSuc) {
                            NMPLog.w(TAG, "Set operator vault fail.");
                            // result is still false at this point, so the caller does not request
                            // a payload.
                            return result;
                        }
                    } catch (IOException e) {
                        NMPLog.e(TAG, "PakCore settings failed");
                        e.printStackTrace();
                        return result;
                    }

                    // Redirect the log from PakCore, should keep this setting to show the PakCore log.
                    PakCoreDebugSettings debugSettings = pakCore.getDebugSettings();
                    debugSettings.setLogProvider(NMPCLogger.instance());
                    // Only messages at WARNING level and above are passed to the redirected
                    // logger.
                    debugSettings.setLevel(PakCoreDebugSettings.EPakCoreDebugLevel.WARNING);

                    // Start PakCore
                    if (!pakCore.start()) {
                        NMPLog.e(TAG, "pakCore.start() failed");
                    } else {
                        NMPLog.v(TAG, "Leave");
                        // The only place result becomes true, after every setup step and start()
                        // have succeeded.
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all the bytes. A 2500-byte
     * resource is read as 1024, 1024 and 452 bytes, then read returns -1. The input stream is left
     * open; preparePak closes it itself.
     */
    public static byte[] getBytes(InputStream xInStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        while ((len = xInStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }

        byte[] data = outStream.toByteArray();
        outStream.close();

        return data;
    }

    /**
     * Only empties the static menu list that apiGetMenu fills.
     */
    public void apiGetDataNavigationDrawer() {
        listNavigationMenu.clear();
    }

    /**
     * Fetches the primary version and maintenance config. Each "versions" entry's build is
     * compared with the installed versionCode. A newer build shows an update dialog; otherwise the
     * flow goes to ErrorActivity when under maintenance, or on to processWithOutUpdate. An HTTP
     * failure retries through apiCheckVersionViaFirebase. A JSON error skips the config step and
     * goes straight to the sign-on choice.
     */
    private void apiCheckVersion(final String token, final String tokenAPI, final String mpId, final String username, final String password) {
    	// The basic-auth credentials are set on the shared client from EPGApplication, not on this
    	// request alone.
    	EPGApplication.getAsyncHttpClient().setBasicAuth("client@login.example", "CLIENT_PASSWORD_PLACEHOLDER");
        AsyncHttpClientListener httpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    // These reads throw JSONException when "versions", "maintenance" or its fields
                    // are missing, which leads to the sign-on fallback in the outer catch.
                    JSONArray jArryVersions = response.getJSONArray("versions");
                    JSONObject objMaintenanceInfo = response.getJSONObject("maintenance");
                    final boolean isMaintenance = objMaintenanceInfo.getBoolean("isMaintenance");
                    final String message = objMaintenanceInfo.getString("message");

                    for (int ar = 0; ar < jArryVersions.length(); ar++) {
                        JSONObject jObVer = jArryVersions.getJSONObject(ar);
                        // The value is read and thrown away, but a missing key still throws
                        // JSONException and ends the loop in the outer catch.
                        jObVer.getString("version");
                        int versionCheck = Integer.parseInt(jObVer.getString("build"));
                        String description = jObVer.getString("description");
                        jObVer.getString("version_url");
                        final String forceUpdate = jObVer.getString("force_update");
                        try {
                            PackageInfo pInfo = SplashScreenActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                            EPGLog.v("versionCode", pInfo.versionCode + "");
                            // build is sent as a string and parsed to an int. For example, build
                            // "42" against an installed versionCode of 40 shows the dialog, while
                            // "40" continues normally.
                            if (versionCheck > pInfo.versionCode) {
                                AlertDialog.Builder alert;
                                // "0" means the update is optional; any other force_update value
                                // is treated as forced.
                                if (forceUpdate.equals("0")) {
                                    alert = new AlertDialog.Builder(SplashScreenActivity.this)
                                            .setTitle("Thông báo")
                                            .setMessage(description)
                                            .setPositiveButton("Cập nhật", new DialogInterface.OnClickListener() {
                                                @Override
                                                @SuppressLint("SetJavaScriptEnabled")
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("Để sau", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Deferring the update continues down the same path
                                                    // as an up-to-date install: maintenance or config.
                                                    dialog.dismiss();
                                                    if (isMaintenance) {
                                                        processWhenMaintenance(isMaintenance, message);
                                                    } else {
                                                        processWithOutUpdate(response, token, tokenAPI, mpId, username, password);
                                                    }
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert);

                                } else {
                                    // A forced update can't be cancelled and has no negative
                                    // button, so the user can't continue past this point in the
                                    // app.
                                    alert = new AlertDialog.Builder(SplashScreenActivity.this)
                                            .setTitle("Thông báo")
                                            .setMessage(description)
                                            .setCancelable(false)
                                            .setPositiveButton("Cập nhật", new DialogInterface.OnClickListener() {
                                                @Override
                                                @SuppressLint("SetJavaScriptEnabled")
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                                            .setNegativeButton(null, null)
                                            .setIcon(android.R.drawable.ic_dialog_alert);
                                }
                                AlertDialog alertToShow = alert.create();
                                // The dialog must be shown before getButton, because the buttons
                                // do not exist until then.
                                alertToShow.show();
                                // Setting the click listener on the button itself replaces the
                                // dialog's own handler. Tapping it opens the store listing and
                                // leaves the dialog open, instead of running the builder's
                                // positive listener.
                                Button btButton = alertToShow.getButton(AlertDialog.BUTTON_POSITIVE);
                                btButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A market: URI built from this app's package name, which
                                        // opens its store page.
                                        Intent openInStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationInfo().packageName));
                                        startActivity(openInStore);
                                    }
                                });
                            } else {
                                if (isMaintenance) {
                                    processWhenMaintenance(isMaintenance, message);
                                } else {
                                    processWithOutUpdate(response, token, tokenAPI, mpId, username, password);
                                }
                                // Returning ends the loop at the first entry that is not newer, so
                                // later entries are not looked at.
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException e2) {
                            // If the own-package lookup fails, the config step is skipped and the
                            // sign-on choice runs directly: the Parse user first, then the saved
                            // token, then the menu as a guest.
                            e2.printStackTrace();
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            if (currentUser != null) {
                                apiSignOnFacebook(currentUser);
                            } else if (token != null) {
                                apiSignOnByUser(mpId, username, password);
                            } else {
                                apiGetMenu();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    if (currentUser != null) {
                        apiSignOnFacebook(currentUser);
                    } else if (token != null) {
                        apiSignOnByUser(mpId, username, password);
                    } else {
                        apiGetMenu();
                    }
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(int response) {
            }

            @Override
            public void onFailure(String s) {
                // Only an HTTP failure triggers the second source; it gets the same saved session
                // values.
                EPGLog.e("error", s);
                apiCheckVersionViaFirebase(token, tokenAPI, mpId, username, password);
            }
        };
        AsyncHttpClientApi.getApi(ServiceUrl.GetVersionInfo, httpClientListener, this);
    }

    /**
     * Same parsing, dialogs and flow as apiCheckVersion, but against
     * ServiceUrl.GetVersionInfoViaFirebase and without setting basic auth. Since this is already
     * the fallback, its HTTP failure goes straight to the sign-on choice and does not retry again.
     */
    private void apiCheckVersionViaFirebase(final String token, final String tokenAPI, final String mpId, final String username, final String password) {
        AsyncHttpClientListener httpClientListener = new AsyncHttpClientListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    JSONArray jArryVersions = response.getJSONArray("versions");
                    JSONObject objMaintenanceInfo = response.getJSONObject("maintenance");
                    final boolean isMaintenance = objMaintenanceInfo.getBoolean("isMaintenance");
                    final String message = objMaintenanceInfo.getString("message");

                    for (int ar = 0; ar < jArryVersions.length(); ar++) {
                        JSONObject jObVer = jArryVersions.getJSONObject(ar);
                        jObVer.getString("version");
                        int versionCheck = Integer.parseInt(jObVer.getString("build"));
                        String description = jObVer.getString("description");
                        jObVer.getString("version_url");
                        final String forceUpdate = jObVer.getString("force_update");
                        try {
                            PackageInfo pInfo = SplashScreenActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                            EPGLog.v("versionCode", pInfo.versionCode + "");
                            if (versionCheck > pInfo.versionCode) {
                                AlertDialog.Builder alert;
                                if (forceUpdate.equals("0")) {
                                    alert = new AlertDialog.Builder(SplashScreenActivity.this)
                                            .setTitle("Thông báo")
                                            .setMessage(description)
                                            .setPositiveButton("Cập nhật", new DialogInterface.OnClickListener() {
                                                @Override
                                                @SuppressLint("SetJavaScriptEnabled")
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("Để sau", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                    if (isMaintenance) {
                                                        processWhenMaintenance(isMaintenance, message);
                                                    } else {
                                                        processWithOutUpdate(response, token, tokenAPI, mpId, username, password);
                                                    }
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert);

                                } else {
                                    alert = new AlertDialog.Builder(SplashScreenActivity.this)
                                            .setTitle("Thông báo")
                                            .setMessage(description)
                                            .setCancelable(false)
                                            .setPositiveButton("Cập nhật", new DialogInterface.OnClickListener() {
                                                @Override
                                                @SuppressLint("SetJavaScriptEnabled")
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                                            .setNegativeButton(null, null)
                                            .setIcon(android.R.drawable.ic_dialog_alert);
                                }
                                AlertDialog alertToShow = alert.create();
                                alertToShow.show();
                                Button btButton = alertToShow.getButton(AlertDialog.BUTTON_POSITIVE);
                                btButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent openInStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationInfo().packageName));
                                        startActivity(openInStore);
                                    }
                                });
                            } else {
                                if (isMaintenance) {
                                    processWhenMaintenance(isMaintenance, message);
                                } else {
                                    processWithOutUpdate(response, token, tokenAPI, mpId, username, password);
                                }
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException e2) {
                            e2.printStackTrace();
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            if (currentUser != null) {
                                apiSignOnFacebook(currentUser);
                            } else if (token != null) {
                                apiSignOnByUser(mpId, username, password);
                            } else {
                                apiGetMenu();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    if (currentUser != null) {
                        apiSignOnFacebook(currentUser);
                    } else if (token != null) {
                        apiSignOnByUser(mpId, username, password);
                    } else {
                        apiGetMenu();
                    }
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(int response) {
            }

            @Override
            public void onFailure(String s) {
                EPGLog.e("error", s);
                // With no config, it still tries to restore a session before showing the menu.
                ParseUser currentUser = ParseUser.getCurrentUser();
                if (currentUser != null) {
                    apiSignOnFacebook(currentUser);
                } else if (token != null) {
                    apiSignOnByUser(mpId, username, password);
                } else {
                    apiGetMenu();
                }
            }
        };
        AsyncHttpClientApi.getApi(ServiceUrl.GetVersionInfoViaFirebase, httpClientListener, this);
    }

    /**
     * Clears the in-memory session and the stored credentials, resets ratingValue, and logs out
     * any cached Parse user. MPID, ACCOUNTNUMBER and DEVICEUID stay in the preferences, and
     * EPGApplication.accountNumber and deviceUID are not cleared here.
     */
    private void LogOutWhenErrorSignOn() {
        EPGApplication.token = null;
        EPGApplication.tokenAPI = null;
        EPGApplication.accountUID = null;
        EPGApplication.userUID = null;

        EPGApplication.avatarFacebook = null;

        // Uses a fresh local editor on the same SIGNON file rather than the field, so it works no
        // matter what the field editor has pending.
        SharedPreferences pref = getSharedPreferences(Const.SIGNON, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Passing null to putString has the same effect as remove, so each of these keys is
        // deleted.
        editor.putString(Const.ACCOUNTUID, null);
        editor.putString(Const.USERUID, null);
        editor.putString(Const.ACCOUNTNAME, null);
        editor.putString(Const.PASSWORD, null);
        editor.putString(Const.TOKEN, null);
        editor.putString(Const.TOKENAPI, null);

        editor.putString(Const.AVATAR, null);
        editor.commit();
        EPGApplication.ratingValue = "122";

        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            // Logs out of Parse only when a user is cached.
            ParseUser.logOut();
        }
    }

    /**
     * Opens ErrorActivity with an isSTB flag and message, then finishes the splash.
     */
    private void processWhenDetectAndroidSTB(boolean isSTB, String message) {
        Intent intentSTB = new Intent(SplashScreenActivity.this, ErrorActivity.class);
        intentSTB.putExtra("isSTB", isSTB);
        intentSTB.putExtra("message", message);
        startActivity(intentSTB);
        finish();
    }

    /**
     * Opens ErrorActivity with the maintenance flag and the server's message, then finishes the
     * splash so the flow stops here.
     */
    private void processWhenMaintenance(boolean maintenance, String message) {
        Intent intentMaintenance = new Intent(SplashScreenActivity.this, ErrorActivity.class);
        intentMaintenance.putExtra("maintenance", maintenance);
        intentMaintenance.putExtra("message", message);
        startActivity(intentMaintenance);
        finish();
    }

    /**
     * Same as the maintenance route, except the flag is sent under the key "isRoot".
     */
    private void processWhenDeviceRoot(boolean isRoot, String message) {
        Intent intentMaintenance = new Intent(SplashScreenActivity.this, ErrorActivity.class);
        intentMaintenance.putExtra("isRoot", isRoot);
        intentMaintenance.putExtra("message", message);
        startActivity(intentMaintenance);
        finish();
    }

    /**
     * Applies the remote config. The banner goes into bannerObj, the required static URLs go into
     * the Const and ServiceUrl statics, optional keys are copied only when present, and the
     * channel getActive flag is stored. Then it chooses sign-on: the Parse user, the saved token,
     * or the menu as a guest. A missing required key throws, shows an error alert, and starts no
     * further step, so the splash stays on screen.
     */
    private void processWithOutUpdate(JSONObject response, final String token, final String tokenAPI, final String mpId, final String username, final String password) {
        try {
            JSONObject objBanner = response.getJSONObject("banner");
            String imageURL = objBanner.getString("image_url");
            String type = objBanner.getString("type");
            String url = objBanner.getString("url");
            bannerObj.put("imageURL", imageURL);
            bannerObj.put("type", type);
            bannerObj.put("url", url);
            JSONObject objURL = response.getJSONObject("static_url");
            Const.urlBaseImage = objURL.getString("urlBaseImage");
            Const.urlCoverNull = objURL.getString("urlCoverNull");
            ServiceUrl.URL_STREAM_CDN = objURL.getString("urlStreamCDN");
            ServiceUrl.URL_PARSE_SERVER = objURL.getString("urlParseServer");

            if (objURL.has("urlTerms")) {
                Const.urlTerms = objURL.getString("urlTerms");
            }
            if (objURL.has("urlTutorialSTB")) {
                Const.urlTutorialSTB = objURL.getString("urlTutorialSTB");
            }
            // getInt throws when specialPrice is present but not numeric, and that lands in the
            // alert below.
            if (objURL.has("specialPrice")) {
                Const.OVER_PRICE = objURL.getInt("specialPrice");
            }
            if (objURL.has("deviceName")) {
                Const.DEVICE_NAME = objURL.getString("deviceName");
            }
            // Called only after every URL field above has been assigned.
            Utils.refreshURLStatic();


            JSONObject objChannel = response.getJSONObject("channel");
            boolean getActive = objChannel.getBoolean("getActive");
            Const.getChannelActive = getActive;

            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser != null) {
                apiSignOnFacebook(currentUser);
            } else if (token != null) {
                // With a saved token, sign-on is not repeated here; the ban check runs directly
                // with the stored mpId.
                checkPiracy(mpId);
            } else {
                apiGetMenu();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showAlert(SplashScreenActivity.this, "Lỗi xử lý cập nhật");
        }
    }

    /**
     * Rebuilds the session from the preferences and seeds EPGApplication with the token, mpId and
     * saved avatar. When offline, it opens the main activity with connect=false. When online, it
     * starts the version check, which carries the saved values through the rest of the chain.
     */
    private void processFinishAnimation() {
        final String token = pref.getString(Const.TOKEN, null);
        final String mpId = pref.getString(Const.MPID, null);
        final String username = pref.getString(Const.ACCOUNTNAME, null);
        String password = null;
        // Decrypts only when a password is stored, so a guest or Parse session passes null.
        if (pref.getString(Const.PASSWORD, null) != null) {
            password = Utils.decrypt(pref.getString(Const.PASSWORD, null));
        }

        String avatar = pref.getString(Const.AVATAR, null);
        final String tokenAPI = pref.getString(Const.TOKENAPI, null);

        EPGApplication.token = token;
        EPGApplication.mpId = mpId;
        // The avatar is only overwritten when one is stored, so an existing in-memory value is
        // kept otherwise.
        if (avatar != null) {
            EPGApplication.avatarFacebook = avatar;
        }
        if (!NetworkStatusReceiver.isConnected(SplashScreenActivity.this)) {
            Intent i = new Intent(SplashScreenActivity.this, MainActivityNavigationView.class);
            i.putExtra("connect", false);
            startActivity(i);
            finish();
        } else {
            // All three results of checkCellular, "cellularOFF", "cellularON" and any other value,
            // lead to the same version check.
            String network = Utils.checkCellular(SplashScreenActivity.this);
            if (network.equals("cellularOFF")) {
                apiCheckVersion(token, tokenAPI, mpId, username, password);
            } else if (network.equals("cellularON")) {
                apiCheckVersion(token, tokenAPI, mpId, username, password);
            } else {
                apiCheckVersion(token, tokenAPI, mpId, username, password);
            }

        }
    }

    /**
     * Prepares PakCore off the main thread. It creates the instance, takes the DRM agent, runs
     * preparePak, and requests the payload only on success. The payload stays null on failure, so
     * the next launch tries again. processFinishAnimation runs either way.
     */
    private class asyncPreparePak extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read only there.
         */
        boolean ret;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Must run before getInstance and preparePak, which both expect an existing instance.
            PakCore.createInstance();

            // The agent is stored even when preparation fails below.
            EPGApplication.drmAgent = PakCore.getInstance().getDrmAgent();
            ret = SplashScreenActivity.preparePak(SplashScreenActivity.this);
            if (ret) {
                EPGApplication.initializationPayload = EPGApplication.drmAgent.getInitializationPayloadForServer();
            } else {
                EPGLog.e("error init payload", "error init payload");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, whether or not preparation succeeded.
            processFinishAnimation();
        }
    }
}
