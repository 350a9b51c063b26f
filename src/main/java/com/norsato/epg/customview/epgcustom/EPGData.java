/*
 * Source an EPG view reads its grid from: channels addressed by index, and each channel's events
 * either as a whole list or one at a time by index.
 */
package com.norsato.epg.customview.epgcustom;

import com.norsato.epg.customview.epgcustom.domain.EPGChannel;
import com.norsato.epg.customview.epgcustom.domain.EPGEvent;

import java.util.List;

public interface EPGData {

    public boolean hasData();

    public int getChannelCount();

    public EPGChannel getChannel(int channelIndex);

    public List<EPGEvent> getEvents(int channelIndex);

    public EPGEvent getEvent(int channelIndex, int eventIndex);
}
