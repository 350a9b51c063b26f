/*
 * Immutable description of one programme slot with its time range, title, promo image, catch-up
 * flag and Service. Its two time checks compare the stored bounds with the current wall clock, so
 * the same object gives different answers as time passes.
 */
package com.norsato.epg.customview.epgcustom.domain;

import com.norsato.epg.model.Service;

public class EPGEvent {

    /**
     * Compared directly with System.currentTimeMillis, so both bounds are epoch milliseconds.
     */
    private final long start;
    private final long end;
    private final String title;
    private final String promoImage;
    private final boolean isCatchup;
    private final Service service;

    public EPGEvent(long start, long end, String title, String promoImage, boolean isCatchup, Service service) {
        this.start = start;
        this.end = end;
        this.title = title;
        this.promoImage = promoImage;
        this.isCatchup = isCatchup;
        this.service = service;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCurrent() {
        long now = System.currentTimeMillis();
        // Both ends are inclusive. With start 1000 and end 2000, a clock reading of exactly 2000
        // still counts as current.
        return now >= start && now <= end;
    }

    public boolean isFuture() {
        long now = System.currentTimeMillis();
        // Strictly before start. At now == start, isCurrent is true and this is false.
        return now < start;
    }

    public Service getService() {
        return service;
    }

    public String getPromoImage() {
        return promoImage;
    }

    public boolean getIsCatchup() {
        return isCatchup;
    }

}
