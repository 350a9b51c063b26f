// Stand-in for the MoEngage SDK's MoEFireBaseHelper (push service, not served): a plain stand-in;
// there is no MoEngage platform here to show a pushed payload, so it is only logged.
package com.moengage.firebase;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MoEFireBaseHelper {
    public static final Companion Companion = new Companion();
    private static final MoEFireBaseHelper instance = new MoEFireBaseHelper();

    public static class Companion {
        public MoEFireBaseHelper getInstance() {
            return instance;
        }
    }

    public void passPushPayload(Context context, Map<String, String> payload) {
        Log.d("MoEFireBaseHelper", "push payload not shown: " + payload);
    }
}
