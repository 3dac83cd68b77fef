/*
 * A horizontally scrolling strip holds a TabStrip row with one TextView per adapter page.
 * setViewPager builds the tabs once from the adapter's count and titles, and registers a single
 * PageListener. As pages move, the listener passes the pager's position and offset to the strip,
 * which draws an underline between the current and next tab, and scrolls the strip so that point
 * sits centred. On page selection the tabs' selected state and text colours change. If the adapter
 * is replaced, setViewPager must be called again.
 */
package com.telvomex.core.sharing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled by the adapter, the selected tab underlined
 * and scrolled into view as the pages move.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int TAB_PADDING_DP = 12;
    private static final int TEXT_SIZE_SP = 14;
    private static final int INDICATOR_THICKNESS_DP = 3;
    /**
     * Alpha 0xB3 is about 70 % opaque white for unselected tabs; the selected tab turns fully
     * opaque white.
     */
    private static final int UNSELECTED_TEXT_COLOR = 0xB3FFFFFF;

    private final TabStrip tabStrip;
    /**
     * One listener instance, so it can be removed from the old pager before it is added to a new
     * one.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fewer tabs than the width share it; more tabs scroll.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // WRAP_CONTENT width lets the row grow past the view and scroll. With fillViewport it is
        // stretched to at least the viewport width.
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Colours of the underline, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Rebuilds the tabs from the pager's adapter; called again after the adapter is replaced.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Unhooks the previous pager so its paging no longer moves this strip.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        tabStrip.removeAllViews();
        viewPager = pager;
        // With no pager or adapter the strip stays empty. A null pager also leaves no listener
        // registered.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);

        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the index for the click listener to capture.
            final int position = i;
            TextView tab = createTab(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 splits any spare width that fillViewport adds equally among the tabs.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Registering the listener fires no event for the page already showing, so the tab and
        // underline are set here.
        selectTab(pager.getCurrentItem());
        tabStrip.setPosition(pager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        // A null title shows as an empty tab.
        tab.setText(title == null ? "" : title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setTextColor(UNSELECTED_TEXT_COLOR);
        tab.setSingleLine(true);
        int padding = dp(TAB_PADDING_DP);
        tab.setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        // If the theme lacks the attribute, the tab gets no pressed-state background.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            tab.setBackgroundResource(background.resourceId);
        }
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            // Selected state also drives any state-dependent background. The colour is set by hand
            // because createTab sets a single fixed colour.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : UNSELECTED_TEXT_COLOR);
        }
    }

    /**
     * Scrolls so that the tab, moved on by the page offset, sits in the middle.
     */
    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the point the underline has reached. E.g. tab left 300, width 100, offset 0.5,
        // view width 400 gives 300 + 50 − 150 = 200.
        int target = tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // Negative targets near the first tab are clamped to 0. HorizontalScrollView.scrollTo also
        // clamps the far end to the child's width.
        scrollTo(Math.max(0, target), 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Tells a drag, where onPageScrolled already moves the underline, from a jump made while
         * idle.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the pair showing, and offset runs from 0 to 1 towards
            // the next page.
            tabStrip.setPosition(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A tap or setCurrentItem without a drag moves the underline here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setPosition(position, 0f);
                scrollToTab(position, 0f);
            }
            // Runs for drags too, so the text colours follow the page the pager settles on.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    /**
     * Row of tabs that draws the underline under the selected one, sliding towards the next tab
     * while the pager is dragged.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        /**
         * A single white colour until setSelectedIndicatorColors supplies others.
         */
        private int[] indicatorColors = {Color.WHITE};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default; the underline needs it.
            setWillNotDraw(false);
        }

        void setIndicatorColors(int... colors) {
            // A null or empty array keeps the colours already in use.
            if (colors != null && colors.length > 0) {
                indicatorColors = colors;
                invalidate();
            }
        }

        void setPosition(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Interpolates both edges towards the next tab, e.g. offset 0.25 with left edges 0 and
            // 100 gives a left of 25.
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The colour switches to the next tab's once the drag passes halfway.
            int colorPosition = selectionOffset > 0.5f ? selectedPosition + 1 : selectedPosition;
            // Colours repeat by position, e.g. with two colours tab 3 uses colour 1.
            indicatorPaint.setColor(indicatorColors[colorPosition % indicatorColors.length]);
            // A 3 dp bar along the strip's bottom edge, using the outer class's dp().
            canvas.drawRect(left, getHeight() - dp(INDICATOR_THICKNESS_DP), right, getHeight(), indicatorPaint);
        }
    }
}
