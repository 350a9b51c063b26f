package com.norsato.epg.model;

import java.util.List;

/**
 * Response that adds a list of Program to BaseResponse.
 */
public class Programmes extends BaseResponse {
    List<Program> programmes;

    public List<Program> getProgrammes() {
        return programmes;
    }
}
