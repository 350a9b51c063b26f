/*
 * Displays a horizontal strip of VOD items, each a string map that carries its own pixel width and
 * height, a thumb URL, an optional title and an optional description. addArticleFirst and
 * addArticleLast prepend or append a batch, then redraw the whole list. Landscape cards get a
 * gradient-backed title while portrait cards hide it. A tap opens VodDetailActivity with the
 * item's id, series reference, optional technical id and the full list.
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

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list reference, so the add methods also
     * change the caller's list.
     */
    ArrayList<HashMap<String,String>> arPlaylist = new ArrayList<HashMap<String,String>>();
    Context context;
    LayoutInflater inflater;

    public RecycleAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist) {
        this.context = context;
        this.arPlaylist = arPlaylist;
    }

    int thumbWidth;
    int thumbHeight;

    /**
     * Inserts the batch at index 0 and keeps its order, so [c,d] plus [a,b] becomes [a,b,c,d];
     * notifyDataSetChanged rebinds every item, not just the new range.
     */
    public void addArticleFirst(ArrayList<HashMap<String, String>> item){
        arPlaylist.addAll(0, item);
        this.notifyDataSetChanged();
    }

    public void addArticleLast(ArrayList<HashMap<String, String>> item){
        // Adding at index size() appends, the same as addAll(item).
        arPlaylist.addAll(arPlaylist.size(), item);
        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivHorizontalThumb;
        public LinearLayout llHorizontalThumb;
        public TextView tvHorizontalThumb, tvHorizontalThumbDesc;
        public RelativeLayout rltRecycleItem;
        public ViewHolder(View itemView) {
            super(itemView);
            rltRecycleItem = (RelativeLayout) itemView.findViewById(R.id.rltRecycleItem);
            ivHorizontalThumb = (ImageView) itemView.findViewById(R.id.ivHorizontalThumb);
            llHorizontalThumb = (LinearLayout) itemView.findViewById(R.id.llHorizontalThumb);
            tvHorizontalThumb = (TextView) itemView.findViewById(R.id.tvHorizontalThumb);
            tvHorizontalThumbDesc = (TextView) itemView.findViewById(R.id.tvHorizontalThumbDesc);
        }
    }

    @Override
    public int getItemCount() {
        return arPlaylist.size();
    }

    @Override
    @SuppressLint("NewApi")
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Both keys must hold integer strings; a missing or non-numeric value throws
        // NumberFormatException during bind.
        int widthThumb = Integer.parseInt(arPlaylist.get(position).get("width"));
        int heightThumb = Integer.parseInt(arPlaylist.get(position).get("height"));

        viewHolder.rltRecycleItem.setLayoutParams(new LinearLayout.LayoutParams(widthThumb, heightThumb));

        Utils.loadImageURL(context, arPlaylist.get(position).get("thumb"), viewHolder.ivHorizontalThumb);

        // portrait thumbnails show no title
        if(widthThumb < heightThumb){
            // Equal width and height count as landscape. Because holders are recycled, the other
            // branch must set VISIBLE again after a portrait item hid the title.
            viewHolder.tvHorizontalThumb.setVisibility(View.GONE);
        }
        else{
            // The gradient runs from the background_signon colour at the bottom to transparent at
            // the top.
            int[] colors = {context.getResources().getColor(R.color.background_signon), 0x00FFFFFF};

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.llHorizontalThumb.setBackground(gradientDrawable);
            } else {
                viewHolder.llHorizontalThumb.setBackgroundDrawable(gradientDrawable);
            }

            viewHolder.tvHorizontalThumb.setVisibility(View.VISIBLE);
            viewHolder.tvHorizontalThumb.setText(arPlaylist.get(position).get("title"));
        }


        // Only an absent (null) description hides the view; an empty string still leaves an empty
        // text visible.
        if(arPlaylist.get(position).get("description") == null){
            viewHolder.tvHorizontalThumbDesc.setVisibility(View.GONE);
        }
        else{
            viewHolder.tvHorizontalThumbDesc.setVisibility(View.VISIBLE);
            viewHolder.tvHorizontalThumbDesc.setText(arPlaylist.get(position).get("description"));
        }

        viewHolder.ivHorizontalThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EPGLog.v("Ten phim:", arPlaylist.get(position).get("title"));

                Intent i = new Intent(context, VodDetailActivity.class);
                i.putExtra("id", arPlaylist.get(position).get("id"));
                i.putExtra("seriesRef", arPlaylist.get(position).get("seriesRef"));

                i.putExtra("arPlaylist", arPlaylist);

                // The extra is added only when a value exists, so the receiver finds no key at all
                // rather than a null one.
                if (arPlaylist.get(position).get("technicalId") != null)
                    i.putExtra("technicalId", arPlaylist.get(position).get("technicalId"));
                context.startActivity(i);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_recycle_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
}
