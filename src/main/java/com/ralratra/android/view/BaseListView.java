/*
 * An abstract ListView that keeps a typed ArrayAdapter and can add one item, add many, or clear
 * them all. setAdapter must be called with an ArrayAdapter before any other method here, because
 * each of them uses mAdapter directly and would throw while it is null.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A base list view that can add items and update the adapter
 */
public abstract class BaseListView<T> extends ListView {

    protected ArrayAdapter<T> mAdapter;
    protected ArrayList<T> mItems = new ArrayList<T>();

    public BaseListView(Context context) {
        super(context);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(ArrayAdapter<T> adapter) {
        this.mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void addItemsToAdapter(ArrayList<T> models) {

        for (T m : models) {
            addItemToAdapter(m, false);
        }

        // Items are added without a refresh each, and the list is refreshed once at the end.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With shouldReloadList false, the caller must call notifyDataSetChanged later for the new
     * item to be shown.
     */
    public void addItemToAdapter(T t, boolean shouldReloadList) {

        mAdapter.add(t);

        if (shouldReloadList) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void resetAdapterWithItems(ArrayList<T> models) {
        resetAdapter();
        addItemsToAdapter(models);
        // This follows the refresh already done in addItemsToAdapter. Afterwards the selection
        // moves to the first row after any header views.
        mAdapter.notifyDataSetChanged();
        setSelectionAfterHeaderView();
    }

    public void addItemToAdapter(T t) {
        addItemToAdapter(t, true);
    }

    public void resetAdapter() {
        mAdapter.clear();
    }
}
