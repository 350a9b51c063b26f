/*
 * Shows recently viewed items as fixed-size thumbnail cards in a RecyclerView. Each item is a
 * string map whose Const.FAVORITE_TYPE value picks between a VOD entry (title, thumb) and a
 * channel entry (name, logo). Binding sizes the card, lays a bottom-to-top gradient behind the
 * caption and loads the image through Utils.loadImageURL. A tap opens VodDetailActivity or
 * ChannelPlayerActivity and moves the tapped entry to the front of two shared static lists,
 * MainActivityNavigationView.arTempRecentlyID and EPGApplication.arRecentlyView, then asks
 * HomeDemoFragment.recentlyAdapter to redraw. Because the same position indexes all three lists,
 * they must stay index-aligned with this adapter's list.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.R;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.fragment.HomeDemoFragment;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentlyViewAdapter extends RecyclerView.Adapter<RecentlyViewAdapter.ViewHolder> {
    /**
     * The constructor replaces this initial empty list with the caller's list reference, so later
     * changes made to that list show up here after a notify.
     */
    ArrayList<HashMap<String,String>> arRecentlyView = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    /**
     * Card size in pixels, applied to every item alike, unlike RecycleAdapter, which reads the
     * size from each item.
     */
    int thumbWidth;
    int thumbHeight;
    public RecentlyViewAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist, int _thumbWidth, int _thumbHeight) {
        this.context = context;
        this.arRecentlyView = arPlaylist;

        this.thumbWidth = _thumbWidth;
        this.thumbHeight = _thumbHeight;
    }

    /**
     * Looks up the card root, image, caption and caption container once for each inflated
     * horizontal_favorite_item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivHorizontalThumb;
        public LinearLayout llHorizontalThumb;
        public TextView tvHorizontalThumb;
        public RelativeLayout rltRecycleItem;
        public ViewHolder(View itemView) {
            super(itemView);
            rltRecycleItem = (RelativeLayout) itemView.findViewById(R.id.rltRecycleItem);
            ivHorizontalThumb = (ImageView) itemView.findViewById(R.id.ivHorizontalThumb);
            llHorizontalThumb = (LinearLayout) itemView.findViewById(R.id.llHorizontalThumb);
            tvHorizontalThumb = (TextView) itemView.findViewById(R.id.tvHorizontalThumb);
        }
    }

    @Override
    public int getItemCount() {
        return arRecentlyView.size();
    }

    @Override
    @SuppressLint("NewApi")
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The size is set on each bind, not once at creation, because a holder can be reused for
        // any position.
        viewHolder.rltRecycleItem.setLayoutParams(new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight));

        // opaque black fading to transparent white
        int[] colors = { 0xFF000000, 0x00FFFFFF };

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable; the NewApi suppression on the method covers this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewHolder.llHorizontalThumb.setBackground(gradientDrawable);
        } else {
            viewHolder.llHorizontalThumb.setBackgroundDrawable(gradientDrawable);
        }

        // Integer.parseInt throws NumberFormatException if the type value is missing (null) or not
        // a number; any type other than VOD is shown as a channel.
        if(Integer.parseInt(arRecentlyView.get(position).get(Const.FAVORITE_TYPE)) == Const.FAVORITE_TYPE_VOD){
            viewHolder.tvHorizontalThumb.setText(arRecentlyView.get(position).get("title"));
            Utils.loadImageURL(context, arRecentlyView.get(position).get("thumb"), viewHolder.ivHorizontalThumb);
        }
        else{
            viewHolder.tvHorizontalThumb.setText(arRecentlyView.get(position).get("name"));
            Utils.loadImageURL(context,arRecentlyView.get(position).get("logo"), viewHolder.ivHorizontalThumb);
        }
        viewHolder.ivHorizontalThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("arTempRecentlyID", MainActivityNavigationView.arTempRecentlyID.toString());

                // The type is read again at tap time, from the adapter list at the position
                // captured when this view was bound.
                if(Integer.parseInt(arRecentlyView.get(position).get(Const.FAVORITE_TYPE)) == Const.FAVORITE_TYPE_VOD){
                    Intent i = new Intent(context, VodDetailActivity.class);
                    i.putExtra("id", arRecentlyView.get(position).get("id"));

                    // The whole list travels as a Serializable extra, since ArrayList and HashMap
                    // are both Serializable.
                    i.putExtra("arPlaylist", arRecentlyView);

                    // Stack Array hashmap
                    String idTemp = EPGApplication.arRecentlyView.get(position).get("id");

                    // Move-to-front: the id is read before removal so it can be reinserted at
                    // index 0. For example, tapping position 2 of [a,b,c,d] gives [c,a,b,d]. The
                    // id comes from EPGApplication.arRecentlyView, so that list's entry at this
                    // position must match the tapped card.
                    MainActivityNavigationView.arTempRecentlyID.remove(position);
                    MainActivityNavigationView.arTempRecentlyID.add(0, idTemp);

                    // A fresh map holds only id, title, thumb and the VOD type, so any other keys
                    // of the old entry are dropped when it moves to the front.
                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("id", EPGApplication.arRecentlyView.get(position).get("id"));
                    hm.put("title", EPGApplication.arRecentlyView.get(position).get("title"));
                    hm.put("thumb", EPGApplication.arRecentlyView.get(position).get("thumb"));
                    hm.put(Const.FAVORITE_TYPE, String.valueOf(Const.FAVORITE_TYPE_VOD));

                    // Removing and then inserting at 0 leaves the list size unchanged.
                    EPGApplication.arRecentlyView.remove(position);
                    EPGApplication.arRecentlyView.add(0, hm);

                    context.startActivity(i);
                    // Redraws the home screen's adapter so its cards follow the new order;
                    // HomeDemoFragment.recentlyAdapter must be non-null at this point.
                    HomeDemoFragment.recentlyAdapter.notifyDataSetChanged();
                }
                else{
                    Intent intent = new Intent(context, ChannelPlayerActivity.class);
                    intent.putExtra(Const.TAG_NAME, arRecentlyView.get(position).get("name"));
                    intent.putExtra(Const.TAG_TEXTID, arRecentlyView.get(position).get("textid"));
                    intent.putExtra(Const.TAG_STREAM, arRecentlyView.get(position).get("stream"));
                    intent.putExtra(Const.TAG_DRMID, arRecentlyView.get(position).get("drmId"));
                    intent.putExtra(Const.TAG_PLAYID, arRecentlyView.get(position).get(Const.TAG_PLAYID));

                    // update Stack Array hashmap
                    String idTemp = EPGApplication.arRecentlyView.get(position).get("textid");
                    // For channels the stored key is the text id rather than id, so
                    // arTempRecentlyID can hold both VOD ids and channel text ids.
                    MainActivityNavigationView.arTempRecentlyID.remove(position);
                    MainActivityNavigationView.arTempRecentlyID.add(0, idTemp);


                    HashMap<String, String> hm = new HashMap<>();
                    hm.put(Const.TAG_TEXTID,EPGApplication.arRecentlyView.get(position).get("textid"));
                    hm.put("name", EPGApplication.arRecentlyView.get(position).get("name"));
                    hm.put("logo", EPGApplication.arRecentlyView.get(position).get("logo"));
                    hm.put("stream", EPGApplication.arRecentlyView.get(position).get("stream"));
                    hm.put(Const.TAG_PLAYID, EPGApplication.arRecentlyView.get(position).get(Const.TAG_PLAYID));
                    // The entry is stamped FAVORITE_TYPE_CATCHUP, which binding shows as a channel
                    // because it is not the VOD type.
                    hm.put(Const.FAVORITE_TYPE, String.valueOf(Const.FAVORITE_TYPE_CATCHUP));

                    EPGApplication.arRecentlyView.remove(position);
                    EPGApplication.arRecentlyView.add(0, hm);

                    context.startActivity(intent);
                    HomeDemoFragment.recentlyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches the view itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_favorite_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
}
