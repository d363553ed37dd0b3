/*
 * Builds a ready-to-use PactStatsView. It inflates the row layout into itself, binds the view
 * fields declared in PactStatsView and its base, and wires taps to the row's click methods. build
 * creates an instance and inflates it in one call.
 */
package com.ralratra.android.view.pacts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.view.WrappingLinearLayout;

public final class PactStatsView_ extends PactStatsView {

	private Context context;
	/**
	 * Keeps the layout from being inflated twice when onFinishInflate runs more than once.
	 */
	private boolean inflated = false;

	public PactStatsView_(Context context) {
		super(context);
		initContext();
	}

	private void initContext() {
		context = getContext();
		if ((context instanceof Activity)) {
			Activity activity = ((Activity) context);
		}
	}

	/**
	 * Each click handler is attached only when its id exists in the inflated layout. The type
	 * icon, edit link and type text fields are inherited from the base row.
	 */
	private void bindViews() {
		mBonus = (TextView) findViewById(R.id.past_pacts_bonus_content);
		mBreakText = (TextView) findViewById(R.id.past_pacts_break);
		mUncounted = (TextView) findViewById(R.id.activities_uncounted);
		mTitle = (TextView) findViewById(R.id.activities_title);
		mDaysWrapper = (WrappingLinearLayout) findViewById(R.id.activities_done_container);
		mTypeIcon = (ImageView) findViewById(R.id.pact_row_type_icon);
		mEditText = (TextView) findViewById(R.id.edit_link_button);
		mTypeText = (TextView) findViewById(R.id.pact_row_type_text);
		{
			View localbuttonView = findViewById(R.id.activities_uncounted);
			if (localbuttonView != null) {
				localbuttonView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						uncountedClicked();
					}
				});
			}
		}
		{
			View localbuttonView = findViewById(R.id.activities_title);
			if (localbuttonView != null) {
				localbuttonView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						infoClicked();
					}
				});
			}
		}
		{
			View localbuttonView = findViewById(R.id.pact_row_type_text);
			if (localbuttonView != null) {
				localbuttonView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						typeTextClicked();
					}
				});
			}
		}
		{
			View localbuttonView = findViewById(R.id.pact_row_type_icon);
			if (localbuttonView != null) {
				localbuttonView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						typeIconClicked();
					}
				});
			}
		}
		{
			View localbuttonView = findViewById(R.id.edit_link_button);
			if (localbuttonView != null) {
				localbuttonView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						editClicked();
					}
				});
			}
		}
	}

	@Override
	public void onFinishInflate() {
		// Inflates pact_list_row with this view as the parent, so the children exist before
		// bindViews looks them up; the base onFinishInflate then runs on every call.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.pact_list_row, this);
			bindViews();
		}
		super.onFinishInflate();
	}

	/**
	 * Calls onFinishInflate directly because the view is created in code, and the framework calls
	 * it only for views inflated from XML.
	 */
	public static PactStatsView build(Context context) {
		PactStatsView_ instance_ = new PactStatsView_(context);
		instance_.onFinishInflate();
		return instance_;
	}

}
