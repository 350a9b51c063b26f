package com.norsato.epg.model;

import java.util.List;

/**
 * One entry of an editorial's "technicals": the playable item with its media and products.
 */
public class Content {
    String id;
    Media media;
    List<Product> products;

    public String getId() {
        return id;
    }

    public Media getMedia() {
        return media;
    }

    public List<Product> getProducts() {
        return products;
    }
}
