package com.talribex.sigmapeer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SigmaPeerProxyTest {

    @Test
    public void newLinkServesTheOriginThroughTheLocalProxy() throws Exception {
        final byte[] segment = new byte[5000];
        for (int i = 0; i < segment.length; i++) segment[i] = (byte) i;
        HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/live/seg1.ts", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, segment.length);
                exchange.getResponseBody().write(segment);
                exchange.close();
            }
        });
        origin.start();
        try {
            SigmaPeerSDK.createProxy(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 100 && !ProxyServer.active; i++) Thread.sleep(20);
            String link = SigmaPeerSDK.newLink("http://127.0.0.1:" + origin.getAddress().getPort() + "/live/seg1.ts");
            assertTrue(link, link.startsWith("http://127.0.0.1:" + ProxyServer.getInstance().getPort() + "/"));

            InputStream in = new URL(link).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            assertArrayEquals(segment, out.toByteArray());
        } finally {
            origin.stop(0);
        }
    }
}
