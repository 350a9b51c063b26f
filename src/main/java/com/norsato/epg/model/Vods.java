/*
 * Response type extending BaseResponse whose editorials field holds the returned list of Vod
 * items.
 */
package com.norsato.epg.model;

import java.util.List;

public class Vods extends BaseResponse {
    List<Vod> editorials;

    public List<Vod> getEditorials() {
        return editorials;
    }

    public void setEditorials(List<Vod> editorials) {
        this.editorials = editorials;
    }
}
