/*
 * Callbacks for loading a series as a list of Vod, with failure and finish.
 */
package com.norsato.epg.model;

import java.util.List;

public interface VodSeriesListener {
    public void onVodSeriesSuccess(List<Vod> vods);

    public void onVodSeriesFailure(Throwable t, String errorCode);

    public void onVodSeriesFinish();
}
