// Stand-in for the MoMo partner SDK's AppMoMoLib (wallet payment, billing; not served by any
// registry): a plain stand-in that answers unpaid. No MoMo app can be opened here, so a request
// comes back at once to the activity as a cancelled result for REQUEST_CODE_MOMO, the way the
// activity hears of a payment app that returns without paying.
package vn.momo.momo_partner;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class AppMoMoLib {
    public enum ENVIRONMENT { DEVELOPMENT, PRODUCTION }

    public enum ACTION { PAYMENT }

    public enum ACTION_TYPE { GET_TOKEN }

    private static final AppMoMoLib instance = new AppMoMoLib();

    public int REQUEST_CODE_MOMO = 1000;
    private ENVIRONMENT environment = ENVIRONMENT.DEVELOPMENT;
    private ACTION action = ACTION.PAYMENT;
    private ACTION_TYPE actionType = ACTION_TYPE.GET_TOKEN;

    public static AppMoMoLib getInstance() {
        return instance;
    }

    public void setEnvironment(ENVIRONMENT environment) {
        this.environment = environment;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public void setActionType(ACTION_TYPE actionType) {
        this.actionType = actionType;
    }

    public void requestMoMoCallBack(final Activity activity, Map<String, Object> request) {
        Log.d("AppMoMoLib", environment + " " + action + " " + actionType + ": no MoMo app here, " + request);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, REQUEST_CODE_MOMO, Activity.RESULT_CANCELED, null);
                } catch (Exception e) {
                    Log.e("AppMoMoLib", "result not delivered", e);
                }
            }
        });
    }
}
