/*
 * Holds a product's validity and purchase windows, rental duration, a Price, a list of VodItems,
 * regions and device types, and flattens them into a Parcel. writeToParcel emits fields in a fixed
 * order, and CREATOR reads that order back into a new Product. Nested data uses three encodings: a
 * typed list for VodItems, a class-tagged Parcelable for Price, and plain string lists for regions
 * and deviceType. Getters and setters store and return the references they are given.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Product implements Parcelable {

	String startPurchase;
	String endValidity;
	String title;
	String rentalDuration;
	/**
	 * VodItem must be Parcelable and expose a static CREATOR, because CREATOR reads this list with
	 * readTypedList and VodItem.CREATOR.
	 */
	List<VodItem> vodItems;
	Price price;
	String startValidity;
	String endPurchase;
	List<String> regions;
	List<String> deviceType;
	String provider;
	String _id;
	String type;
	String id;
	String TitleForProduct;

	// Write order must match the read order in CREATOR
	@Override
	public void writeToParcel(Parcel parcel, int flags) {		
    	parcel.writeString(startPurchase);
    	parcel.writeString(endValidity);
    	parcel.writeString(title);
    	parcel.writeString(rentalDuration);
    	// writeTypedList stores each element's data but no class names, so the reader must pass
    	// VodItem.CREATOR explicitly and every element is rebuilt as a VodItem.
    	parcel.writeTypedList(vodItems);
    	// Unlike the list, Price is written with its class name, so CREATOR can resolve it through
    	// Price's class loader.
    	parcel.writeParcelable(price, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    	parcel.writeString(startValidity);
    	parcel.writeString(endPurchase);
    	parcel.writeStringList(regions);
    	parcel.writeStringList(deviceType);
    	parcel.writeString(provider);
    	parcel.writeString(_id);
    	parcel.writeString(type);
    	parcel.writeString(id);
    	parcel.writeString(TitleForProduct);
	}

	@Override
	public int describeContents() {		
		return 0;
	}
	
	public String getStartPurchase() {
		return startPurchase;
	}
	public void setStartPurchase(String startPurchase) {
		this.startPurchase = startPurchase;
	}
	public String getEndValidity() {
		return endValidity;
	}
	public void setEndValidity(String endValidity) {
		this.endValidity = endValidity;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRentalDuration() {
		return rentalDuration;
	}
	public void setRentalDuration(String rentalDuration) {
		this.rentalDuration = rentalDuration;
	}
	public List<VodItem> getVodItems() {
		return vodItems;
	}
	public void setVodItems(List<VodItem> vodItems) {
		this.vodItems = vodItems;
	}
	public Price getPrice() {
		return price;
	}
	public void setPrice(Price price) {
		this.price = price;
	}
	public String getStartValidity() {
		return startValidity;
	}
	public void setStartValidity(String startValidity) {
		this.startValidity = startValidity;
	}
	public String getEndPurchase() {
		return endPurchase;
	}
	public void setEndPurchase(String endPurchase) {
		this.endPurchase = endPurchase;
	}
	public List<String> getRegions() {
		return regions;
	}
	public void setRegions(List<String> regions) {
		this.regions = regions;
	}
	public List<String> getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(List<String> deviceType) {
		this.deviceType = deviceType;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitleForProduct() {
		return TitleForProduct;
	}
	public void setTitleForProduct(String titleForProduct) {
		TitleForProduct = titleForProduct;
	}
	
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
        	// Fields are assigned directly, which works because they are package-private and
        	// CREATOR is nested in Product.
        	Product mProduct = new Product();   
        	mProduct.startPurchase = source.readString();
        	mProduct.endValidity = source.readString();
        	mProduct.title = source.readString();
        	mProduct.rentalDuration = source.readString();
        	// Each list gets a new ArrayList before its read because readTypedList and
        	// readStringList fill a supplied list in place, so the round-tripped lists are
        	// ArrayLists.
        	mProduct.vodItems = new ArrayList<VodItem>();
        	source.readTypedList(mProduct.vodItems, VodItem.CREATOR);
        	mProduct.price = source.readParcelable(Price.class.getClassLoader()); 
        	mProduct.startValidity = source.readString();
        	mProduct.endPurchase = source.readString();
        	mProduct.regions = new ArrayList<String>();
        	source.readStringList(mProduct.regions);
        	mProduct.deviceType = new ArrayList<String>();
        	source.readStringList(mProduct.deviceType);
        	mProduct.provider = source.readString();
        	mProduct._id = source.readString();
        	mProduct.type = source.readString();
        	mProduct.id = source.readString();
        	// TitleForProduct is read last, matching its final place in writeToParcel.
        	mProduct.TitleForProduct = source.readString();
            return mProduct;
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

	/**
	 * Returns the static CREATOR, the same object Android finds through the CREATOR field.
	 */
	public static Parcelable.Creator<Product> getCreator() {
		return CREATOR;
	}
	
}
