/*
 * Plain holder that Moshi fills from the editorial JSON by Java field name. Capitalised fields
 * such as Title, Description, ProgramId and Rating match the service's keys exactly, so renaming
 * any field leaves it empty after parsing. Getters return the stored lists and objects themselves.
 */
package com.norsato.epg.model;

import java.util.List;

/**
 * Editorial detail of a VOD or catch-up item, as the metadata service sends it in "editorials".
 * ProgramId is set only for catch-up items.
 */
public class Vod {
    String id;
    String Title;
    String Description;
    String Synopsis;
    List<String> PromoImages;
    String seriesRef;
    /**
     * Because this is an int, a missing episodeNumber parses as 0 rather than null.
     */
    int episodeNumber;
    /**
     * duration, year and the programme dates stay as the service's text; nothing in this class
     * parses them.
     */
    String duration;
    String ProgramId;
    String ProgrammeStartDate;
    String ProgrammeEndDate;
    String serviceId;
    String studio;
    String year;
    List<String> categories;
    List<String> actors;
    List<String> directors;
    Rate Rating;
    /**
     * getTechnicals returns this same list. When VodApi reorders it, every later reader of this
     * Vod sees the new order.
     */
    List<Content> technicals;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getSynopsis() {
        return Synopsis;
    }

    public List<String> getPromoImages() {
        return PromoImages;
    }

    public String getSeriesRef() {
        return seriesRef;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public String getDuration() {
        return duration;
    }

    public String getProgramId() {
        return ProgramId;
    }

    public String getProgrammeStartDate() {
        return ProgrammeStartDate;
    }

    public String getProgrammeEndDate() {
        return ProgrammeEndDate;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getStudio() {
        return studio;
    }

    public String getYear() {
        return year;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getActors() {
        return actors;
    }

    public List<String> getDirectors() {
        return directors;
    }

    public Rate getRating() {
        return Rating;
    }

    public List<Content> getTechnicals() {
        return technicals;
    }
}
