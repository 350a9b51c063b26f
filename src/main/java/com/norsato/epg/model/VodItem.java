/*
 * Carries one VOD catalogue item's fields across a Parcel. The class has no accessors and no
 * declared constructor, so only code in this package can read or set the package-private fields,
 * and the CREATOR uses the implicit default constructor. Reads and writes must follow the same
 * field order. The nodeRefs and deviceType lists are created empty before being filled, Period
 * goes through its own Parcelable code, and the Boolean is written with writeValue so that null
 * survives.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VodItem implements Parcelable {

    String node;
    String _id;
    String title;
    List<String> nodeRefs;
    String contentRef;
    Period period;
    List<String> deviceType;
    String provider;
    String previewDate;
    String id;
    Boolean publishToEndUserDevices;

    /**
     * Rebuilds an item in the exact order writeToParcel uses; Android looks up this field by its
     * name to recreate VodItem instances.
     */
    public static final Parcelable.Creator<VodItem> CREATOR = new Parcelable.Creator<VodItem>() {
        @Override
        public VodItem createFromParcel(Parcel source) {
            VodItem mVodItem = new VodItem();
            mVodItem.node = source.readString();
            mVodItem._id = source.readString();
            mVodItem.title = source.readString();
            mVodItem.nodeRefs = new ArrayList<String>();
            source.readStringList(mVodItem.nodeRefs);
            mVodItem.contentRef = source.readString();
            mVodItem.period = source.readParcelable(Period.class.getClassLoader());
            mVodItem.deviceType = new ArrayList<String>();
            source.readStringList(mVodItem.deviceType);
            mVodItem.provider = source.readString();
            mVodItem.previewDate = source.readString();
            mVodItem.id = source.readString();
            mVodItem.publishToEndUserDevices = (Boolean) source.readValue(Boolean.class.getClassLoader());
            return mVodItem;
        }

        @Override
        public VodItem[] newArray(int size) {
            return new VodItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(node);
        parcel.writeString(_id);
        parcel.writeString(title);
        parcel.writeStringList(nodeRefs);
        parcel.writeString(contentRef);
        parcel.writeParcelable(period, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeStringList(deviceType);
        parcel.writeString(provider);
        parcel.writeString(previewDate);
        parcel.writeString(id);
        parcel.writeValue(publishToEndUserDevices);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
