/*
 * Provides the view wiring for SocialFragment. onCreateView inflates the social layout if the
 * parent returns no view. onViewCreated binds the error text and the feed list, makes a tap on the
 * error text retry the load, and routes background-space taps to backgroundClicked. It then calls
 * setUpFeedList, which needs these fields, followed by disableButtonClick.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.view.feed.FeedListView;

public final class SocialFragment_
    extends SocialFragment
{

    private View rootView;

    private void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    // Binds the views and click listeners once the fragment's view exists.
    private void initViews() {
        // setUpFeedList calls methods on feedList without a null check, so the feed_list id must
        // resolve in the layout.
        errorText = ((TextView) findViewById(R.id.feed_error_textview));
        feedList = ((FeedListView) findViewById(R.id.feed_list));
        mFragmentBackground = findViewById(R.id.fragment_background_space);
        // A tap on the error text triggers errorMessageClicked, which loads more feed items.
        View view = findViewById(R.id.feed_error_textview);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SocialFragment_.this.errorMessageClicked();
                    }

                }
            );
        }
        view = findViewById(R.id.fragment_background_space);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SocialFragment_.this.backgroundClicked();
                    }

                }
            );
        }
        // Runs only after feedList is bound, because the parent's setup uses it.
        setUpFeedList();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; the social layout is inflated only as the fallback.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_social, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Lookups are confined to this fragment's root view and return null before onCreateView has
     * run.
     */
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

}
