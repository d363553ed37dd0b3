/*
 * Binds the detail layout to the parent's view fields and keeps the item across recreation.
 * onCreateView inflates fragment_feed_item_detail unless the base class already returned a view.
 * onViewCreated then calls loadVotes, which looks up each view, wires the background click and
 * runs setupFeedItem. onSaveInstanceState stores the item under the key that restoreState reads
 * back in onCreate, before the base onCreate runs.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralratra.android.R;

public final class FeedItemDetailFragment_ extends com.ralratra.android.fragment.FeedItemDetailFragment
{

    private View rootView;

    private void restoreState(Bundle bundle) {
        // After recreation the fields set by newInstance are gone: the item comes back from the
        // bundle, and the user is the signed-in one that the feed passed in.
        if (bundle != null) {
            item = bundle.getParcelable("item");
            user = getUserModel();
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        restoreState(bundle);
        super.onCreate(bundle);
    }

    /**
     * Runs from onViewCreated, after rootView is set; before that, every lookup returns null.
     * setupFeedItem comes after the lookups because it reads the fields bound here.
     */
    private void loadVotes() {
        mDownvotes = ((TextView) findViewById(R.id.feedItemDownvoteList));
        mUpvotes = ((TextView) findViewById(R.id.feedItemUpvoteList));
        mTitle = ((TextView) findViewById(R.id.feedItemHeader));
        mFeedItemPlaceholder = findViewById(R.id.feedItem);
        mVoteList = ((ViewGroup) findViewById(R.id.feedItemVoteList));
        mFragmentBackground = findViewById(R.id.fragment_feed_item_detail_main_wrapper);
        View view = findViewById(R.id.fragment_feed_item_detail_main_wrapper);
        // The click listener is attached only if the wrapper exists in the inflated layout.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1) {
                    backgroundClicked();
                }

            }
);
        }
        setupFeedItem();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (rootView == null) {
            rootView = layoutinflater.inflate(R.layout.fragment_feed_item_detail, viewgroup, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        loadVotes();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key matches the one restoreState reads.
        bundle.putParcelable("item", item);
    }

    /**
     * Searches only this fragment's root view, and returns null until onCreateView has run.
     */
    public View findViewById(int i) {
        return rootView == null ? null : rootView.findViewById(i);
    }

}
