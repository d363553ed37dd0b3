/*
 * Binds the layout to ChangePasswordFragment. onCreateView keeps the parent's view or inflates the
 * layout. onViewCreated then calls bindViews, which assigns the three password fields, sends save
 * clicks to submit and background clicks to backgroundClicked, and calls disableButtonClick.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralratra.android.R;

public final class ChangePasswordFragment_ extends ChangePasswordFragment {

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		restoreInstanceState(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * All lookups go through findViewById below and depend on rootView already being set by
	 * onCreateView.
	 */
	private void bindViews() {
		newPassword = (EditText) findViewById(R.id.new_password);
		currentPassword = (EditText) findViewById(R.id.current_password);
		confirmPassword = (EditText) findViewById(R.id.confirm_password);
		mFragmentBackground = findViewById(R.id.fragment_background);
		View view_3 = (View) findViewById(R.id.save);
		if (view_3 != null) {
			view_3.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(android.view.View view) {
					ChangePasswordFragment_.this.submit();
				}
			});
		}
		View view_4 = (View) findViewById(R.id.fragment_background);
		if (view_4 != null) {
			view_4.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(android.view.View view) {
					ChangePasswordFragment_.this.backgroundClicked();
				}
			});
		}
		disableButtonClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(2130903081, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
	}

	/**
	 * Searches only inside rootView and returns null if it isn't set yet, so callers must expect
	 * null.
	 */
	public View findViewById(int id) {
		return ((rootView == null) ? null : rootView.findViewById(id));
	}
}
