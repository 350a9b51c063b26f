package com.norsato.epg.model;

import java.util.List;

/**
 * Response that adds a list of Product to BaseResponse.
 */
public class Products extends BaseResponse {
    List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
