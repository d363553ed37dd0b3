/*
 * Lets the user end a break by choosing the number of days and the stakes for next week's pact,
 * then sends those choices to the server. setUpNextWeekPact fills the views from the held pact and
 * attaches range listeners to the two plus/minus widgets. saveClicked sends a cancel-break
 * request, and FindPactCallback looks in the returned pacts for the one covering the end of the
 * current week. If that pact exists, its days and stakes are changed and CancelCallback shows the
 * closing dialog; if not, the dialog shows at once. Dismissing the dialog deletes the stored
 * break, broadcasts a pact change and pops every fragment off the back stack.
 */
package com.ralratra.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.broadcast.ChangePactBroadcastReceiver;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.view.PlusMinusWidget;
import com.ralratra.android.view.WrappingLinearLayout;
import com.ralratra.android.view.pacts.PactActivityView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CancelBreakSetPactFragment extends BasePactFragment {

	protected TextView mTitle;
	protected TextView mDates;
	protected WrappingLinearLayout mDaysWrapper;
	protected PlusMinusWidget mDaysChanger;
	protected PlusMinusWidget mStakesChanger;

	/**
	 * Set only in newInstance; every method here reads it without a null check.
	 */
	private PactModel pact;

	/**
	 * Builds the generated subclass, which binds the views, and stores the pact straight on the
	 * field.
	 */
	public static CancelBreakSetPactFragment newInstance(PactModel pact) {
		CancelBreakSetPactFragment fragment = new CancelBreakSetPactFragment_();
		fragment.pact = pact;
		return fragment;
	}

	/**
	 * Requires the views to be bound first. The date range runs from now to the end of the current
	 * week plus one week, so it covers the rest of this week and all of next week.
	 */
	protected void setUpNextWeekPact() {
		mTitle.setCompoundDrawablesWithIntrinsicBounds(pact.getPactType().getDarkIconResource(), 0, 0, 0);

		Calendar startDate = GregorianCalendar.getInstance(Locale.getDefault());
		Calendar endDate = Pact.getEndOfCurrentWeek();
		endDate.add(Calendar.WEEK_OF_YEAR, 1);

		final SimpleDateFormat format = DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY);
		mDates.setText(getActivity().getString(2131100203, format.format(startDate.getTime()), format.format(endDate.getTime())));

		// Days move in steps of 1 between 1 and the pact type's maximum; stakes move in steps of 5
		// between 5 and 50.
		int days = pact.getDaysCommitted();
		mDaysChanger.setNumberFormat("%d");
		mDaysChanger.setValue(days);
		mDaysChanger.setFooterText(getResources().getQuantityString(pact.getPactType().getUnitNamePluralRes(), days));
		mDaysChanger.setListener(new RangeStepListener(1, pact.getPactType().getMaxCommitment(), 1));

		int stakes = pact.getStakes();
		mStakesChanger.setNumberFormat(getActivity().getString(2131100406));
		mStakesChanger.setValue(stakes);
		mStakesChanger.setFooterText(pact.getPactType().getPerMissedRes());
		mStakesChanger.setListener(new RangeStepListener(5, 50, 5));

		// Draws the day views so they match the initial day count before the user clicks anything.
		updateDayViews();
	}

	protected void saveClicked() {
		PactRequestManager requestManager = new PactRequestManager(getActivity());
		try {
			// The request title depends on whether the pact has an end date.
			int title = (pact.getEndDate() == null) ? 2131100261 : 2131100236;
			requestManager.cancelBreak(pact.getPactType(), title, new FindPactCallback());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}

	/**
	 * Rebuilds from scratch, so repeated calls don't pile up views: a value of 3 gives exactly
	 * three views, and 0 gives none.
	 */
	private void updateDayViews() {
		mDaysWrapper.removeAllViews();
		int numDays = mDaysChanger.getValue();

		for (int i = 0; i < numDays; i++) {
			PactActivityView view = PactActivityView.obtainInflatedView(getActivity());
			view.buildWithActivity(null, pact.getPactType(), null, false);
			mDaysWrapper.addView(view);
		}
	}

	/**
	 * The button has no listener of its own, so the cleanup sits in the dismiss listener and runs
	 * however the dialog is closed.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(2131100141);
		builder.setMessage(2131100142);
		builder.setPositiveButton(2131099850, null);
		AlertDialog dialog = builder.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				Pact.dataManager.deleteBreakModel();
				new ChangePactBroadcastReceiver.Transmitter(getActivity()).sendBroadcast();
				popAllFromBackStack(getFragmentManager());
			}
		});
	}

	private class RangeStepListener implements PlusMinusWidget.PlusMinusListener {
		private int min;
		private int max;
		private int step;

		public RangeStepListener(int min, int max, int step) {
			this.min = min;
			this.max = max;
			this.step = step;
		}

		/**
		 * Clamps before storing. For stakes at 50, a plus click gives 55, and min(max(55, 5), 50)
		 * stores 50. Both widgets rebuild the day views here, not just the days widget.
		 */
		protected void setClampedValue(PlusMinusWidget widget, int value) {
			widget.setValue(Math.min(Math.max(value, min), max));
			updateDayViews();
		}

		@Override
		public void plusClicked(PlusMinusWidget widget) {
			setClampedValue(widget, widget.getValue() + step);
		}

		@Override
		public void minusClicked(PlusMinusWidget widget) {
			setClampedValue(widget, widget.getValue() - step);
		}
	}

	/**
	 * Second step of the save: handles the reply to changePact and shows the closing dialog only
	 * when that reply is valid.
	 */
	private class CancelCallback extends PactCallback {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handleResult(url, (PactResponse.Pacts) json, status);
		}

		public void handleResult(String url, PactResponse.Pacts json, AjaxStatus status) {
			// The base callback runs first, then the response is validated.
			super.callback(url, json, status);
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			if (validator.validateSafely(json, status)) {
				showCancelDialog();
			}
		}
	}

	/**
	 * First step of the save: handles the reply to cancelBreak, which carries the list of pacts.
	 */
	private class FindPactCallback extends PactCallback {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handlePacts(url, (PactResponse.Pacts) json, status);
		}

		public void handlePacts(String url, PactResponse.Pacts json, AjaxStatus status) {
			super.callback(url, json, status);
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			if (validator.validateSafely(json, status)) {
				// Apply the chosen days and stakes to next week's pact, if there is one
				PactModel pact = json.getPactContainingDate(Pact.getEndOfCurrentWeek(), CancelBreakSetPactFragment.this.pact.getPactType());
				if (pact != null) {
					PactRequestManager requestManager = new PactRequestManager(getActivity());
					try {
						requestManager.changePact(pact, mDaysChanger.getValue(), mStakesChanger.getValue(), new CancelCallback());
					} catch (BadAuthTokenException e) {
						FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
					}
				} else {
					showCancelDialog();
				}
			}
		}
	}
}
