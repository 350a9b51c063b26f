// Stand-in for RollViewPager's LoopPagerAdapter (com.jude.rollviewpager, not served): a pager
// adapter whose pages go round, so the page after the last is the first again. Subclasses give
// the real pages through getView and getRealCount.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    /** viewPager: the RollPagerView that will show these pages (it is handed the adapter itself). */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    /** Rounds of the real pages the pager holds (ViewPager walks every page it jumps over). */
    private static final int ROUNDS = 200;

    /** One real page does not go round. */
    @Override
    public int getCount() {
        return getRealCount() <= 1 ? getRealCount() : getRealCount() * ROUNDS;
    }

    /** A first page in the middle of the loop. */
    public int getStartPosition() {
        int realCount = getRealCount();
        if (realCount <= 1) {
            return 0;
        }
        return realCount * (ROUNDS / 2);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
