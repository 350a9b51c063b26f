/*
 * Checks XMLParser against an RSS feed served over loopback HTTP. The feed text is fetched, parsed
 * into a DOM, and single fields are read back from the first item. The second test expects
 * malformed XML and an unreachable URL each to give null rather than an exception.
 */
package com.norsato.epg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

    /**
     * The title has spaces around non-ASCII text, and the description wraps HTML in CDATA. The
     * assertions therefore check trimming, UTF-8 decoding, and that the CDATA text comes back
     * unescaped.
     */
    private static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
            + "<title>Tin</title><item><title> Bản tin sáng </title><link>http://news.example/1.html</link>"
            + "<pubDate>Wed, 16 Dec 2026 07:00:00 +0700</pubDate>"
            + "<description><![CDATA[<p><img src=\"http://news.example/1.jpg\"/> Tóm tắt</p>]]></description>"
            + "</item></channel></rss>";

    @Test
    public void readsAnRssItemFetchedOverHttp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rss", exchange -> {
            byte[] body = RSS.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which is larger than the string's char
            // count for this non-ASCII text.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        XMLParser parser = new XMLParser();
        String xml;
        try {
            xml = parser.getXmlFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/rss");
        } finally {
            // Stopping in finally frees the port even when the fetch throws; stop(0) does not wait
            // for open exchanges.
            server.stop(0);
        }
        Document doc = parser.getDomElement(xml);
        Element item = (Element) doc.getElementsByTagName("item").item(0);
        assertEquals("Bản tin sáng", parser.getValue(item, "title"));
        assertEquals("http://news.example/1.html", parser.getValue(item, "link"));
        assertEquals("Wed, 16 Dec 2026 07:00:00 +0700", parser.getValue(item, "pubDate"));
        assertEquals("<p><img src=\"http://news.example/1.jpg\"/> Tóm tắt</p>",
                parser.getCharacterDataFromElement(item, "description"));
        // A tag the item lacks is expected to give an empty string, not null.
        assertEquals("", parser.getValue(item, "author"));
    }

    @Test
    public void failuresGiveNull() {
        XMLParser parser = new XMLParser();
        assertNull(parser.getDomElement("<rss><channel>"));
        // Nothing listens on loopback port 1, so the connection fails and getXmlFromUrl must turn
        // that into null.
        assertNull(parser.getXmlFromUrl("http://127.0.0.1:1/rss"));
    }
}
