/*
 * Menu load callbacks: success delivers Item objects plus string-keyed maps; failure delivers an
 * error code.
 */
package com.norsato.epg.listener;

import com.norsato.epg.model.Item;

import java.util.ArrayList;
import java.util.HashMap;

public interface MenuListener {
	public void onSuccess(ArrayList<Item> arrayListMenuItems,
			ArrayList<HashMap<String, String>> arrayListMenu);

	public void onError(String errorCode);

}
