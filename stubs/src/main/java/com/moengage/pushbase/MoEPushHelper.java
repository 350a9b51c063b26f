// Stand-in for the MoEngage SDK's MoEPushHelper (push service, not served): a plain stand-in. No
// MoEngage platform is reached from here, so no payload is taken as MoEngage's.
package com.moengage.pushbase;

import com.moengage.pushbase.push.PushMessageListener;

import java.util.Map;

public class MoEPushHelper {
    private static final MoEPushHelper instance = new MoEPushHelper();
    private PushMessageListener messageListener = new PushMessageListener();

    public static MoEPushHelper getInstance() {
        return instance;
    }

    public void setMessageListener(PushMessageListener listener) {
        messageListener = listener;
    }

    public boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return false;
    }
}
