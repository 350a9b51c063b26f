/*
 * Immutable description of one channel: image URL, display name, identifier and its Service. Every
 * field is final and set once in the constructor, and getters are the only access.
 */
package com.norsato.epg.customview.epgcustom.domain;

import com.norsato.epg.model.Service;

public class EPGChannel {

    private final String imageURL;
    private final String name;
    private final String channelID;
    private final Service service;

    public EPGChannel(String imageURL, String name, String channelID, Service service) {
        this.imageURL = imageURL;
        this.name = name;
        this.channelID = channelID;
        this.service = service;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Service getService() {
        return service;
    }
}
