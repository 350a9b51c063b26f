/*
 * Channel load callbacks: a start signal, then a failure message or the Service list.
 */
package com.norsato.epg.listener;

import com.norsato.epg.model.Service;

import java.util.List;

public interface ChannelListener {
	public void onChannelStart();

	public void onChannelFailure(String msg);

	public void onChannelSuccess(List<Service> listServices);

}
