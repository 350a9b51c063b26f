/*
 * A list row whose title, icon, type and URL are fixed at construction, plus a mutable expandable
 * flag and position; it always reports itself as not a section.
 */
package com.norsato.epg.model;

public class EntryItem implements Item{

    public final String title;
    public final String icon;
    public final String type;
    public final String url;
    public Boolean expandable = false;
    public int position;

    public EntryItem(String title, String icon,String type,String url) {
        this.title = title;
        this.icon = icon;
        this.type = type;
        this.url = url;
    }

    @Override
    public boolean isSection() {
        return false;
    }
    
    public boolean isExpandable() {
        return expandable;
    }
    
    /**
     * This is a one-way switch, since no method here resets expandable to false.
     */
    public void setExpandable() {
    	this.expandable = true;	
    }

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
