/*
 * Hosts the React Native screen and lays a SigmaWebView "interactive view" over it, inside the
 * activity's content FrameLayout. The public methods open, resize, feed ID3 data into and clear
 * that view. Each one queues its work as a Runnable on mHandler and first cancels any pending
 * Runnable of the same kind, so when calls arrive faster than the handler runs, only the latest
 * call of each kind takes effect. The class also holds an HDCP string and version cache. It runs a
 * forced-update flow that requests the storage permissions one at a time before passing the stored
 * URL to ForceUpdateManager.
 */
package com.norlelor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.norlelor.modules.forceupdate.ForceUpdateManager;
import com.norlelor.modules.interactive.SigmaWebView;
import com.norlelor.modules.interactive.SigmaWebViewCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
  /**
   * Created with the activity, so it posts to the looper of the thread that builds the activity;
   * every view change below runs there rather than on the caller's thread.
   */
  Handler mHandler = new Handler();
  public SigmaWebView interactiveView ;
  /**
   * Assigned in onCreate and never cleared in this class, so it holds the most recently created
   * MainActivity and is null before the first onCreate.
   */
  private static MainActivity instance;
  /**
   * Each pending Runnable is kept in a field so a newer request of the same kind can cancel it
   * with removeCallbacks before it runs.
   */
  Runnable runnableSetLayoutInteractive;
  Runnable runnableOpenInteractive;
  Runnable runnableClearInteractive;
  Runnable runnableSendID3;
  Runnable runnableSendID3Instant;
  public static MainActivity getInstance() {
    return instance;
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    instance = this;
    // Set before super.onCreate so getInstance already works while the superclass sets up; null is
    // passed in place of savedInstanceState, so saved state is not handed to the superclass.
    super.onCreate(null);
  }
  public void sendID3InstantInteractive(String data){
    // Both guards return without queuing anything, so a call made while there is no view or no
    // content container is dropped, not deferred.
    if(interactiveView==null) return;
    if (findViewById(android.R.id.content) == null) {
        return;
    }

    // Cancel-and-replace: two calls made before the handler runs deliver only the second payload.
    if(runnableSendID3Instant!=null){
      mHandler.removeCallbacks(runnableSendID3Instant);
      runnableSendID3Instant = null;
    }
    runnableSendID3Instant = new Runnable() {
      @Override
      public void run() {
        Log.d("sendID3InstantInteractive=>",data);

        // Checked again because clearInterActiveView may have nulled the field between posting and
        // running.
        if(interactiveView==null) return;
        interactiveView.sendID3TagInstant(data);
      }
    };
    mHandler.post(runnableSendID3Instant);

  }
  public void sendID3Interactive(String data){
    if(interactiveView==null) return;
    if (findViewById(android.R.id.content) == null) {
        return;
    }

    // Same cancel-and-replace pattern as sendID3InstantInteractive, except that it goes through
    // sendID3Tag and logs after sending.
    if(runnableSendID3!=null){
      mHandler.removeCallbacks(runnableSendID3);
      runnableSendID3 = null;
    }
    runnableSendID3 = new Runnable() {
      @Override
      public void run() {
        if(interactiveView==null) return;
        interactiveView.sendID3Tag(data);
        Log.d("sendID3Interactive=>",data);
      }
    };
    mHandler.post(runnableSendID3);

  }
  // set layout cho view luon
  public void setLayoutInteractiveView(int x,int y,int width,int height,int widthPlayer,int heightPlayer,int xPlayer,int yPlayer){
    if(interactiveView==null) return;
    if (findViewById(android.R.id.content) == null) {
        return;
    }

    if(runnableSetLayoutInteractive!=null){
      mHandler.removeCallbacks(runnableSetLayoutInteractive);
      runnableSetLayoutInteractive = null;
    }
    runnableSetLayoutInteractive = new Runnable() {
      @Override
      public void run() {
        if(interactiveView!=null){
          // The cast depends on openInteractiveView having added the view to the content
          // FrameLayout; the margins then place its top-left corner at (x, y).
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) interactiveView.getLayoutParams();
          params.leftMargin = x ;
          params.topMargin = y ;
          params.width = width;
          params.height = height;
          interactiveView.setLayoutParams(params);
          // Player rectangle as fractions of the view. For width 1000, xPlayer 100 and widthPlayer
          // 800, xRatio is 0.1 and widthRatio is 0.9, the right edge. width and height must be
          // nonzero for finite ratios; -1 (full size) uses the room the content container leaves.
          View content = findViewById(android.R.id.content);
          int viewWidth = width==-1 ? content.getWidth() - x : width;
          int viewHeight = height==-1 ? content.getHeight() - y : height;
          double xRatio = (double)(xPlayer)/viewWidth;
          double widthRatio = (double)(widthPlayer + xPlayer)/viewWidth;
          double yRatio = (double)(yPlayer)/viewHeight;
          double heightRatio = (double)(heightPlayer+yPlayer)/viewHeight;
          interactiveView.sendRectPlayer(xRatio,widthRatio,heightRatio,yRatio);
        }
      }
    };
    mHandler.post(runnableSetLayoutInteractive);
  }
  public void clearInterActiveView(){
    // A pending open is cancelled before the null check, so a clear that follows an open still
    // stops the view from being created if the open has not run yet.
    if(runnableOpenInteractive!=null){
      mHandler.removeCallbacks(runnableOpenInteractive);
      runnableOpenInteractive = null;
    }
    if(interactiveView==null) return;
    if (findViewById(android.R.id.content) == null) {
        return;
    }
    if(runnableClearInteractive!=null){
      mHandler.removeCallbacks(runnableClearInteractive);
      runnableClearInteractive = null;
    }
    // The view is captured in a local because the field is nulled straight away while the detach
    // runs later on the handler.
    View oldWV = interactiveView;
    runnableClearInteractive = new Runnable() {
      @Override
      public void run() {
        // get parent view
      ViewGroup parentView = (ViewGroup) oldWV.getParent();
        parentView.removeView(oldWV);
      }
    };
    mHandler.post(runnableClearInteractive);
    
    // Nulling now makes the guards in the other methods return at once, even before the old view
    // is removed from its parent.
    interactiveView = null;
  }
  public void openInteractiveView(
    int x, int y, int width, int height,int widthPlayer, int heightPlayer,int xPlayer,int yPlayer,Bundle data){
        // Unlike the other methods, this one needs only the content container, not an existing
        // view.
        View containerView = this.findViewById(android.R.id.content);

        if (containerView == null) {
            return;
        }
        if(runnableOpenInteractive!=null){
          mHandler.removeCallbacks(runnableOpenInteractive);
          runnableOpenInteractive = null;
        }
        runnableOpenInteractive = new Runnable() {
          @Override
          public void run() {
            // An earlier view is detached before the field is replaced, so repeated opens leave
            // only the newest view in the container.
            if(interactiveView!=null){
              ViewGroup oldParent = (ViewGroup) interactiveView.getParent();
              if(oldParent!=null) oldParent.removeView(interactiveView);
            }
            interactiveView = new SigmaWebView(MainActivity.this);
            // Any load error tears the view down through clearInterActiveView.
            interactiveView.setWebViewClient(new WebViewClient(){
                  @Override
                  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error ){
                      // WebResourceError.getDescription exists only from API 23, so older devices
                      // skip the log line.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                          Log.d("onReceivedError=>",String.valueOf(error.getDescription()));
                      }
                      MainActivity.this.clearInterActiveView();
                  }
                  @Override
                  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                      Log.d("UrlLoading=>",request.getUrl().toString());
                      // Every navigation the page starts is handed to an external ACTION_VIEW
                      // intent marked BROWSABLE; clearing the component and selector makes it
                      // resolve by its data and category alone, and a missing handler is only
                      // logged.
                      Uri data = request.getUrl();
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      intent.setData(data);
                      intent.addCategory(Intent.CATEGORY_BROWSABLE);
                      intent.setComponent(null);
                      intent.setSelector(null);
                      try {
                          MainActivity.this.startActivity(intent);
                      } catch (ActivityNotFoundException e) {
                          Log.d("UrlLoading=>", "no activity for " + data);
                      }
                      return true; // then it is not handled by default action
                  }
              });
            interactiveView.setActivity(MainActivity.this);
            ((FrameLayout) containerView).addView(interactiveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // (0, 0, -1, -1) is the full-container default already given by MATCH_PARENT, so that
            // case skips the layout call; any other values post a second Runnable that runs after
            // this one ends.
            if(x!=0||y!=0||width!=-1||height!=-1){
              setLayoutInteractiveView(x,y,width,height,widthPlayer,heightPlayer,xPlayer,yPlayer);
            }

            // Moves the view above the React root in the container's child order.
            interactiveView.bringToFront();
            interactiveView.setCallback(new SigmaWebViewCallback() {
                @Override
                public void onReady() {
                    //Gửi callback cho js biết data nếu view đã ready
                    JSONObject json = new JSONObject();
                    // Each Bundle entry goes through JSONObject.wrap; a value it cannot convert
                    // becomes null, which put leaves out, and a JSONException is printed while the
                    // loop goes on to the next key.
                    for(String key:data.keySet()){
                      try {
                        json.put(key, JSONObject.wrap(data.get(key)));
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                    }
                    Log.d("onReady=>",json.toString());
                    // send the collected data to onReady
                    if(interactiveView!=null){
                      interactiveView.sendOnReadyBack(json.toString());
                      // Uses the width and height given to openInteractiveView, not any later
                      // layout; -1 (full screen) uses the view's own size.
                      int viewWidth = width==-1 ? interactiveView.getWidth() : width;
                      int viewHeight = height==-1 ? interactiveView.getHeight() : height;
                      double xRatio = (double)(xPlayer)/viewWidth;
                      double widthRatio = (double)(widthPlayer + xPlayer)/viewWidth;
                      double yRatio = (double)(yPlayer)/viewHeight;
                      double heightRatio = (double)(heightPlayer+yPlayer)/viewHeight;
                      interactiveView.sendRectPlayer(xRatio,widthRatio,heightRatio,yRatio);
                      interactiveView.requestFocus();
                    }
                }

                @Override
                public void onKeyDown(int keyCode) {
                  // no-op
                }

                // The four overlay and fullscreen callbacks each send a global broadcast with a
                // fixed action string and no extras, so receivers must register for exactly these
                // names.
                @Override
                public void onOverlayShow() {
                  Intent intent = new Intent("overlayShow");
                  sendBroadcast(intent);
                }

                @Override
                public void onOverlayHide() {
                  Intent intent = new Intent("overlayHide");
                  sendBroadcast(intent);
                }

                @Override
                public void onForceFullScreen() {
                  Intent intent = new Intent("interactiveViewForceFullScreen");
                  sendBroadcast(intent);
                }

                @Override
                public void onExitFullScreen() {
                  Intent intent = new Intent("interactiveViewExitFullScreen");
                  sendBroadcast(intent);
                }
            });
          }
        };
          mHandler.post(runnableOpenInteractive);
  }
  /**
   * Emits through the RCTDeviceEventEmitter JS module of the given context.
   */
  public void sendEvent(ReactContext reactContext,
                         String eventName,
                         WritableMap params) {
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }
  @Override
  protected String getMainComponentName() {
    // Must match the component name registered on the JS side, or the root view has nothing to
    // render.
    return "NorsaToOn";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName());
  }

  /**
   * Builds the root view used for this activity, with the new-architecture options turned off.
   */
  public static class MainActivityDelegate extends ReactActivityDelegate {
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }
    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      // Fabric stays disabled.
      reactRootView.setIsFabric(false);
      return reactRootView;
    }
    @Override
    protected boolean isConcurrentRootEnabled() {
      // Concurrent Root stays disabled.
      return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }
  }
  /**
   * The cache fields are null until a setter runs; clearHdcp sets empty strings instead, so the
   * getters never return null after a clear.
   */
  private String _cacheHdcpString;
  private String _cacheHdcpVersion;
  public String getCacheHdcpString(){return  _cacheHdcpString;}
  public String getCacheHdcpVersion(){return _cacheHdcpVersion;}
  public void setCacheHdcpString(String data){_cacheHdcpString=data;}
  public void setCacheHdcpVersion(String data){_cacheHdcpVersion=data;}
  public void clearHdcp(){
    _cacheHdcpString = "";
    _cacheHdcpVersion = "";
  }
  /**
   * -1 means no update flow has started; forceUpdate resets it to 0, the index of the next
   * permission in _permissionUpdate to check.
   */
  private int _currentUpdatePermission = -1;
  public String _updateUrl;
  public int _type;
  private String[] _permissionUpdate = new String[] {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * The URL and type are stored in fields so that requestUpdatePermission can read them on later
     * calls.
     */
    public void forceUpdate(String apkUrl, int type) {
      _currentUpdatePermission=0;
      _updateUrl = apkUrl;
      _type = type;
      requestUpdatePermission(type);
    }

    // Asks for the update permissions one at a time, then starts the update.
    public void requestUpdatePermission(int type){
      // Once the index passes the last permission, the update starts with the stored URL.
      if (_currentUpdatePermission >= _permissionUpdate.length) {
        ForceUpdateManager.getInstance().forceUpdate(_updateUrl,type);
        return;
      }

      // A missing permission triggers one request (code 1234) and returns, so the next one is
      // checked only when this method is called again. With both missing, the first call asks for
      // READ, the second for WRITE, and the third starts the update. With both granted, one call
      // recurses 0→1→2 and starts the update at once.
      if (ContextCompat.checkSelfPermission(this,_permissionUpdate[_currentUpdatePermission]) != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(this,
            new String[] { _permissionUpdate[_currentUpdatePermission] }, 1234);
          _currentUpdatePermission += 1;

      } else {
        _currentUpdatePermission += 1;
        requestUpdatePermission(_type);
      }
    }
}
