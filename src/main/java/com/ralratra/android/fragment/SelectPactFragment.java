/*
 * Shows a list of pact types with an optional description above it and reports the tapped type to
 * a PactSelectedListener. newInstance fills the fragment's list, description id and listener. Once
 * the views are bound, setup puts an adapter over that list and makes this fragment the item click
 * handler. onItemClick reads the tapped PactType back from the list and forwards it. The listener
 * comes from newInstance, or from the host activity in onAttach if none was given.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.pact.PactType;

import java.util.ArrayList;
import java.util.List;

public class SelectPactFragment extends BasePactFragment implements AdapterView.OnItemClickListener {

    protected TextView mDescription;

    protected ListView mPactList;

    protected Integer descriptionResId;

    protected ArrayList<PactType> mAvailablePacts = new ArrayList<>();

    private PactSelectedListener pactSelectedListener;

    /**
     * The list is copied into the fragment's own list, so later changes to availablePacts do not
     * affect it. A null description id hides the description, and a null listener makes taps do
     * nothing unless the host activity is a PactSelectedListener.
     */
    public static SelectPactFragment newInstance(ArrayList<PactType> availablePacts,
                                                 Integer topDescriptionResId,
                                                 PactSelectedListener listener) {
        // The subclass is built because it binds the views, calls setup and keeps the list and
        // description id across saved state.
        SelectPactFragment fragment = new SelectPactFragment_();
        fragment.mAvailablePacts.clear();
        // A null availablePacts throws NullPointerException here, since ArrayList.addAll rejects
        // null.
        fragment.mAvailablePacts.addAll(availablePacts);
        fragment.descriptionResId = topDescriptionResId;
        fragment.pactSelectedListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fragment rebuilt after recreation has lost its listener; a host activity that listens
        // takes its place.
        if (pactSelectedListener == null && activity instanceof PactSelectedListener) {
            pactSelectedListener = (PactSelectedListener) activity;
        }
    }

    /**
     * Must run only after mPactList and mDescription are bound, because both are used without null
     * checks. The adapter takes mAvailablePacts as given, so the row order is the list order.
     */
    protected void setup() {
        final PactTypeAdapter adapter = new PactTypeAdapter(getActivity(), mAvailablePacts);
        mPactList.setAdapter(adapter);
        mPactList.setOnItemClickListener(this);
        // GONE, rather than leaving the text empty, keeps the hidden description from taking up
        // space.
        if (descriptionResId != null) {
            mDescription.setText(descriptionResId);
        } else {
            mDescription.setVisibility(View.GONE);
        }
    }

    protected void backgroundClick() {
        // Intentionally empty; only consumes the click
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is over mAvailablePacts, so position 0 gives that list's first entry.
        final PactType pactType = (PactType) parent.getItemAtPosition(position);
        // With no listener, a tap does nothing.
        if (pactSelectedListener != null) {
            pactSelectedListener.pactTypeSelected(pactType);
        }
    }

    /**
     * Relies on ArrayAdapter to reuse rows. ArrayAdapter fills the title view with the item's
     * toString(), and getView then overwrites it.
     */
    private class PactTypeAdapter extends ArrayAdapter<PactType> {
        public PactTypeAdapter(Context context, List<PactType> items) {
            super(context, R.layout.two_line_icon_list_item, R.id.pact_two_line_item_title_text_view, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final PactType pactType = getItem(position);
            final TextView titleTextView = (TextView) view.findViewById(R.id.pact_two_line_item_title_text_view);
            final TextView subtitleTextView = (TextView) view.findViewById(R.id.pact_two_line_item_subtitle_text_view);
            // Both texts come from resource ids on the PactType, so each row shows the type's own
            // title and description.
            titleTextView.setText(pactType.getSelectPactTitleRes());
            subtitleTextView.setText(pactType.getSelectPactDescriptionRes());
            // The icon goes on the left of the title, and the zeros leave the other three sides
            // without a drawable.
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(pactType.getDarkIconResource(), 0, 0, 0);
            return view;
        }
    }

    public interface PactSelectedListener {
        void pactTypeSelected(PactType pactType);
    }
}
