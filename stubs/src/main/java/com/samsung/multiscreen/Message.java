// Stand-in for the Samsung multiscreen SDK's Message (com.samsung.multiscreen, not served): an
// event's data as sent over a channel (see Channel: the stand-in carries none).
package com.samsung.multiscreen;

public class Message {
    private final Object data;

    public Message(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
