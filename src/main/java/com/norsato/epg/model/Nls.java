package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "nls" (localised texts) object of channels and programmes. The app reads none of its
 * fields, so it carries nothing across a parcel.
 */
public class Nls implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<Nls> CREATOR = new Parcelable.Creator<Nls>() {
        @Override
        public Nls createFromParcel(Parcel source) {
            return new Nls();
        }

        @Override
        public Nls[] newArray(int size) {
            return new Nls[size];
        }
    };
}
