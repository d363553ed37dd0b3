/*
 * Shows a health deductible summary made of totals, a status widget and a history list, all filled
 * from one DeductibleCompositeModel. setUpDeductible either renders a composite it already holds
 * or requests one through PactRequestManager. The response callback validates the result, stores
 * it in mComposite and calls updateViews, which formats the amounts and rebuilds the history rows.
 * An auth token error, whether at request time or at response time, starts a login, and afterLogin
 * reloads the history. History rows are built by an adapter and added one by one to a plain
 * LinearLayout.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.ralratra.android.R;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.BadHealthAuthTokenException;
import com.ralratra.android.model.health.DeductibleCompositeModel;
import com.ralratra.android.model.health.DeductibleEventModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.AddAllAdapter;
import com.ralratra.android.util.ViewUtils;
import com.ralratra.android.view.claims.DeductibleDetailWidget;
import com.ralratra.android.view.deductible.DeductibleHistoryRow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeductibleActivity extends BaseHealthActivity implements HealthLoginFragment.OnLoginHandler {

	private HistoryAdapter historyAdapter;
	
	protected TextView mTotalEarned;
	protected TextView mOverallDeductible;
	protected TextView mRemainingDeductible;
	protected TextView mTotalClaims;
	protected DeductibleDetailWidget mStatusWidget;
	protected LinearLayout mHistoryList;
	
	protected DeductibleCompositeModel mComposite;
	
	/**
	 * Obtained in setUpDeductible before any load starts, so updateViews has a formatter when the
	 * first response arrives.
	 */
	private NumberFormat numberFormat;
	
	public static Intent obtainStartIntent(Context ctx) {
		return DeductibleActivity_.intent(ctx).get();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void afterLogin() {
		loadHistory();
	};
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean visible = super.onPrepareOptionsMenu(menu);
		
		// The rewards help entry is hidden on this screen; the null check covers menus that lack
		// it.
		MenuItem item = menu.findItem(R.id.menu_rewards_help);
		if (item != null) {
			item.setVisible(false);
		}
		
		return visible;
	}

	protected void markAppSeeViews() {
		Appsee.markViewAsSensitive(mTotalEarned);
		Appsee.markViewAsSensitive(mOverallDeductible);
		Appsee.markViewAsSensitive(mRemainingDeductible);
		Appsee.markViewAsSensitive(mTotalClaims);
		Appsee.markViewAsSensitive(mStatusWidget);
		Appsee.markViewAsSensitive(mHistoryList);
	}

	protected void setUpDeductible(){
		numberFormat = DeductibleCompositeModel.getNumberFormat();
		
		// The adapter starts empty and is filled by updateViews, so it must exist before either
		// branch below runs.
		historyAdapter = new HistoryAdapter(this, new ArrayList<DeductibleEventModel>());
		// A composite restored from saved state is shown directly, without a network request.
		if (mComposite != null) {
			updateViews();
		} else {
			loadHistory();
		}
	}
	
	protected void refreshSelected() {
		loadHistory();
	}
	
	private void updateViews() {
		ViewUtils.setTextWithDecimalSuperScript(mTotalEarned, mComposite.getTotalEarned(), numberFormat);
		ViewUtils.setTextWithDecimalSuperScript(mOverallDeductible, mComposite.getEffectiveDeductible(), numberFormat);
		ViewUtils.setTextWithDecimalSuperScript(mRemainingDeductible, mComposite.getRemainingDeductible(), numberFormat);
		ViewUtils.setTextWithDecimalSuperScript(mTotalClaims, mComposite.getTotalClaims(), numberFormat);
		
		mStatusWidget.setDeductibleInfo(mComposite);
		
		historyAdapter.clear();
		ArrayList<DeductibleEventModel> events = mComposite.getEvents();
		// Events are reversed before display, so the last entry of the model's list becomes the
		// first row.
		Collections.reverse(events);
		historyAdapter.addAll(events);
		populateHistoryList();
	}
	
	private void loadHistory() {
		PactRequestManager requestManager = new PactRequestManager(this);
		try {
			// The token check can fail before any request is sent; this path and the response path
			// both end in doLogin, and afterLogin then reloads.
			requestManager.getDeductibleHistory(new DeductibleResponseCallback());
		} catch (BadHealthAuthTokenException e) {
			doLogin();
		}
	}

	private void populateHistoryList() {
		mHistoryList.removeAllViews();
		
		// Each row is built fresh with a null convertView, because rows are added to a
		// LinearLayout rather than recycled by a list view.
		for (int i = 0; i < historyAdapter.getCount(); i++) {
			mHistoryList.addView(historyAdapter.getView(i, null, null));
		}
	}
	
	private class DeductibleResponseCallback extends PactCallback {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handleResponse(url, (PactResponse.DeductibleComposite) json, status);
		}

		public void handleResponse(String url, PactResponse.DeductibleComposite pr, AjaxStatus status) {
			// The base callback runs before validation.
			super.callback(url, pr, status);

			PactResponseValidator validator = new PactResponseValidator(DeductibleActivity.this);
			try {
				// Only a response that passes validation replaces mComposite; a failed one leaves
				// the previous values on screen.
				if (validator.validateWithAlert(pr, status)) {
					mComposite = pr.getDeductible();
					updateViews();
				}
			} catch (BadAuthTokenException e) {
				doLogin();
			}
		}
	}
	
	private class HistoryAdapter extends AddAllAdapter<DeductibleEventModel> {

		public HistoryAdapter(Context context, List<DeductibleEventModel> objects) {
			super(context, R.layout.row_deductible_history, R.id.history_row, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeductibleHistoryRow historyRow = (DeductibleHistoryRow) convertView;
			if (historyRow == null) {
				historyRow = DeductibleHistoryRow.build(getContext());
			}
			// The third argument is true only for the final position, for example position 4 when
			// there are 5 items.
			historyRow.buildWithEvent(getItem(position), position, position == getCount() - 1);

			return historyRow;
		}
	}
}
