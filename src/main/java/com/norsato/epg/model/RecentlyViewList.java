/*
 * Plain holder for one recently viewed entry: six strings (id, title, thumb, favoriteType, stream,
 * playid) with getters and setters and no validation.
 */
package com.norsato.epg.model;

public class RecentlyViewList {
	String id;
	String title;
	String thumb;
	String favoriteType;
	String stream;
	String playid;

	public RecentlyViewList() {

	}

	/**
	 * Every parameter is a String, so a caller that passes them in the wrong order still compiles
	 * and stores values in the wrong fields. The order must be id, title, thumb, favoriteType,
	 * stream, playid.
	 */
	public RecentlyViewList(String id, String title, String thumb, String favoriteType, String stream, String playid) {
		this.id = id;
		this.title = title;
		this.thumb = thumb;
		this.favoriteType = favoriteType;
		this.stream = stream;
		this.playid = playid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFavoriteType() {
		return favoriteType;
	}

	public void setFavoriteType(String favoriteType) {
		this.favoriteType = favoriteType;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public String getPlayid() {
		return playid;
	}

	public void setPlayid(String playid) {
		this.playid = playid;
	}
}
