/*
 * Fills a grid whose position 0 is a header and whose later positions each show one playlist
 * entry, so the entry index is always position minus one. The header shows the category title and
 * logo and sets up a horizontal nested RecyclerView over the same playlist through RecycleAdapter,
 * but leaves that list and its heading hidden. Item cells take their size from the static
 * thumbWidth and thumbHeight of CategoryFragment. They show the title over a gradient only when
 * the cell is not taller than it is wide, and they open VodDetailActivity when the cover is
 * tapped.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.R;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.fragment.CategoryFragment;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class GridRecyclerViewCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    Context context;
    private ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<HashMap<String, String>>();
    String titleCategory;
    String urlLogo;

    /**
     * Replaced by a new RecycleAdapter each time the header is bound.
     */
    private RecycleAdapter recommendAdapter;

    int thumbWidth;
    int thumbHeight;

    public GridRecyclerViewCategoryAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist,
                                           String titleCategory, String urlLogo) {
        this.context = context;
        this.arPlaylist = arPlaylist;
        this.titleCategory = titleCategory;
        this.urlLogo = urlLogo;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty playlist still shows one header row. Three
        // entries give four positions.
        return arPlaylist.size() + 1;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Header and item holders are told apart by class, matching the types from
        // getItemViewType.
        if(holder instanceof VHHeader) {
            VHHeader VHheader = (VHHeader)holder;
            VHheader.tvTitleRecommendation.setText("Đề xuất");
            // The heading text is set and then hidden, and the nested list is hidden as well.
            VHheader.tvTitleRecommendation.setVisibility(View.GONE);

            VHheader.tvTitleCategory.setText(titleCategory);
            // The logo is loaded only when a URL was given; otherwise the header's logo view is
            // left as it is.
            if (urlLogo != null) {
                Utils.loadImageURL(context, urlLogo, VHheader.ivLogo);
            }

            // Here position is always 0, so the header height comes from the first playlist entry
            // when there is one. That entry must have a numeric "height", or this throws.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    arPlaylist.isEmpty() ? LinearLayout.LayoutParams.WRAP_CONTENT
                            : Integer.parseInt(arPlaylist.get(position).get("height")));
            // Margins of 5dp above and 10dp below, converted to pixels for this device.
            params.topMargin = (int) Utils.convertDpToPixel(5, context);
            params.bottomMargin = (int) Utils.convertDpToPixel(10, context);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            VHheader.headerRecyclerview.setLayoutManager(mLayoutManager);
            VHheader.headerRecyclerview.setLayoutParams(params);
            // Tells the nested list that changes to its adapter's contents do not change its own
            // size.
            VHheader.headerRecyclerview.setHasFixedSize(true);

            recommendAdapter = new RecycleAdapter(context, arPlaylist);
            VHheader.headerRecyclerview.setAdapter(recommendAdapter);

            VHheader.headerRecyclerview.setVisibility(View.GONE);
        }
        else if (holder instanceof VHItem) {
            VHItem VHitem = (VHItem)holder;

            // The size is read from CategoryFragment's static fields at bind time, so every cell
            // uses whatever values they hold at that moment.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    CategoryFragment.thumbWidth, CategoryFragment.thumbHeight);
            VHitem.rltRecycleItem.setLayoutParams(params);

            // For example, position 2 binds arPlaylist.get(1), the second entry.
            Utils.loadImageURL(context, arPlaylist.get(position - 1).get("thumb"), VHitem.ivVODCover);

            // A cell taller than it is wide, such as 200 by 300, hides its title. A 300 by 200
            // cell shows the title over the gradient.
            if (CategoryFragment.thumbWidth < CategoryFragment.thumbHeight) {
                VHitem.tvHorizontalThumb.setVisibility(View.GONE);
            }
            else {
                int[] colors = {context.getResources().getColor(R.color.background_signon), 0xFFFFFF};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

                if (Build.VERSION.SDK_INT >= 16) {
                    VHitem.llHorizontalThumb.setBackground(gradientDrawable);
                } else {
                    VHitem.llHorizontalThumb.setBackgroundDrawable(gradientDrawable);
                }

                VHitem.tvHorizontalThumb.setVisibility(View.VISIBLE);
                VHitem.tvHorizontalThumb.setText(arPlaylist.get(position - 1).get("title"));
            }

            // Visibility is set both ways because recycled cells may carry the previous entry's
            // visibility.
            if (arPlaylist.get(position -1).get("description") == null) {
                VHitem.tvHorizontalThumbDesc.setVisibility(View.GONE);
            }
            else {
                VHitem.tvHorizontalThumbDesc.setVisibility(View.VISIBLE);
                VHitem.tvHorizontalThumbDesc.setText(arPlaylist.get(position - 1).get("description"));
            }

            VHitem.ivVODCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the entry at the position captured when this cell was
                    // bound.
                    Intent i = new Intent(context, VodDetailActivity.class);
                    i.putExtra("id", arPlaylist.get(position - 1).get("id"));
                    i.putExtra("seriesRef", arPlaylist.get(position -1).get("seriesRef"));
                    // The whole playlist is passed along. ArrayList and HashMap are Serializable,
                    // so this call goes through the Serializable putExtra overload.
                    i.putExtra("arPlaylist", arPlaylist);
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is an item.
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder holder = null;
        if (i == TYPE_HEADER) {
            EPGLog.v("header", "header");
            final View v = LayoutInflater.
                    from(viewGroup.getContext())
                    .inflate(R.layout.header_gridrecyclerview_recommendation, viewGroup, false);
            holder = new VHHeader(v);

        } else if (i == TYPE_ITEM) {
            View v = LayoutInflater.
                    from(viewGroup.getContext())
                    .inflate(R.layout.horizontal_recycle_item, viewGroup, false);
            holder = new VHItem(v);

        } else {
            // Not reached through getItemViewType, which returns only TYPE_HEADER or TYPE_ITEM.
            throw new RuntimeException("there is no type that matches the type "
                    + i + " + make sure your using types correctly");
        }

        return holder;
    }

    /**
     * Holds the views of one playlist cell. The cover image is found under the ivHorizontalThumb
     * id.
     */
    class VHItem extends RecyclerView.ViewHolder {

        RelativeLayout rltRecycleItem;
        ImageView ivVODCover;
        LinearLayout llHorizontalThumb;
        TextView tvHorizontalThumb;
        TextView tvHorizontalThumbDesc;

        public VHItem(View v) {
            super(v);

            rltRecycleItem = (RelativeLayout) v.findViewById(R.id.rltRecycleItem);

            ivVODCover = (ImageView) v.findViewById(R.id.ivHorizontalThumb);

            llHorizontalThumb = (LinearLayout) v.findViewById(R.id.llHorizontalThumb);
            tvHorizontalThumb = (TextView) v.findViewById(R.id.tvHorizontalThumb);
            tvHorizontalThumbDesc = (TextView) v.findViewById(R.id.tvHorizontalThumbDesc);

        }
    }

    /**
     * Holds the header's views, including the nested horizontal list.
     */
    class VHHeader extends RecyclerView.ViewHolder {

        TextView tvTitleRecommendation;
        RecyclerView headerRecyclerview;

        TextView tvTitleCategory;
        ImageView ivLogo;

        public VHHeader(View v) {
            super(v);
            tvTitleRecommendation = (TextView) v.findViewById(R.id.tvTitleRecommendation);
            headerRecyclerview = (RecyclerView) v.findViewById(R.id.headerRecyclerview);
            tvTitleCategory = (TextView) v.findViewById(R.id.tvTitleCategory);
            ivLogo = (ImageView) v.findViewById(R.id.ivLogo);

        }
    }
}
