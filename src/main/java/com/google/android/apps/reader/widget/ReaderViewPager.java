package com.google.android.apps.reader.widget;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class ReaderViewPager extends ViewPager {

    public ReaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderViewPager(Context context) {
        super(context);
    }

    /**
     * Opens the pager at startAt instead of page 0. An adapter with fewer than startAt + 1 pages
     * makes setCurrentItem clamp the position.
     */
    public void setAdapter(PagerAdapter pagerAdapter, int startAt) {
        // Populate the pager with a placeholder adapter of the same size
        // so that the starting position can be set before the real
        // adapter is supplied.
        final int count = pagerAdapter.getCount();
        super.setAdapter(new PlaceholderAdapter(count));
        // The placeholder has the real count, so setCurrentItem is not clamped before the real
        // pages exist.
        setCurrentItem(startAt);

        // Save the pager state so the position carries over.
        final Parcelable savedState = onSaveInstanceState();
        // Unset the current adapter.
        super.setAdapter(null);
        // State is restored while no adapter is set. This order leaves the saved position pending,
        // so the next adapter starts there.
        onRestoreInstanceState(savedState);

        super.setAdapter(pagerAdapter);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Below API 14, a ScrollableView answers alone and its children are never searched. The
        // check is false whenever checkV is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Before Ice Cream Sandwich, ask scrollable children directly
            // whether they can scroll horizontally.
            if (v instanceof ScrollableView) {
                final ScrollableView scrollableView = (ScrollableView) v;
                // dx is negated, so a drag of +dx asks whether the content can move by -dx.
                return checkV && scrollableView.isHorizontallyScrollable(-dx);
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * A placeholder adapter used to make sure the right number of
     * pages is reported.
     */
    private static final class PlaceholderAdapter extends PagerAdapter {

        /**
         * Pages are plain Integer positions and isViewFromObject is always false. The placeholder
         * never owns a child view.
         */
        private final int mCount;

        private PlaceholderAdapter(int count) {
            mCount = count;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {}

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return false;
        }

    }
}
