/*
 * Holds one base server URL, built once at class load, for subclasses.
 */
package com.norsato.epg.rest;

import com.norsato.epg.utils.ServiceUrl;

public class BaseApi {
    public final static String URL_BASE = ServiceUrl.host("http://203.0.113.10");
}
