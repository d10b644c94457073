/*
 * Wraps any ListAdapter so that each list row shows several consecutive wrapped items side by
 * side. Row position p covers wrapped indices p*columns up to p*columns+columns-1, and count,
 * enabled state, items and views are all computed over that window. getView builds or reuses a
 * horizontal LinearLayout tagged with the column count, asks the wrapped adapter for each cell
 * view, and pads the last row with PlaceholderView cells so every row holds the same number of
 * equal-width cells. Observer registration passes straight through to the wrapped adapter, so its
 * data changes reach the list directly.
 */
package com.ixmerel.tools.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColumnListAdapter implements WrapperListAdapter {
    private static final String TAG = ColumnListAdapter.class.getSimpleName();
    private final ListAdapter wrapped;
    private final int columns;
    private final int gutter;
    /**
     * Shared by every cell: zero width with weight 1 splits the row evenly, and the left and top
     * gutter margins, together with the row's right padding, space the cells evenly.
     */
    private final LinearLayout.LayoutParams cellParams;
    private final AbsListView.LayoutParams rowParams;
    private final Context context;

    public ColumnListAdapter(Context context, ListAdapter wrapped, int columns, int gutter) {
        // A column count below 1 is clamped to 1, so every row window below covers at least one
        // item.
        if (columns < 1) {
            columns = 1;
        }
        this.context = context;
        this.wrapped = wrapped;
        this.columns = columns;
        this.gutter = gutter;
        cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        cellParams.setMargins(gutter, gutter, 0, 0);
        cellParams.weight = 1;
        rowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped != null ? wrapped.areAllItemsEnabled() : true;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is enabled when at least one of its real cells is enabled; indices past the
        // wrapped count (the empty tail of the last row) are skipped, so a row of only disabled
        // items stays disabled.
        boolean enabled = false;
        if (wrapped != null) {
            for (int i = 0; i < columns; ++i) {
                int index = position * columns + i;
                if (index < wrapped.getCount()) {
                    enabled |= wrapped.isEnabled(index);
                }
            }
        } else {
            enabled = true;
        }
        return enabled;
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last row still counts: 7 items in 3 columns gives ceil(7/3) = 3
        // rows; an empty wrapped adapter gives 0.
        return wrapped != null ? (int) Math.ceil(1f * wrapped.getCount() / columns) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns up to columns wrapped items for the row, so the last row can be shorter: row 2
        // of 7 items in 3 columns holds only index 6; null when there is no wrapped adapter.
        List<Object> items = null;
        if (wrapped != null) {
            items = new ArrayList<Object>(columns);
            for (int i = 0; i < columns; ++i) {
                int index = position * columns + i;
                if (index < wrapped.getCount()) {
                    items.add(wrapped.getItem(index));
                }
            }
        }
        return items;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row position itself, not ids from the wrapped adapter.
        return wrapped != null ? position : -1;
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped != null ? wrapped.getItemViewType(position) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout rowView = null;
        if (context != null && wrapped != null) {
            // A recycled row is reused only when its tag equals the current column count, so a row
            // built for a different count is rebuilt from scratch.
            if (null != convertView && convertView instanceof LinearLayout && ((Integer) convertView.getTag()).equals(columns)) {
                rowView = (LinearLayout) convertView;
            } else {
                rowView = new LinearLayout(context);
                // Right padding equal to the gutter balances the left margin every cell carries.
                rowView.setPadding(0, 0, gutter, 0);
                rowView.setLayoutParams(rowParams);
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                rowView.setBaselineAligned(false);
                rowView.setTag(columns);
            }
            for (int i = 0; i < columns; ++i) {
                View currentView = null;
                // The child already in this slot is offered to the wrapped adapter as its
                // convertView.
                if (i < rowView.getChildCount()) {
                    currentView = rowView.getChildAt(i);
                }
                int index = position * columns + i;
                View newView = null;
                if (index < wrapped.getCount()) {
                    newView = wrapped.getView(index, currentView, rowView);
                } else if (null != currentView && currentView instanceof PlaceholderView) {
                    newView = currentView;

                } else {
                    newView = new PlaceholderView(context);
                    Log.e(TAG, "new PalceholderView");
                }
                // The child is swapped only when the view changed or the slot does not exist yet;
                // when the wrapped adapter hands back its convertView, the row is left alone.
                // Removing and re-adding at index i keeps the cell order.
                if (newView != currentView || i >= rowView.getChildCount()) {
                    if (i < rowView.getChildCount()) {
                        rowView.removeView(currentView);
                    }
                    newView.setLayoutParams(cellParams);
                    rowView.addView(newView, i);
                }
            }
        }
        // Null when either the context or the wrapped adapter is missing.
        return rowView;

    }

    @Override
    public int getViewTypeCount() {
        return wrapped != null ? wrapped.getViewTypeCount() : 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrapped != null ? wrapped.hasStableIds() : false;
    }

    @Override
    public boolean isEmpty() {
        return wrapped == null || wrapped.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (wrapped != null) {
            wrapped.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (wrapped != null) {
            wrapped.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    /**
     * Empty cell that fills the remaining columns of the last row.
     */
    public static class PlaceholderView extends View {
        public PlaceholderView(Context context) {
            super(context);
        }
    }
}
