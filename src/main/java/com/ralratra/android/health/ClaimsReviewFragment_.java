/*
 * Wires a claims review screen onto ClaimsReviewFragment. onCreate restores the selected images
 * and the URI list from saved state, and onCreateView inflates the layout when the base class
 * supplies no view and keeps its root. onViewCreated then binds the widgets and click handlers
 * before running the base setup steps, and onSaveInstanceState stores the same two fields under
 * the same keys. The shared contentView_ must be set before any lookup, which the lifecycle order
 * guarantees.
 */
package com.ralratra.android.health;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ralratra.android.R;

import java.util.ArrayList;
import java.util.HashSet;

public final class ClaimsReviewFragment_ extends ClaimsReviewFragment {

    /**
     * Root view returned by onCreateView; every lookup in this class searches inside it, and it
     * stays null until onCreateView runs.
     */
    private View contentView_;

    private void afterSetContentView_() {
        initViews();
    }

    private void bindInternal(android.os.Bundle savedInstanceState_) {
        // A null bundle means a fresh start, so the fields keep whatever the base class
        // initialised.
        if (savedInstanceState_ != null) {
            mSelectedImages = ((HashSet) savedInstanceState_.getSerializable("mSelectedImages"));
            mUris = ((ArrayList) savedInstanceState_.getSerializable("mUris"));
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Restore happens before super.onCreate so the base class already sees the saved selection
        // and URIs.
        bindInternal(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mGrid = ((GridView) findViewById(R.id.grid));
        mDoneButton = ((ImageButton) findViewById(R.id.claims_done));
        mDeleteButton = ((Button) findViewById(R.id.claims_delete));
        mFragmentBackground = ((View) findViewById(R.id.background));
        {
            // Each listener block looks its view up again and skips it when absent, so a layout
            // lacking one button still binds the rest.
            View view = findViewById(R.id.claims_done);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClaimsReviewFragment_.this.doneClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.claims_delete);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClaimsReviewFragment_.this.deleteItems();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.camera);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClaimsReviewFragment_.this.cameraClicked();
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
                        ClaimsReviewFragment_.this.backgroundClicked();
                    }

                }
                );
            }
        }
        // These base steps run only after every field and listener above is bound, since they work
        // with the grid and the buttons.
        markAppSeeViews();
        setUpGrid();
        disableButtonClick();
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container_, android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container_, savedInstanceState);
        // Only when the base class returns no view is the claims review layout inflated,
        // unattached, into the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_claim_review, container_, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Before onCreateView sets the root, lookups return null rather than throwing, which the
        // null checks in initViews rely on.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("mSelectedImages", mSelectedImages);
        savedInstanceState.putSerializable("mUris", mUris);
    }

}
