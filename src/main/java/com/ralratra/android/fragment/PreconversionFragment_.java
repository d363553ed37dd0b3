/*
 * Binds PreconversionFragment to the fragment_preconversion layout. onCreateView inflates that
 * layout unless the superclass already returns a view, and onViewCreated then runs initViews.
 * initViews stores the container as mFragmentBackground and sends taps on the later button and on
 * the background to laterClicked and backgroundClicked.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralratra.android.R;

public final class PreconversionFragment_
    extends com.ralratra.android.fragment.PreconversionFragment
{

    private View contentView_;

    private void restoreState(Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mFragmentBackground = findViewById(R.id.framelayout_fragment_container);
        View view_laterButton = findViewById(R.id.button_later);
        // Each listener is attached only when its id is present in the inflated layout.
        if (view_laterButton!= null) {
            view_laterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PreconversionFragment_.this.laterClicked();
                }

            }
            );
        }
        View view_background = findViewById(R.id.framelayout_fragment_container);
        if (view_background!= null) {
            view_background.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PreconversionFragment_.this.backgroundClicked();
                }

            }
            );
        }
        // This runs after both listeners have been attached.
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without attaching it to the container; the fragment framework
        // adds the returned view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_preconversion, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Lookups go through the stored content view and return null before onCreateView has set it.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

}
