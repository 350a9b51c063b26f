/*
 * Shows a channel's event maps as ViewPager pages, each built on demand in instantiateItem from
 * the same keys and layout as the list version. instantiateItem adds the page to the container and
 * returns the view itself as the page's key. isViewFromObject matches that key by identity and
 * destroyItem removes it. Tapping any page opens the player with the channel name, text id and
 * stream given at construction.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveViewPagerAdapter extends PagerAdapter {

	ArrayList<HashMap<String,String>> listEvent = new ArrayList<HashMap<String,String>>();
	Context context;
	String streamChannel, nameChannel, textIDChannel;
	
	public LiveViewPagerAdapter(Context context, ArrayList<HashMap<String,String>> listEvent, String nameChannel, String streamChannel, String textIDChannel){
		this.context = context;
		this.listEvent = listEvent;
		this.nameChannel = nameChannel;
		this.streamChannel = streamChannel;
		this.textIDChannel = textIDChannel;
	}
	@Override
	public int getCount() {
		return listEvent.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as its key object.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Pages are inflated fresh each time; nothing here reuses a destroyed page.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.viewpager_live_list_item, container, false);
		TextView tvTitleLiveEvent = (TextView) itemView.findViewById(R.id.tvTitleLiveEvent);
		TextView tvDescLiveEvent = (TextView) itemView.findViewById(R.id.tvDescLiveEvent);
		TextView tvTimeLiveEvent = (TextView) itemView.findViewById(R.id.tvTimeLiveEvent);
		
		tvTitleLiveEvent.setText(listEvent.get(position).get("title"));
		tvDescLiveEvent.setText(listEvent.get(position).get("desc"));
		// Selection is what lets a marquee-ellipsized description scroll.
		tvDescLiveEvent.setSelected(true);
		tvTimeLiveEvent.setText(listEvent.get(position).get("startEpoch")+" - "+listEvent.get(position).get("finishEpoch"));
		
		// The whole page is clickable here, and the tap ignores position and always opens the
		// constructor's channel.
		itemView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChannelPlayerActivity.class); 
			       intent.putExtra("name", nameChannel);
			       intent.putExtra("textid",textIDChannel);
			       intent.putExtra("stream",streamChannel);
			       context.startActivity(intent);
			}
			
		});
		// The view was inflated without attaching, so the adapter must add it itself before the
		// pager can show it.
		container.addView(itemView);
		return itemView;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the root of viewpager_live_list_item to be a LinearLayout.
		container.removeView((LinearLayout) object);
    }
}
