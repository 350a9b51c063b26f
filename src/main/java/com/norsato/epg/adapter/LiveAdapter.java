/*
 * Lists TV channels in a ListView, pairing each entry in arLogo with the arLive map at the same
 * index. The channel's events are found in that map under the channel's logo string. A row shows
 * the logo and then either a sideways-scrolling RecyclerView of events or two text lines: the
 * channel name and a fixed placeholder. Tapping a row starts ChannelPlayerActivity with the
 * channel's name, textid and stream.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.R;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list view Adapter for creating a list of channels
 */
public class LiveAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    /**
     * Indexed in step with arLive. getCount uses arLive's size, so arLogo needs at least that many
     * entries or getView throws IndexOutOfBoundsException.
     */
    ArrayList<HashMap<String, String>> arLogo = new ArrayList<>();
    /**
     * Each element maps a logo string to that channel's list of event maps.
     */
    ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> arLive = new ArrayList<>();

    public LiveAdapter( Context con,  ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>  arLive,  ArrayList<HashMap<String, String>> arrLogo) {
        context = con;
        this.arLive = arLive;
        this.arLogo = arrLogo;
    }

    @Override
    public int getCount() {
        return arLive.size();
    }

    @Override
    public Object getItem(int position) {
        return arLive.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call, which is why the lint
        // ViewHolder warning is suppressed.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.live_listview_item, parent, false);

        LinearLayout llLogoChannel = (LinearLayout) view.findViewById(R.id.llLogoChannel);
        // Alpha 50 out of 255 is about 20% opacity. The layout must give llLogoChannel a
        // background, or getBackground returns null and this call throws.
        llLogoChannel.getBackground().setAlpha(50); //semi-transparent background

        ImageView ivLogoLive = (ImageView) view.findViewById(R.id.iv_logo_live);

        Utils.loadImageURL(context, arLogo.get(position).get("logo"), ivLogoLive);

        LinearLayout llEventLive = (LinearLayout) view.findViewById(R.id.ll_event_live);

        // The key is the channel's own logo value. A channel whose logo has no entry, or an empty
        // list, falls through to the text-only branch.
        ArrayList<HashMap<String, String>> listEvent = arLive.get(position).get(arLogo.get(position).get("logo"));
        // If event array is exist
        if (listEvent != null && listEvent.size() > 0) {

            // Setup ViewPager to show live event
            ViewPager pagerLiveEvent = new ViewPager(context);
            pagerLiveEvent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LiveViewPagerAdapter livePagerAdapter = new LiveViewPagerAdapter(context, listEvent, arLogo.get(position).get("name"), arLogo.get(position).get("stream"), arLogo.get(position).get("textid"));

            pagerLiveEvent.setAdapter(livePagerAdapter);
            pagerLiveEvent.setOffscreenPageLimit(livePagerAdapter.getCount());

            // Setup Recycle view
            RecyclerView liveRecycle = new RecyclerView(context);
            // A horizontal LinearLayoutManager lets the channel's events scroll sideways within
            // the row.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            liveRecycle.setLayoutManager(mLayoutManager);
            liveRecycle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Besides the events, the adapter receives the channel's name, stream and textid, so
            // its items can carry the channel details.
            LiveRecycleViewAdapter liveRecycleAdapter = new LiveRecycleViewAdapter(context, listEvent, arLogo.get(position).get("name"), arLogo.get(position).get("stream"), arLogo.get(position).get("textid"));

            liveRecycle.setAdapter(liveRecycleAdapter);

            // llEventLive comes from a freshly inflated row, so adding here never stacks on views
            // from an earlier bind.
            llEventLive.addView(liveRecycle);

        } else {
            // Makes exactly two lines. At i == 0 the defaults are overridden to show the channel
            // name in bold, 12sp, highlight color. At i == 1 the fixed placeholder text is shown
            // at 10sp in the eventLive color.
            for (int i = 0; i < 2; i++) {
                TextView tvEventLive = new TextView(context);
                tvEventLive.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // setTextSize with a plain float uses sp units.
                tvEventLive.setTextSize(10);
                tvEventLive.setTextColor(context.getResources().getColor(R.color.eventLive));
                if (i == 0) {
                    tvEventLive.setText(arLogo.get(position).get("name"));
                    tvEventLive.setTextColor(context.getResources().getColor(R.color.highlightEventLive));
                    tvEventLive.setTypeface(null, Typeface.BOLD);
                    tvEventLive.setTextSize(12);

                } else {
                    tvEventLive.setText("Lịch chưa cập nhật");
                }
                llEventLive.addView(tvEventLive);
            }
        }

        // Set onClick event to each list item
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The extras are read from arLogo at tap time using the captured row position.
                Intent intent = new Intent(context, ChannelPlayerActivity.class);
                intent.putExtra("name", arLogo.get(position).get("name"));
                intent.putExtra("textid", arLogo.get(position).get("textid"));
                intent.putExtra("stream", arLogo.get(position).get("stream"));
                context.startActivity(intent);
            }
        });

        return view;
    }
}
