/*
 * Carries one channel's descriptive data and flattens it into an Android Parcel so it can be
 * passed between components. writeToParcel emits every field in a fixed sequence. CREATOR rebuilds
 * a Channel by reading that same sequence back, using the no-argument constructor and direct field
 * assignment. A Parcel stores no field names, so the two call lists form one contract: adding,
 * removing or reordering a field on one side alone shifts every later read. Getters and setters
 * store and return references as given, with no checks.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a reference type and none is initialised, so any of them may be null until a
 * setter or CREATOR fills it.
 */
public class Channel implements Parcelable{
	
		Nls 		nls;
		/**
		 * The Boolean fields are boxed, so an absent value can stay null, and writeValue/readValue
		 * carry that null through the parcel.
		 */
		Boolean 	catchUpSupport;
		String 		Title;
		String 		NetworkLocation;
		String 		longName;
		String 		id;
		String 		drmId;
		String 		companyId;
		/**
		 * List fields are written with writeStringList and restored into new ArrayList instances,
		 * so after a round trip they are ArrayLists whatever list type was set.
		 */
		List<String> productRefs;
		String 		tvChannel;
		List<String> regions;
		String 		nPvrSupport;
		String 		mainChannelId;
		String 		provider;
		List<String> deviceType;
		String profileRef;
		List<String> PromoImages;
		String drmInstanceName;
		Boolean 	active;
		String 		shortName;
		/**
		 * Rate must implement Parcelable because it goes through writeParcelable and
		 * readParcelable, as Nls does.
		 */
		Rate 		Rating;
		String type;
		String _id;
		Boolean startOverSupport;
		String PrivateMetadata;
		
		@Override
		public int describeContents() {
			
			// Zero reports no special contents such as file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			// writeParcelable records the nested object's class name before its data, so
			// readParcelable in CREATOR needs a class loader that can see Nls.
			parcel.writeParcelable(nls, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			// writeValue tags the value with its type, so null, true and false all survive; the
			// Boolean cast on the matching read relies on that.
			parcel.writeValue(catchUpSupport);
			parcel.writeString(Title);
			parcel.writeString(NetworkLocation);
			parcel.writeString(longName);
			parcel.writeString(id);
			parcel.writeString(drmId);
			parcel.writeString(companyId);
			// Each list is written as a length followed by its strings, and its position among the
			// scalar writes is as fixed as theirs.
			parcel.writeStringList(productRefs);
			parcel.writeString(tvChannel);
			parcel.writeStringList(regions);
			parcel.writeString(nPvrSupport);
			parcel.writeString(mainChannelId);
			parcel.writeString(provider);
			parcel.writeStringList(deviceType);
			parcel.writeString(profileRef);
			parcel.writeStringList(PromoImages); 
			parcel.writeString(drmInstanceName);
			parcel.writeValue(active);
			parcel.writeString(shortName);
			parcel.writeParcelable(Rating, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			parcel.writeString(type);
			parcel.writeString(_id);
			parcel.writeValue(startOverSupport);
			// PrivateMetadata is written last, so a new field appended after it must also be read
			// after PrivateMetadata in CREATOR.
			parcel.writeString(PrivateMetadata);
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
		public String getNetworkLocation() {
			return NetworkLocation;
		}
		public void setNetworkLocation(String networkLocation) {
			NetworkLocation = networkLocation;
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
		public String getDrmId() {
			return drmId;
		}
		public void setDrmId(String drmId) {
			this.drmId = drmId;
		}
		public String getCompanyId() {
			return companyId;
		}
		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}
		public List<String> getProductRefs() {
			return productRefs;
		}
		public void setProductRefs(List<String> productRefs) {
			this.productRefs = productRefs;
		}
		public String getTvChannel() {
			return tvChannel;
		}
		public void setTvChannel(String tvChannel) {
			this.tvChannel = tvChannel;
		}
		public List<String> getRegions() {
			return regions;
		}
		public void setRegions(List<String> regions) {
			this.regions = regions;
		}
		public String getnPvrSupport() {
			return nPvrSupport;
		}
		public void setnPvrSupport(String nPvrSupport) {
			this.nPvrSupport = nPvrSupport;
		}
		public String getMainChannelId() {
			return mainChannelId;
		}
		public void setMainChannelId(String mainChannelId) {
			this.mainChannelId = mainChannelId;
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
		public String getProfileRef() {
			return profileRef;
		}
		public void setProfileRef(String profileRef) {
			this.profileRef = profileRef;
		}
		public List<String> getPromoImages() {
			return PromoImages;
		}
		public void setPromoImages(List<String> promoImages) {
			PromoImages = promoImages;
		}
		public String getDrmInstanceName() {
			return drmInstanceName;
		}
		public void setDrmInstanceName(String drmInstanceName) {
			this.drmInstanceName = drmInstanceName;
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
		public String getPrivateMetadata() {
			return PrivateMetadata;
		}
		public void setPrivateMetadata(String PrivateMetadata) {
			this.PrivateMetadata = PrivateMetadata;
		}


		/**
		 * Android finds this static field by the name CREATOR when unparcelling a Channel, so the
		 * field must keep that name.
		 */
		public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
	            @Override
	            public Channel createFromParcel(Parcel source) {
	                // The default constructor leaves every field null; reads then fill them in
	                // write order, starting with nls because nls was written first.
	                Channel mMedia = new Channel();
	                mMedia.nls = source.readParcelable(Nls.class.getClassLoader());
	                mMedia.catchUpSupport = (Boolean) source.readValue(Boolean.class.getClassLoader());
	                mMedia.Title = source.readString();
	                mMedia.NetworkLocation = source.readString();
	                mMedia.longName = source.readString();
	                mMedia.id = source.readString();
	                mMedia.drmId = source.readString();
	                mMedia.companyId = source.readString();
	                // readStringList fills an existing list in place, so an empty ArrayList has to
	                // be created before each such read.
	                mMedia.productRefs = new ArrayList<String>();
	                source.readStringList(mMedia.productRefs);
	                mMedia.tvChannel = source.readString();
	                mMedia.regions = new ArrayList<String>();
	                source.readStringList(mMedia.regions);
	                mMedia.nPvrSupport = source.readString();
	                mMedia.mainChannelId = source.readString();
	                mMedia.provider = source.readString();
	                mMedia.deviceType = new ArrayList<String>();
	                source.readStringList(mMedia.deviceType);
	                mMedia.profileRef = source.readString();
	                mMedia.PromoImages = new ArrayList<String>();
	                source.readStringList(mMedia.PromoImages);
	                mMedia.drmInstanceName = source.readString();
	                mMedia.active = (Boolean) source.readValue(Boolean.class.getClassLoader());
	                mMedia.shortName = source.readString();
	                mMedia.Rating = source.readParcelable(Rate.class.getClassLoader());
	                mMedia.type = source.readString();
	                mMedia._id = source.readString();
	                mMedia.startOverSupport = (Boolean) source.readValue(Boolean.class.getClassLoader());
	                mMedia.PrivateMetadata = source.readString();
	                return mMedia;
	            }

	            @Override
	            public Channel[] newArray(int size) {
	                return new Channel[size];
	            }
	        };
}
