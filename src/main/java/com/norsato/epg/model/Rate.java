/*
 * Parcelable wrapper around a single rating code, carried as one string.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parental rating ("Rating" in the metadata); code is the age as text, e.g. "16".
 */
public class Rate implements Parcelable {
    String code;

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null code is written as null and read back as null, because Parcel.writeString and
        // readString accept null.
        parcel.writeString(code);
    }

    public static final Parcelable.Creator<Rate> CREATOR = new Parcelable.Creator<Rate>() {
        @Override
        public Rate createFromParcel(Parcel source) {
            Rate rate = new Rate();
            rate.code = source.readString();
            return rate;
        }

        @Override
        public Rate[] newArray(int size) {
            return new Rate[size];
        }
    };
}
