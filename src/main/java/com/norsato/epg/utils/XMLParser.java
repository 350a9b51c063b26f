package com.norsato.epg.utils;

import com.norsato.epg.model.EPGLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an RSS feed: fetches the XML, parses it into a DOM and reads the text of an item's
 * child elements.
 */
public class XMLParser {

    /**
     * The body of a GET on url, or null when it fails. Runs on the calling thread.
     */
    public String getXmlFromUrl(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            EPGLog.e("XMLParser", "getXmlFromUrl " + url + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The parsed document, or null when xml is not well formed.
     */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            EPGLog.e("XMLParser", "getDomElement: " + e);
            return null;
        }
    }

    /**
     * The text of the first child element named tag, CDATA sections included ("" when absent).
     */
    public String getCharacterDataFromElement(Element item, String tag) {
        NodeList list = item.getElementsByTagName(tag);
        StringBuilder text = new StringBuilder();
        if (list.getLength() > 0) {
            for (Node child = list.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(((CharacterData) child).getData());
                }
            }
        }
        return text.toString();
    }

    /**
     * The text of the first child element named tag, trimmed ("" when absent).
     */
    public String getValue(Element item, String tag) {
        return getCharacterDataFromElement(item, tag).trim();
    }
}
