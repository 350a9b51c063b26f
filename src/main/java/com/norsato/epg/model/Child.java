package com.norsato.epg.model;

/**
 * An entry of a drawer sub-menu: its name, its type ("home", "api", ...) and the url it opens.
 */
public class Child {
    String name;
    String type;
    String url;

    public Child(String name, String type, String url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
