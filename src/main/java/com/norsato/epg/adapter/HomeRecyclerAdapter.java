/*
 * Feeds home-screen rows of playlist maps into a RecyclerView, and lets callers prepend or append
 * batches followed by a full refresh. onCreateViewHolder inflates the horizontal item layout into
 * a static holder. onBindViewHolder sizes each cell from its "width" and "height" strings and
 * loads the thumbnail. Non-portrait items get a title over a gradient, and the description shows
 * whenever it is present.
 */
package com.norsato.epg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.R;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.ViewHolder> {
    LayoutInflater inflater;
    Context context;
    int thumbWidth, thumbHeight;
    ArrayList<HashMap<String, String>> arPlaylist = new ArrayList<>();

    public HomeRecyclerAdapter(Context con, ArrayList<HashMap<String, String>> arrList, int thumbWidth, int thumbHeight) {
        context = con;
        arPlaylist = arrList;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    /**
     * Inserts the batch at index 0 in its own order, so [a,b] added to [c] gives [a,b,c]. It
     * changes the caller's list in place, because arPlaylist is that same object.
     */
    public void addArticleFirst(ArrayList<HashMap<String, String>> list) {
        arPlaylist.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * Inserting at size() appends, so [c] plus [a,b] gives [c,a,b]. notifyDataSetChanged then
     * rebinds every visible row rather than only the new ones.
     */
    public void addArticleLast(ArrayList<HashMap<String, String>> list) {
        arPlaylist.addAll(arPlaylist.size(), list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arPlaylist.size();
    }

    /**
     * Static, so holders keep no reference to the adapter. The child views are looked up once per
     * inflated item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rltRecycleItem;
        public ImageView ivHorizontalThumb;
        public LinearLayout llHorizontalThumb;
        public TextView tvHorizontalThumb;
        public TextView tvHorizontalThumbDesc;

        public ViewHolder(View itemView) {
            super(itemView);
            rltRecycleItem = (RelativeLayout)itemView.findViewById(R.id.rltRecycleItem);
            ivHorizontalThumb = (ImageView) itemView.findViewById(R.id.ivHorizontalThumb);
            llHorizontalThumb = (LinearLayout) itemView.findViewById(R.id.llHorizontalThumb);
            tvHorizontalThumb = (TextView) itemView.findViewById(R.id.tvHorizontalThumb);
            tvHorizontalThumbDesc = (TextView) itemView.findViewById(R.id.tvHorizontalThumbDesc);
        }
    }

    /**
     * The NewApi warning is suppressed because the only newer call, setBackground, is guarded by
     * the SDK check below.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Integer.parseInt throws NumberFormatException if "width" or "height" is missing or not
        // numeric. The parsed values become the cell's pixel size.
        int widthThumb = Integer.parseInt(arPlaylist.get(position).get("width"));
        int heightThumb = Integer.parseInt(arPlaylist.get(position).get("height"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthThumb, heightThumb);
        viewHolder.rltRecycleItem.setLayoutParams(params);
        Utils.loadImageURL(context, arPlaylist.get(position).get("thumb"), viewHolder.ivHorizontalThumb);

        // A portrait item (e.g. 180x270) hides its title. Square or landscape items (e.g. 320x180)
        // get the gradient and title.
        if(widthThumb < heightThumb) {
            viewHolder.tvHorizontalThumb.setVisibility(View.GONE);
        }else {
            // Gradient

            GradientDrawable gd;
            int[] colors = new int[2];
            colors[0] = context.getResources().getColor(R.color.background_signon);
            // 0xFFFFFF has a zero alpha byte, so the gradient fades from background_signon at the
            // bottom to transparent at the top.
            colors[1] = 0xFFFFFF;
            gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                viewHolder.llHorizontalThumb.setBackground(gd);
            } else {
                viewHolder.llHorizontalThumb.setBackgroundDrawable(gd);
            }
            viewHolder.tvHorizontalThumb.setVisibility(View.VISIBLE);
            viewHolder.tvHorizontalThumb.setText(arPlaylist.get(position).get("title"));
        }

        // Visibility is set in both branches because holders are recycled. Otherwise a hidden
        // description would stay hidden for the next item bound to the same holder.
        if(arPlaylist.get(position).get("description")==null) {
            viewHolder.tvHorizontalThumbDesc.setVisibility(View.GONE);
        }
        else {
            viewHolder.tvHorizontalThumbDesc.setVisibility(View.VISIBLE);
            viewHolder.tvHorizontalThumbDesc.setText(arPlaylist.get(position).get("description"));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_recycle_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
}
