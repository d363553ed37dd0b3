/*
 * Gives ArrayAdapter one bulk add on every API level, through the platform's addAll from Honeycomb
 * on and through repeated add before it.
 */
package com.ralratra.android.util;

import android.content.Context;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.Collection;
import java.util.List;

/**
 * An ArrayAdapter whose addAll also works before Honeycomb, where ArrayAdapter has none.
 */
public class AddAllAdapter<T> extends ArrayAdapter<T> {

    public AddAllAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.addAll(collection);
        } else {
            // Items are appended in the collection's iteration order, and a null collection throws
            // here.
            for (T item : collection) {
                super.add(item);
            }
        }
    }
}
