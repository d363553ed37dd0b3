/*
 * Binds the veggie detail layout to the base fragment's view fields and keeps the shown entry
 * across recreation. The entry is saved as a Parcelable under "mVeggieActivity" and read back in
 * onCreate before the base onCreate. onCreateView inflates fragment_veggie_detail unless the base
 * supplies a view. onViewCreated then calls bindViews, which fills every field, attaches the click
 * listeners and calls setupVeggie.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.attendance.AttendanceModel;

public final class VeggieActivityDetailFragment_ extends VeggieActivityDetailFragment {

    private View rootView;

    private void restoreFromBundle(android.os.Bundle savedInstanceState) {
        // Replaces the entry set by newInstance with the one saved by onSaveInstanceState, when a
        // bundle exists.
        restoreVeggieActivity(savedInstanceState);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        restoreFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void bindViews() {
        // Every lookup goes through rootView, and all fields must be assigned before setupVeggie
        // below reads them.
        mImageWrapper = (View) findViewById(R.id.veggie_detail_image_wrapper);
        mName = (TextView) findViewById(R.id.veggie_detail_name);
        mDownvotes = (TextView) findViewById(R.id.veggie_detail_downvotes);
        mTimestamp = (TextView) findViewById(R.id.veggie_detail_timestamp);
        mUpvotes = (TextView) findViewById(R.id.veggie_detail_upvotes);
        mVoteList = (ViewGroup) findViewById(R.id.veggie_detail_votelist);
        mProfilePicture = (ImageView) findViewById(R.id.veggie_detail_profile_picture);
        mMessage = (TextView) findViewById(R.id.veggie_detail_message);
        mFeedTitle = (TextView) findViewById(R.id.veggie_detail_feed_title);
        mTitle = (TextView) findViewById(R.id.veggie_detail_title);
        mImage = (ImageView) findViewById(R.id.veggie_detail_title_image);
        mFragmentBackground = findViewById(R.id.base_pact_fragment_background_wrapper);
        {
            // Clicking the message opens the status dialog through overlayClicked.
            View view = findViewById(R.id.veggie_detail_message);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        overlayClicked();
                    }

                });
            }
        }
        {
            // Clicking the image area opens the full photo through imageClicked.
            View view = findViewById(R.id.veggie_detail_image_wrapper);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        imageClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.base_pact_fragment_background_wrapper);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        backgroundClicked();
                    }

                });
            }
        }
        // Runs only after all fields are bound, because setupVeggie writes to them and starts the
        // vote request.
        setupVeggie();
        disableButtonClick();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_veggie_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    public View findViewById(int id) {
        // Returns null before onCreateView runs or when the id is missing, which the listener
        // blocks above check for.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in restoreVeggieActivity.
        outState.putParcelable("mVeggieActivity", mVeggieActivity);
    }

    private void restoreVeggieActivity(android.os.Bundle savedInstanceState) {
        // On first creation there is no bundle, so the entry from newInstance is kept.
        if (savedInstanceState != null) {
            mVeggieActivity = ((AttendanceModel) savedInstanceState.getParcelable("mVeggieActivity"));
        }
    }

}
