/*
 * Supplies a sticky-header grid with one channel logo per list entry. Each map supplies a logo
 * URL, name, text id, stream, numeric header id and category. The grid asks getHeaderId for each
 * position and getHeaderView for the category label of each group. getView binds the logo and
 * opens ChannelPlayerActivity on tap. Both view methods reuse a recycled view when one is passed
 * in, keeping the looked-up child view in a holder stored as the view's tag.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.R;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of {@link com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter} that shows channel
 * logos grouped under category headers, using ViewHolders for view recycling.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list itself, not a copy; every position passed to the methods below
     * indexes straight into it.
     */
    private ArrayList<HashMap<String, String>> arChannel = new ArrayList<HashMap<String, String>>();

    public StickyGridAdapter(Context context, ArrayList<HashMap<String, String>> arChannel) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.arChannel = arChannel;
    }

    @Override
    public int getCount() {
        return arChannel.size();
    }

    @Override
    public Object getItem(int position) {
        return arChannel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids only stay stable while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        // A null convertView means there is nothing to recycle, so the item is inflated and its
        // ImageView is cached in a tag holder; later binds then skip findViewById.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_item, parent, false);
            mViewHolder.ivChannel = (ImageView) convertView.findViewById(R.id.ivChannel);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        Utils.loadImageURL(context, arChannel.get(position).get("logo"), mViewHolder.ivChannel);
        // The listener is set again on every bind so a recycled view captures the current
        // position; otherwise a tap would open the channel that view showed before.
        mViewHolder.ivChannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ChannelPlayerActivity.class);
                intent.putExtra(Const.TAG_NAME, arChannel.get(position).get("name"));
                intent.putExtra(Const.TAG_TEXTID, arChannel.get(position).get("textid"));
                intent.putExtra(Const.TAG_STREAM, arChannel.get(position).get("stream"));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The grid groups items by this id, and "headerid" must be a decimal integer string; a
        // missing or non-numeric value makes parseInt throw NumberFormatException.
        return Integer.parseInt(arChannel.get(position).get("headerid"));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.header_gridview, parent, false);
            mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.tvCategory);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }

        // Fresh WRAP_CONTENT params on every bind, so a recycled first header loses its margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // keep the first header clear of the action bar
        if (position == 0) {
            // Reads the theme's action bar height, which getDimension returns in pixels, or 0 when
            // the theme does not define the attribute, leaving no extra margin.
            android.content.res.TypedArray tv = this.context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            int actionBarSize = (int) tv.getDimension(0, 0);
            params.topMargin = actionBarSize;
        }
        mHeaderHolder.mTextView.setLayoutParams(params);

        // header text is the channel's category
        mHeaderHolder.mTextView.setText(arChannel.get(position).get("category"));
        return convertView;
    }

    public static class ViewHolder {
        public ImageView ivChannel;
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
    }
}
