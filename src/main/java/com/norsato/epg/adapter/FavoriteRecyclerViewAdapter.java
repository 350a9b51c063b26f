/*
 * Shows favorite entries, each a map of string fields, as thumbnail cells sized by the entry's own
 * "width" and "height" values. The numeric Const.FAVORITE_TYPE field decides which fields fill the
 * cell: VOD entries use "title" and "thumb", and any other type uses "name" and "logo". All cells
 * share one click listener, and each thumbnail carries its ViewHolder under a keyed tag.
 * addArticleFirst and addArticleLast grow the same list the caller passed in and then refresh
 * every row.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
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
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteRecyclerViewAdapter extends RecyclerView.Adapter<FavoriteRecyclerViewAdapter.ViewHolder> {
    LayoutInflater inflater;
    Context context;
    ArrayList<HashMap<String, String>> arFavorite = new ArrayList<HashMap<String, String>>();
    int thumbWidth;
    int thumbHeight;
    View.OnClickListener clickListener;

    public FavoriteRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist,
                                       int thumbWidth, int thumbHeight, View.OnClickListener clickListener) {
        this.context = context;
        this.arFavorite = arPlaylist;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.clickListener = clickListener;
    }

    /**
     * Inserts the whole batch at the front in its given order. Every row is then rebound, since
     * notifyDataSetChanged gives no position detail.
     */
    public void addArticleFirst(final ArrayList<HashMap<String, String>> list) {
        arFavorite.addAll(0, list);
        notifyDataSetChanged();
    }

    public void addArticleLast(final ArrayList<HashMap<String, String>> list) {
        // Adding at index size() appends to the end.
        arFavorite.addAll(arFavorite.size(), list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arFavorite.size();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Integer.parseInt throws NumberFormatException when the field is missing or not a number,
        // so every entry needs numeric "width" and "height" values.
        int widthThumb = Integer.parseInt(arFavorite.get(i).get("width"));
        int heightThumb = Integer.parseInt(arFavorite.get(i).get("height"));

        viewHolder.rltRecycleItem.setLayoutParams(new LinearLayout.LayoutParams(widthThumb, heightThumb));

        // A bottom-to-top gradient that starts from the background_signon colour, built anew for
        // each bind.
        int[] colors = {context.getResources().getColor(R.color.background_signon), 0xFFFFFF};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            viewHolder.llHorizontalThumb.setBackground(gradientDrawable);
        } else {
            viewHolder.llHorizontalThumb.setBackgroundDrawable(gradientDrawable);
        }

        // For example, an entry whose type parses to Const.FAVORITE_TYPE_VOD shows its "title" and
        // loads "thumb". Any other value shows "name" and loads "logo".
        if (Integer.parseInt(arFavorite.get(i).get(Const.FAVORITE_TYPE)) == Const.FAVORITE_TYPE_VOD) {
            viewHolder.tvHorizontalThumb.setText(arFavorite.get(i).get("title"));
            Utils.loadImageURL(context, arFavorite.get(i).get("thumb"), viewHolder.ivHorizontalThumb);
        } else {
            viewHolder.tvHorizontalThumb.setText(arFavorite.get(i).get("name"));
            Utils.loadImageURL(context, arFavorite.get(i).get("logo"), viewHolder.ivHorizontalThumb);
        }

        // Visibility is set both ways because cells are recycled and may have hidden the
        // description for an earlier entry.
        if (arFavorite.get(i).get("description") == null) {
            viewHolder.tvHorizontalThumbDesc.setVisibility(View.GONE);
        }
        else {
            viewHolder.tvHorizontalThumbDesc.setVisibility(View.VISIBLE);
            viewHolder.tvHorizontalThumbDesc.setText(arFavorite.get(i).get("description"));
        }

        viewHolder.ivHorizontalThumb.setOnClickListener(clickListener);
        // The holder is stored under the R.string.glide_request_key tag, so it has to be read back
        // with that same key.
        viewHolder.ivHorizontalThumb.setTag(R.string.glide_request_key, viewHolder);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.
                from(viewGroup.getContext())
                .inflate(R.layout.horizontal_favorite_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rltRecycleItem;
        public ImageView ivHorizontalThumb;
        public LinearLayout llHorizontalThumb;
        public TextView tvHorizontalThumb;
        public TextView tvHorizontalThumbDesc;

        public ViewHolder(View v) {
            super(v);

            rltRecycleItem = (RelativeLayout) v.findViewById(R.id.rltRecycleItem);

            ivHorizontalThumb = (ImageView) v.findViewById(R.id.ivHorizontalThumb);

            llHorizontalThumb = (LinearLayout) v.findViewById(R.id.llHorizontalThumb);
            tvHorizontalThumb = (TextView) v.findViewById(R.id.tvHorizontalThumb);
            tvHorizontalThumbDesc = (TextView) v.findViewById(R.id.tvHorizontalThumbDesc);

        }
    }
}
