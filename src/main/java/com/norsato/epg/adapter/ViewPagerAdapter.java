/*
 * Supplies ViewPager pages for a playlist, with one inflated page per entry showing a thumbnail,
 * channel logo and title over a black-to-transparent gradient. instantiateItem adds each page to
 * the container and returns the page view itself as its key; isViewFromObject checks that key by
 * identity, and destroyItem removes the page. Tapping a page opens ChannelPlayerActivity for that
 * entry.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.R;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewPagerAdapter extends PagerAdapter{
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<HashMap<String, String>>();
	Context context;
	
	public ViewPagerAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist) {
        this.context=context;
        this.arPlaylist = arPlaylist;
    }
 
    @Override
    public int getCount() {
        return arPlaylist.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
 
	@SuppressLint("NewApi")
	@Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Pages are never recycled: each call inflates a new view, and the pager calls destroyItem
        // when it drops the page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_playlist_item, container, false);
 
        LinearLayout llTitlePlaylist = (LinearLayout) itemView.findViewById(R.id.ll_title_playlist);
        int[] colors = {Color.BLACK, Color.TRANSPARENT};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        // setBackground is only available from API 16, so earlier versions use
        // setBackgroundDrawable, hence the NewApi suppression.
        if(Build.VERSION.SDK_INT >= 16) {
        	llTitlePlaylist.setBackground(gradientDrawable);
        }
        else {
        	llTitlePlaylist.setBackgroundDrawable(gradientDrawable);
        }
        
        ImageView ivPlaylistThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail_playlist);
        ImageView ivLogoChannel = (ImageView) itemView.findViewById(R.id.iv_logo_channel);
        // A null or empty "thumb" shows the bundled dark default logo instead of a network load,
        // while "logo" has no such fallback.
        if(arPlaylist.get(position).get("thumb") == null || arPlaylist.get(position).get("thumb").isEmpty()) {
        	ivPlaylistThumbnail.setImageResource(R.drawable.default_logo_dark);
        }
        else {
        	Utils.loadImageURL(context, arPlaylist.get(position).get("thumb"), ivPlaylistThumbnail);
        }
        Utils.loadImageURL(context, arPlaylist.get(position).get("logo"), ivLogoChannel);
        
        TextView tvPlaylistTitle = (TextView) itemView.findViewById(R.id.tv_title_playlist);
        tvPlaylistTitle.setText(arPlaylist.get(position).get("title"));
        
        
        itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ChannelPlayerActivity.class);
				// These keys differ from the other channel adapters: the stream comes from
				// "streamURL", and the text id is read under Const.TAG_TEXTID itself.
				intent.putExtra(Const.TAG_NAME, arPlaylist.get(position).get("name"));
				intent.putExtra(Const.TAG_TEXTID, arPlaylist.get(position).get(Const.TAG_TEXTID));
				intent.putExtra(Const.TAG_STREAM, arPlaylist.get(position).get("streamURL"));
				context.startActivity(intent);
			}
		});
 
        // Under the PagerAdapter contract the adapter adds the page to the container itself before
        // returning it.
        container.addView(itemView);
 
        return itemView;
    }
 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes viewpager_playlist_item has a RelativeLayout root; any other root type
        // throws ClassCastException.
        container.removeView((RelativeLayout) object);
 
    }
}
