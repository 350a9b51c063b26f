package com.norsato.epg.expandablelayout;

/**
 * Listener of an ExpandableRelativeLayout; override the calls you need, the others do nothing.
 */
public class ExpandableLayoutListenerAdapter {

    /**
     * Called by toggle before the layout starts to open.
     */
    public void onPreOpen() {
    }

    /**
     * Called by toggle before the layout starts to close.
     */
    public void onPreClose() {
    }
}
