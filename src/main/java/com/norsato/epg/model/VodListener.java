/*
 * Single callback that delivers a loaded Media object; there is no error or finish callback.
 */
package com.norsato.epg.model;

public interface VodListener {
    public void onVodSuccess(Media media);

}
