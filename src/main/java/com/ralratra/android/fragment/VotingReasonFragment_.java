package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralratra.android.R;

/**
 * Ties VotingReasonFragment to list_layout: it inflates that layout when the base class returns no
 * view, finds the list and background, sets a background click handler, and then calls
 * addListener, setUpList and disableButtonClick. This runs from onViewCreated, so the views exist
 * by then.
 */
public final class VotingReasonFragment_
	extends VotingReasonFragment
{
	private View rootView;

	private void initExtras(Bundle savedInstanceState) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		
	}

	private void initViews() {
		mItemList = ((ListView) findViewById(android.R.id.list));
		mFragmentBackground = findViewById(R.id.feed_fragment_background);
		View fragmentBackground = findViewById(R.id.feed_fragment_background);
		if (fragmentBackground!= null) {
			fragmentBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					VotingReasonFragment_.this.backgroundClicked();
				}
			});
		}
		// Looks up the same view again and sets a second listener; a View keeps one click
		// listener, so this one replaces the first with the same action.
		View fragmentBackground2 = findViewById(R.id.feed_fragment_background);
		if (fragmentBackground2 != null) {
			fragmentBackground2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					VotingReasonFragment_.this.backgroundClicked();
				}
			});
		}
		// Must follow the mItemList assignment, because addListener registers on that list.
		addListener();
		setUpList();
		disableButtonClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.list_layout, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}
	/**
	 * Returns null until onCreateView has set rootView.
	 */
	public View findViewById(int id) {
		return (rootView == null)?null:rootView.findViewById(id);
	}
}
