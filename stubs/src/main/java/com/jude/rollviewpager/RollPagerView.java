// Stand-in for the RollViewPager widget (com.jude.rollviewpager, not served): a small working
// replacement. A ViewPager that pages through its adapter, rolls on to the next page every few
// seconds while it is on screen, and shows a hint view (one point a page) at its bottom.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

public class RollPagerView extends RelativeLayout {
    /**
     * A fixed four-second delay; the library lets setPlayDelay change it.
     */
    private static final long ROLL_DELAY_MS = 4000;

    private final ViewPager viewPager;
    private ColorPointHintView hintView;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, ROLL_DELAY_MS);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHint();
            }
        });
    }

    /**
     * Takes only a ColorPointHintView and does not handle null, unlike the library, whose
     * setHintView takes any HintView and hides the hint for null.
     */
    public void setHintView(ColorPointHintView hintView) {
        if (this.hintView != null) {
            removeView(this.hintView);
        }
        this.hintView = hintView;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(hintView, params);
        showHint();
    }

    /** A LoopPagerAdapter starts in the middle of its pages, so it can be swiped both ways. */
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter) {
            viewPager.setCurrentItem(((LoopPagerAdapter) adapter).getStartPosition(), false);
        }
        showHint();
        removeCallbacks(roll);
        if (getWindowToken() != null) {
            postDelayed(roll, ROLL_DELAY_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(roll);
        postDelayed(roll, ROLL_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }

    private void showHint() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (hintView == null || adapter == null) {
            return;
        }
        int count = adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
        hintView.setPoints(count, count == 0 ? 0 : viewPager.getCurrentItem() % count);
    }
}
