package com.norsato.epg.rest;

public class BaseApi {
    /**
     * Shared root address; buildChannelUrl in ChannelApi uses its own host.
     */
    public final static String URL_BASE = "http://203.0.113.10";
}
