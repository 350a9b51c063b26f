/*
 * Holds a record count and a version, both as unparsed strings, each behind a getter and setter
 * that do no checks.
 */
package com.norsato.epg.model;

public class BaseResponse {
	
	String		total_records;
	String version;

	public String getTotal_records() {
		return total_records;
	}
	public void setTotal_records(String total_records) {
		this.total_records = total_records;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
