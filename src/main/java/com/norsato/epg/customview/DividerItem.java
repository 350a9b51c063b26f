/*
 * Reserves space under each row of a RecyclerView and paints the theme's list divider drawable
 * into it, skipping the adapter's last item. The drawable is read once from the context's theme;
 * when the theme has none, no space is reserved and nothing is drawn.
 */
package com.norsato.epg.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under every row of a vertical list except the last one.
 */
public class DividerItem extends RecyclerView.ItemDecoration {

    /**
     * A single attribute is looked up, so the divider sits at index 0 of the styled result.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;

    public DividerItem(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        // TypedArray instances are pooled, so the array is recycled right after the one read.
        styledAttributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Room for the divider is left below each row but the last.
        if (mDivider != null && parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Horizontally the divider spans the list's content area between its left and right
        // paddings.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Compares the adapter position with the item count, so the last item gets no divider
            // even while other rows are on screen.
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the row's bottom margin and is as tall as the drawable, filling the gap
            // getItemOffsets left; e.g. a row ending at y=200 with margin 0 and a 2 px drawable
            // gets bounds 200 to 202.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
