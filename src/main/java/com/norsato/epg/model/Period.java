/*
 * Carries a start and end pair across a Parcel as two longs. The write order and the read order
 * must stay the same.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * "period" of a programme or VOD item: start and end in Unix time, seconds.
 */
public class Period implements Parcelable {
    long start;
    long end;

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // createFromParcel reads start first, then end. If this order is changed on only one side,
        // the two bounds come back swapped.
        parcel.writeLong(start);
        parcel.writeLong(end);
    }

    public static final Parcelable.Creator<Period> CREATOR = new Parcelable.Creator<Period>() {
        @Override
        public Period createFromParcel(Parcel source) {
            Period period = new Period();
            period.start = source.readLong();
            period.end = source.readLong();
            return period;
        }

        @Override
        public Period[] newArray(int size) {
            return new Period[size];
        }
    };
}
