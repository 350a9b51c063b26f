/*
 * Shows channels as fixed-size image tiles, each bound to a Service model. Binding loads the first
 * promo image of the service's technical record, or Const.urlCoverNull when there is none. Every
 * tile gets the same click listener supplied by the caller. Each tile's tag holds its Service, so
 * that listener can learn which channel was tapped through getTag on the clicked view.
 */
package com.norsato.epg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norsato.epg.R;
import com.norsato.epg.model.Service;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewChannelListAdapter extends RecyclerView.Adapter<RecyclerViewChannelListAdapter.ViewHolder> {
    private ArrayList<com.norsato.epg.model.Service> arChannel = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    int width, height;
    View.OnClickListener clickListener;

    public RecyclerViewChannelListAdapter(Context context, List<Service> arChannel, int _width, int _height, View.OnClickListener _clickListener) {
        this.context = context;
        // The cast requires the caller to pass an ArrayList, and any other List type throws
        // ClassCastException here; the reference is kept, not copied.
        this.arChannel = (ArrayList<com.norsato.epg.model.Service>) arChannel;
        this.width = _width;
        this.height = _height;
        this.clickListener = _clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_recycle_channel_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Service service = arChannel.get(position);

        // Every tile gets the same width and height, in pixels, given to the constructor.
        viewHolder.rltChannel.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        if (service.getTechnical() != null){
            if(service.getTechnical().getPromoImages() != null && !service.getTechnical().getPromoImages().isEmpty()){
                // Only the first promo image is used, and the element must be a String. A null
                // technical record or a null or empty promo image list falls back to urlCoverNull.
                Utils.loadImageURL(context, service.getTechnical().getPromoImages().get(0), viewHolder.ivChannel);
            }else{
                Utils.loadImageURL(context, Const.urlCoverNull, viewHolder.ivChannel);
            }
        }else{
            Utils.loadImageURL(context, Const.urlCoverNull, viewHolder.ivChannel);
        }
        // One listener serves all tiles, and the tag set next is what tells them apart; the tag is
        // overwritten on each bind, so a recycled view holds the Service of its current position.
        viewHolder.rltChannel.setOnClickListener(clickListener);
        viewHolder.rltChannel.setTag(service);
    }

    @Override
    public int getItemCount() {
        return arChannel.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rltChannel;
        ImageView ivChannel;
        public ViewHolder(View itemView) {
            super(itemView);
            rltChannel = (RelativeLayout) itemView.findViewById(R.id.rltChannel);
            ivChannel = (ImageView) itemView.findViewById(R.id.ivChannel);
        }
    }
}
