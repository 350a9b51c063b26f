/*
 * Shows a grid of channel services, each cell holding one image picked from the service's
 * technical data. Every image shares the click listener passed in. The Service itself, not the
 * ViewHolder, is stored under the R.string.glide_request_key tag for whatever handles the click.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsato.epg.R;
import com.norsato.epg.model.Service;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GridRecyclerViewChannelListAdapter extends
        RecyclerView.Adapter<GridRecyclerViewChannelListAdapter.ViewHolder> {

    Context context;
    private ArrayList<Service> arChannel = new ArrayList<Service>();
    View.OnClickListener clickListener;

    public GridRecyclerViewChannelListAdapter(Context context, List<Service> arChannel,
                                              View.OnClickListener clickListener) {
        this.context = context;
        // The cast requires the list passed in to be an ArrayList; any other List implementation
        // throws ClassCastException here. The list itself is kept, not copied.
        this.arChannel = (ArrayList<Service>) arChannel;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return arChannel.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Service service = arChannel.get(i);

        // Only the first promo image is shown. When technical data or promo images are missing,
        // the Const.urlCoverNull image is loaded instead.
        if (service.getTechnical() != null) {
            if (service.getTechnical().getPromoImages() != null
                    && !service.getTechnical().getPromoImages().isEmpty()) {
                Utils.loadImageURL(context, service.getTechnical().getPromoImages().get(0), viewHolder.ivChannel);
            }
            else {
                Utils.loadImageURL(context, Const.urlCoverNull, viewHolder.ivChannel);
            }
        }
        else {
            Utils.loadImageURL(context, Const.urlCoverNull, viewHolder.ivChannel);
        }

        viewHolder.ivChannel.setOnClickListener(clickListener);
        // Set on every bind, so a recycled cell always carries the Service of its current
        // position.
        viewHolder.ivChannel.setTag(R.string.glide_request_key, service);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.
                from(viewGroup.getContext())
                .inflate(R.layout.grid_recycler_channel_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivChannel;

        public ViewHolder(View v) {
            super(v);

            // The only view this holder keeps; it is both the image target and the click source.
            ivChannel = (ImageView) v.findViewById(R.id.ivChannel);
        }
    }
}
