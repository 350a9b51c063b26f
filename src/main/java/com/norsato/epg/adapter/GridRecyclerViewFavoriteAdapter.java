/*
 * Binds a list of string maps to grid cells in a RecyclerView, each cell sized from its own width
 * and height values. onCreateViewHolder inflates the horizontal item layout and caches its child
 * views. onBindViewHolder sizes the cell, loads the thumbnail through Utils, and decides whether
 * the title overlay and description show. showTitle paints a gradient behind the title. Taps on
 * the cover image go to the listener passed in, which can read the bound item map back from the
 * image's tag.
 */
package com.norsato.epg.adapter;

import android.content.Context;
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
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class GridRecyclerViewFavoriteAdapter extends RecyclerView.Adapter<GridRecyclerViewFavoriteAdapter.ViewHolder> {
    Context context;
    View.OnClickListener clickListener;
    /**
     * Replaced by the constructor argument, so the adapter works on the caller's list object, not
     * a copy.
     */
    private ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<>();

    public GridRecyclerViewFavoriteAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist,View.OnClickListener clickListener) {
        this.context = context;
        this.arPlaylist = arPlaylist;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return arPlaylist.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // "width" and "height" must be decimal strings, because Integer.parseInt throws
        // NumberFormatException on null or non-numeric text and the bind fails. The values are
        // used directly as pixel sizes.
        int widthThumb = Integer.parseInt(arPlaylist.get(position).get("width"));
        int heightThumb = Integer.parseInt(arPlaylist.get(position).get("height"));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthThumb, heightThumb);
        viewHolder.rltRecycleItem.setLayoutParams(params);
        Utils.loadImageURL(context, arPlaylist.get(position).get("thumb"), viewHolder.ivVODCover);

        // A portrait cell (e.g. 200x300) shows its title only when seriesRef is non-null and
        // non-empty, and otherwise hides it. A square or landscape cell (e.g. 300x300 or 400x225)
        // always shows it.
        if(widthThumb < heightThumb) {
            if(arPlaylist.get(position).get("seriesRef")!=null && arPlaylist.get(position).get("seriesRef").length()>0)
                showTitle(viewHolder, position);
            else
                viewHolder.tvHorizontalThumb.setVisibility(View.GONE);
        }else {
            showTitle(viewHolder, position);
        }

        // Both branches set visibility because holders are recycled. Without VISIBLE here, a
        // description hidden for an earlier item would stay hidden for the next one bound to the
        // same holder.
        if(arPlaylist.get(position).get("description")==null) {
            viewHolder.tvHorizontalThumbDesc.setVisibility(View.GONE);
        }
        else {
            viewHolder.tvHorizontalThumbDesc.setVisibility(View.VISIBLE);
            viewHolder.tvHorizontalThumbDesc.setText(arPlaylist.get(position).get("description"));
        }

        viewHolder.ivVODCover.setOnClickListener(clickListener);
        // The item map is stored as a tag so one shared listener can tell which item was tapped.
        // It is set on every bind, so a recycled view never keeps an older item's map.
        viewHolder.ivVODCover.setTag(R.string.glide_request_key, arPlaylist.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_recycle_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Looks up the child views once per inflated cell, so binding does not search the view tree
     * each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rltRecycleItem;
        ImageView ivVODCover;
        LinearLayout llHorizontalThumb;
        TextView tvHorizontalThumb;
        TextView tvHorizontalThumbDesc;

        public ViewHolder(View itemView) {
            super(itemView);
            rltRecycleItem = (RelativeLayout)itemView.findViewById(R.id.rltRecycleItem);
            ivVODCover = (ImageView) itemView.findViewById(R.id.ivHorizontalThumb);
            llHorizontalThumb = (LinearLayout) itemView.findViewById(R.id.llHorizontalThumb);
            tvHorizontalThumb = (TextView) itemView.findViewById(R.id.tvHorizontalThumb);
            tvHorizontalThumbDesc = (TextView) itemView.findViewById(R.id.tvHorizontalThumbDesc);
        }
    }

    /**
     * Builds a two-stop gradient from the background_signon color at the bottom to 0xFFFFFF at the
     * top, puts it behind the title and shows the item's "title". 0xFFFFFF has a zero alpha byte,
     * so the top end is transparent. Setting VISIBLE matters because the portrait branch may have
     * hidden this view for an earlier item.
     */
    private void showTitle(ViewHolder viewHolder, int position) {
        GradientDrawable gd;
        int[] colors = new int[2];
        colors[0] = context.getResources().getColor(R.color.background_signon);
        colors[1] = 0xFFFFFF;
        gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            viewHolder.llHorizontalThumb.setBackground(gd);
        } else {
            viewHolder.llHorizontalThumb.setBackgroundDrawable(gd);
        }
        viewHolder.tvHorizontalThumb.setVisibility(View.VISIBLE);
        viewHolder.tvHorizontalThumb.setText(arPlaylist.get(position).get("title"));
    }

}
