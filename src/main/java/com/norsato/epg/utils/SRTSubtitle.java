package com.norsato.epg.utils;

/**
 * An external subtitle track of a stream: its address, MIME type and language.
 */
public class SRTSubtitle {
    private String url;
    private String mime;
    private String language;

    public SRTSubtitle(String url, String mime, String language) {
        this.url = url;
        this.mime = mime;
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public String getMIME() {
        return mime;
    }

    public String getLanguage() {
        return language;
    }
}
