/*
 * Lays out search results as grid cells whose pixel size comes from each item's own "width" and
 * "height" strings. Items whose width is 150, 200, 300 or 400 show only the cover. Any other width
 * gets a bottom-to-top gradient with the title over it. A description line appears only when the
 * item has one, and tapping the cover opens VodDetailActivity, but only for items whose favourite
 * type is VOD, passing the item's id, its seriesRef and the whole result list.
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
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultGridRecyclerViewAdapter
		extends RecyclerView.Adapter<SearchResultGridRecyclerViewAdapter.ViewHolder> {

	/**
	 * Each map is read by "width", "height", "title", "description", "thumb", "id", "seriesRef"
	 * and the Const.FAVORITE_TYPE key.
	 */
	private ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<HashMap<String, String>>();
	Context context;
	int thumbWidth;
	String titleCategory;
	int thumbHeight;

	public SearchResultGridRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist, int thumbWidth,
											   int thumbHeight, String titleCategory) {
		this.context = context;
		this.arPlaylist = arPlaylist;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		this.titleCategory = titleCategory;
	}

	@Override
	@SuppressLint("NewApi")
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		//set width_height item theo width_height cua thumb
		int widthThumb = Integer.parseInt(arPlaylist.get(position).get("width"));
		// Both values must be integer strings; Integer.parseInt throws NumberFormatException on a
		// missing or non-numeric value.
		int heightThumb = Integer.parseInt(arPlaylist.get(position).get("height"));

		// Using LinearLayout.LayoutParams assumes the cell's parent is a LinearLayout.
		viewHolder.rltRecycleItem.setLayoutParams(
				new LinearLayout.LayoutParams(widthThumb, heightThumb));

		// For example, width 200 hides the title overlay, while width 250 takes the else branch
		// and shows the gradient and title.
		if (widthThumb == 150 || widthThumb == 200 || widthThumb == 300 || widthThumb == 400) {
//		set hide tvHorizontalThumb
			viewHolder.tvHorizontalThumb.setVisibility(View.GONE);
		} else {
//			set background tvHorizontalThumb
			int[] colors = {context.getResources().getColor(R.color.background_signon), 0x00FFFFFF};
			// The gradient runs from the background_signon colour at the bottom to fully
			// transparent white (alpha 0) at the top, so the title stays readable over the cover.
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
			// setBackground exists from API 16, so older devices use setBackgroundDrawable; the
			// NewApi suppression on this method covers the newer call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				viewHolder.llHorizontalThumb.setBackground(gradientDrawable);
			} else {
				viewHolder.llHorizontalThumb.setBackgroundDrawable(gradientDrawable);
			}
//		Set hien thi tvHorizontalThumb
			viewHolder.tvHorizontalThumb.setVisibility(View.VISIBLE);
//		Set noi dung tvHorizontalThumb
			viewHolder.tvHorizontalThumb.setText(arPlaylist.get(position).get("title"));
		}
//		set hide tvHorizontalThumbDesc
		if(arPlaylist.get(position).get("description") == null){
			// Only a missing description hides the line; an empty string still shows an empty
			// line.
			viewHolder.tvHorizontalThumbDesc.setVisibility(View.GONE);
		}else {
//		Set hien thi tvHorizontalThumbDesc
			viewHolder.tvHorizontalThumbDesc.setVisibility(View.VISIBLE);
//      Set noi dung tvHorizontalThumbDesc
			viewHolder.tvHorizontalThumbDesc.setText(arPlaylist.get(position).get("description"));
		}

		Utils.loadImageURL(context, arPlaylist.get(position).get("thumb"), viewHolder.ivVODCover);

		viewHolder.ivVODCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The type is parsed on each click, and a value other than FAVORITE_TYPE_VOD makes
				// the tap do nothing.
				if (Integer.parseInt(arPlaylist.get(position).get(Const.FAVORITE_TYPE)) == Const.FAVORITE_TYPE_VOD) {
					EPGLog.v("Ten phim:",arPlaylist.get(position).get("title"));
					Intent i = new Intent(context, VodDetailActivity.class);
					i.putExtra("id", arPlaylist.get(position).get("id"));
					i.putExtra("seriesRef", arPlaylist.get(position).get("seriesRef"));
					// The full result list goes along as an extra, which works because ArrayList
					// and HashMap are Serializable.
					i.putExtra("arPlaylist", arPlaylist);
					context.startActivity(i);
				}
			}
		});
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
										 int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.horizontal_recycle_item, parent, false);

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public int getItemCount() {
		return arPlaylist.size();
	}

	/**
	 * Provide a reference to the views for each data item
	 * Complex data items may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageView ivVODCover;
		RelativeLayout rltRecycleItem;
		LinearLayout llHorizontalThumb;
		TextView tvHorizontalThumb;
		TextView tvHorizontalThumbDesc;

		public ViewHolder(View v) {
			super(v);
			rltRecycleItem = (RelativeLayout)v.findViewById(R.id.rltRecycleItem);
			ivVODCover = (ImageView) v.findViewById(R.id.ivHorizontalThumb);
			llHorizontalThumb = (LinearLayout) v.findViewById(R.id.llHorizontalThumb);
			tvHorizontalThumb = (TextView) v.findViewById(R.id.tvHorizontalThumb);
			tvHorizontalThumbDesc = (TextView) v.findViewById(R.id.tvHorizontalThumbDesc);
		}
	}
}
