/*
 * Wraps one nested SubMedia and makes both levels Parcelable. Media's writeToParcel hands the
 * child to writeParcelable, which records SubMedia's class name and then calls
 * SubMedia.writeToParcel. Media's CREATOR reads the child back with SubMedia's class loader, which
 * resolves SubMedia.CREATOR. SubMedia writes six strings in a fixed order that its own CREATOR
 * reads in that same order.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable{

	
	SubMedia AV_PlaylistName ;
	
	 public SubMedia getAV_PlaylistName() {
		return AV_PlaylistName;
		}
		
		public void setAV_PlaylistName(SubMedia aV_PlaylistName) {
			AV_PlaylistName = aV_PlaylistName;
		}
		
		@Override
	    public int describeContents() {
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel parcel, int flags) {
	        // A null AV_PlaylistName may be written, and readParcelable then returns null for it.
	        parcel.writeParcelable(AV_PlaylistName, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	    }

	    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
	        @Override
	        public Media createFromParcel(Parcel source) {
	            Media mMedia = new Media();
	            mMedia.AV_PlaylistName = source.readParcelable(SubMedia.class.getClassLoader());
	            return mMedia;
	        }

	        @Override
	        public Media[] newArray(int size) {
	            return new Media[size];
	        }
	    };
	    
	    
	    /**
	     * It is static, so SubMedia.CREATOR can construct it with new SubMedia() without any
	     * enclosing Media.
	     */
	    public static class SubMedia implements Parcelable{
	    	String id;
			String drmId;
			String format;
			String frameDuration;
			String drmInstanceName;
			String fileName;
			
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
			public String getFormat() {
				return format;
			}
			public void setFormat(String format) {
				this.format = format;
			}
			public String getFrameDuration() {
				return frameDuration;
			}
			public void setFrameDuration(String frameDuration) {
				this.frameDuration = frameDuration;
			}
			public String getDrmInstanceName() {
				return drmInstanceName;
			}
			public void setDrmInstanceName(String drmInstanceName) {
				this.drmInstanceName = drmInstanceName;
			}
			public String getFileName() {
				return fileName;
			}
			public void setFileName(String fileName) {
				this.fileName = fileName;
			}
			@Override
		    public int describeContents() {
		        return 0;
		    }

		    @Override
		    public void writeToParcel(Parcel parcel, int flags) {
		    	// id is declared first but written last, and CREATOR reads it last too; only the
		    	// write and read sequences need to agree, not the declaration order.
		    	parcel.writeString(drmId);
		    	parcel.writeString(format);
		    	parcel.writeString(frameDuration);
		    	parcel.writeString(drmInstanceName);
		    	parcel.writeString(fileName);
		    	parcel.writeString(id);
		    }

		    public static final Parcelable.Creator<SubMedia> CREATOR = new Parcelable.Creator<SubMedia>() {
		        @Override
		        public SubMedia createFromParcel(Parcel source) {
		        	SubMedia mMedia = new SubMedia();
		        	// The reads mirror writeToParcel exactly: drmId, format, frameDuration,
		        	// drmInstanceName, fileName, then id.
		        	mMedia.drmId = source.readString();
		        	mMedia.format = source.readString();
		        	mMedia.frameDuration = source.readString();
		        	mMedia.drmInstanceName = source.readString();
		        	mMedia.fileName = source.readString();
		        	mMedia.id = source.readString();
		            return mMedia;
		        }

		        @Override
		        public SubMedia[] newArray(int size) {
		            return new SubMedia[size];
		        }
		    };
	    }

	
}
