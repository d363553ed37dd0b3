/*
 * Renders one pact row: a title chosen from the week and the processing status, and one slot per
 * committed day. Slots are filled with verified, then pending activities, followed by an
 * uncounted-activities link and a bonus line about friends, deletion or pact dates. buildWithPact
 * does this after the base row setup and keeps the uncounted list and week end for
 * uncountedClicked and infoClicked. Instances come from PactStatsView_, which inflates the layout
 * and binds the fields and click handlers.
 */
package com.ralratra.android.view.pacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.LogoutHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.view.WrappingLinearLayout;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class PactStatsView extends PactListRow {

    protected WrappingLinearLayout mDaysWrapper;	
	
	protected TextView mTitle;
	
	protected TextView mUncounted;
    
	protected TextView mBonus;
	
	protected TextView mBreakText;
    
	/**
	 * Uncounted activities from the last build, handed to the listener when the uncounted link is
	 * tapped.
	 */
	private ArrayList<AttendanceModel> uncountedActivities = new ArrayList<AttendanceModel>();

	/**
	 * End date of this row's week, kept for infoClicked after the build.
	 */
	protected Calendar mEndDate;

	public PactStatsView(Context context) {
		super(context);
	}

	/**
	 * Goes through PactStatsView_ so that the layout is inflated and the fields are bound before
	 * use.
	 */
	public static PactStatsView obtainInflatedView(Context context) {
		return PactStatsView_.build(context);
	}

	@SuppressWarnings("unchecked")
	public void buildWithPact(PactModel pact, Calendar compareDate, boolean hasMixedPactsForDeletion, PactInternalActionListener listener) {
		super.buildWithPact(pact, compareDate, listener);
		mEndDate = compareDate;
		Resources res = getResources();
		// Only regular pacts list their activities; for other pacts the day slots stay empty.
		boolean isCurrent = mPact.isRegularPact();

		// Clears any click handler left on a recycled row.
		setOnClickListener(null);

		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
		String title;
		boolean isProcessing = false;

		int pluralActivities = mPact.getPactType().getUnitNamePluralRes();
		String activityStr = res.getQuantityString(pluralActivities, mPact.getDaysCommitted()).toLowerCase();
		String activityUnit = res.getQuantityString(pluralActivities, 1).toLowerCase();
		DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
		// Weeks ending before the current week's end are past weeks, and their title depends on
		// the processing status. Current and later weeks always show the commitment title.
		if (comparator.compare(mEndDate, Pact.getEndOfCurrentWeek()) < 0) {
			switch (mPact.getProcessingStatus()) {
			case 2:
			case 11:
			case 12:
			case 13:
			case 14:
			case 23:
			case 31:
				int days1 = mPact.getDaysAttended();
				String activity1 = activityStr;
				title = res.getString(R.string.pact_weekly_summary_activity_count,days1, activity1);
				break;
			case 4:
			case 32:
				String unit2 = activityStr;
				String stakes2 = nf.format(mPact.getAmountEarned().doubleValue());
				title = res.getString(R.string.pact_weekly_summary_stakes_outcome, mPact.getDaysAttended(), unit2, stakes2);
				break;
			// Although default sits in the middle of the switch, it only catches statuses that no
			// case label anywhere in the switch lists, including the labels below it.
			default:
				String  unit = activityStr;
				String  stakes = nf.format( mPact.getStakes());
				title = res.getString(R.string.pact_confirmation_wallet_title, mPact.getDaysCommitted(), unit, stakes, activityUnit);
				break;
			// These statuses mark the row as processing, which adds the orange icon; they are also
			// the four statuses that infoClicked explains.
			case 21:
			case 22:
			case 24:
			case 25:
				title = res.getString(R.string.pact_weekly_summary_can_edit);
				isProcessing = true;
				break;
			}
		} else {
			String unit = activityStr;
			String stakes = nf.format(mPact.getStakes());
			title = res.getString(R.string.pact_confirmation_wallet_title, mPact.getDaysCommitted(), unit, stakes, activityUnit);
		}
		mTitle.setText(title);
		if (isProcessing) {
			mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exclamation_orange, 0);
		} else {
			mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		//verified
		List<AttendanceModel> activityLinks = new ArrayList<AttendanceModel>();
		List<AttendanceModel> uncounted = new ArrayList<AttendanceModel>();
		
		List<AttendanceModel> pending = new ArrayList<AttendanceModel>();
		
		List<AttendanceModel> activities = new ArrayList<AttendanceModel>(pact.getActivities());
		// Sorts by day, with verified activities first within a day, so verified ones fill the
		// earliest slots.
		Collections.sort(activities, new Comparator<AttendanceModel>() {

			@Override
			public int compare(AttendanceModel lhs, AttendanceModel rhs) {
				DateTimeComparator dateComparator = DateTimeComparator.getDateOnlyInstance();
				int result = dateComparator.compare(lhs.getStartDate(), rhs.getStartDate());
				if (result == 0) {
					//get the counted ones first
					result = lhs.isVerified() == rhs.isVerified() ? 0 : (lhs.isVerified() ? -1 : 1);
				}
				return result;
			}});
		if (isCurrent) {
			// Unverified activities with status code 0 are pending; any other code makes them
			// uncounted.
			for (AttendanceModel attendance : activities) {
				if (attendance.isVerified()) {
					activityLinks.add(attendance);
				} else {
					if (attendance.getStatusCode() == 0) {
						pending.add(attendance);
					} else {
						uncounted.add(attendance);
					}
				}
			}
		}
		// Index of the first slot after the verified activities; the pending ones follow from
		// there.
		int lastVerified = activityLinks.size();
		
		activityLinks.addAll(pending);
		
		int limit = activityLinks.size();
		
		mDaysWrapper.removeAllViews();
		int days = pact.getDaysCommitted();
		// One slot per committed day: extra activities are not shown and missing ones leave empty
		// slots. Example: 4 days with 2 verified and 1 pending gives two verified slots, then the
		// pending one, then an empty slot.
		for (int i = 0; i < days; i++) {
			AttendanceModel activity = i < limit ? activityLinks.get(i) : null;
			// Only the slot just after the verified ones is flagged, and only for a current
			// regular pact; that slot may hold a pending activity or be empty.
			boolean pending1 = (i == lastVerified && pact.isCurrent() && isCurrent);
			PactActivityView view = PactActivityView.obtainInflatedView(getContext());
			view.buildWithActivity(mPact, mPact.getPactType(), activity, pending1);
			view.setActionListener(mListener);
			mDaysWrapper.addView(view);
		}

		// Shown only when some activity is uncounted and the verified ones have not filled every
		// day; with 3 of 3 days verified the link stays hidden.
		if (!uncounted.isEmpty() && lastVerified < days) {
			mUncounted.setVisibility(View.VISIBLE);
			mUncounted.setText(res.getString(R.string.pact_weekly_summary_uncounted_activity_count, uncounted.size()));
			// The cast holds because uncounted was created as an ArrayList.
			uncountedActivities = (ArrayList<AttendanceModel>) uncounted;
		} else {
			mUncounted.setVisibility(View.GONE);
		}
		
		mBreakText.setVisibility(View.GONE);
		
		SimpleDateFormat df = com.ralratra.android.util.DateFormatter.getFormat(getContext(), DateFormatter.FormatType.MONTH_DAY);
		// Precedence is the FDC friends notice first, then the deletion notice, then the date
		// notices.
		if (pact.isFDC() && pact.getEndDate() != null) {
			mBonus.setVisibility(View.VISIBLE);
			mBonus.setText(res.getString(R.string.pact_weekly_summary_no_friends, 
					com.ralratra.android.util.DateFormatter.getFormat(getContext(), DateFormatter.FormatType.WEEKDAY_MONTH_DAY).format(pact.getEndDate().getTime())));
		} else if (hasMixedPactsForDeletion) {
			// Uses the same cached deletion date as the list header: preferences first, otherwise
			// the last pact end or this week's end plus two days, which is then stored.
			PreferencesModel prefs = PreferencesModel.getInstance(getContext());
			Calendar deletion = prefs.getAccountDeletionDate();
			if (deletion == null) {
				UserModel user = Pact.dataManager.getUserModel();
				// With no user model the app logs out and returns before the bonus line is set.
				if (user == null) {
					new LogoutHelper((Activity) getContext()).logout();
					return;
				}
				deletion = user.getLastCurrentPactEndDate();
				if (deletion == null) {
					deletion = Pact.getEndOfCurrentWeek();
				}
				// deletion happens two days after the end of the pact week
				deletion.add(Calendar.DAY_OF_YEAR, 2);
				prefs.setAccountDeletionDate(deletion);
				prefs.commit();
			}
			mBonus.setText(res.getString(R.string.pact_removal_post_no_renew, df.format(deletion.getTime())));
			mBonus.setVisibility(View.VISIBLE);
		} else {
			// Six days before the week end is the week's first day; a week ending on a Sunday
			// starts on the Monday.
			Calendar start = (Calendar)mEndDate.clone();
			start.add(Calendar.DAY_OF_YEAR, -6);
			// A pact ending after this week gets a future-removal notice. Otherwise, a pact that
			// started before this week gets a started-earlier notice, and any other pact shows no
			// bonus line.
			if (pact.getEndDate() != null && comparator.compare(new DateTime(pact.getEndDate().getTime()), new DateTime(mEndDate.getTime())) > 0) {
				mBonus.setVisibility(View.VISIBLE);
				mBonus.setText(res.getString(R.string.pact_removal_in_future, df.format(pact.getEndDate().getTime())));
			} else if (comparator.compare(new DateTime(pact.getStartDate().getTime()), new DateTime(start.getTime())) < 0) {
				mBonus.setVisibility(View.VISIBLE);
				mBonus.setText(res.getString(R.string.pact_in_past, df.format(pact.getStartDate().getTime())));
			} else {
				mBonus.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Does nothing until a listener has been set.
	 */
	protected void uncountedClicked() {
		if (mListener != null) {
			mListener.onUncountedActivitiesSelected(mPact, uncountedActivities);
		}
	}

	/**
	 * Explains the four processing statuses that the title flags; any other status returns without
	 * showing a dialog.
	 */
	protected void infoClicked() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		switch (mPact.getProcessingStatus()) {
		case 21:
			builder.setTitle(R.string.pact_weekly_summary_gym_updated_title);
			builder.setMessage(R.string.pact_weekly_summary_gym_updated_message);
			break;
		case 22:
			builder.setTitle(R.string.pact_weekly_summary_changed_title);
			builder.setMessage(R.string.pact_weekly_summary_changed_message);
			break;
		case 24:
			builder.setTitle(R.string.pact_weekly_summary_active_title);
			// Compares against one week before the current week's end. Example: if the current
			// week ends on day D, a row ending on D−14 gets the older message and a row ending on
			// D−7 gets the current one.
			Calendar last = Pact.getEndOfCurrentWeek();
			last.add(Calendar.WEEK_OF_YEAR, -1);
			DateTimeComparator dateComparator = DateTimeComparator.getDateOnlyInstance();
			if (dateComparator.compare(mEndDate, last) < 0) {
				builder.setMessage(R.string.pact_weekly_summary_active_message);
			} else {
				builder.setMessage(R.string.pact_weekly_summary_active_message_current);
			}
			break;
		case 25:
			builder.setTitle(R.string.pact_weekly_summary_can_edit_title);
			builder.setMessage(R.string.pact_weekly_summary_can_edit_message);
			break;
		default:
			return;
		}
		builder.setPositiveButton(R.string.ok_button_label, null);
		builder.show();
	}
}
