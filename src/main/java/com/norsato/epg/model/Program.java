/*
 * Holds one programme guide entry and lets it pass between Android components through a Parcel.
 * The getters and setters read and write the package-private fields directly and do no checks.
 * createFromParcel reads the fields in exactly the order writeToParcel writes them, so adding,
 * removing or reordering a field means changing both methods the same way. Nested Rate, Nls and
 * Period objects go through their own Parcelable code. The three string lists are rebuilt as new
 * ArrayLists on the way in.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields have no access modifier, so code in this package, including the CREATOR below, can
 * set them without the setters.
 */
public class Program implements Parcelable {
    String eventId;
    Rate Rating;
    Nls nls;
    String title;
    List<String> productRefs;
    String provider;
    Period period;
    String serviceRef;
    Boolean isStartOver;
    String locale;
    List<String> deviceType;
    Boolean isCatchUp;
    String isnPvr;
    String id;
    String Description;
    List<String> PromoImages;

    /**
     * The CREATOR needs this no-argument constructor because it builds an empty Program first and
     * then fills each field from the parcel.
     */
    public Program() {

    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds a Program from a
     * Parcel, so the name and its public static final modifiers must stay.
     */
    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            Program mProgram = new Program();

            mProgram.eventId = source.readString();
            // The nested object's own class loader is passed so that the stored class name can be
            // resolved when the Rate is rebuilt.
            mProgram.Rating = source.readParcelable(Rate.class.getClassLoader());
            mProgram.nls = source.readParcelable(Nls.class.getClassLoader());
            mProgram.title = source.readString();
            // readStringList fills a list that already exists, so an empty list has to be created
            // before each of the three list reads.
            mProgram.productRefs = new ArrayList<String>();
            source.readStringList(mProgram.productRefs);
            mProgram.provider = source.readString();
            mProgram.period = source.readParcelable(Period.class.getClassLoader());
            mProgram.serviceRef = source.readString();
            // readValue returns Object, so the cast is needed; writeValue records a null Boolean,
            // which keeps the three states true, false and null intact.
            mProgram.isStartOver = (Boolean) source.readValue(Boolean.class.getClassLoader());
            mProgram.locale = source.readString();
            mProgram.deviceType = new ArrayList<String>();
            source.readStringList(mProgram.deviceType);
            mProgram.isCatchUp = (Boolean) source.readValue(Boolean.class.getClassLoader());
            mProgram.isnPvr = source.readString();
            mProgram.id = source.readString();
            mProgram.Description = source.readString();
            mProgram.PromoImages = new ArrayList<String>();
            source.readStringList(mProgram.PromoImages);
            return mProgram;
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(eventId);
        parcel.writeParcelable(Rating, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(nls, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeString(title);
        parcel.writeStringList(productRefs);
        parcel.writeString(provider);
        parcel.writeParcelable(period, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeString(serviceRef);
        parcel.writeValue(isStartOver);
        parcel.writeString(locale);
        parcel.writeStringList(deviceType);
        parcel.writeValue(isCatchUp);
        parcel.writeString(isnPvr);
        parcel.writeString(id);
        parcel.writeString(Description);
        parcel.writeStringList(PromoImages);
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Rate getRating() {
        return Rating;
    }

    public void setRating(Rate rating) {
        Rating = rating;
    }

    public Nls getNls() {
        return nls;
    }

    public void setNls(Nls nls) {
        this.nls = nls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this Program.
     */
    public List<String> getProductRefs() {
        return productRefs;
    }

    public void setProductRefs(List<String> productRefs) {
        this.productRefs = productRefs;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public String getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(String serviceRef) {
        this.serviceRef = serviceRef;
    }

    public Boolean getIsStartOver() {
        return isStartOver;
    }

    public void setIsStartOver(Boolean isStartOver) {
        this.isStartOver = isStartOver;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<String> getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(List<String> deviceType) {
        this.deviceType = deviceType;
    }

    public Boolean getIsCatchUp() {
        return isCatchUp;
    }

    public void setIsCatchUp(Boolean isCatchUp) {
        this.isCatchUp = isCatchUp;
    }

    public String getIsnPvr() {
        return isnPvr;
    }

    public void setIsnPvr(String isnPvr) {
        this.isnPvr = isnPvr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public List<String> getPromoImages() {
        return PromoImages;
    }

    public void setPromoImages(List<String> promoImages) {
        PromoImages = promoImages;
    }

}
