/*
 * Restoring state in onCreate, before super runs, puts the fields in place well before
 * onViewCreated calls setup. onCreateView stores the root view, and every view lookup searches
 * only that root, so a lookup before onCreateView returns null. onViewCreated binds the list,
 * description and background views, wires the two background taps to separate handlers, and only
 * then runs setup and disableButtonClick.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.pact.PactType;

import java.util.ArrayList;

/**
 * Inflates the layout, binds views, wires clicks, then runs setup(). It also keeps mAvailablePacts
 * and descriptionResId across saved instance state.
 */
public final class SelectPactFragment_
        extends SelectPactFragment
{

    /**
     * The root view from onCreateView, and the only view that findViewById searches.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the saved list and description id replace the ones from
        // newInstance. The listener is not part of the saved state.
        restoreSavedInstanceState_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A non-null view from the superclass is kept. Otherwise the layout is inflated with
        // attachToRoot false, because the fragment's container attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.select_pact_fragment_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init_(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        // The casts assume these layout types, and a different view type throws
        // ClassCastException.
        mPactList = ((ListView) findViewById(R.id.pact_type_list));
        mDescription = ((TextView) findViewById(R.id.pact_text_view));
        // Sets a field declared in a superclass, so superclass code can use the background view.
        mFragmentBackground = ((View) findViewById(R.id.fragment_background));
        {
            View view = findViewById(R.id.pact_background);
            // This view is optional. Without it, no tap handler is set, and backgroundClick never
            // runs.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SelectPactFragment_.this.backgroundClick();
                    }

                }
                );
            }
        }
        {
            // The same view as mFragmentBackground. Its taps go to the inherited
            // backgroundClicked, not to backgroundClick.
            View view = findViewById(R.id.fragment_background);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SelectPactFragment_.this.backgroundClicked();
                    }

                }
                );
            }
        }
        // Runs after all fields are assigned, because setup dereferences mPactList and
        // mDescription.
        setup();
        disableButtonClick();
    }

    /**
     * Returns null until onCreateView has stored a root view, or when the id is absent from it.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass writes its state first, then these two keys are added.
        super.onSaveInstanceState(outState);
        saveInstanceState_(outState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation the bundle is null, so the values from newInstance stay.
        if (savedInstanceState!= null) {
            // The keys must match the ones written in saveInstanceState_.
            mAvailablePacts = ((ArrayList<PactType>) savedInstanceState.getSerializable("mAvailablePacts"));
            // A bundle without this key yields null, which makes setup hide the description.
            descriptionResId = ((Integer) savedInstanceState.getSerializable("descriptionResId"));
        }
    }

    private void saveInstanceState_(Bundle outState) {
        // The saved list is Serializable only if every PactType in it is, or writing the state
        // fails.
        outState.putSerializable("mAvailablePacts", mAvailablePacts);
        outState.putSerializable("descriptionResId", descriptionResId);
    }

}
