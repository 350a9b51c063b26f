/*
 * Exposes update, screenshot and device-information features to React Native under the name
 * RNForceUpdate. getConstants gathers network operator codes, the app version, config values, the
 * hot-update bundle path, H.265 support and root status into one map that the JS side reads as
 * constants. The callable methods forward to ForceUpdateManager or to MainActivity.
 */
package com.norlelor.modules.forceupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.scottyab.rootbeer.RootBeer;
import com.norlelor.MainActivity;
import com.norlelor.modules.ManagerModulesUtil;
import com.norlelor.modules.hotupdate.HotUpdateManager;
import com.norlelor.util.AppManager;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class ForceUpdateModule extends ReactContextBaseJavaModule {
    public ForceUpdateModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();
        TelephonyManager tm = ((TelephonyManager) (getReactApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE)));
        // The operator string is MCC followed by MNC: "12345" gives mcc 123 and mnc 45, and
        // parseInt drops leading zeros, so "01" becomes "1". When the string is empty, both keys
        // are left out of the map.
        String networkOperator = tm.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            int mnc = Integer.parseInt(networkOperator.substring(3));

            map.put("mnc", mnc + "");
            map.put("mcc", mcc + "");
        }

        PackageManager manager = getReactApplicationContext().getPackageManager();
        String packageName = getReactApplicationContext().getPackageName();

        // Fallbacks for a failed package lookup; verenableScreenshotsionCode and clientId are
        // never reassigned, so they are sent with these literal values.
        String versionName = "NotAvailable";
        int verenableScreenshotsionCode = 20190902;
        String clientId = "YOUR_CLIENT_ID";
        String hotUpdate = "NotAvailable";
        Boolean h265 = AppManager.getInstance().supportH265();

        // dtId, spId and low are added only when the package lookup succeeds, because they share
        // its try block.
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
            ManagerModulesUtil u = ManagerModulesUtil.getInstance();
            String dtid = u.getConfig("dtid");
            String spid = u.getConfig("spid");
            String low = u.getConfig("low");
            map.put("dtId", dtid);
            map.put("spId", spid);
            map.put("low", low);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        map.put("appVersion", versionName);
        map.put("verenableScreenshotsionCode", verenableScreenshotsionCode);
        map.put("clientId", clientId);
        // JSPath keeps "NotAvailable" unless HotUpdateManager returns a bundle path; any exception
        // there is swallowed and the default stays.
        map.put("JSPath", hotUpdate);
        map.put("h265", h265);

        try {
            String pathBundleJS = HotUpdateManager.getInstance(MainActivity.getInstance()).getPathBundleJS();
            map.put("JSPath", pathBundleJS);
        } catch (Exception ignored) {
        }
        // isRooted is false when no activity is attached; if RootBeer throws, the key is left out
        // of the map.
        try {
            if (getCurrentActivity() != null) {
                RootBeer rootBeer = new RootBeer(getCurrentActivity());
                map.put("isRooted", rootBeer.isRooted());
            } else {
                map.put("isRooted", false);
            }
        } catch (Exception e) {
        }
        // Reported separately from the h265 key, which comes from AppManager rather than
        // ManagerModulesUtil.
        map.put("supportH265", ManagerModulesUtil.getInstance().supportH265());

        map.put("bundleId", packageName);
        return map;
    }

    @Nonnull
    @Override
    public String getName() {
        return "RNForceUpdate";
    }

    /**
     * Does nothing when no activity is attached, so the manager's MainActivity fallback is never
     * used from here.
     */
    @ReactMethod
    void enableScreenshot() {
        if (getCurrentActivity() != null) ForceUpdateManager.getInstance().enableScreenshot(getCurrentActivity());
    }

    @ReactMethod
    void disableScreenshot() {
        if (getCurrentActivity() != null) ForceUpdateManager.getInstance().disableScreenshot(getCurrentActivity());
    }

    /**
     * Passes url and saveInternal unchanged to MainActivity.forceUpdate.
     */
    @ReactMethod
    public void forceUpdate(String url, int saveInternal) {
        MainActivity.getInstance().forceUpdate(url, saveInternal);
    }
}
