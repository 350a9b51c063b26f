// Stand-in for the MoEngage SDK's PushMessageListener (push service, not served): on a
// notification tap it opens the app's launcher activity with the notification's data.
package com.moengage.pushbase.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PushMessageListener {

    public PushMessageListener() {
    }

    public void onHandleRedirection(Activity activity, Bundle payload) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            return;
        }
        if (payload != null) {
            intent.putExtras(payload);
        }
        activity.startActivity(intent);
    }
}
