/*
 * Binds the layout to CancelBreakSetPactFragment. onCreateView keeps the parent's view if it
 * returns one and otherwise inflates the layout. onViewCreated then calls bindViews, which looks
 * up every field, wires the save and background clicks, fills the pact views and calls
 * disableButtonClick. The parent's fields are null until onViewCreated has run.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.view.PlusMinusWidget;
import com.ralratra.android.view.WrappingLinearLayout;

public final class CancelBreakSetPactFragment_ extends CancelBreakSetPactFragment {

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		restoreInstanceState(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * The fields must be assigned before setUpNextWeekPact, which writes to all of them.
	 */
	private void bindViews() {
		mStakesChanger = (PlusMinusWidget) findViewById(R.id.pact_stakes_changer);
		mDaysWrapper = (WrappingLinearLayout) findViewById(R.id.days_wrapper);
		mDates = (TextView) findViewById(R.id.dates);
		mDaysChanger = (PlusMinusWidget) findViewById(R.id.days_changer);
		mTitle = (TextView) findViewById(R.id.title);
		mFragmentBackground = findViewById(R.id.fragment_background);
		// Each click target is null-checked, so if a view is missing from the layout it simply
		// gets no listener.
		View view_3 = (View) findViewById(2131296303);
		if (view_3 != null) {
			view_3.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(android.view.View view) {
					CancelBreakSetPactFragment_.this.saveClicked();
				}
			});
		}
		View view_4 = (View) findViewById(R.id.fragment_background);
		if (view_4 != null) {
			view_4.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(android.view.View view) {
					CancelBreakSetPactFragment_.this.backgroundClicked();
				}
			});
		}
		setUpNextWeekPact();
		disableButtonClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(2130903080, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
	}

	/**
	 * Returns null until onCreateView sets rootView, so every lookup depends on bindViews running
	 * after that.
	 */
	public View findViewById(int id) {
		return ((rootView == null) ? null : rootView.findViewById(id));
	}
}
