/*
 * A ViewPager whose pages are its own child views. setupPager installs an adapter that returns
 * child N for page N and keeps every child alive off screen. It also registers an internal page
 * listener, which moves an optional PageIndicator to the selected page and forwards every event to
 * the caller's listener. Overriding setOnPageChangeListener stores the caller's listener instead
 * of replacing the internal one.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BasePager extends ViewPager {

    private PageIndicator indicator = null;

    private OnPageChangeListener userPageListener;
    private OnPageChangeListener pageListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The indicator is updated before the caller's listener hears of the new page.
            if (indicator != null) {
                indicator.setCurrentPage(position);
            }

            if (userPageListener != null) {
                userPageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (userPageListener != null) {
                userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (userPageListener != null) {
                userPageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public BasePager(Context context) {
        super(context);
    }

    public BasePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setupPager() {
        // A limit equal to the child count keeps every page within range, because
        // ChildPagerAdapter defines no destroyItem for pages that leave it.
        setOffscreenPageLimit(getChildCount());
        setAdapter(new ChildPagerAdapter());
        // Calls super directly, because this class's own override only records the caller's
        // listener.
        super.setOnPageChangeListener(pageListener);
    }

    public void setIndicator(PageIndicator indicator) {
        this.indicator = indicator;
    }

    public int getPageCount() {
        return getChildCount();
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        userPageListener = listener;
    }

    private class ChildPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the existing child without adding it to the container, since the pages are
            // already children of the pager.
            return getChildAt(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page objects are the child views themselves, so an identity comparison matches a
            // view to its page.
            return arg0 == arg1;
        }
    }
}
