/*
 * Puts header views in the first rows of a GridView, each spanning the full row, in front of the
 * caller's adapter. addHeaderView wraps each view in a FullWidthLayout and keeps the wrapper in
 * mHeaders. setAdapter then hands the grid a HeaderAdapter, which gives the first headers ×
 * columns positions to the headers and shifts every later position down to the caller's adapter.
 * FullWidthLayout sizes each header to the grid's inner width rather than to one column.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView whose header views each take a whole row. A header fills its row's first position and
 * empty fillers take the rest, so with numColumns = 2 and one header the items start at position 2.
 * Headers must be added before setAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Shared with HeaderAdapter, which reads its size on every call. Each entry is the wrapper,
     * not the caller's view.
     */
    private ArrayList<FrameLayout> mHeaders = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        // The wrapper is what lets the header measure at full width, and it is the view returned
        // for the header's first cell.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        mHeaders.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers or a null adapter, the grid gets the caller's adapter unwrapped.
        super.setAdapter(mHeaders.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    /**
     * Measures its header at the grid's full inner width instead of one column's width.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // This uses the grid's measured width from its current measure pass, minus padding, so
            // the header matches the content area. For example, 1080 wide with 16 + 16 padding
            // gives exactly 1048. The height spec passes through unchanged.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter implements ListAdapter {
        private ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int headerPositions() {
            // Math.max keeps a column count below 1 from giving zero or negative positions. For
            // example, 2 headers in 3 columns take positions 0..5.
            return mHeaders.size() * Math.max(1, getNumColumns());
        }

        @Override
        public int getCount() {
            return headerPositions() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerPositions() ? null : mAdapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            return position < headerPositions() ? -1 : mAdapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerPositions()) {
                return mAdapter.getView(position - headerPositions(), convertView, parent);
            }
            // Position / columns picks the header. With 3 columns, position 4 is header 1, and 4 %
            // 3 = 1 makes it a filler.
            FrameLayout header = mHeaders.get(position / Math.max(1, getNumColumns()));
            if (position % Math.max(1, getNumColumns()) == 0) {
                return header;
            }
            // The rest of the header's row: an empty view as tall as the header.
            View filler = new View(parent.getContext());
            filler.setVisibility(View.INVISIBLE);
            // This is the header's last laid-out height, which is 0 before its first layout.
            filler.setMinimumHeight(header.getHeight());
            return filler;
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps header and filler views out of recycling, so they never
            // reach the inner adapter as convertView.
            return position < headerPositions() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // The count includes header positions, so the adapter is never empty while headers
            // exist.
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler positions are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerPositions() && mAdapter.isEnabled(position - headerPositions());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the inner adapter, so its change notifications reach the grid
            // directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
