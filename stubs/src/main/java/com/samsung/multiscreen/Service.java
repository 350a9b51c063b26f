// Stand-in for the Samsung multiscreen SDK's Service (com.samsung.multiscreen, not served): a TV on
// the network. No TV can be had: a run or a test makes one and hands it to Search.addService.
package com.samsung.multiscreen;

import android.content.Context;

public class Service {
    private final String id;

    public Service(String id) {
        this.id = id;
    }

    public static Search search(Context context) {
        return new Search();
    }

    public String getId() {
        return id;
    }

    public Application createApplication(String appId, String channelId) {
        return new Application(this);
    }
}
