/*
 * Stand-in for StickyListHeaders 1.x (com.emilsjolander.components.stickylistheaders): a ListView
 * that shows each group's header above the group's first row and keeps the header of the group at
 * the top pinned while scrolling. Positions, ids, clicks and long clicks stay item positions (plus
 * any header views added with addHeaderView, as in a plain ListView).
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    private StickyAdapter mStickyAdapter;
    private View mPinnedHeader;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A StickyListHeadersAdapter gets its group headers; any other adapter is shown as given. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mPinnedHeader = null;
        if (adapter instanceof StickyListHeadersAdapter) {
            mStickyAdapter = new StickyAdapter((StickyListHeadersAdapter) adapter);
            super.setAdapter(mStickyAdapter);
        } else {
            mStickyAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /** Draws the header of the group at the top over the rows, pushed up by the next group's. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mStickyAdapter == null) {
            return;
        }
        int headerViews = getHeaderViewsCount();
        int first = getFirstVisiblePosition();
        int top = getPaddingTop();
        int count = mStickyAdapter.getCount();
        for (int i = 0; i < getChildCount(); i++) {
            int item = first + i - headerViews;
            if (item < 0) {
                continue;
            }
            if (item >= count) {
                return;
            }
            View row = getChildAt(i);
            boolean groupStart = mStickyAdapter.isGroupStart(item);
            if (row.getTop() > top || (row.getTop() == top && groupStart)) {
                return;
            }
            drawPinnedHeader(canvas, i, item);
            return;
        }
    }

    /**
     * The pinned header is only drawn onto the canvas and never added as a child, so taps on it
     * fall through to the rows beneath, whereas the library lets a tap on the sticky header reach
     * its header click listener.
     */
    private void drawPinnedHeader(Canvas canvas, int childIndex, int item) {
        mPinnedHeader = mStickyAdapter.getDelegate().getHeaderView(item, mPinnedHeader, this);
        if (mPinnedHeader == null || mPinnedHeader.getParent() != null) {
            // An adapter that hands out a header already placed in a row keeps it there.
            mPinnedHeader = null;
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams params = mPinnedHeader.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, width, height);

        int top = getPaddingTop();
        int offset = 0;
        int first = getFirstVisiblePosition();
        int headerViews = getHeaderViewsCount();
        for (int j = childIndex + 1; j < getChildCount(); j++) {
            int next = first + j - headerViews;
            if (next >= mStickyAdapter.getCount()) {
                break;
            }
            if (mStickyAdapter.isGroupStart(next)) {
                offset = Math.min(0, getChildAt(j).getTop() - (top + height));
                break;
            }
        }

        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top + offset);
        mPinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Row of the list: the group header (shown on a group's first row only) above the item view. */
    private static class RowView extends LinearLayout {

        private View mHeader;
        private View mItem;

        RowView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setHeader(View header, boolean show) {
            if (header != mHeader) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                mHeader = header;
                if (header != null) {
                    if (header.getParent() instanceof ViewGroup) {
                        ((ViewGroup) header.getParent()).removeView(header);
                    }
                    addView(header, 0);
                }
            }
            if (mHeader != null) {
                mHeader.setVisibility(show ? VISIBLE : GONE);
            }
        }

        void setItem(View item) {
            if (item != mItem) {
                if (mItem != null) {
                    removeView(mItem);
                }
                mItem = item;
                if (item != null) {
                    if (item.getParent() instanceof ViewGroup) {
                        ((ViewGroup) item.getParent()).removeView(item);
                    }
                    addView(item);
                }
            }
        }
    }

    /** Hands every call on to the app's adapter; only the row views are wrapped. */
    private static class StickyAdapter extends BaseAdapter {

        private final StickyListHeadersAdapter mDelegate;

        StickyAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        StickyListHeadersAdapter getDelegate() {
            return mDelegate;
        }

        boolean isGroupStart(int position) {
            return position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1);
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mDelegate.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(parent.getContext());
            row.setItem(mDelegate.getView(position, row.mItem, row));
            if (isGroupStart(position)) {
                row.setHeader(mDelegate.getHeaderView(position, row.mHeader, row), true);
            } else {
                row.setHeader(row.mHeader, false);
            }
            return row;
        }
    }
}
