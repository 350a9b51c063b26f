/*
 * Holds the constants the screens share as plain static fields: SharedPreferences file names and
 * their keys, intent extra and map keys, favorite types, grid column counts, activity request
 * codes, analytics names and log tags. The URL fields are computed once, when the class loads,
 * through ServiceUrl.host, so the "epg.server" property only redirects them if it is set before
 * Const is first used. The fields that are not final can be overwritten from the app config, and
 * later readers see whatever value was last assigned. The derived image prefixes follow a new
 * urlBaseImage only after Utils.refreshURLStatic runs.
 */
package com.norsato.epg.utils;

import java.text.SimpleDateFormat;

/**
 * Keys, request codes, analytics names and settings shared by the screens. The fields that the
 * app config assigns at start (SplashScreenActivity) are not final.
 */
public class Const {

    // SharedPreferences files
    public static final String SIGNON = "signon";
    /**
     * Utils.setAlarm writes into this file: each key is "channelId-startSeconds" and each value is
     * the channel title, so one channel can hold one reminder per start time.
     */
    public static final String MYALARM = "myalarm";
    public static final String MY_LIST_RECENTLY_VIEW = "my_list_recently_view";

    // keys in SIGNON (also the keys of the sign-in result)
    public static final String ACCOUNTNAME = "accountName";
    public static final String TOKEN = "token";
    public static final String TOKENAPI = "tokenAPI";
    public static final String ACCOUNTUID = "accountUID";
    public static final String USERUID = "userUID";
    public static final String AVATAR = "avatar";
    public static final String ACCOUNTNUMBER = "accountNumber";
    public static final String DEVICEUID = "deviceUID";
    public static final String PASSWORD = "password";
    public static final String MPID = "mpId";
    public static final String KEY_RECENTLYVIEW = "recentlyView";

    // extras and map keys
    public static final String TAG_NAME = "name";
    public static final String TAG_TEXTID = "textid";
    public static final String TAG_STREAM = "stream";
    public static final String TAG_PLAYID = "playid";
    public static final String TAG_CATEGORY = "category";
    public static final String TAG_DRMID = "drmId";
    /**
     * Utils.setAlarm puts these four extras on the reminder intent: the alarm key, channel title,
     * channel id and stream location.
     */
    public static final String TAG_KEY_ALARM = "keyAlarm";
    public static final String FAVORITE_TYPE = "favoriteType";
    public static final String FAVORITE_ID = "favoriteId";
    public static final String RECENTLYVIEW_TYPE = "recentlyViewType";
    public static final String RECENTLYVIEW_ID = "recentlyViewId";

    /**
     * Distinct values, so a saved favorite can say whether its id is a VOD item or a catch-up
     * item.
     */
    public static final int FAVORITE_TYPE_VOD = 1;
    public static final int FAVORITE_TYPE_CATCHUP = 2;

    // grid columns
    public static final int COLUMN_PHONE_PORTRAIT = 3;
    public static final int COLUMN_PHONE_LANDSCAPE = 5;
    public static final int COLUMN_TABLET_PORTRAIT = 4;
    public static final int COLUMN_TABLET_LANDSCAPE = 6;

    // request codes, all different
    public static final int REQUESTCODE_SIGNIN = 100;
    public static final int REQUESTCODE_BOOKMARK = 101;
    public static final int REQUESTCODE_PROMOTION = 102;
    public static final int REQUESTCODE_PAYGATE = 103;
    public static final int REQUESTCODE_FAVORITE = 104;
    public static final int REQUESTCODE_RECENTLYVIEW = 105;
    public static final int REQUESTCODE_FORGOT_PASSWORD = 106;

    // analytics
    public static final String CATEGORY_BTVEVENT = "BTV";
    public static final String CATEGORY_VOD = "VOD";
    public static final String CATEGORY_CATCHUP = "Catchup";
    public static final String CATEGORY_BROWSE = "Browse";
    public static final String ACTION_PLAY = "Play";
    public static final String ACTION_DURATION = "Duration";
    public static final String ACTION_PURCHASE = "Purchase";
    public static final String ACTION_FAV = "Favorite";
    public static final String ACTION_VIEW = "View";
    public static final String ACTION_CATEGORY = "Category";
    public static final String ACTION_SEARCH = "Search";

    // log tags
    public static final String TAG_LOG_ACCOUNTUID = "accountUID";
    public static final String TAG_LOG_FAVORITELIST = "favoriteList";
    public static final String TAG_LOG_RECENTYLIST = "recentlyList";

    // images and pages; Utils.refreshURLStatic rebuilds the image prefixes from urlBaseImage
    public static String urlBaseImage = ServiceUrl.host("https://img.ott-provider.example/");
    public static String urlCover = urlBaseImage + "cover/";
    public static String urlCoverSpotlight = urlBaseImage + "spotlight/";
    public static String urlStudioLogo = urlBaseImage + "studio/";
    /**
     * Full address of the placeholder cover, not a prefix. The names of real covers are appended
     * to urlCover.
     */
    public static String urlCoverNull = urlBaseImage + "cover/none.jpg";
    public static String urlTerms = ServiceUrl.host("https://portal.example/terms.html");
    public static String urlTutorialSTB = ServiceUrl.host("https://portal.example/tutorial-stb.html");
    /** Poster variant: "a.jpg" becomes "a" + posterMovie. */
    public static final String posterMovie = "_326x490.jpg";

    /**
     * ARGB with alpha 0xFF, so the toolbar color is fully opaque.
     */
    public static int colorToolbar = 0xFF1F1F1F;

    // set from the app config
    public static int OVER_PRICE = -1;
    public static boolean getChannelActive = false;
    public static String DEVICE_NAME = "";

    /**
     * One shared instance that uses the device's default time zone. Utils, by contrast, creates a
     * new formatter fixed to GMT+7 for each call.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
}
