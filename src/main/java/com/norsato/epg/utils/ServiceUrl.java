/*
 * Builds every back-end address once, when the class loads. Each address is a base host passed
 * through host() with a path or query stem appended. The private base hosts are declared before
 * the public fields that use them, and that order matters: Java runs static initializers from top
 * to bottom, so a public field declared above its base would read null and start with "null".
 * Callers append their own parameters, which is why several stems end in "=", "?" or "q=".
 */
package com.norsato.epg.utils;

/**
 * Addresses of the back end. Each constant is a prefix: callers append a query or a path to it.
 * The fields are not final: the app config assigns URL_STREAM_CDN and URL_PARSE_SERVER.
 */
public class ServiceUrl {
    /**
     * The system property "epg.server" (e.g. "http://127.0.0.1:8080") points every host of the
     * app at one server, which serves each host under its name: host("https://a.example/x")
     * gives "http://127.0.0.1:8080/a.example/x". Without it the address stays as written.
     */
    public static String host(String url) {
        // Read each time host() is called. Because every caller here runs during static
        // initialization, the property must be set before ServiceUrl or Const loads.
        String server = System.getProperty("epg.server");
        // The cut starts two characters after the first "//", which drops the scheme and keeps the
        // host and path as the path on the override server.
        return server == null ? url : server + "/" + url.substring(url.indexOf("//") + 2);
    }

    /**
     * Private base hosts. Only the public fields below are meant to be combined with request
     * parameters.
     */
    private static final String OTT = host("https://id.ott-provider.example/vod/api/ott/");
    private static final String MDS = host("http://mds.metadata.example/metadata/delivery/GLOBAL/");
    private static final String SEARCH = host("http://search.metadata.example/solr/");
    private static final String CONFIG = host("https://app-config.example/");
    private static final String CONFIG_FIREBASE = host("https://app-config.firebaseio.example/");
    private static final String UAV = host("https://uav.ott-provider.example/api/");

    /**
     * Metadata-delivery queries. The caller appends the filter value right after "filter=".
     */
    public static String GetEditorials = MDS + "vod/editorials?filter=";
    public static String GetSeries = MDS + "vod/series?filter=";
    public static String GetNodeNavigationDrawer = MDS + "nodes?filter=";
    public static String GetProgrammes = MDS + "btv/programmes?filter=";
    public static String GetProductsBTV = MDS + "btv/products?filter=";
    public static String GetProductsVOD = MDS + "vod/products?filter=";

    /**
     * Search queries. The caller appends the query text after "q=". Recommendations also group
     * results by title and ask for JSON.
     */
    public static String GetSearch = SEARCH + "editorials/select?q=";
    public static String GetSuggestion = SEARCH + "suggestions/select?q=";
    public static String GetRecommendation = SEARCH + "editorials/select?wt=json&group=true&group.field=title&q=";

    /**
     * List and account operations on the OTT API. The names with no trailing "?" are called with
     * the bare method path.
     */
    public static String GetList = OTT + "GetList";
    public static String CreateList = OTT + "CreateList";
    public static String UpdateList = OTT + "UpdateList";
    public static String DeleteList = OTT + "DeleteList";
    /**
     * Ends with "?" so that the caller can append "key=value" pairs directly.
     */
    public static String GetBookmarkForContent = OTT + "GetBookmarkForContent?";
    public static String SetBookmarkForContent = OTT + "SetBookmarkForContent?";
    public static String DeleteBookmarkByUid = OTT + "DeleteBookmarkByUid";
    public static String GetByAccountUID = OTT + "GetByAccountUID?";
    public static String InitializeDevice = OTT + "InitializeDevice";
    public static String UpdateTokenWithMediaPlayer = OTT + "UpdateTokenWithMediaPlayer";
    public static String GetCurrentContext = OTT + "GetCurrentContext";

    /**
     * Activity reporting and the recently-watched list share the UAV base host.
     */
    public static String PostUAV = UAV + "activity";
    public static String GetRecentlyList = UAV + "recently?";

    /**
     * A prefix of its own, not built on a private base. The caller appends a channel path.
     */
    public static String GetListEventsChannel = host("http://epg.metadata.example/api/channels/");
    public static String GetListNavigationDrawer = CONFIG + "menu.json";
    public static String GetListNavigationDrawerViaFirebase = CONFIG_FIREBASE + "menu.json";
    public static String GetVersionInfo = CONFIG + "version.json";
    public static String GetVersionInfoViaFirebase = CONFIG_FIREBASE + "version.json";

    /**
     * Passed through host() at load time like the rest. If the app config assigns a new value
     * later, that value is used exactly as given.
     */
    public static String URL_STREAM_CDN = host("http://cdn.ott-provider.example");
    public static String URL_PARSE_SERVER = host("https://parse.ott-provider.example/parse");
    public static String urlPayGate = host("https://paygate.ott-provider.example/pay?account=");
}
