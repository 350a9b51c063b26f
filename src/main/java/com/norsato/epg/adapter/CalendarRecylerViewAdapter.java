/*
 * Binds a list of dates to day cells. Each cell shows a weekday name and a day/month number, or,
 * when the date falls on the current day, one fixed label with the weekday hidden. The selected
 * cell is marked through the background layout's selected state, which is compared against
 * selectedIndex on every bind. Every cell shares the one click listener passed in, and each cell's
 * background carries its own ViewHolder as its tag.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CalendarRecylerViewAdapter extends RecyclerView.Adapter<CalendarRecylerViewAdapter.ViewHolder> {

    Context context;
    ArrayList<Date> mListDays = new ArrayList<>();
    View.OnClickListener clickListener;
    int selectedIndex;

    public CalendarRecylerViewAdapter(Context context, ArrayList<Date> listDays, int selectedIndex,
                                      View.OnClickListener clickListener) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so later changes to it show up in
        // getItemCount.
        this.mListDays = listDays;
        this.selectedIndex = selectedIndex;
        this.clickListener = clickListener;
    }

    /**
     * Only stores the index. The highlight moves once rows are rebound, for example after the
     * caller notifies the adapter.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        return mListDays.size();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onBindViewHolder (ViewHolder viewHolder, int i) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date indexDate = null;
        try {
            // Formatting to dd/MM/yyyy and parsing back drops the time of day, so both dates
            // become local midnights and equals compares calendar days. For example, 14:30 today
            // and 08:00 today both turn into today at 00:00 and match.
            Date currentDate = sdf.parse(sdf.format(new Date()));
            indexDate = sdf.parse(sdf.format(mListDays.get(i)));
            if (currentDate.equals(indexDate)) {
                viewHolder.txtDayName.setVisibility(View.GONE);
                viewHolder.txtDayNumber.setText("Hôm nay");
            }
            else {
                viewHolder.txtDayName.setVisibility(View.VISIBLE);
                // Full weekday name in Vietnamese, from the EEEE pattern.
                sdf = new SimpleDateFormat("EEEE", new Locale("vi", "VN"));
                viewHolder.txtDayName.setText(sdf.format(mListDays.get(i)).toString());
                viewHolder.txtDayNumber.setText(DateFormat.format("dd/MM", mListDays.get(i)).toString());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Set on every bind, true or false, so a recycled cell does not keep an old highlight.
        viewHolder.layoutBackground.setSelected((selectedIndex == i));
        viewHolder.layoutBackground.setOnClickListener(clickListener);
        viewHolder.layoutBackground.setTag(viewHolder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.
                from(viewGroup.getContext())
                .inflate(R.layout.calendar_list_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layoutBackground;
        public TextView txtDayName;
        public TextView txtDayNumber;

        public ViewHolder(View v) {
            super(v);
            layoutBackground = (RelativeLayout) v.findViewById(R.id.layoutBackground);
            txtDayName = (TextView) v.findViewById(R.id.dayName);
            txtDayNumber = (TextView) v.findViewById(R.id.dayNumber);
        }
    }

}
