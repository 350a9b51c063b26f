/*
 * Shows a channel's events in a RecyclerView, one row per map, and opens the player for that
 * channel when a row is tapped. Each map supplies "title", "desc", "startEpoch" and "finishEpoch",
 * while the channel name, text id and stream are fixed at construction and shared by all rows.
 * Because of this, every row's tap starts the same channel whichever event was tapped.
 * onCreateViewHolder inflates a row and its ViewHolder looks up the views once. onBindViewHolder
 * then fills those views for a position.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveRecycleViewAdapter extends RecyclerView.Adapter<LiveRecycleViewAdapter.ViewHolder> {
	
	/**
	 * Keeps the row's views found once per inflated row, so rebinding a recycled row does not
	 * search the view tree again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvTitleLiveEvent;
		public TextView tvDescLiveEvent;
		public TextView tvTimeLiveEvent;
		public RelativeLayout rltLiveEvent;

		public ViewHolder(View itemView) {
			super(itemView);
			rltLiveEvent = (RelativeLayout) itemView.findViewById(R.id.rltLiveEvent);
			tvTitleLiveEvent = (TextView) itemView.findViewById(R.id.tvTitleLiveEvent);
			tvDescLiveEvent = (TextView) itemView.findViewById(R.id.tvDescLiveEvent);
			tvTimeLiveEvent = (TextView) itemView.findViewById(R.id.tvTimeLiveEvent);
			
		}
	}

	/**
	 * The constructor replaces this empty list with the caller's list itself, so the caller's
	 * later changes to that list change what getItemCount reports.
	 */
	ArrayList<HashMap<String,String>> listEvent = new ArrayList<HashMap<String,String>>();

	Context context;
	String streamChannel, nameChannel, textIDChannel;
	
	public LiveRecycleViewAdapter(Context context, ArrayList<HashMap<String,String>> listEvent, String nameChannel, String streamChannel, String textIDChannel){
		this.context = context;
		this.listEvent = listEvent;
		this.nameChannel = nameChannel;
		this.streamChannel = streamChannel;
		this.textIDChannel = textIDChannel;
	}
	
	@Override
	public int getItemCount() {
		return listEvent.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.tvTitleLiveEvent.setText(listEvent.get(position).get("title"));
		holder.tvDescLiveEvent.setText(listEvent.get(position).get("desc"));
		// A marquee-ellipsized TextView scrolls only while selected, so this lets a long
		// description scroll.
		holder.tvDescLiveEvent.setSelected(true);
		// Values are joined as stored, so a missing key shows as "null" on that side of the dash.
		holder.tvTimeLiveEvent.setText(listEvent.get(position).get("startEpoch")+" - "+listEvent.get(position).get("finishEpoch"));
		// A new listener is set on each bind, replacing whatever a recycled holder carried from an
		// earlier position.
		holder.rltLiveEvent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChannelPlayerActivity.class); 
				intent.putExtra("name", nameChannel);
				intent.putExtra("textid", textIDChannel);
				intent.putExtra("stream", streamChannel);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.viewpager_live_list_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}
}
