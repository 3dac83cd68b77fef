package com.telvomex.core.sharing;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal carousel: items side by side, the one nearest the centre scaled up to maxScale and
 * the others less the farther they are, down to their own size. scrollToPosition centres an item.
 */
public class ScrollZoomLayoutManager extends RecyclerView.LayoutManager {
    private final int itemSpace;
    /**
     * Scale of the centred item; setMaxScale keeps it at 1 or more.
     */
    private float maxScale = 1.2f;
    private int itemWidth;
    private int itemHeight;
    // How far the row has scrolled; item n is centred when it equals n * interval.
    private int offset;
    private int pendingPosition = RecyclerView.NO_POSITION;

    /**
     * @param itemSpace gap between items in dp
     */
    public ScrollZoomLayoutManager(Context context, int itemSpace) {
        // Converted to pixels once: 8 dp is 16 px at a density of 2.
        this.itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSpace,
                context.getResources().getDisplayMetrics());
        setAutoMeasureEnabled(true);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = Math.max(1f, maxScale);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Distance between item centres: the centred item's scaled half, a neighbour's half and the
     * gap, so the centred item never overlaps its neighbours.
     */
    private int interval() {
        // With width 200, maxScale 1.2 and a gap of 16: 200 * 2.2 / 2 + 16 = 236. At least 1, so
        // the divisions in fill never divide by zero.
        return Math.max(1, (int) (itemWidth * (maxScale + 1f) / 2f) + itemSpace);
    }

    private int maxOffset() {
        // Five items at 236 give 944; a single item gives 0.
        return Math.max(0, (getItemCount() - 1) * interval());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // Every item is taken to be as large as the first one.
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);

        // Checked again because the list may have shrunk since scrollToPosition.
        if (pendingPosition != RecyclerView.NO_POSITION && pendingPosition < getItemCount()) {
            offset = pendingPosition * interval();
        }
        pendingPosition = RecyclerView.NO_POSITION;
        // Clamped so the offset stays in range after items are removed.
        offset = Math.min(Math.max(offset, 0), maxOffset());
        fill(recycler);
    }

    /**
     * Lays out the items that can be seen at the current offset and recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int interval = interval();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centre = getPaddingLeft() + width / 2f;
        // Left edge of item 0 at offset 0, so that it sits in the middle.
        int start = getPaddingLeft() + (width - itemWidth) / 2;
        // One extra item on each side, so partly visible and scaled-up neighbours are laid out;
        // the max keeps a negative result at 0.
        int firstVisible = Math.max(0, (offset - start - itemWidth) / interval - 1);
        int lastVisible = Math.min(getItemCount() - 1, (offset + width - start) / interval + 1);

        // Runs backwards because removing a child shifts the indices of the children after it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < firstVisible || position > lastVisible) {
                removeAndRecycleView(child, recycler);
            }
        }
        // The views that are kept go to scrap and are taken back by getViewForPosition below.
        detachAndScrapAttachedViews(recycler);

        int top = getPaddingTop() + (height - itemHeight) / 2;
        for (int position = firstVisible; position <= lastVisible; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int left = start + position * interval - offset;
            layoutDecorated(view, left, top, left + itemWidth, top + itemHeight);

            float distance = Math.abs(left + itemWidth / 2f - centre);
            // At interval 236: distance 0 gives 1.2, distance 118 gives 1.1, and distance 236 or
            // more gives 1.
            float scale = Math.max(1f, maxScale - (maxScale - 1f) * distance / interval);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /**
     * When the height wraps the items, room is left above and below for the scaled-up centre item.
     */
    @Override
    public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
        // A height of 300 with maxScale 1.2 adds 30 px above and 30 px below.
        int extra = (int) Math.ceil(childrenBounds.height() * (maxScale - 1f) / 2f);
        childrenBounds.top -= extra;
        childrenBounds.bottom += extra;
        super.setMeasuredDimension(childrenBounds, wSpec, hSpec);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A width of 0 means no layout has measured the items yet.
        if (getItemCount() == 0 || itemWidth == 0) {
            return 0;
        }
        int newOffset = Math.min(Math.max(offset + dx, 0), maxOffset());
        // Less than dx at either end, which tells RecyclerView where the edge is.
        int consumed = newOffset - offset;
        offset = newOffset;
        fill(recycler);
        return consumed;
    }

    /**
     * Centres item n on the next layout; positions outside the list (such as -1) are ignored.
     */
    @Override
    public void scrollToPosition(int position) {
        // Checked against the current count and again when the layout runs.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        pendingPosition = position;
        requestLayout();
    }
}
