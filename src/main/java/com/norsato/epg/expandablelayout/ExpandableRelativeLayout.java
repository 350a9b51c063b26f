package com.norsato.epg.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height opens from 0 to its full size and closes back to 0. The full size is
 * the height the caller gave its layout params, or else the height its content asks for.
 */
public class ExpandableRelativeLayout extends RelativeLayout implements ExpandableLayout {

    private static final int DURATION = 300;

    private boolean isExpanded;
    private int expandedSize;
    /** the height this class wrote last, to tell it from one the caller set */
    private int lastSetHeight = -1;
    private ExpandableLayoutListenerAdapter listener;
    private ValueAnimator animator;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * Opens or closes at once, without animation and without telling the listener.
     */
    public void setExpanded(boolean expanded) {
        if (animator != null) {
            animator.cancel();
        }
        isExpanded = expanded;
        rememberExpandedSize();
        setHeight(expanded ? openHeight() : 0);
    }

    @Override
    public void toggle() {
        if (isExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void expand() {
        if (listener != null) {
            listener.onPreOpen();
        }
        isExpanded = true;
        rememberExpandedSize();
        animateHeight(openHeight());
    }

    private void collapse() {
        if (listener != null) {
            listener.onPreClose();
        }
        isExpanded = false;
        rememberExpandedSize();
        animateHeight(0);
    }

    /**
     * A positive height set by the caller (not by this class) is the open size from then on.
     */
    private void rememberExpandedSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height > 0 && params.height != lastSetHeight) {
            expandedSize = params.height;
        }
    }

    private int openHeight() {
        if (expandedSize > 0) {
            return expandedSize;
        }
        int widthSpec = getWidth() > 0
                ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        lastSetHeight = height;
        if (params == null) {
            return;
        }
        params.height = height;
        setLayoutParams(params);
    }

    private void animateHeight(final int to) {
        if (animator != null) {
            animator.cancel();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        int from = params != null && params.height >= 0 ? params.height : getHeight();
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(Utils.createInterpolator(0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
