/*
 * Shared helper for the ping requests. One instance gives an MD5 hex digest, sends a form body by
 * POST with 10-second connect and read timeouts, and reads a response stream into a string. The
 * open methods return after the body is written; the caller reads the response and disconnects.
 */
package com.sdk.god.ganos.multiscreen.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    private static final HttpClient ourInstance = new HttpClient();

    private static final int TIMEOUT_MS = 10 * 1000;

    public static HttpClient getInstance() {
        return ourInstance;
    }

    private HttpClient() {

    }

    public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -1 prints as "ff"; two
                // digits per byte give 32 characters in all.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        }
    }

    public HttpsURLConnection openSecurePost(URL url, String body) throws IOException {
        // The cast fails with ClassCastException for a plain http URL.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        writeForm(connection, body);
        return connection;
    }

    public HttpURLConnection openPost(URL url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        writeForm(connection, body);
        return connection;
    }

    // Sends body as a url-encoded form
    private void writeForm(HttpURLConnection connection, String body) throws IOException {
        byte[] data = body.getBytes("UTF-8");
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The fixed length counts UTF-8 bytes, not characters, so "é" counts 2. It must be set
        // before getOutputStream.
        connection.setFixedLengthStreamingMode(data.length);
        OutputStream out = connection.getOutputStream();
        out.write(data);
        out.close();
    }

    public String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding only after every byte has been gathered keeps a multi-byte character that is
        // split across two 1024-byte reads intact.
        return out.toString("UTF-8");
    }
}
