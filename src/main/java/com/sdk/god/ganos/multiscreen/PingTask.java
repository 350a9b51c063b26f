/*
 * Performs one signed ping against the watch URL and updates the shared Multiscreen state from the
 * reply. It reads and writes fields on the client directly, so each run depends on what earlier
 * runs left there, notably firstPing and sessionId. Each run reports START_PING or PING, builds a
 * form body, and posts it over HTTPS or HTTP. It then checks the reply by recomputing an MD5 over
 * the reply's fields. Depending on that check and the ec code, it locks, unlocks, resets or stops
 * the client. A URL with an unsupported scheme finishes the client.
 */
package com.sdk.god.ganos.multiscreen;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import com.sdk.god.ganos.multiscreen.network.HttpClient;

class PingTask implements Runnable {
    final Multiscreen client;

    PingTask(Multiscreen client) {
        this.client = client;
    }

    @Override
    public void run() {
        // The first run of a session reports START_PING and records its start time in pingStamp;
        // later runs report PING.
        this.client.reportStatus(this.client.firstPing ? PingAction.START_PING : PingAction.PING);
        if (this.client.firstPing) this.client.pingStamp = System.currentTimeMillis();
        // The flag is copied before the request because client.firstPing is cleared as soon as the
        // connection opens. The later branches use this copy to decide whether to unlock or to set
        // the first ping up again.
        boolean wasFirstPging = this.client.firstPing;
        try {
            // The request id is the decimal string of the current time in milliseconds.
            this.client.requestId = "" + System.currentTimeMillis();
            // A first ping sends an empty session in both the signature and the body, since no
            // session has been granted yet.
            String session = this.client.firstPing ? "" : this.client.sessionId;
            // The request signature is the MD5 of clientId, JWT, requestId, platform 2 and
            // session, joined by "$" and followed by a fixed trailing string. With an empty
            // session the input reads clientId$jwt$requestId$2$$ and then the trailing string.
            this.client.signature = HttpClient.getInstance().md5(
                    this.client.getClientId() + "$" + this.client.getJwtToken() + "$" + this.client.requestId + "$2$" + session + "$SIGNING_SECRET_PLACEHOLDER");
            String url = this.client.getWatchUrl(this.client.signature);
            // Values are URL-encoded, while platform is the literal 2 so that it matches the
            // signed string.
            String data = "clientId=" + this.client.urlEncode(this.client.getClientId()) + "&jwtToken=" + this
                    .client.urlEncode(this.client.getJwtToken());
            data = this.client.firstPing ? data + "&session=" : data + "&session=" + this.client.urlEncode(this
                    .client.sessionId);
            data = data + "&requestId=" + this.client.urlEncode(this.client.requestId);
            data = data + "&platform=" + "2";
            data = data + "&signature=" + this.client.urlEncode(this.client.signature);
            DebugLog.print(data);
            URL object = new URL(url);
            if (url.startsWith("https")) {
                HttpsURLConnection connection = HttpClient.getInstance().openSecurePost(object, data);
                connection.connect();
                // pingInFlight and firstPing are cleared as soon as the connection is made, before
                // the status is known.
                this.client.pingInFlight = false;
                if (this.client.firstPing) this.client.firstPing = false;
                // Only an HTTP 200 reply is parsed. Any other status clears the message and, if
                // this was a first ping, sets firstPing back to true so the next run starts a
                // fresh session.
                if (connection.getResponseCode() == 200) {
                    try {
                        String message;
                        JSONObject object1 = new JSONObject(HttpClient.getInstance().readStream
                                (connection.getInputStream()));
                        String serverSignature;
                        int ec;
                        String requestId;
                        String sessionPing;
                        // A missing session, signature, requestId or ec throws, and the inner
                        // catch locks the client.
                        sessionPing = object1.getString("session");
                        serverSignature = object1.getString("signature");
                        requestId = object1.getString("requestId");
                        ec = object1.getInt("ec");
                        // interval is optional. When present it replaces statusCode and
                        // CHANGE_TIME is reported; when absent, the previous statusCode is kept
                        // and still enters the check below.
                        try {
                            this.client.statusCode = object1.getInt("interval");
                            this.client.reportStatus(PingAction.CHANGE_TIME);
                        } catch (Exception e) {
                            // Do nothing
                        }
                        // The expected reply signature is the MD5 of ec, statusCode, session and
                        // requestId, joined by "$" and followed by the fixed trailing string. For
                        // ec 200, interval 30, session s1 and requestId r1, the input starts
                        // 200$30$s1$r1$.
                        this.client.pendingTag = HttpClient.getInstance().md5(ec + "$" + this.client
                                .statusCode + "$" + sessionPing + "$" +
                                requestId + "$SIGNING_SECRET_PLACEHOLDER");
                        DebugLog.print("SIGNATURE_CUSTOM:" + this.client.pendingTag);
                        DebugLog.print("Signature-server:" + serverSignature + "---" + requestId + "---" +
                                wasFirstPging + "count:" + this.client.retryCount);
                        // A mismatch locks the client whatever ec says.
                        if (!this.client.pendingTag.equals(serverSignature)) {
                            this.client.lock();
                        } else {
                            // ec 200 stores the session and resets retryCount. unlock runs only
                            // for later pings, so a successful first ping just establishes the
                            // session.
                            if (ec == 200) {
                                this.client.statusMessage = "";
                                this.client.pingInFlight = false;
                                this.client.firstPing = false;
                                this.client.retryCount = 0;
                                this.client.sessionId = sessionPing;
                                if (!wasFirstPging) this.client.unlock();
                            } else if (ec == 405) {
                                this.client.statusMessage = "";
                                this.client.reset();
                                this.client.reportStatus(PingAction.RESET_PING);
                                this.client.statusMessage = "";
                            } else if (ec == 401) {
                                message = object1.getString("message");
                                this.client.statusMessage = message;
                                this.client.lock();
                            } else if (ec == 402) {
                                this.client.statusMessage = "";
                                this.client.reset();
                                this.client.reportStatus(PingAction.STOP_PING);
                            } else {
                                this.client.statusMessage = "";
                            }
                        }
                    } catch (Exception exception) {
                        this.client.lock();
                        DebugLog.print(exception.getMessage());
                    }
                } else {
                    this.client.statusMessage = "";
                    if (!wasFirstPging) return;
                    this.client.firstPing = true;
                }
            } else if (url.startsWith("http")) {
                HttpURLConnection connection = HttpClient.getInstance().openPost(object, data);
                connection.connect();
                this.client.pingInFlight = false;
                if (this.client.firstPing) this.client.firstPing = false;
                DebugLog.print("CODE" + connection.getResponseCode());
                if (connection.getResponseCode() == 200) {
                    try {
                        String serverSignature;
                        String sessionPing;
                        int ec;
                        String message;
                        String signature;
                        JSONObject object1 = new JSONObject(HttpClient.getInstance().readStream
                                (connection.getInputStream()));
                        sessionPing = object1.getString("session");
                        serverSignature = object1.getString("signature");
                        signature = object1.getString("requestId");
                        ec = object1.getInt("ec");
                        try {
                            this.client.statusCode = object1.getInt("interval");
                            this.client.reportStatus(PingAction.CHANGE_TIME);
                        } catch (Exception e) {
                            // Do nothing
                        }
                        this.client.pendingTag = HttpClient.getInstance().md5(ec + "$" + this.client.statusCode + "$" + sessionPing + "$" +
                                signature + "$SIGNING_SECRET_PLACEHOLDER");
                        DebugLog.print("SIGNATURE_CUSTOM:" + this.client.pendingTag);
                        DebugLog.print("Signature-server:" + serverSignature + "---" + signature + "---" + wasFirstPging + "count:" + this.client.retryCount);
                        if (!this.client.pendingTag.equals(serverSignature)) {
                            this.client.lock();
                        } else {
                            if (ec == 200) {
                                this.client.statusMessage = "";
                                this.client.pingInFlight = false;
                                this.client.firstPing = false;
                                this.client.retryCount = 0;
                                this.client.sessionId = sessionPing;
                                if (!wasFirstPging) this.client.unlock();
                            } else if (ec == 405) {
                                this.client.statusMessage = "";
                                this.client.reset();
                                this.client.reportStatus(PingAction.RESET_PING);
                                this.client.statusMessage = "";
                            } else if (ec == 401) {
                                message = object1.getString("message");
                                this.client.statusMessage = message;
                                this.client.lock();
                            } else if (ec == 402) {
                                this.client.statusMessage = "";
                                this.client.reset();
                                this.client.reportStatus(PingAction.STOP_PING);
                            } else {
                                this.client.statusMessage = "";
                            }
                        }
                    } catch (Exception exception) {
                        this.client.lock();
                        DebugLog.print(exception.getMessage());
                    }
                } else {
                    this.client.statusMessage = "";
                    if (!wasFirstPging) return;
                    this.client.firstPing = true;
                }
            } else {
                this.client.finish();
                this.client.pingInFlight = false;
                if (!wasFirstPging) return;
                this.client.firstPing = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (wasFirstPging) this.client.firstPing = true;
            this.client.pingInFlight = false;
        }
    }
}
