/*
 * Positions run through the pieces in the order they were added, and pieceAt subtracts each
 * piece's count until the position falls inside one. With an adapter of 3 rows followed by a view,
 * position 3 leaves 0 after the first piece, so it lands on the view.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for CommonsWare's MergeAdapter (not served by the registries here): shows added
 * adapters and single views one after the other in one list. Added views are not clickable;
 * inactive pieces are left out.
 */
public class MergeAdapter extends BaseAdapter {

    private static class Piece {
        final ListAdapter adapter;
        final View view;
        boolean active = true;

        Piece(ListAdapter adapter, View view) {
            this.adapter = adapter;
            this.view = view;
        }

        int getCount() {
            if (!active) {
                return 0;
            }
            return adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> pieces = new ArrayList<Piece>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        pieces.add(new Piece(null, view));
        notifyDataSetChanged();
    }

    public void setActive(View view, boolean active) {
        for (Piece piece : pieces) {
            if (piece.view == view) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    /** The piece holding the position; the position inside that piece is left in offset[0]. */
    private Piece pieceAt(int position, int[] offset) {
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count) {
                offset[0] = position;
                return piece;
            }
            position -= count;
        }
        // A position past the end throws here, so getItem, getItemId, getView and isEnabled throw
        // too. CommonsWare's MergeAdapter instead returns null, -1 or false for such a position.
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] offset = new int[1];
        Piece piece = pieceAt(position, offset);
        return piece.adapter != null ? piece.adapter.getItem(offset[0]) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        int[] offset = new int[1];
        Piece piece = pieceAt(position, offset);
        return piece.adapter != null ? piece.adapter.getItemId(offset[0]) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[1];
        Piece piece = pieceAt(position, offset);
        return piece.adapter != null ? piece.adapter.getView(offset[0], convertView, parent) : piece.view;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : pieces) {
            if (piece.adapter != null) {
                count += piece.adapter.getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count) {
                if (piece.adapter == null) {
                    return AdapterView.ITEM_VIEW_TYPE_IGNORE;
                }
                int type = piece.adapter.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= count;
            if (piece.adapter != null) {
                typeOffset += piece.adapter.getViewTypeCount();
            }
        }
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] offset = new int[1];
        Piece piece = pieceAt(position, offset);
        return piece.adapter != null && piece.adapter.isEnabled(offset[0]);
    }
}
