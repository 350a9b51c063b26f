/*
 * Holds a server reply's interval, code, session and raw body. getMessage returns the body's
 * "message" field, or the whole raw body when parsing or the lookup fails.
 */
package com.sdk.god.ganos.multiscreen;

import org.json.JSONObject;

public class ServerResponse {
    /**
     * Defaults to 30 until setInterval replaces it.
     */
    private int interval = 30;
    private int code;
    private String session;
    private String responseBody = "";


    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getMessage() {
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            message = jsonObject.getString("message");
        } catch (Exception e) {
            // message is still empty at this point, so the result is exactly the raw body.
            message = message + responseBody;
        }
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getCode() {
        return code;
    }


}
