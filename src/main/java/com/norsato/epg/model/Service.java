/*
 * Groups one service's data: a locale, a provider, a Channel held as technical, a ChannelEditorial
 * held as editorial, and two string fields named e and t. Besides the getters and setters, the
 * only logic is a debug string.
 */
package com.norsato.epg.model;

public class Service {

    String e;
    String locale;
    Channel technical;
    String t;
    String provider;
    ChannelEditorial editorial;


    /**
     * Joins every field into one line. Java string joining turns null fields into the text "null",
     * and the nested objects appear through their own toString.
     */
    @Override
    public String toString() {
        return "service: [e=" + e + ", locale=" + locale + ", technical=" + technical + ", t=" + t + ", provider=" + provider + ", editorial=" + editorial + "]";
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Channel getTechnical() {
        return technical;
    }

    public void setTechnical(Channel technical) {
        this.technical = technical;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public ChannelEditorial getEditorial() {
        return editorial;
    }

    public void setEditorial(ChannelEditorial editorial) {
        this.editorial = editorial;
    }

}
