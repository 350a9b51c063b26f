/*
 * Holds a single public constant, the tag text VolleyTag, for other code to reference.
 */
package com.norsato.epg.rest;

public class VolleyApi {

    public static final String TAG_REQUEST = "VolleyTag";
}
