/*
 * Embeds a JavaScript page in a WebView and links it with the host app in both directions. init
 * sets up the settings, exposes a SigmaJsInterface as parentApp and loads the page once; the
 * public loadUrl does nothing, so no other page can replace it. The SigmaWebviewInterface
 * callbacks record overlay state, rebuild the touch rects, or pass events to the
 * SigmaWebViewCallback given to setCallback, some of them after a post to the view's thread. The
 * send methods push player geometry, metadata, keys and orientation into the page through
 * evaluateJavascript. Touches reach the page only inside the rects last reported by
 * onOverlayPositionChange.
 */
package com.norlelor.modules.interactive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigmaWebView extends WebView implements SigmaWebviewInterface {
    public final static String VERSION = "1.4.0";
    /**
     * Read when onReady's posted task runs, to find the starting orientation, so setActivity must
     * have been called by then.
     */
    private Activity _act;
    private boolean _isOverShowing = false;
    private boolean _isPreventTouch = false;
    /**
     * Optional: every relay checks for null, so events are dropped while no callback is set.
     */
    private SigmaWebViewCallback _callback = null;

    /**
     * Ignores every URL, so the only page ever shown is the one init loads through super.loadUrl.
     */
    @Override
    public void loadUrl(String url) {
    }
    public void setCallback(SigmaWebViewCallback c){
        _callback = c;
    }

    /**
     * init replaces [SDK_VERSION] with VERSION, giving
     * .../sdk/1.4.0/android-mobile-interactive.html.
     */
    private final static String HTML_SDK = "https://resource-ott.example/sdk/[SDK_VERSION]/android-mobile-interactive.html";
    private static boolean DEBUG;
    private static boolean DEBUG_URL;
    public SigmaWebView(Context context) {
        super(context);
        init();
    }

    public SigmaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SigmaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Dont change!
     */
    public final static int KEYCODE_UP = 38;
    public final static int KEYCODE_DOWN = 40;
    public final static int KEYCODE_LEFT = 37;
    public final static int KEYCODE_RIGHT = 39;
    public final static int KEYCODE_ENTER = 13;
    public final static int KEYCODE_ESCAPE = 27;
    public final static int KEYCODE_PAGEUP = 33;
    public final static int KEYCODE_PAGEDOWN = 34;
    public final static int KEYCODE_FORWARD = 176;
    public final static int KEYCODE_BACKWARD = 177;
    public final static int KEYCODE_PREVIOUS = 227;
    public final static int KEYCODE_NEXT = 228;
    public final static int KEYCODE_0 = 48;
    public final static int KEYCODE_1 = 49;
    public final static int KEYCODE_2 = 50;
    public final static int KEYCODE_3 = 51;
    public final static int KEYCODE_4 = 52;
    public final static int KEYCODE_5 = 53;
    public final static int KEYCODE_6 = 54;
    public final static int KEYCODE_7 = 55;
    public final static int KEYCODE_8 = 56;
    public final static int KEYCODE_9 = 57;

    /**
     * Called once from each constructor. The bridge is added before the page load so the first
     * page already has parentApp.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        //fix background
        this.setBackgroundColor(0);

        //enable debug chrome
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings ws = getSettings();
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // With file and content access off, the page cannot read file: or content: URLs.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowFileAccess(false);
        ws.setAllowContentAccess(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setMediaPlaybackRequiresUserGesture(false);

        // History and the whole cache, disk files included, are dropped before the load, so each
        // new view fetches the page again.
        clearHistory();
        clearCache(true);
        ws.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are allowed for this view only, and the call is skipped below
            // API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks each console message as handled, so none reaches the log.
                return true;
            }
        });

        this.addJavascriptInterface(new SigmaJsInterface(this), "parentApp");
        // The system property interactive.sdk, when set, names another page (a local one).
        super.loadUrl(System.getProperty("interactive.sdk", HTML_SDK).replace("[SDK_VERSION]", VERSION));
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the touch to the page only if it lands in at least one rect from
        // onOverlayPositionChange. Otherwise it returns false and the parent treats the touch as
        // unhandled. While the list is empty, no touch reaches the page.
        boolean ispretouch = false;
        for (int i = 0; i < listPreventTouch.size(); i++) {
            PreventTouchObject p = listPreventTouch.get(i);
            if (p.containPoint(ev)){
                ispretouch = true;
            }
        }
        if (ispretouch)
            return super.dispatchTouchEvent(ev);
        else
            return false;
    }

    @Override
    public void setActivity(Activity act) {
        _act = act;
    }

    @Override
    public void onReady() {
        // Posted through mHandler, so the orientation read, the script call and the callback run
        // on the view's thread in that order. The page learns its orientation before the host
        // hears onReady.
        sendToHandler(new Runnable() {
            @Override
            public void run() {
                int orientation = _act.getResources().getConfiguration().orientation;
                String ot = "portrait";
                // Any value other than landscape, undefined included, is sent as portrait.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ot = "landscape";
                }
                evaluateJavascript("setViewOrientation('" + ot + "')", null);
                if (_callback != null)
                    _callback.onReady();
            }
        });
    }

    @Override
    public void onKeyDown(final int keyCode) {
        // The key code goes to the callback unchanged, on the view's thread.
        sendToHandler(new Runnable() {
            @Override
            public void run() {
                if (_callback != null)
                    _callback.onKeyDown(keyCode);
            }
        });
    }

    @Override
    public void onShowOverlay() {
        // Unlike onReady and onKeyDown, the overlay events set state and call back on the caller's
        // thread, with no post.
        _isOverShowing = true;
        if (_callback != null)
            _callback.onOverlayShow();
    }

    @Override
    public void onHideOverlay() {
        _isOverShowing = false;
        if (_callback != null)
            _callback.onOverlayHide();
    }

    /**
     * Touch rects in view pixels. onOverlayPositionChange rebuilds them as a whole and every touch
     * scans them. Vector locks each single call, not the whole scan.
     */
    private Vector<PreventTouchObject> listPreventTouch = new Vector<>();
    @Override
    public void onOverlayPositionChange(final String rectArray) {
        // View.post moves the rebuild to the UI thread, where dispatchTouchEvent also reads the
        // list and where getWidth and getHeight give the current layout.
        this.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a parse error midway keeps only the rects added before it.
                listPreventTouch.clear();
                try {
                    // Before layout both sizes are 0, so every rect collapses to (0,0)-(0,0).
                    int vw = getWidth();
                    int vh = getHeight();

                    JSONArray rects = new JSONArray(rectArray);
                    for (int i = 0; i < rects.length(); i++) {
                        JSONArray obj = rects.getJSONArray(i);
                        // Entries without exactly four values are skipped without an error.
                        if (obj.length() == 4) {
                            PreventTouchObject p = new PreventTouchObject();
                            // Percents become pixels: in a 1000x2000 view, [90,90,95,95] gives
                            // start (900,1800) and end (950,1900). getString followed by
                            // parseFloat accepts both numbers and numeric strings.
                            p.start = new Point((int) (Float.parseFloat(obj.getString(0)) / 100f * vw), (int) (Float.parseFloat(obj.getString(1)) / 100f * vh));
                            p.end = new Point((int) (vw * (Float.parseFloat(obj.getString(2)) / 100f)), (int) (vh * (Float.parseFloat(obj.getString(3)) / 100f)));
                            // processDots puts the corners into top-left/bottom-right order.
                            if (p.processDots()){
                                listPreventTouch.add(p);
                                if (DEBUG)
                                    Log.d("abc", "add prevent " + p.start.x + " " + p.start.y + "  " + p.end.x + " " + p.end.y);
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException ex) {
                    ex.printStackTrace();
                }
                if (DEBUG)
                    invalidate();
            }
        });
    }

    @Override
    public void onSetPreventTouch(boolean iptv) {
        _isPreventTouch = iptv;
    }

    @Override
    public void onForceFullScreen() {
        if (_callback != null)
            _callback.onForceFullScreen();
    }

    @Override
    public void onExitFullScreen() {
        if (_callback != null)
            _callback.onExitFullScreen();
    }

    public boolean isOverlayShowing() {
        return _isOverShowing;
    }

    @Override
    public void sendKeyBack() {
        // 27 matches KEYCODE_ESCAPE and is passed as a string to the page's onKeyDown.
        evaluateJavascript("onKeyDown('27')", null);
    }

    /**
     * [ top , left , width , height ]  :   100%
     */
    @Override
    public void sendRectPlayer(double top, double left, double width, double height) {
        // Each fraction is multiplied by 100 in the order of the puts, so 0.25 becomes 25.0. The
        // array's JSON text is pasted into the script as a literal, on the caller's thread.
        try {
            JSONArray rect = new JSONArray("[]");
            rect.put(top * 100);
            rect.put(height * 100);
            rect.put(left * 100);
            rect.put(width * 100);
            evaluateJavascript("setPlayerViewRect(" + rect.toString() + ")", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * send hls tag to sdk
     */
    @Override
    public void sendID3Tag(String tags) {
        try {
            JSONObject object = new JSONObject();
            object.put("value", tags);
            // The text is wrapped as {"value": tags} and URL-encoded, and each '+' (an encoded
            // space) becomes %20; a literal '+' was already %2B. For example, "a b" becomes
            // %7B%22value%22%3A%22a%20b%22%7D, which has no quote or backslash left to end the
            // double-quoted argument.
            evaluateJavascript("hlsFragShowingMetadata(\"" + URLEncoder.encode(object.toString(), "UTF-8").replaceAll("\\+", "%20") + "\")", null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * send hls fragment tag to sdk
     */
    @Override
    public void sendID3TagInstant(String tags) {
        try {
            JSONObject object = new JSONObject();
            object.put("value", tags);
            // The string is built before the post, so encoding errors are caught here and only
            // evaluateJavascript runs later, on mHandler's thread.
            final String callString = "hlsFragParsingMetadata(\"" + URLEncoder.encode(object.toString(), "UTF-8").replaceAll("\\+", "%20") + "\")";
            sendToHandler(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(callString, null);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendOnReadyBack(String mediaId) {
        try {
            // Encoded the same way as the metadata calls. The page gets the encoded id and VERSION
            // as two string arguments.
            String encode = URLEncoder.encode(mediaId, "UTF-8").replaceAll("\\+", "%20");
            evaluateJavascript("onReady(\"" + encode + "\", \"" + VERSION + "\")", null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the page in step after rotation; anything that is not landscape is reported as
        // portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            evaluateJavascript("setViewOrientation('landscape')", null);
        } else {
            evaluateJavascript("setViewOrientation('portrait')", null);
        }
    }

    //test Rect
    Paint drawPaint = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawPaint == null) {
            drawPaint = new Paint();
            drawPaint.setColor(Color.RED);
            drawPaint.setStyle(Paint.Style.STROKE);
            if (DEBUG) {
                for (PreventTouchObject p : listPreventTouch) {
                    canvas.drawRect(p.start.x, p.start.y, p.end.x, p.end.y, drawPaint);
                }
            }
        }
    }

    /**
     * Built during construction, so it posts to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler();
    private void sendToHandler(Runnable r) {
        mHandler.post(r);
    }

    class PreventTouchObject{
        public Point start;
        public Point end;
        /**
         * Swaps the x or y coordinates of the two corners on each axis that is reversed, so the
         * rect is always kept. Example: (10,10)-(5,20) becomes (5,10)-(10,20);
         * (10,20)-(5,5) becomes (5,5)-(10,20). Equal coordinates count as ordered.
         */
        boolean processDots(){
            if (start.x > end.x) {
                int t = start.x;
                start.x = end.x;
                end.x = t;
            }
            if (start.y > end.y) {
                int t = start.y;
                start.y = end.y;
                end.y = t;
            }
            return true;
        }
        /**
         * x counts as inside at both edges, y only at the top: for (5,10)-(10,20), (10,19) is
         * inside but (10,20) is not. Event coordinates are truncated to int first.
         */
        boolean containPoint(MotionEvent ev){
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (x >= start.x && x <= end.x) {
                if (y >= start.y && y < end.y) {
                    return true;
                }
            }
            return false;
        }
    }
}
