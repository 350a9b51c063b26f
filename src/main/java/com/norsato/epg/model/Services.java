package com.norsato.epg.model;

import java.util.List;

/**
 * Response that adds a list of Service to BaseResponse.
 */
public class Services extends BaseResponse {
    List<Service> services;

    public List<Service> getServices() {
        return services;
    }
}
