package com.norsato.epg.playback;

import android.view.View;

import java.io.Serializable;

/**
 * One selectable track row. trackId is the index in the track array given to
 * NMPPopupMenu.setContent. view and icon stay null until the menu fills them.
 */
public class NMPPopupItem implements Serializable
{
	/**
     * Interface definition for a callback to be invoked when a popup item is clicked.
     */
	public interface PopupItemClickListener
	{
		/**
	     * Called when a popup item is clicked (and thus selected).
	     * @param item the selected item
	     */
		void onClick(NMPPopupItem item);
	}

	protected View view;
	protected View icon;
	protected boolean active;

	protected int trackId;

	public NMPPopupItem(int trackId, boolean active)
	{
		this.active = false;

		this.trackId = trackId;
		this.active = active;
	}
}
