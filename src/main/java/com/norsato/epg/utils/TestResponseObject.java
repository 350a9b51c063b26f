package com.norsato.epg.utils;

/**
 * Outcome of a cast to the TV: success, a status code and a message.
 */
public class TestResponseObject {
    public boolean success;
    public int code;
    public String message;

    public TestResponseObject(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
