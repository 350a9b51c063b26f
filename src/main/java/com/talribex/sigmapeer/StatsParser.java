/*
 * Turns a JSON stats object into "key : value" lines and passes them to SigmaPeerSDK.onStats. If
 * the string is not valid JSON, an empty message is sent instead.
 */
package com.talribex.sigmapeer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsParser {
    public static void parseStats(int streamId, String statsString) {
        JSONObject json;
        String msg = "";
        try {
            json = new JSONObject(statsString);

            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    msg += key + " : " + json.get(key)+"\n";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after a parse failure, forwarding whatever lines were gathered, which may
        // be none.
        SigmaPeerSDK.onStats(streamId, msg);
    }
}
