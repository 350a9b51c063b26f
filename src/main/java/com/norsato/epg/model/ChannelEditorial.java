/*
 * Holds a subset of Channel's fields, leaving out the network location, DRM, region, product,
 * image and metadata fields, and flattens it into a Parcel. writeToParcel and CREATOR mirror each
 * other call for call, starting with nls and ending with startOverSupport. deviceType is the only
 * list. Because the layout differs from Channel's, a parcel written by one type cannot be read
 * with the other's CREATOR: the fourth value here is longName, while Channel expects
 * NetworkLocation there.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are package-private and uninitialised, so CREATOR can assign them directly and any of
 * them may be null.
 */
public class ChannelEditorial implements Parcelable{
	
	Nls nls;
	/**
	 * The Boolean fields are boxed, so a missing flag stays null instead of defaulting to false.
	 */
	Boolean catchUpSupport;
	String Title;
	String longName;
	String id;
	String companyId;
	String tvChannel;
	String nPvrSupport;
	String provider;
	/**
	 * Restored into a fresh ArrayList by CREATOR, so after a round trip this list is never null.
	 */
	List<String> deviceType;
	Boolean active;
	String shortName;
	Rate Rating;
	String type;
	String _id;
	Boolean startOverSupport;
	
	@Override
	public int describeContents() {
		
		// Zero reports no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The nested object is written with its class name, so the reader must supply a class
		// loader that can resolve Nls.
		parcel.writeParcelable(nls, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		// writeValue adds a type tag, which lets readValue return null, true or false unchanged.
		parcel.writeValue(catchUpSupport);
		parcel.writeString(Title);
		parcel.writeString(longName);
		parcel.writeString(id);
		parcel.writeString(companyId);
		parcel.writeString(tvChannel);
		parcel.writeString(nPvrSupport);
		parcel.writeString(provider);
		// The list is written as a count followed by its strings, in the same slot that CREATOR
		// reads deviceType from.
		parcel.writeStringList(deviceType);
		parcel.writeValue(active);
		parcel.writeString(shortName);
		parcel.writeParcelable(Rating, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		parcel.writeString(type);
		parcel.writeString(_id);
		// This last write must stay paired with the last read in CREATOR.
		parcel.writeValue(startOverSupport);
	}
	
	public Nls getNls() {
		return nls;
	}
	public void setNls(Nls nls) {
		this.nls = nls;
	}
	public Boolean getCatchUpSupport() {
		return catchUpSupport;
	}
	public void setCatchUpSupport(Boolean catchUpSupport) {
		this.catchUpSupport = catchUpSupport;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	public String getLongName() {
		return longName;
	}
	public void setLongName(String longName) {
		this.longName = longName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
	public String getTvChannel() {
		return tvChannel;
	}
	public void setTvChannel(String tvChannel) {
		this.tvChannel = tvChannel;
	}
	
	public String getnPvrSupport() {
		return nPvrSupport;
	}
	public void setnPvrSupport(String nPvrSupport) {
		this.nPvrSupport = nPvrSupport;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public List<String> getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(List<String> deviceType) {
		this.deviceType = deviceType;
	}

	public Boolean getActive() {
		return active;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public Rate getRating() {
		return Rating;
	}
	public void setRating(Rate rating) {
		Rating = rating;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public Boolean getStartOverSupport() {
		return startOverSupport;
	}
	public void setStartOverSupport(Boolean startOverSupport) {
		this.startOverSupport = startOverSupport;
	}
	
	/**
	 * Android locates this creator by the static field name CREATOR when rebuilding a
	 * ChannelEditorial.
	 */
	public static final Parcelable.Creator<ChannelEditorial> CREATOR = new Parcelable.Creator<ChannelEditorial>() {
        @Override
        public ChannelEditorial createFromParcel(Parcel source) {
            // The new object starts with all fields null, and the reads below fill them in exactly
            // the order writeToParcel used.
            ChannelEditorial mMedia = new ChannelEditorial();
            mMedia.nls = source.readParcelable(Nls.class.getClassLoader());
            mMedia.catchUpSupport = (Boolean) source.readValue(Boolean.class.getClassLoader());
            mMedia.Title = source.readString();
            mMedia.longName = source.readString();
            mMedia.id = source.readString();
            mMedia.companyId = source.readString();
            mMedia.tvChannel = source.readString();
            mMedia.nPvrSupport = source.readString();
            mMedia.provider = source.readString();
            // readStringList fills a supplied list in place, so the empty ArrayList must exist
            // first.
            mMedia.deviceType = new ArrayList<String>();
            source.readStringList(mMedia.deviceType);
            // The cast assumes the tagged value written for active is a Boolean or null.
            mMedia.active = (Boolean) source.readValue(Boolean.class.getClassLoader());
            mMedia.shortName = source.readString();
            mMedia.Rating = source.readParcelable(Rate.class.getClassLoader());
            mMedia.type = source.readString();
            mMedia._id = source.readString();
            mMedia.startOverSupport = (Boolean) source.readValue(Boolean.class.getClassLoader());
           
            return mMedia;
        }

        @Override
        public ChannelEditorial[] newArray(int size) {
            return new ChannelEditorial[size];
        }
    };
	

    
}
