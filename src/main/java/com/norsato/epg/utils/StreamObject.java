package com.norsato.epg.utils;

import java.util.List;

/**
 * What the player is given: the stream address, the DRM content id, whether it is encrypted and
 * any external subtitles (none when null).
 */
public class StreamObject {
    private String contentId;
    private boolean encrypted;
    private String streamURL;
    private List<SRTSubtitle> srtSubtitle;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public List<SRTSubtitle> getSRTSubtitle() {
        return srtSubtitle;
    }
}
