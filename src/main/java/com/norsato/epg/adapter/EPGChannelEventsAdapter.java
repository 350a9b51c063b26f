/*
 * Supplies rows for a list of programs on one channel. Each row shows the start time, title and
 * description, and marks whether the program is on air now or already over. The on-air test
 * compares each program's period against unixTime, a seconds timestamp taken once when the adapter
 * is created, so a long-lived adapter keeps judging against that moment. A row picked through
 * setSelectedIndex has its texts drawn in red. getView inflates a fresh row on every call and
 * ignores convertView, so no state carries over between rows.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.epg.R;
import com.norsato.epg.model.Channel;
import com.norsato.epg.model.Program;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class EPGChannelEventsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    int indexList;
    int percent;

    ArrayList<Program> arEPGEvents = new ArrayList<Program>();
    /**
     * Seconds since the epoch, fixed at construction and never refreshed in this class.
     */
    long unixTime = System.currentTimeMillis() / 1000L;
    /**
     * -1 means no row is selected.
     */
    int selectedIndex = -1;
    boolean first = false;
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    Channel channel;
    int width;
    ViewGroup.LayoutParams params;

    public EPGChannelEventsAdapter(Context context, ArrayList<Program> arEPGEvents, Channel channel, int indexList, int percent) {
        this.context = context;
        this.arEPGEvents = arEPGEvents;
        this.indexList = indexList;
        this.percent = percent;
        this.channel = channel;

        pref = context.getSharedPreferences(Const.MYALARM, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    @Override
    public int getCount() {
        return arEPGEvents.size();
    }

    @Override
    public Object getItem(int position) {
        return arEPGEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because each call makes a new view, rows that are not selected keep the layout's default
        // colours and visibility without any reset.
        View view = inflater.inflate(R.layout.epg_channel_events_item, parent, false);

        TextView tvTimeStartEvent = (TextView) view.findViewById(R.id.tv_timestart_event);
        TextView tvTitleEvent = (TextView) view.findViewById(R.id.tv_title_event);
        TextView tvDescEvent = (TextView) view.findViewById(R.id.tv_desc_event);
        TextView tvLive = (TextView) view.findViewById(R.id.tvLive);

        ImageView ivCatchup = (ImageView) view.findViewById(R.id.ivCatchup);

        tvTimeStartEvent.setText(Utils.convertUnixTimeToDateTime(arEPGEvents.get(position).getPeriod().getStart()));
        tvTitleEvent.setText(arEPGEvents.get(position).getTitle());

        if (arEPGEvents.get(position).getDescription() != null) {
            tvDescEvent.setText(arEPGEvents.get(position).getDescription());
        }

        // Both bounds are compared with unixTime, so they are treated as seconds.
        long startEpoch = arEPGEvents.get(position).getPeriod().getStart();
        long finishEpoch = arEPGEvents.get(position).getPeriod().getEnd();

        // Both bounds are inclusive. With start 1000 and end 2000, a unixTime of 2000 is still
        // live, while 2001 is past.
        if (unixTime >= startEpoch && unixTime <= finishEpoch) {
            tvLive.setVisibility(View.VISIBLE);
            ivCatchup.setVisibility(View.GONE);
        } else {
            tvLive.setVisibility(View.GONE);
            ivCatchup.setVisibility(View.VISIBLE);
            // Only past programs flagged for catch-up get the ic_catchup image. Future programs
            // still show ivCatchup, with whatever image the layout gives it.
            if (finishEpoch < unixTime && arEPGEvents.get(position).getIsCatchUp()) {
                ivCatchup.setImageResource(R.drawable.ic_catchup);
            }
        }

        if (selectedIndex != -1) {
            if (position == selectedIndex) {
                tvTimeStartEvent.setTextColor(context.getResources().getColor(R.color.red));
                tvTitleEvent.setTextColor(context.getResources().getColor(R.color.red));
                tvDescEvent.setTextColor(context.getResources().getColor(R.color.red));
            }
        }

        return view;
    }
}
