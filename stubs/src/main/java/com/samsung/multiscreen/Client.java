// Stand-in for the Samsung multiscreen SDK's Client (com.samsung.multiscreen, not served): one end
// of a channel.
package com.samsung.multiscreen;

public class Client {
    private final String id;

    public Client(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
