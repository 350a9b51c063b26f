/*
 * Supplies pages to a standard ViewPager, one page per playlist map. instantiateItem inflates the
 * page, adds it to the container and returns the view itself as the page key. isViewFromObject
 * matches that key by identity, and destroyItem removes the view again. Each page shows a gradient
 * title bar, the big thumbnail or a placeholder, the title and the description. A tap on the page
 * opens VodDetailActivity with the item's id, seriesRef and the whole list.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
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

public class HomeViewPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    Context context;
    ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<>();
    View.OnClickListener clickListener;

    public HomeViewPagerAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist,View.OnClickListener clickListener) {
        this.context = context;
        this.arPlaylist = arPlaylist;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return arPlaylist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because instantiateItem returns the page view itself as
        // its key.
        return view == object;
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new page is inflated each time the pager asks for one; views are not reused between
        // positions.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_playlist_item, container, false);

        LinearLayout llTitlePlaylist = (LinearLayout) itemView.findViewById(R.id.ll_title_playlist);
        // Gradient
        GradientDrawable gd;
        int[] colors = new int[2];
        colors[0] = context.getResources().getColor(R.color.background_signon);
        // The top stop is fully transparent, so the title bar fades from background_signon at the
        // bottom to clear.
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
        // A null or empty bigThumb shows the missing_square drawable instead of calling the image
        // loader.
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

        // Only a description equal to the timeStatus resource string is drawn in redColor.
        if (tvDescription.getText().equals(context.getString(R.string.timeStatus))){
            tvDescription.setTextColor(context.getResources().getColor(R.color.redColor));
        }

        // Add a click listener for the grid template for a playlist
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EPGLog.v("position spotlight", "" + position);
                Intent i = new Intent(context, VodDetailActivity.class);
                i.putExtra("id", arPlaylist.get(position).get("id"));
                i.putExtra("seriesRef", arPlaylist.get(position).get("seriesRef"));
                // The full list travels as a Serializable extra, since ArrayList and HashMap of
                // strings are serializable, so the detail screen gets every item.
                i.putExtra("arPlaylist", arPlaylist);
                context.startActivity(i);
            }
        });

        // A PagerAdapter must add the page to the container itself; without this the page would
        // never appear.
        container.addView(itemView);

        return itemView;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of viewpager_playlist_item to be a RelativeLayout. Any other
        // root type throws ClassCastException when the pager discards the page.
        container.removeView((RelativeLayout) object);
    }
}
