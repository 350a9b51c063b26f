/*
 * Binds a list of series episodes, each a map read by "thumb", "title", "description" and "id", to
 * rows that show a poster beside an expandable description panel. Each bind picks the poster size
 * from the screen size, sizes the panel to match, and restores the panel's open state from
 * expandState. The expand and collapse callbacks write expandState and animate the arrow. Taps on
 * the arrow or title toggle the panel and collapse the row opened before it, tracked in
 * prePosition. Poster taps go to the caller's listener, and onClickImage holds a playback path
 * that checks sign-in, access and age rating before fetching media and starting the player.
 */
package com.norsato.epg.adapter;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.SignInActivity;
import com.norsato.epg.VodPlayerActivity;
import com.norsato.epg.expandablelayout.ExpandableLayout;
import com.norsato.epg.expandablelayout.ExpandableLayoutListenerAdapter;
import com.norsato.epg.expandablelayout.ExpandableRelativeLayout;
import com.norsato.epg.model.Media;
import com.norsato.epg.model.VodListener;
import com.norsato.epg.rest.VodApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewSeriesAdapter extends RecyclerView.Adapter<RecyclerViewSeriesAdapter.ViewHolder> {

    private Context context;
    private View.OnClickListener clickListener;
    /**
     * The caller's list itself is kept, not a copy, so getItemCount and every bind see later
     * changes to it.
     */
    private ArrayList<HashMap<String, String>> arPlaylist;
    /**
     * These three flags and codeRating are read only by onClickImage, to decide whether playback
     * may start at once, needs an age confirmation, or is refused.
     */
    private boolean isVODFree;
    private boolean isWatching;
    private int codeRating;
    /**
     * Forwarded unchanged to the player as the "vodId" extra for whichever episode is played.
     */
    private String vodId;
    private Media media;

    /**
     * Maps an adapter position to whether its panel is open, so the state survives view recycling;
     * SparseBooleanArray.get returns false for any position never stored.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    /**
     * Position of the last row whose arrow or title was tapped, or -1 before the first tap; used
     * to collapse that row when another one is tapped.
     */
    int prePosition = -1;

    /**
     * Seeds expandState with false for every index that exists now, so all rows start collapsed;
     * rows added later read as collapsed through get's default.
     */
    public RecyclerViewSeriesAdapter(Context context, ArrayList<HashMap<String, String>> arPlaylist, boolean isVODFree, boolean isWatching, int codeRating, String vodId, View.OnClickListener clickListener) {
        this.arPlaylist = new ArrayList<>();
        this.context = context;
        this.arPlaylist = arPlaylist;
        for (int i = 0; i < arPlaylist.size(); i++) {
            expandState.append(i, false);
        }
        this.isVODFree = isVODFree;
        this.isWatching = isWatching;
        this.codeRating = codeRating;
        this.vodId = vodId;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        int screenWidth = Utils.getScreenDimensions(context).x;
        int screenHeight = Utils.getScreenDimensions(context).y;
        int tempheight;
        int tempWidth;
        // Three size tiers keep a 2:3 poster. A 1080x1920 screen fails the first test (1920 is not
        // below 1776) and gets 300x450; 720x1280 passes it but not the inner test and gets
        // 200x300; 480x640 passes both and gets 150x225.
        if (screenHeight < 1776 && screenWidth < 1700) {
            if (screenHeight < 720 && screenWidth < 1280) {
                tempWidth = 150;
                tempheight = 225;
            } else {
                tempWidth = 200;
                tempheight = 300;
            }
        } else {
            tempWidth = 300;
            tempheight = 450;
        }

        // The cast requires the poster's parent in the row layout to be a RelativeLayout; the same
        // holds for the panel below.
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) viewHolder.ivPromoSeries.getLayoutParams();
        coverParams.width = tempWidth;
        coverParams.height = tempheight;
        viewHolder.ivPromoSeries.setLayoutParams(coverParams);
        // The panel is given the poster's height so both columns of the row line up.
        RelativeLayout.LayoutParams descLayoutParams = (RelativeLayout.LayoutParams) viewHolder.expandableLayout.getLayoutParams();
        descLayoutParams.height = tempheight;
        viewHolder.expandableLayout.setLayoutParams(descLayoutParams);

        // Every ".jpg" in the thumb URL is removed and Const.posterMovie is appended, e.g.
        // "x/ep1.jpg" becomes "x/ep1" followed by that suffix.
        String urlThumbnail = arPlaylist.get(position).get("thumb").replace(".jpg", "") + Const.posterMovie;

        Utils.loadImageURL(context, urlThumbnail, viewHolder.ivPromoSeries);
        viewHolder.tvTitle.setText(arPlaylist.get(position).get("title"));
        viewHolder.tvDescription.setText(arPlaylist.get(position).get("description"));
        // A recycled holder may still show another row's state, so the stored state for this
        // position is applied on every bind.
        viewHolder.expandableLayout.setExpanded(expandState.get(position));
        // The listener captures this bind's position and records each open or close in expandState
        // while rotating the arrow 0 to 180 degrees on open and back on close.
        viewHolder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                createRotateAnimator(viewHolder.buttonLayout, 0f, 180f).start();
                expandState.put(position, true);
            }

            @Override
            public void onPreClose() {
                createRotateAnimator(viewHolder.buttonLayout, 180f, 0f).start();
                expandState.put(position, false);
            }
        });

        // The rotation is set directly, without animation, so a recycled arrow matches the
        // restored panel state.
        viewHolder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);
        viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // When another row was opened before, its stored state is set to false and
                // notifyItemChanged rebinds it collapsed. This holder is also forced collapsed
                // first, so the toggle below always opens it. Example: row 0 is open and row 2 is
                // tapped, so row 0 is rebound closed and row 2 opens.
                if (prePosition != -1 && prePosition != position) {
                    expandState.append(prePosition, false);
                    viewHolder.expandableLayout.setExpanded(expandState.get(prePosition));
                    viewHolder.buttonLayout.setRotation(expandState.get(prePosition) ? 180f : 0f);
                    notifyItemChanged(prePosition);
                }
                // The listener callbacks record the resulting state; prePosition is updated
                // afterwards so the check above compares against the earlier tap.
                onClickButton(viewHolder.expandableLayout);
                prePosition = position;
            }
        });

        // The title uses the same logic as the arrow button, so tapping either one toggles the
        // panel.
        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (prePosition != -1 && prePosition != position) {
                    expandState.append(prePosition, false);
                    viewHolder.expandableLayout.setExpanded(expandState.get(prePosition));
                    viewHolder.buttonLayout.setRotation(expandState.get(prePosition) ? 180f : 0f);
                    notifyItemChanged(prePosition);
                }
                onClickButton(viewHolder.expandableLayout);
                prePosition = position;
            }
        });
        // The row's map is stored as a tag under R.string.glide_request_key so the shared click
        // listener can tell which episode's poster was tapped.
        viewHolder.ivPromoSeries.setOnClickListener(clickListener);
        viewHolder.ivPromoSeries.setTag(R.string.glide_request_key, arPlaylist.get(position));

    }

    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();

    }

    /**
     * Checks run in order: with no EPGApplication.token the user is offered sign-in; a signed-in
     * user with neither flag set gets the function_alert message; rating 0 or 1 plays at once; any
     * other rating first needs the user to confirm a dialog that shows the rating, e.g. 18.
     */
    private void onClickImage(final int position) {

        if (EPGApplication.token != null) {
            if (isVODFree || isWatching) {
                if (codeRating == 0 || codeRating == 1) {
                    // On success the player is started for a result with REQUESTCODE_BOOKMARK and
                    // receives the media parcel, typeStream "vod", vodId, start position 0 and the
                    // episode title; context must be an AppCompatActivity for the cast.
                    VodListener vodListener = new VodListener() {

                        @Override
                        public void onVodSuccess(Media media) {
                            Intent intent = new Intent(context, VodPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("vod", media);
                            intent.putExtra("typeStream", "vod");
                            intent.putExtra("vodId", vodId);
                            intent.putExtra("positionVideo", 0);
                            intent.putExtra("title", arPlaylist.get(position).get("title"));
                            intent.putExtras(bundle);
                            ((AppCompatActivity) context).startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                        }

                    };
                    // The media request is keyed by the row's "id"; the player opens only from the
                    // success callback.
                    VodApi.getMedia(arPlaylist.get(position).get("id"), vodListener, context);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle("Thông báo")
                            .setMessage("Nội dung dành cho lứa tuổi trên " + codeRating + ". " + context.getString(R.string.alert_rating))
                            .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    VodListener vodListener = new VodListener() {

                                        @Override
                                        public void onVodSuccess(Media media) {
                                            Intent intent = new Intent(context, VodPlayerActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("vod", media);
                                            intent.putExtra("typeStream", "vod");
                                            intent.putExtra("vodId", vodId);
                                            intent.putExtra("positionVideo", 0);
                                            intent.putExtra("title", arPlaylist.get(position).get("title"));
                                            intent.putExtras(bundle);
                                            ((AppCompatActivity) context).startActivityForResult(intent, Const.REQUESTCODE_BOOKMARK);
                                        }


                                    };
                                    // Same request and player launch as the unrated path, run only
                                    // after the user accepts the rating dialog.
                                    VodApi.getMedia(arPlaylist.get(position).get("id"), vodListener, context);
                                }
                            })
                            .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                Utils.showAlert((AppCompatActivity) context, context.getString(R.string.function_alert));
            }
        } else {
            // Without a token the positive button opens SignInActivity for a result with
            // REQUESTCODE_SIGNIN, so the host activity can react after sign-in.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("Thông báo")
                    .setMessage(context.getString(R.string.alert_signon))
                    .setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((AppCompatActivity) context).startActivityForResult(new Intent(context, SignInActivity.class), Const.REQUESTCODE_SIGNIN);
                        }
                    })
                    .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_expandable_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list, while expandState was sized at construction;
        // positions beyond it read as collapsed.
        return arPlaylist.size();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivPromoSeries;
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tvDuration;
        public ExpandableRelativeLayout expandableLayout;
        public RelativeLayout buttonLayout;

        /**
         * The casts require the inflated row layout to use these exact view types for each id.
         */
        public ViewHolder(View v) {
            super(v);
            buttonLayout = (RelativeLayout) v.findViewById(R.id.button);
            ivPromoSeries = (ImageView) v.findViewById(R.id.ivPromoSeries);
            expandableLayout = (ExpandableRelativeLayout) v.findViewById(R.id.expandableLayout);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDescription = (TextView) v.findViewById(R.id.tvDescription);
            tvDuration = (TextView) v.findViewById(R.id.tvDuration);

        }
    }

    /**
     * Returns an unstarted 300 ms rotation animator using the expandable-layout helper's
     * interpolator for code 8, and the callers start it.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(com.norsato.epg.expandablelayout.Utils.createInterpolator(8));
        return animator;
    }

}
