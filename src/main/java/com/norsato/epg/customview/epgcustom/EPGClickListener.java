/*
 * Callbacks an EPG view raises on taps: the reset control, a channel picked by index, or an event
 * picked by channel and event index along with a date.
 */
package com.norsato.epg.customview.epgcustom;

import com.norsato.epg.customview.epgcustom.domain.EPGChannel;
import com.norsato.epg.customview.epgcustom.domain.EPGEvent;

import java.util.Date;

public interface EPGClickListener {

    public void onResetButtonClicked();

    public void onChannelClicked(int channelIndex, EPGChannel epgChannel);

    public void onEventClicked(int channelIndex, int eventIndex, EPGEvent epgEvent, Date date);
}
