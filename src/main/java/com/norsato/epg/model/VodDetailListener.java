/*
 * Callbacks for loading one Vod: success, failure with its cause and code, and finish.
 */
package com.norsato.epg.model;

public interface VodDetailListener {
    public void onVodDetailSuccess(Vod vod);

    public void onVodDetailFailure(Throwable t, String errorCode);

    public void onVodDetailFinish();
}
