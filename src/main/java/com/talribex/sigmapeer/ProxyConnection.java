/*
 * Serves one request from a local HTTP client on its own thread. It reads the request line, takes
 * a numeric connection id and an upstream http or https URL from the path, and counts requests per
 * connection id in a map shared by every connection thread. Playlists (.m3u8), the first five
 * requests of a connection id, and any request made while SigmaWebView2 is not ready are fetched
 * directly with HttpURLConnection. For those, the headers and body are relayed to the socket, and
 * downloaded playlists are reported to SigmaWebView2. All other requests go to
 * SigmaWebView2.sendRequest, whose listener callbacks later write the result, or a 504 line, to
 * the socket.
 */
package com.talribex.sigmapeer;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for one client connection which fetches the resource requested
 * and relays this back to the client.
 */
public class ProxyConnection extends Thread {
    Socket socket;
    BufferedReader reader;
    BufferedWriter writer;
    OutputStream output;
    /**
     * Holds the id returned by SigmaWebView2.sendRequest for a request relayed through the web
     * view.
     */
    private int streamId = 0;

    public ProxyConnection(Socket socket) {
        initStreams(socket);
    }

    public void initStreams(Socket socket) {
        this.socket = socket;
        try {
            // This two-second read timeout replaces the twenty seconds set by ProxyServer, which
            // applied it before constructing this object.
            socket.setSoTimeout(2000);
            //obtain socket writers
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            output = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static String currentUrl = "";
    private static int requestCount;
    /**
     * Maps each connection id to the number of requests seen so far. It is read and written only
     * under the ProxyConnection.class lock, since every connection thread shares it.
     */
    private static HashMap<Integer, Integer> requestCounts = new HashMap<>();
    @Override
    public void run() {
        String request;

        //parse request from client
        try {
            request = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Error reading request from client");
            return;
        }

        //return immediately if malformatted request from web client
        if (request == null) {
            return;
        }
        // Given "GET /7:https:/host/a.ts HTTP/1.1", the id becomes 7 and urlString becomes
        // "https:/host/a.ts" after the space and the first colon are cut away. A line without a
        // space or a colon throws here and ends the thread.
        String requestString = request.substring(0, request.indexOf(' '));
        String urlString = request.substring(request.indexOf(' ') + 1);
        int connectionId = Integer.parseInt(urlString.substring(1, urlString.indexOf(":")));
        urlString = urlString.substring(0, urlString.indexOf(' '));
        urlString = urlString.substring(urlString.indexOf(':')+1, urlString.length());
        // extract the desired URL from the browser's request
        String targetUrl = "";
        // Only one of these prefixes can match, because "https:/" does not start with "http:/". If
        // neither matches, targetUrl stays empty.
        if(urlString.startsWith("http:/")) {
            targetUrl = "http://" + urlString.substring(6, urlString.length());
        }
        if(urlString.startsWith("https:/")) {
            targetUrl = "https://" + urlString.substring(7, urlString.length());
        }
        urlString = targetUrl;
        currentUrl = urlString;

        // extract resource name as part of URL, if any
        final String urlName = urlString.substring(urlString.lastIndexOf("."));

        int count = 0;
        synchronized (ProxyConnection.class) {
            if(requestCounts == null){
                requestCounts = new HashMap<>();
            }
            if(requestCounts.containsKey(connectionId)){
                count = requestCounts.get(connectionId);
            }
            // The count is capped: a stored 1001 is read back as 10 and saved as 11. This keeps
            // the number bounded while staying at or above the threshold of 5.
            requestCounts.remove(connectionId);
            if(count > 1000){
                count = 10;
            }
            requestCounts.put(connectionId, count + 1);
        }
        final long startTime = System.currentTimeMillis();
        // playlists and the first requests of a connection are fetched directly
        if(!urlString.endsWith(".m3u8") && SigmaWebView2.getInstance().isReady() && count >= 5) {
            streamId = SigmaWebView2.getInstance().sendRequest(connectionId, urlString, new SigmaWebView2.ResponseListener() {

                @Override
                public void onEncodeStart(SigmaWebView2.PendingRequest request) {

                }

                @Override
                public void onResponse(SigmaWebView2.PendingRequest pendingRequest) {
                    // A response that arrives after 30 seconds, or to a disconnected socket, is
                    // dropped and the output stream is closed.
                    long timeTaken = System.currentTimeMillis() - startTime;
                    Socket socket = ProxyConnection.this.socket;
                    try {
                        if (timeTaken > 30 * 1000 || !socket.isConnected()) {
                            output.close();
                            return;
                        }
                        // Here the response text is written without flush or close. onEncodeEnd is
                        // the callback that flushes and closes the stream.
                        output.write(pendingRequest.getResponse().getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel(SigmaWebView2.PendingRequest pendingRequest) {
                    long timeTaken = System.currentTimeMillis() - startTime;
                    try {
                        if (socket.isConnected()) {
                            // The cancel path sends a bare 504 status line and closes the writer,
                            // without checking the elapsed time.
                            writer.write("HTTP/1.1 504 Timeout Occured after 10s" + "\n" + "User-Agent: ProxyServer/1.0" + "\n" + "\r\n");
                            writer.flush();
                            writer.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEncodeEnd(SigmaWebView2.PendingRequest pendingRequest) {
                    try {
                        long timeTaken = System.currentTimeMillis() - startTime;
                        Socket socket = ProxyConnection.this.socket;
                        if (timeTaken > 30 * 1000 || !socket.isConnected()) {
                            output.close();
                            return;
                        }
                        output.write(pendingRequest.getBytes());
                        output.flush();
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            long startTimeTmp = System.currentTimeMillis();
            SigmaWebView2.getInstance().notifyDirectRequest(connectionId, urlString);
            try {
                // The connection is wrapped by Firebase Performance Monitoring so the request is
                // traced. Only the connect timeout is set, at ten seconds.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlString).openConnection());
                connection.setConnectTimeout(10*1000);

                // download the resource from the internet
                BufferedReader inputFromServer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                Map<String, List<String>> map = connection.getHeaderFields();

                // Only the first value of each header is copied. The entry with a null key holds
                // the status line, which is written without a "Key: " prefix.
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    String key = entry.getKey();
                    List<String> vl = map.get(key);
                    if(vl.size() > 0) {
                        buffer.append((key != null ? key + ": " : "") + vl.get(0) + "\r\n");
                    }
                }
                buffer.append("\r\n");

                // relaying response back to browser
                output.write(buffer.toString().getBytes());

                InputStream inputStream = connection.getInputStream();
                // The whole body is buffered in memory before it is relayed, so the same bytes can
                // also be passed on when a playlist is reported.
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[1024];

                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    byteBuffer.write(data, 0, nRead);
                }

                byteBuffer.close();
                inputFromServer.close();

                byte[] bytes = byteBuffer.toByteArray();
                output.write(bytes);
                output.flush();

                output.close();


                // report downloaded playlists
                if (urlString.endsWith(".m3u8")) {
                    // The elapsed time passed here counts the download and the relay to the
                    // client.
                    SigmaWebView2.getInstance().setPlaylist2(connectionId, urlString, bytes, System.currentTimeMillis() - startTimeTmp);
                }
                inputFromServer.close();
            } catch (Exception e) {
                // Any failure, including an empty URL left by the scheme checks, is answered with
                // a 504 line, and then the socket is closed.
                try {
                    writer.write("HTTP/1.1 504 Timeout Occured after 10s"
                            + "\n" + "User-Agent: ProxyServer/1.0"
                            + "\n" + "\r\n");
                    writer.flush();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                try {
                    socket.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            return;
        }

    }
}
