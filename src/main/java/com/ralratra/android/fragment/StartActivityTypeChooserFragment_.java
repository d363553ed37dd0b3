/*
 * Provides the view wiring for StartActivityTypeChooserFragment. onCreateView inflates the chooser
 * layout if the parent returns no view. onViewCreated binds the icon wrapper and routes
 * background-space taps to backgroundClicked. It then builds the icon row with addIcons and calls
 * disableButtonClick.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralratra.android.R;

public final class StartActivityTypeChooserFragment_
    extends StartActivityTypeChooserFragment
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
        // Must be bound before addIcons, which adds its icons to this wrapper. The show and hide
        // animations also run on it.
        mTypeWrapper = ((LinearLayout) findViewById(R.id.start_activity_type_chooser));
        mFragmentBackground = findViewById(R.id.fragment_background_space);
        View view = findViewById(R.id.fragment_background_space);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StartActivityTypeChooserFragment_.this.backgroundClicked();
                    }

                }
            );
        }
        // Icons are added only after the wrapper is bound. refreshIcons later reads these children
        // by index.
        addIcons();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; the chooser layout is inflated only as the fallback.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_start_activity_type_chooser, container, false);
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
