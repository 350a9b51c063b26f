/*
 * Lays out a video detail page as one RecyclerView. Position 0 is a header with title, overview,
 * actors and director from arVODDetail, and each later position p shows playlist entry p - 1.
 * getItemViewType picks the header or item type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it. Each entry's favourite type decides both its cover image and what
 * a tap opens.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.R;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VODDetailRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * The header bind reads this by fixed indexes 0 to 3, so it needs at least four strings.
	 */
	private List<String> arVODDetail = new ArrayList<String>();
	private ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<HashMap<String, String>>();
	Context context;

	public VODDetailRecyclerViewAdapter(Context context, List<String> arVODDetail, ArrayList<HashMap<String, String>> arPlaylist) {
		this.context = context;
		this.arVODDetail = arVODDetail;
		this.arPlaylist = arPlaylist;
	}

	@Override
	public int getItemCount() {
		// One extra slot holds the header, so an empty playlist still shows the header alone.
		return arPlaylist.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof VHHeader) {
			final VHHeader VHheader = (VHHeader) holder;
			VHheader.tvTitle.setText(arVODDetail.get(0));
			VHheader.tvOverview.setText(arVODDetail.get(1));
			VHheader.tvActor.setText("Diễn viên: " + arVODDetail.get(2));
			VHheader.tvDirector.setText("Đạo diễn: " + arVODDetail.get(3));
		} else if (holder instanceof VHItem) {
			final VHItem VHitem = (VHItem) holder;
			// A missing type counts as VOD and loads "thumb", catch-up loads "logo", and any other
			// number loads no image. For example, position 3 reads playlist index 2.
			if (arPlaylist.get(position - 1).get(Const.FAVORITE_TYPE) == null
					|| Integer.parseInt(arPlaylist.get(position - 1).get(Const.FAVORITE_TYPE)) == Const.FAVORITE_TYPE_VOD) {
				Utils.loadImageURL(context, arPlaylist.get(position - 1).get("thumb"), VHitem.ivVODCover);
			} else if (Integer.parseInt(arPlaylist.get(position - 1).get(Const.FAVORITE_TYPE)) == Const.FAVORITE_TYPE_CATCHUP) {
				Utils.loadImageURL(context, arPlaylist.get(position - 1).get("logo"), VHitem.ivVODCover);
			}

			VHitem.ivVODCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same test routes the tap: VOD or untyped entries reopen
					// VodDetailActivity with the list, and every other type goes to
					// ChannelPlayerActivity with name, text id, stream and play id. The current
					// activity then finishes, which requires context to be a VodDetailActivity.
					if (arPlaylist.get(position - 1).get(Const.FAVORITE_TYPE) == null
							|| Integer.parseInt(arPlaylist.get(position - 1).get(Const.FAVORITE_TYPE)) == Const.FAVORITE_TYPE_VOD) {
						Intent i = new Intent(context, VodDetailActivity.class);
						i.putExtra("id", arPlaylist.get(position - 1).get("id"));
						i.putExtra("arPlaylist", arPlaylist);
						context.startActivity(i);
					} else {
						Intent intent = new Intent(context, ChannelPlayerActivity.class);
						intent.putExtra(Const.TAG_NAME, arPlaylist.get(position - 1).get("name"));
						intent.putExtra(Const.TAG_TEXTID, arPlaylist.get(position - 1).get("textid"));
						intent.putExtra(Const.TAG_STREAM, arPlaylist.get(position - 1).get("stream"));
						intent.putExtra(Const.TAG_PLAYID, arPlaylist.get(position - 1).get(Const.TAG_PLAYID));
						context.startActivity(intent);
					}
					((VodDetailActivity) context).finish();
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	public boolean isPositionHeader(int position) {
		return position == 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// getItemViewType only returns 0 or 1, so the exception branch is reached only if a view
		// type is added without a layout here.
		if (viewType == TYPE_HEADER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_recyclerview_vod_detail, parent, false);
			holder = new VHHeader(v);
		} else if (viewType == TYPE_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_recycle_item, parent, false);
			holder = new VHItem(v);
		} 
		else {
			throw new RuntimeException("there is no type that matches the type " + viewType
					+ " + make sure your using types correctly");
		}
		return holder;
	}

	/**
	 * Declared as an inner, non-static class, so each holder keeps a reference to its adapter
	 * instance.
	 */
	class VHHeader extends RecyclerView.ViewHolder {
		TextView tvTitle, tvOverview, tvActor, tvDirector;

		public VHHeader(View itemView) {
			super(itemView);

			tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
			tvOverview = (TextView) itemView.findViewById(R.id.tvOverview);
			tvActor = (TextView) itemView.findViewById(R.id.tvActor);
			tvDirector = (TextView) itemView.findViewById(R.id.tvDirector);
		}
	}

	class VHItem extends RecyclerView.ViewHolder {
		ImageView ivVODCover;

		public VHItem(View itemView) {
			super(itemView);

			// Items reuse horizontal_recycle_item, so the cover is that layout's ivHorizontalThumb
			// view.
			ivVODCover = (ImageView) itemView.findViewById(R.id.ivHorizontalThumb);
		}
	}
}
