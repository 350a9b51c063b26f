/*
 * Binds a horizontal RecyclerView of video thumbnails, where each entry gives its own pixel width
 * and height, thumb URL, optional description, title, id and series reference. Landscape entries
 * get a title over a gradient, while portrait ones show the image alone. A thumbnail tap restarts
 * VodDetailActivity on the tapped id with the same playlist, so the adapter must run inside a
 * VodDetailActivity. The two add methods splice new entries into the list the adapter shares with
 * its caller.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.R;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class VODDetailHorizontalAdapter extends RecyclerView.Adapter<VODDetailHorizontalAdapter.ViewHolder> {
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<HashMap<String, String>>();
	Context context;
	int thumbWidth;
	int thumbHeight;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout rltRecycleItem;
		public ImageView ivHorizontalThumb;
		public LinearLayout llHorizontalThumb;
		public TextView tvHorizontalThumb;
		public TextView tvHorizontalThumbDesc;

		public ViewHolder(View itemView) {
			super(itemView);

			rltRecycleItem = (RelativeLayout) itemView.findViewById(R.id.rltRecycleItem);
			ivHorizontalThumb = (ImageView) itemView.findViewById(R.id.ivHorizontalThumb);
			llHorizontalThumb = (LinearLayout) itemView.findViewById(R.id.llHorizontalThumb);
			tvHorizontalThumb = (TextView) itemView.findViewById(R.id.tvHorizontalThumb);
			tvHorizontalThumbDesc = (TextView) itemView.findViewById(R.id.tvHorizontalThumbDesc);
		}
	}

	/**
	 * The list is stored by reference, so later adds through this adapter also change the caller's
	 * list.
	 */
	public VODDetailHorizontalAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist, int thumbWidth, int thumbHeight) {
		this.context = context;
		this.arPlaylist = arPlaylist;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
	}

	public void addArticleFirst(ArrayList<HashMap<String, String>> list) {
		// Inserting at index 0 shifts every existing position by list.size(), and
		// notifyDataSetChanged rebinds all rows so no holder keeps a stale position.
		arPlaylist.addAll(0, list);
		notifyDataSetChanged();
	}

	public void addArticleLast(ArrayList<HashMap<String, String>> list) {
		arPlaylist.addAll(arPlaylist.size(), list);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return arPlaylist.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		int widthThumb = Integer.parseInt(arPlaylist.get(position).get("width"));
		int heightThumb = Integer.parseInt(arPlaylist.get(position).get("height"));

		// Each item root is sized from its own entry, so items in one strip can differ in size;
		// the LinearLayout params type has to match the parent rltRecycleItem has in
		// horizontal_recycle_item.
		LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(widthThumb, heightThumb);
		viewHolder.rltRecycleItem.setLayoutParams(viewParam);
		Utils.loadImageURL(context, arPlaylist.get(position).get("thumb"), viewHolder.ivHorizontalThumb);

		// Visibility is set in both branches because holders are recycled, so a null description
		// hides the view rather than showing stale text.
		if (arPlaylist.get(position).get("description") == null) {
			viewHolder.tvHorizontalThumbDesc.setVisibility(View.GONE);
		} else {
			viewHolder.tvHorizontalThumbDesc.setVisibility(View.VISIBLE);
			viewHolder.tvHorizontalThumbDesc.setText(arPlaylist.get(position).get("description"));
		}

		// portrait thumbnails show no title or description
		if (widthThumb < heightThumb) {
			// This overrides the description branch above: with width 200 and height 300, both
			// text views end up GONE whatever the entry holds.
			viewHolder.tvHorizontalThumb.setVisibility(View.GONE);
			viewHolder.tvHorizontalThumbDesc.setVisibility(View.GONE);
		} else {
			// The gradient runs from the background_signon colour at the bottom to fully
			// transparent at the top, behind the title.
			int[] colors = { context.getResources().getColor(R.color.background_signon), 0x00FFFFFF };
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
			// setBackground exists only from API 16, so older devices take setBackgroundDrawable,
			// which is why NewApi lint is suppressed.
			if (Build.VERSION.SDK_INT >= 16) {
				viewHolder.llHorizontalThumb.setBackground(gradientDrawable);
			} else {
				viewHolder.llHorizontalThumb.setBackgroundDrawable(gradientDrawable);
			}
			viewHolder.tvHorizontalThumb.setVisibility(View.VISIBLE);
			viewHolder.tvHorizontalThumb.setText(arPlaylist.get(position).get("title"));
		}

		viewHolder.ivHorizontalThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EPGLog.v("Ten phim:", arPlaylist.get(position).get("title"));
				Intent i = new Intent(context, VodDetailActivity.class);
				i.putExtra("id", arPlaylist.get(position).get("id"));
				i.putExtra("seriesRef", arPlaylist.get(position).get("seriesRef"));
				i.putExtra("arPlaylist", arPlaylist);
				context.startActivity(i);
				((VodDetailActivity) context).finish();
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_recycle_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}
}
