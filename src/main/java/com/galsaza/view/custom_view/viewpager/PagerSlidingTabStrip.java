/*
 * Builds one equally weighted text tab per adapter page inside a horizontal linear layout, and
 * paints a bar under the current tab. setViewPager must be called to do anything. It adds a page
 * listener to the pager, builds the tabs and syncs the position. After that, each scroll callback
 * stores the page and offset, and onDraw moves the bar part of the way towards the next tab. All
 * three pager callbacks are forwarded to the optional pageListener, which is read at call time, so
 * it can be set before or after setViewPager. The tabs are built only in notifyDataSetChanged,
 * which only setViewPager calls.
 */
package com.galsaza.view.custom_view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs over a view pager: one tab per page with the page's title, a line under the current
 * tab that follows the swipe, and a tap on a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsLayout;
    private final Paint indicatorPaint = new Paint();
    /**
     * Bar thickness: 3dp converted to pixels.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the swipe from currentPosition towards the next page.
     */
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width, so the weighted tabs share the full width.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this call the indicator bar would never be
        // painted.
        setWillNotDraw(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.WHITE);
        indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs only after the pager is stored, because the tab click handlers and the
        // position sync use it.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        tabsLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gives zero tabs, and onDraw then draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Picks up the pager's page at once, so the bar starts under the right tab before any
        // scroll callback arrives.
        currentPosition = pager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsLayout.getChildCount() == 0) {
            return;
        }
        View current = tabsLayout.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Mid-swipe, both edges move in proportion towards the next tab. For example, with the
        // current tab at 0–100, the next at 100–200 and an offset of 0.25, the bar spans 25–125.
        // The last tab has no next tab, so its bar stays put.
        if (currentOffset > 0f && currentPosition < tabsLayout.getChildCount() - 1) {
            View next = tabsLayout.getChildAt(currentPosition + 1);
            left = left + currentOffset * (next.getLeft() - left);
            right = right + currentOffset * (next.getRight() - right);
        }
        // The bar sits flush with the bottom edge of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
