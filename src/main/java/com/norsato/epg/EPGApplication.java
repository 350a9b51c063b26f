package com.norsato.epg;

import android.app.Application;
import android.support.v7.widget.SearchView;
import android.widget.ProgressBar;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaPlayer;
import com.loopj.android.http.AsyncHttpClient;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.TestResponseObject;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import dorsafen.cpak.api.PakCoreDrmAgent;

/**
 * The application: one instance, the session of the signed-in user (static, filled by the
 * splash and sign-in screens), the HTTP client all requests share and the analytics calls.
 */
public class EPGApplication extends Application {

    private static EPGApplication instance;
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private static boolean parseInitialized;

    // session; token null = signed out
    public static String token;
    public static String tokenAPI;
    public static String accountNumber;
    public static String accountUID;
    public static String userUID;
    public static String deviceUID;
    public static String mpId;
    public static String avatarFacebook;
    /** Highest parental rating precedence the user may watch; "122" allows everything. */
    public static String ratingValue = "122";
    /** Keys of the purchased items; null until the account is read. */
    public static ArrayList<String> arAccountInfo;
    public static ArrayList<HashMap<String, String>> arNode = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> arRecentlyView = new ArrayList<HashMap<String, String>>();

    // DRM
    public static PakCoreDrmAgent drmAgent;
    public static String initializationPayload;

    // cast to TV
    public static ConnectableDevice mTV;
    public static MediaPlayer mediaPlayer;
    public static Launcher launcher;
    public static TestResponseObject testResponse;
    public static int deviceSTBCount = 0;

    // screens
    public static boolean activityRunning = false;
    public static SearchView searchView;
    public static ProgressBar progressBar;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Parse keeps the Facebook sign-in (ParseUser); its server comes from ServiceUrl. Parse
        // takes one set-up per process, and a test host creates the Application once per test.
        if (!parseInitialized) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(getPackageName())
                    .server(ServiceUrl.URL_PARSE_SERVER)
                    .build());
            ParseFacebookUtils.initialize(this);
            parseInitialized = true;
        }
    }

    public static EPGApplication getInstance() {
        return instance;
    }

    public static AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    /**
     * Analytics event. No analytics service is part of the build, so events go to the log.
     */
    public void trackEvent(String category, String action, String label) {
        EPGLog.i("Analytics", "event " + category + " / " + action + " / " + label);
    }

    public void trackScreenView(String screenName) {
        EPGLog.i("Analytics", "screen " + screenName);
    }

    /**
     * Deletes the app's stored data (preferences, databases, files, cache), keeping the native
     * libraries, so that the device registers again from nothing.
     */
    public void clearApplicationData() {
        File appDir = new File(getApplicationInfo().dataDir);
        String[] children = appDir.list();
        if (children != null) {
            for (String child : children) {
                if (!child.equals("lib")) {
                    deleteDir(new File(appDir, child));
                }
            }
        }
    }

    private static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
