// Stand-in for the SpotX ad SDK's ad request (com.spotxchange.v4, not served).
package com.spotxchange.v4;

public class SpotXAdRequest {
    public final String apiKey;
    public String channel;

    public SpotXAdRequest(String apiKey) {
        this.apiKey = apiKey;
    }
}
