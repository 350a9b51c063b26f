/*
 * Holds purchase-window and billing values as unparsed strings and flattens them into a Parcel.
 * writeToParcel writes the seven strings in declaration order, and CREATOR reads them back in that
 * order into a fresh Price, so the two lists must change together.
 */
package com.norsato.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Price implements Parcelable {

	String startPurchase;
	String currency;
	String endPurchase;
	/**
	 * Every field is a String, so no parsing, range or currency check happens here; a number or
	 * date stays exactly as set.
	 */
	String value;
	String billingInterval;
	String subscriptionDurationRatio;
	String billingTimeUnit;
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {		
    	// startPurchase goes first because CREATOR reads it first; a null string is written and
    	// read back as null.
    	parcel.writeString(startPurchase);
    	parcel.writeString(currency);
    	parcel.writeString(endPurchase);
    	parcel.writeString(value);
    	parcel.writeString(billingInterval);
    	parcel.writeString(subscriptionDurationRatio);
    	parcel.writeString(billingTimeUnit);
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
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getEndPurchase() {
		return endPurchase;
	}
	public void setEndPurchase(String endPurchase) {
		this.endPurchase = endPurchase;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getBillingInterval() {
		return billingInterval;
	}
	public void setBillingInterval(String billingInterval) {
		this.billingInterval = billingInterval;
	}
	public String getSubscriptionDurationRatio() {
		return subscriptionDurationRatio;
	}
	public void setSubscriptionDurationRatio(String subscriptionDurationRatio) {
		this.subscriptionDurationRatio = subscriptionDurationRatio;
	}
	public String getBillingTimeUnit() {
		return billingTimeUnit;
	}
	public void setBillingTimeUnit(String billingTimeUnit) {
		this.billingTimeUnit = billingTimeUnit;
	}
	
	public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
        	Price mPrice = new Price();
        	mPrice.startPurchase = source.readString();
        	mPrice.currency = source.readString();
        	mPrice.endPurchase = source.readString();
        	mPrice.value = source.readString();
        	mPrice.billingInterval = source.readString();
        	mPrice.subscriptionDurationRatio = source.readString();
        	mPrice.billingTimeUnit = source.readString();    	
            return mPrice;
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

	/**
	 * Returns the same static CREATOR instance, giving callers a method as well as the field.
	 */
	public static Parcelable.Creator<Price> getCreator() {
		return CREATOR;
	}
	
}
