/*
 * Keeps one shared watching session with the ping server and runs its pings on a single-thread
 * scheduler. Once setReady(true) has been called, startPing clears the session and schedules
 * PingTask to run at once and then every statusCode seconds. reportStatus reschedules when that
 * interval changes, cancels on STOP_PING, and passes each action's code to the listener.
 * endWatching cancels the schedule and posts a signed end request on the same executor. Fields
 * without modifiers are package-private, so other code of this package can read and set them.
 */
package com.sdk.god.ganos.multiscreen;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.sdk.god.ganos.multiscreen.network.HttpClient;

/**
 * The watching session with the concurrent-screen ping server: PingTask runs every statusCode
 * seconds (the server's "interval") while the session plays, and the listener gets each event.
 */
public class Multiscreen {

    private static final Multiscreen ourInstance = new Multiscreen();

    // The system property that points the ping server elsewhere (tests and runs: loopback)
    static final String PROPERTY_PING_URL = "multiscreen.ping";

    boolean firstPing = true;
    /**
     * Set by the scheduled runnable before each PingTask; while it is true, further runs are
     * skipped, and cancelPing clears it.
     */
    boolean pingInFlight = false;
    long pingStamp = 0;
    String requestId = "";
    String sessionId = "";
    String signature = "";
    String pendingTag = "";
    String statusMessage = "";
    /**
     * The ping period in seconds, 30 until changed. schedulePing copies it into scheduledInterval,
     * so a later change takes effect only when reportStatus(CHANGE_TIME) reschedules.
     */
    int statusCode = 30;
    int retryCount = 0;

    private String jwtToken = "";
    private String clientId = "";
    private String baseUrl = "";
    private boolean ready = false;
    private MultiscreenListener listener;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> pingFuture;
    private int scheduledInterval;

    public static Multiscreen getInstance() {
        return ourInstance;
    }

    private Multiscreen() {

    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public void setListener(MultiscreenListener listener) {
        this.listener = listener;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getClientId() {
        return clientId;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public String getSessionKey() {
        return sessionId;
    }

    /**
     * When the system property is set, it replaces baseUrl; the signature is form-encoded, so "a
     * b" is sent as "a+b".
     */
    String getWatchUrl(String signature) {
        return System.getProperty(PROPERTY_PING_URL, baseUrl) + "/watch?signature=" + urlEncode(signature);
    }

    String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Starts pinging from a new session; does nothing until setReady(true).
     */
    public synchronized void startPing() {
        if (!ready) return;
        // Cancelling first keeps two schedules from running side by side when startPing is called
        // again.
        cancelPing();
        reset();
        schedulePing(0);
    }

    private synchronized void schedulePing(long delaySeconds) {
        scheduledInterval = statusCode;
        // Fixed delay counts each period from the end of the previous run. The period is at least
        // 1 second because the executor rejects 0, so a statusCode of 0 pings every second.
        pingFuture = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (pingInFlight) return;
                pingInFlight = true;
                new PingTask(Multiscreen.this).run();
            }
        }, delaySeconds, Math.max(1, scheduledInterval), TimeUnit.SECONDS);
    }

    private synchronized void cancelPing() {
        if (pingFuture != null) {
            // Passing false lets a ping that is already running finish instead of being
            // interrupted.
            pingFuture.cancel(false);
            pingFuture = null;
        }
        // Cleared here so that the next schedule's first run is not skipped.
        pingInFlight = false;
    }

    void reportStatus(PingAction action) {
        synchronized (this) {
            // Reschedules only while pinging is active and the interval really changed. The new
            // schedule waits one full new interval, so a change from 30 to 60 puts the next ping
            // 60 seconds later.
            if (action == PingAction.CHANGE_TIME && pingFuture != null && statusCode != scheduledInterval) {
                cancelPing();
                schedulePing(statusCode);
            } else if (action == PingAction.STOP_PING) {
                cancelPing();
            }
        }
        // The listener is called outside the lock; CHANGE_TIME sends the new interval as text,
        // such as "60", and every other action sends statusMessage.
        if (listener != null) {
            listener.onData(action.code, action == PingAction.CHANGE_TIME ? "" + statusCode : statusMessage);
        }
    }

    void lock() {
        if (listener != null) listener.onData(MultiScreenSDK.CODE_LOCK, statusMessage);
    }

    void unlock() {
        if (listener != null) listener.onData(MultiScreenSDK.CODE_UNLOCK, statusMessage);
    }

    /**
     * Forgets the session, so the next ping asks the server for a new one.
     */
    void reset() {
        firstPing = true;
        sessionId = "";
        retryCount = 0;
    }

    /**
     * No ping server to reach: the pinging stops.
     */
    void finish() {
        cancelPing();
    }

    /**
     * Stops pinging and ends the session on the server.
     */
    public void endWatching() {
        cancelPing();
        // handleEnd receives the key before it resets, so clearing sessionId there does not lose
        // it.
        handleEnd(sessionId);
        reportStatus(PingAction.END_PING);
    }

    /**
     * Ends the session with the given key on the server (signed as a ping is), then forgets it.
     */
    public void handleEnd(final String key) {
        // The session is forgotten even when no end request is sent.
        reset();
        if (key == null || key.length() == 0) return;
        final String endRequestId = "" + System.currentTimeMillis();
        final String endSignature = HttpClient.getInstance().md5(
                clientId + "$" + jwtToken + "$" + endRequestId + "$2$" + key + "$SIGNING_SECRET_PLACEHOLDER");
        final String data = "clientId=" + urlEncode(clientId) + "&jwtToken=" + urlEncode(jwtToken)
                + "&session=" + urlEncode(key) + "&requestId=" + urlEncode(endRequestId)
                + "&platform=2&signature=" + urlEncode(endSignature);
        final String url = System.getProperty(PROPERTY_PING_URL, baseUrl) + "/end?signature=" + urlEncode(endSignature);
        // A target that does not begin with http, such as an empty baseUrl with no property set,
        // sends nothing.
        if (!url.startsWith("http")) return;
        // Runs on the ping executor, so this call returns at once and the request waits behind any
        // ping in progress.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = HttpClient.getInstance().openPost(new URL(url), data);
                    try {
                        DebugLog.print("END" + connection.getResponseCode());
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Failures are only logged; the session is already forgotten locally.
                    DebugLog.print(e.getMessage());
                }
            }
        });
    }
}
