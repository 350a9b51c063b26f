/*
 * Shows RSS items as list rows with a title and a time read from each map's "title" and "time"
 * keys, and tapping a row opens WebRssActivity with that item's "url". Each getView call inflates
 * a fresh row and never reuses convertView, which is why the ViewHolder lint warning is
 * suppressed.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.epg.R;
import com.norsato.epg.WebRssActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RssListAdapter extends BaseAdapter {
    /**
     * The empty list is replaced by the caller's list in the constructor, and that list is shared,
     * not copied.
     */
    ArrayList<HashMap<String, String>> arRssList = new ArrayList<HashMap<String, String>>();
    Context context;
    LayoutInflater inflater;

    public RssListAdapter(Context context, ArrayList<HashMap<String, String>> arRssList) {
        this.context = context;
        this.arRssList = arRssList;
    }

    @Override
    public int getCount() {
        return arRssList.size();
    }

    @Override
    public Object getItem(int position) {
        return arRssList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is fetched again on every call and stored in the field.
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_rss_item, parent, false);

        ImageView ivThumbRss = (ImageView) rowView.findViewById(R.id.ivThumbRss);

        TextView tvTitleRss = (TextView) rowView.findViewById(R.id.tvTitleRss);
        TextView tvTimeRss = (TextView) rowView.findViewById(R.id.tvTimeRss);

        tvTitleRss.setText(arRssList.get(position).get("title"));
        tvTimeRss.setText(arRssList.get(position).get("time"));

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						WebRssActivity.class);
				// The URL is read when the row is clicked, not when it is bound, so it reflects
				// the list as it is at that moment.
				i.putExtra("url", arRssList.get(position).get("url"));
                context.startActivity(i);
			}
		});


        return rowView;
    }
}
