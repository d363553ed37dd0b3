/*
 * Connects GalleryReviewFragment to its layout and its saved state. onCreate restores the URI
 * lists, the position and the action bar flag before the base class runs, and onCreateView
 * inflates and keeps the root view. onViewCreated binds the pager, title and buttons, attaches
 * click handlers, then sets up the pager and the first page. onSaveInstanceState writes the same
 * four keys that onCreate reads.
 */
package com.ralratra.android.health;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralratra.android.R;

import java.util.ArrayList;

public final class GalleryReviewFragment_ extends GalleryReviewFragment {

    private View contentView_;

    private void afterSetContentView_() {
        initViews();
    }

    private void bindInternal(android.os.Bundle savedInstanceState_) {
        if (savedInstanceState_ != null) {
            // Restoring both lists and the position lets updatePage show the same page after
            // recreation.
            mDeleteableUris = ((ArrayList) savedInstanceState_.getSerializable("mDeleteableUris"));
            mWasShowingActionBar = savedInstanceState_.getBoolean("mWasShowingActionBar");
            mUris = ((ArrayList) savedInstanceState_.getSerializable("mUris"));
            mCurrentlyShowing = savedInstanceState_.getInt("mCurrentlyShowing");
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        bindInternal(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mPager = ((ViewPager) findViewById(R.id.pager));
        // The delete view is stored in mDeleteButton, whose visibility updatePage toggles, and it
        // is also given the delete handler below.
        mDeleteButton = ((View) findViewById(R.id.delete));
        mTitle = ((TextView) findViewById(R.id.title));
        mFragmentBackground = ((View) findViewById(R.id.background));
        {
            View view = findViewById(R.id.done);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GalleryReviewFragment_.this.doneClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.delete);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GalleryReviewFragment_.this.deleteCurrentPage();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.background);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GalleryReviewFragment_.this.backgroundClicked();
                    }

                }
                );
            }
        }
        markAppSeeViews();
        // setUpPager runs before updatePage, and updatePage reads mUris at mCurrentlyShowing, so
        // the list must hold at least one URI by this point.
        setUpPager();
        updatePage();
        disableButtonClick();
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container_, android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container_, savedInstanceState);
        // The gallery layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_gallery_review, container_, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Returns null before onCreateView, so the null checks in initViews skip views that are
        // not yet available.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("mDeleteableUris", mDeleteableUris);
        savedInstanceState.putBoolean("mWasShowingActionBar", mWasShowingActionBar);
        savedInstanceState.putSerializable("mUris", mUris);
        savedInstanceState.putInt("mCurrentlyShowing", mCurrentlyShowing);
    }

}
