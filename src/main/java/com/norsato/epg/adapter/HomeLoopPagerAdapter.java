/*
 * Supplies pages to a looping RollPagerView, one page per playlist map, with getRealCount
 * reporting the list size to the looping base class. Each getView call inflates a new page and
 * paints a gradient behind its title bar. It then shows the big thumbnail or a placeholder and
 * fills in the title and description. A tap on the page opens VodDetailActivity with the item's
 * id, seriesRef and the whole list.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.norsato.epg.R;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeLoopPagerAdapter extends LoopPagerAdapter {
    LayoutInflater inflater;
    Context context;
    ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<>();

    public HomeLoopPagerAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist, RollPagerView viewPager) {
        // Passing the pager to the base class ties this adapter to the pager it loops.
        super(viewPager);
        this.context = context;
        this.arPlaylist = arPlaylist;
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        // A new page view is inflated on every call; nothing is reused.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_playlist_item, container, false);
        LinearLayout llTitlePlaylist = (LinearLayout) itemView.findViewById(R.id.ll_title_playlist);
        // Gradient
        GradientDrawable gd;
        int[] colors = new int[2];
        colors[0] = context.getResources().getColor(R.color.background_signon);
        // 0x00000000 is fully transparent, so the bar fades from background_signon at the bottom
        // to clear at the top.
        colors[1] = 0x00000000;
        gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        if (Build.VERSION.SDK_INT >= 16) {
            llTitlePlaylist.setBackground(gd);
        } else {
            llTitlePlaylist.setBackgroundDrawable(gd);
        }

        // Populate the data into the template view using the data object
        ImageView ivPlaylistThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail_playlist);
        ImageView viewById = (ImageView) itemView.findViewById(R.id.iv_logo_channel);
        // A null or empty bigThumb falls back to the missing_square drawable instead of calling
        // the image loader.
        if (arPlaylist.get(position).get("bigThumb")==null||arPlaylist.get(position).get("bigThumb").isEmpty()) {
            ivPlaylistThumbnail.setImageResource(R.drawable.missing_square);
        }
        else {
            Utils.loadImageURL(context, arPlaylist.get(position).get("bigThumb"), ivPlaylistThumbnail);
        }

        TextView tvPlaylistTitle = (TextView) itemView.findViewById(R.id.tv_title_playlist);
        tvPlaylistTitle.setText(arPlaylist.get(position).get("title"));

        TextView tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
        tvDescription.setText(arPlaylist.get(position).get("description"));

        // Only a description equal to the timeStatus resource string is drawn in redColor. Any
        // other text keeps the layout's color.
        if (tvDescription.getText().equals(context.getString(R.string.timeStatus))){
            tvDescription.setTextColor(context.getResources().getColor(R.color.redColor));
        }

        // Add a click listener for the grid template for a playlist
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // position is captured as final, so the click reads whatever item sits at that
                // index in the list when the tap happens.
                EPGLog.v("position spotlight", "" + position);
                Intent i = new Intent(context, VodDetailActivity.class);
                i.putExtra("id", arPlaylist.get(position).get("id"));
                i.putExtra("seriesRef", arPlaylist.get(position).get("seriesRef"));
                // The whole list goes in as a Serializable extra, since ArrayList and HashMap of
                // strings are serializable. The detail screen therefore receives every item, not
                // just the tapped one.
                i.putExtra("arPlaylist", arPlaylist);
                context.startActivity(i);
            }
        });

        return itemView;
    }

    @Override
    public int getRealCount() {
        return arPlaylist.size();
    }
}
