/*
 * Shows an RSS feed as a list. onCreateView inflates the layout, reads the feed URL from the "rss"
 * argument and starts a background thread that downloads and parses the XML. Each "item" whose
 * HTML description holds an img becomes a map of title, link, image src and reformatted
 * publication time, collected in arRssList. When parsing ends, the list goes to an adapter on the
 * UI thread through the ListView's post queue.
 */
package com.norsato.epg.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.adapter.RssListAdapter;
import com.norsato.epg.utils.XMLParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RssFragment extends Fragment {

	/**
	 * Filled only by the background thread before the adapter is built; each map uses the keys
	 * time, title, url and src.
	 */
	ArrayList<HashMap<String, String>> arRssList = new ArrayList<HashMap<String, String>>();
	RssListAdapter adapter;
	ListView lvRss;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Network access on this thread is allowed; the feed itself is fetched on its own thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_rss,
				container, false);
		lvRss = (ListView) rootView.findViewById(R.id.lvRss);

		// The argument bundle must carry the feed URL under the key "rss".
		final String urlRss = getArguments().getString("rss");
		new Thread(new Runnable() {
			@Override
			public void run() {
				getRssList(urlRss);
			}
		}).start();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		EPGApplication.getInstance().trackScreenView("RSS Fragment");
	}

	private void getRssList(String url) {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url);
		if (xml != null && !xml.isEmpty()) {
			Document doc = parser.getDomElement(xml);
			if (doc != null) {
				NodeList nl = doc.getElementsByTagName("item");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					HashMap<String, String> map = new HashMap<String, String>();
					org.jsoup.nodes.Document docHtml = Jsoup.parse(parser.getCharacterDataFromElement(e, "description"));
					// Items whose description has no img are skipped entirely, so every row has an
					// image.
					if (docHtml.select("img").first() != null) {
						org.jsoup.nodes.Element imgElement = docHtml.select("img").first();

						// Parses English day and month abbreviations plus a numeric zone offset;
						// the result is rewritten as hour:minute, two spaces, then day-month-year
						// in the device's default time zone.
						SimpleDateFormat inputDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
						try {
							Date d = inputDateFormat.parse(parser.getValue(e, "pubDate"));
							SimpleDateFormat newDateFormat = new SimpleDateFormat("HH:mm  dd-MM-yyyy", Locale.ENGLISH);
							String newTime = newDateFormat.format(d);
							map.put("time", newTime);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}

						map.put("title", parser.getValue(e, "title"));
						map.put("url", parser.getValue(e, "link"));
						map.put("src", imgElement.attr("src"));
						arRssList.add(map);
					}


				}

				// The list is shown on the UI thread once the view is attached.
				lvRss.post(new Runnable() {
					@Override
					public void run() {
						// getActivity() is read when the posted task runs, not when parsing
						// started.
						adapter = new RssListAdapter(getActivity(), arRssList);
						lvRss.setAdapter(adapter);
					}
				});
			}
		}
	}
}
