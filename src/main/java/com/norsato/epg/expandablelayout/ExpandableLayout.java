package com.norsato.epg.expandablelayout;

/**
 * A layout that opens and closes its content.
 */
public interface ExpandableLayout {

    /**
     * Opens the layout when it is closed and closes it when it is open, with an animation.
     */
    public void toggle();
}
