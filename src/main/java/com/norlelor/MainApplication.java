/*
 * Application that builds the React Native host, tracks activities through lifecycle callbacks and
 * wires MoEngage push handling. Activities other than MainActivity are collected so
 * stopAllOutsideActivity can finish them. isRNAppRun follows MainActivity's start and destroy, and
 * notification redirection uses it to choose whether the SDK default also runs. Push payloads that
 * arrive as local broadcasts are forwarded to MoEngage's Firebase helper when MoEngage recognises
 * them.
 */
package com.norlelor;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.core.MoEngage;
import com.moengage.core.config.InAppConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;
import com.moengage.firebase.MoEFireBaseHelper;
import com.moengage.pushbase.MoEPushHelper;
import com.moengage.pushbase.push.PushMessageListener;
import com.moengage.react.MoEInitializer;
import com.norlelor.modules.ads.RNAdsPackage;
import com.norlelor.modules.androidutils.AndroidUtilsPackage;
import com.norlelor.modules.forceupdate.ForceUpdatePackage;
import com.norlelor.modules.hdcp.HdcpPackage;
import com.norlelor.modules.hotupdate.HotUpdatePackage;
import com.norlelor.modules.interactive.RNInteractivePackage;
import com.norlelor.modules.momopayment.MomoSDKPackage;
import com.norlelor.modules.orientation.RNOrientationPackage;
import com.norlelor.modules.smartcast.SmartCastPackage;
import com.norlelor.modules.zalopay.ZPPackage;
import com.norlelor.newarchitecture.MainApplicationReactNativeHost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Every created activity other than MainActivity, kept until it is destroyed or
   * stopAllOutsideActivity clears the list.
   */
  private final Vector<Activity> outsideAcitivity = new Vector<>();
  /**
   * Becomes true when MainActivity starts and false only when it is destroyed; stopping does not
   * reset it, so it stays true while MainActivity is in the background.
   */
  public static Boolean isRNAppRun=false;
  private static MainApplication instance;
  public static MainApplication getInstance() {
    return instance;
  }
  /**
   * Finishes each tracked activity, then clears the list at once; their later onActivityDestroyed
   * callbacks then remove from an already empty list.
   */
  public void stopAllOutsideActivity() {
    for (final Activity activity : outsideAcitivity) {
      activity.finish();
    }
    outsideAcitivity.clear();
  }
    public class MessageMoengage extends PushMessageListener{
      @Override
      public void onHandleRedirection(Activity activity, Bundle redirectionBundle) {
        //Kiem tra neu khong o Activity rn thi se open activity rn
        if(!isRNAppRun){
          // The default SDK redirection runs only when MainActivity is not alive. Either way, the
          // bundle is then broadcast to this package under "data" for the running app to handle.
          super.onHandleRedirection(activity, redirectionBundle);
        }
        Log.d("onHandleRedirection=>",String.valueOf(isRNAppRun));
        Intent intent = new Intent("openNotificationMoengage");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("data", redirectionBundle);
        activity.sendBroadcast(intent);
      }
    }
    public class MoEnGageNotificationReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d("MoEnGageNotificationReceive=>", intent.getExtras().get("data").toString());
      // Expects the intent to carry a RemoteMessage under the "data" extra.
      RemoteMessage remoteMessage = (RemoteMessage) intent.getExtras().get("data");
      Log.d("MoEnGageNotificationReceive=>data", remoteMessage.getData().toString());
      // Only payloads MoEngage recognises as its own are passed on; others are dropped here.
      Boolean isFromMoEngage = MoEPushHelper.getInstance().isFromMoEngagePlatform(remoteMessage.getData());
      if(isFromMoEngage){
        MoEFireBaseHelper.Companion.getInstance().passPushPayload(getApplicationContext(), remoteMessage.getData());
      }
    }
  }
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, React Native uses neither the development server nor the dev
      // menu.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      packages.add(new SmartCastPackage());
      packages.add(new ForceUpdatePackage());
      packages.add(new RNInteractivePackage());
      packages.add(new AndroidUtilsPackage());
      packages.add(new HdcpPackage());
      packages.add(new ZPPackage());
      packages.add(new MomoSDKPackage());
      packages.add(new HotUpdatePackage());
      packages.add(new RNOrientationPackage());
      packages.add(new RNAdsPackage());
     
      // Packages that cannot be autolinked are added manually above.
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      // Name of the JS entry module inside the bundle.
      return "index";
    }
  };

  private final ReactNativeHost mNewArchitectureNativeHost =
      new MainApplicationReactNativeHost(this);

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // The TurboModule system stays disabled.
    ReactFeatureFlags.useTurboModules = false;
    // SoLoader must be initialised before React Native loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);

    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());

    // Stack ne di chuyen qua activity khac
    registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle bundle) {
          // MainActivity is never added, so stopAllOutsideActivity cannot finish it.
          if (!(activity instanceof com.norlelor.MainActivity)) {
            outsideAcitivity.add(activity);
          }
        }

        @Override public void onActivityStarted(Activity activity) {
          if(activity instanceof com.norlelor.MainActivity){
            Log.d("onActivityStarted=>","main");
            isRNAppRun=true;
          }
        }

        @Override public void onActivityDestroyed(Activity activity) {
          // Called for every destroyed activity; for MainActivity the remove does nothing because
          // it was never added.
          outsideAcitivity.remove(activity);
          if(activity instanceof com.norlelor.MainActivity){
            Log.d("onActivityDestroyed=>","main");
            isRNAppRun=false;
          }
        }
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
      });
    Set<String> activityList = new HashSet<>();
    MoEngage.Builder moEngage = new MoEngage.Builder(this, "YOUR_MOENGAGE_APP_ID")
                                .configureLogs(new LogConfig(5,true))
                                .configureNotificationMetaData(new NotificationConfig(R.drawable.ic_icon,R.drawable.ic_launcher,R.color.red,null,true,true,true))
                                .configureInApps(new InAppConfig(true,activityList));

    // Initialising the SDK with App context and builder instance
    MoEInitializer.INSTANCE.initialize(getApplicationContext(), moEngage);


    //MoEngage
    MessageMoengage messageMoengage = new MessageMoengage();
    // Notification clicks are routed through MessageMoengage.onHandleRedirection.
    MoEPushHelper.getInstance().setMessageListener(messageMoengage);
    // Registered with LocalBroadcastManager, so only in-process broadcasts with action
    // "remote-moengage-notification" reach it; it is never unregistered and lives as long as the
    // process.
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
      new MoEnGageNotificationReceive(), new IntentFilter("remote-moengage-notification"));
  }

  // Flipper is not initialized in this build.
  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
