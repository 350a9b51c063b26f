/*
 * Serves guide data from a channel list and a parallel list of per-channel event lists indexed the
 * same way. The constructor stores the given lists without copying, so they back every lookup.
 */
package com.norsato.epg.customview.epgcustom.misc;

import com.norsato.epg.customview.epgcustom.EPGData;
import com.norsato.epg.customview.epgcustom.domain.EPGChannel;
import com.norsato.epg.customview.epgcustom.domain.EPGEvent;

import java.util.List;

/**
 * EPGData over two parallel lists: channel i has the events at index i, sorted by start.
 */
public class EPGDataImpl implements EPGData {

    private final List<EPGChannel> channels;
    private final List<List<EPGEvent>> events;

    public EPGDataImpl(List<EPGChannel> channels, List<List<EPGEvent>> events) {
        this.channels = channels;
        this.events = events;
    }

    @Override
    public boolean hasData() {
        // Counts a guide without channels as empty even if event lists exist, and EPG then draws
        // only its background.
        return !channels.isEmpty();
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public EPGChannel getChannel(int channelIndex) {
        return channels.get(channelIndex);
    }

    @Override
    public List<EPGEvent> getEvents(int channelIndex) {
        // Returns the stored list itself, which EPG iterates on each draw and tap.
        return events.get(channelIndex);
    }

    @Override
    public EPGEvent getEvent(int channelIndex, int eventIndex) {
        return events.get(channelIndex).get(eventIndex);
    }
}
