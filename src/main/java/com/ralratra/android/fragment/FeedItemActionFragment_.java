/*
 * Inflates fragment_feed_item_actions when the parent makes no view. Once the view exists, it
 * binds the list and background, makes background taps call backgroundClicked, and then runs
 * setListener, setUpList and disableButtonClick. findViewById searches the inflated root and
 * returns null before it exists.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralratra.android.R;

public final class FeedItemActionFragment_
    extends FeedItemActionFragment {

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // restoreInstanceState has an empty body, so this only forwards to the parent.
        restoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
    }

    private void bindViews() {
        // setListener dereferences mItemList, so binding must come before it.
        mItemList = ((ListView) findViewById(android.R.id.list));
        mFragmentBackground = findViewById(R.id.fragment_background);
        {
            View view = findViewById(R.id.fragment_background);
            // The click listener is attached only when the layout has the background view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backgroundClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.fragment_background);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backgroundClicked();
                    }

                });
            }
        }
        setListener();
        setUpList();
        disableButtonClick();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's view is used if it supplies one; the layout is inflated only when it
        // returns null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed_item_actions, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    public View findViewById(int id) {
        // Null until onCreateView has stored rootView.
        return (rootView == null ? null : rootView.findViewById(id));
    }

}
