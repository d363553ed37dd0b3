/*
 * Shows one week of a user's pacts as a list, with a profile and summary header above it and an
 * add-pact footer below it. Each row is drawn as a stats view, an edit view or a break view. The
 * attribute constructors inflate the header and footer and install a RowAdapter. Callers then
 * supply state through the setters, loadUser, buildHeaderAreaForPacts and resetAdapterWithItems.
 * Row taps reach the caller through ActionForwarder, which also keeps the set of pacts in edit
 * mode. The adapter reads that set and the breaks list each time rows are rebuilt.
 */
package com.ralratra.android.view.pacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.view.BaseListView;
import com.ralratra.android.view.CircularBitmapDisplayer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTimeComparator;

public class PactListView extends BaseListView<PactModel> {

	/**
	 * Adapter over the visible pacts; it starts empty in initialize and is filled by
	 * resetAdapterWithItems.
	 */
	protected ArrayAdapter<PactModel> mAdapter;
    /**
     * Pacts toggled into edit mode by onPactEditTapped. Membership makes getItemViewType return 1,
     * so the row is drawn as a PactChangeView. The set is cleared whenever the list is reset.
     */
    private Set<PactModel> editingPacts = new HashSet<PactModel>();
	/**
	 * Break pacts that findPactOfType searches when it builds edit rows. It iterates this list
	 * directly, so the list has to be set before any edit row is drawn.
	 */
	private List<PactModel> breaks;
	/**
	 * End date of the shown week, passed to every row; it defaults to the end of the current week.
	 */
	private Calendar endDate;
	/**
	 * Forwarded to stats rows, which then show the account-deletion date instead of their usual
	 * bonus line.
	 */
	private boolean hasMixedScheduledForDeletion;
	
	public interface PactActionListener { 

		void onActivitySelected(PactModel pact, AttendanceModel attendance);

		void onUncountedActivitiesSelected(PactModel pact, ArrayList<AttendanceModel> uncountedActivities);
		
		void onPactChanged(PactModel currentPact, int days, int stakes);

		void onBreakSelected(PactType type, PactModel existingBreak);
		
		void showPactEditAlert(PactModel pact);

	}
	
	/**
	 * Wraps the caller's listener. It stays null until setActionListener runs, and rows receive it
	 * as it is at bind time.
	 */
	private ActionForwarder mListener;
	
	public PactListView(Context context) {
		super(context);
	}
	
	public PactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public PactListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
		
	}
	
	private View currentPactHeader;
	private View pastPactsHeader;
	private View addPactFooter;
	private ImageView profileImage;
	private ImageView profilePlaceholder;

	/**
	 * Inflates the header and footer without a parent and adds them before setAdapter, which older
	 * ListView versions require. It keeps direct references to the header sections and profile
	 * images so later calls can toggle them without searching again.
	 */
	private void initialize(Context context) {
		endDate =  Pact.getEndOfCurrentWeek();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		LinearLayout header = (LinearLayout) inflater.inflate(R.layout.current_pact_list_view_header, null);		
		LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.current_pact_list_view_footer, null);		
		
		currentPactHeader = header.findViewById(R.id.current_pact_header);
		pastPactsHeader = header.findViewById(R.id.past_pacts_header);
		
		profileImage = (ImageView) currentPactHeader.findViewById(R.id.profile_picture);
		profilePlaceholder = (ImageView) currentPactHeader.findViewById(R.id.profile_placeholder);
		this.addHeaderView(header);
		
		addPactFooter = footer.findViewById(R.id.add_new_pact);
		this.addFooterView(footer);
		
		mAdapter = new RowAdapter(getContext(), new ArrayList<PactModel>());
		setAdapter(mAdapter);
	}

	/**
	 * Wraps the listener so edit taps can be handled here before reaching the caller; rows pick up
	 * the new forwarder the next time they are bound.
	 */
	public void setActionListener(PactActionListener listener) {
		mListener = new ActionForwarder(listener);
	}
	
	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}
	
	public void setBreaks(List<PactModel> breaks) {
		this.breaks = breaks;
	}
	
	public void setHasMixedScheduledForDeletion(boolean hasMixedScheduledForDeletion) {
		this.hasMixedScheduledForDeletion = hasMixedScheduledForDeletion;
	}
	
	/**
	 * Picks the header by comparing calendar days only, ignoring time of day. The result is 0 for
	 * the same day, above 0 when startDate is later and below 0 when it is earlier.
	 */
	public void buildHeaderAreaForPacts(List<PactModel> pacts, Calendar startDate, Calendar currentDate) {
		int onGoing = DateTimeComparator.getDateOnlyInstance().compare(startDate, currentDate);
		// Same day means the ongoing week, which shows the current-pact header with the profile
		// summary.
		if (onGoing == 0) { //ongoing
			currentPactHeader.setVisibility(View.VISIBLE);
			pastPactsHeader.setVisibility(View.GONE);
		} else { //declining or past
			currentPactHeader.setVisibility(View.GONE);
			// A start date after the current date is an upcoming week, so neither header is shown.
			if (onGoing > 0) { //declining
				pastPactsHeader.setVisibility(View.GONE);		
			} else { //past
				pastPactsHeader.setVisibility(View.VISIBLE);
				
				// Totals are taken over all given pacts. Pending is sticky: a single pact with
				// pending rewards hides the totals for the whole week. Example: attended 3 and 2
				// with earnings 5.00 and 2.50 shows "5" and "$7.50".
				BigDecimal amountEarned = new BigDecimal(0);
				int totalDays = 0;
				boolean pending = false;
				for (PactModel p : pacts) {
					totalDays += p.getDaysAttended();
					amountEarned = amountEarned.add(p.getAmountEarned());
					pending = (p.isPendingRewards() || pending);
				}
				
				View pendingView = pastPactsHeader.findViewById(R.id.past_pacts_reward_pending);
				View earnedView = pastPactsHeader.findViewById(R.id.past_pacts_reward_earned);
				if (pending) {
					pendingView.setVisibility(View.VISIBLE);
					earnedView.setVisibility(View.GONE);
				} else {
					pendingView.setVisibility(View.GONE);
					earnedView.setVisibility(View.VISIBLE);
					
					TextView tvDays = (TextView) earnedView.findViewById(R.id.past_pacts_days);
					TextView tvAmount = (TextView) earnedView.findViewById(R.id.past_pacts_earned);
					
					tvDays.setText(String.valueOf(totalDays));

					
					// Always formats in US dollars, whatever the device locale.
					NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);					
					String amount = nf.format(amountEarned.doubleValue());
					tvAmount.setText(amount);				
				}
			}
		}
	}
	
	/**
	 * Fills the current-pact header with the name, the activity count, total earnings (null counts
	 * as 0) and a status line, then loads the picture. A requested deletion takes precedence over
	 * the paid status.
	 */
	public void loadUser(UserModel user) {
		TextView tvName = (TextView) currentPactHeader.findViewById(R.id.current_pact_name);
		TextView tvActivities = (TextView) currentPactHeader.findViewById(R.id.current_pact_activities);
		TextView tvEarned = (TextView) currentPactHeader.findViewById(R.id.current_pact_earned);
		TextView tvStatus = (TextView) currentPactHeader.findViewById(R.id.current_pact_payment_status);

		
		tvName.setText(user.getUserFullName());
		
		tvActivities.setText(String.valueOf(user.getTotalActivities()));
		
		BigDecimal amountEarned = user.getAmountEarned();
		double amount = (amountEarned == null) ? 0.0 : amountEarned.doubleValue();
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);					
		String amountText = nf.format(amount);

		tvEarned.setText(amountText);
		
		if (user.getDeletionRequested()) {
			tvStatus.setVisibility(View.VISIBLE);
			// The deletion date is computed once and cached in preferences, and later calls reuse
			// it. With no cached value it falls back to the last current pact end date, then to
			// the end of this week.
			PreferencesModel prefs = PreferencesModel.getInstance(getContext());
			Calendar deletion = prefs.getAccountDeletionDate();
			if (deletion == null) {
				deletion = user.getLastCurrentPactEndDate();
				if (deletion == null) {
					deletion = Pact.getEndOfCurrentWeek();
				}
				// deletion happens two days after the end of the pact week
				deletion.add(Calendar.DAY_OF_YEAR, 2);
				prefs.setAccountDeletionDate(deletion);
				prefs.commit();
			}
			SimpleDateFormat df = DateFormatter.getFormat(getContext(), DateFormatter.FormatType.FULL_WEEKDAY);
			tvStatus.setText(getResources().getString(R.string.pact_weekly_summary_deleting, df.format(deletion.getTime())));
		} else {
			// Only FDC and UNPAID show a status line; any other paid status hides it.
			switch (user.getPaidStatus()) {
				case FDC:
					tvStatus.setVisibility(View.VISIBLE);
					tvStatus.setText(R.string.pact_weekly_summary_FDC);
					break;
				case UNPAID:
					tvStatus.setVisibility(View.VISIBLE);
					tvStatus.setText(R.string.pact_weekly_summary_UNPAID);
					break;	
				default:
					tvStatus.setVisibility(View.GONE);
					break;
			}
		}
		
		loadProfilePicture(user);
		
	}
	
	/**
	 * Hides the placeholder first, so the image view shows whatever ImageUtils loads or falls back
	 * to.
	 */
	public void loadProfileImage(String url) {
		profilePlaceholder.setVisibility(View.GONE);
		ImageUtils.loadImageWithFallback(url, ImageUtils.ImageQuality.LOW, profileImage, CircularBitmapDisplayer.sProfileImageOptions);
	}

	/**
	 * Loads straight into the image view with the circular options and leaves the placeholder's
	 * visibility unchanged.
	 */
	public void loadProfileImageDirectly(String url) {	
		ImageLoader.getInstance().displayImage(url, profileImage, CircularBitmapDisplayer.sProfileImageOptions);
	}

	/**
	 * With no photo URL it shows the placeholder and draws the bundled placeholder drawable as a
	 * circle, bypassing the image loader.
	 */
	public void loadProfilePicture(UserModel user) {
		String url = user.getProfilePhotoURL();
		if (url != null) {
			loadProfileImage(url);
		} else {
			profilePlaceholder.setVisibility(View.VISIBLE);
			
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.place_holder);
			CircularBitmapDisplayer cbm = new CircularBitmapDisplayer();		
			cbm.display(bm, new ImageViewAware(profileImage), null);
			
		}
	}

	public void toggleAddPactFooter(boolean visible) {
		if (visible) {
			addPactFooter.setVisibility(View.VISIBLE);
		} else {
			addPactFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps each pact to one of three row kinds: 0 stats, 1 change or edit, 2 break.
	 */
	private class RowAdapter extends ArrayAdapter<PactModel> {		
		
		public RowAdapter(Context context, List<PactModel> pactList) {
			super(context, R.layout.pact_list_row, R.id.activities_title, pactList);
		}
		
		/**
		 * Has to cover every value getItemViewType returns (0 to 2), so that ListView recycles
		 * rows only within the same kind.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Reads the clock on every call, so a regular pact moves from type 1 to 0 once its start
		 * date passes. A break is always type 2, and other pacts depend on edit mode.
		 */
		@Override
		public int getItemViewType(int position) {
			PactModel currentPact = getItem(position);
			Calendar now = GregorianCalendar.getInstance(Locale.getDefault());
			if (currentPact.isRegularPact() 
					&& now.before(currentPact.getStartDate())) {
				return 1;
			} else if (currentPact.isBreak()) {
				return 2;
			} else {	
				return editingPacts.contains(currentPact) ? 1 : 0;
			}
		}
		

		/**
		 * ListView only passes back a convertView of the same view type, which is why the casts
		 * below match the inflated class.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PactModel currentPact = getItem(position);
			PactListRow rowView;
			int viewType = getItemViewType(position);
			View view = null;
			if (convertView == null) {
				if (viewType == 0) {
					view = PactStatsView.obtainInflatedView(getContext());
				} else if (viewType == 2) {
					view  = PactBreakView.obtainInflatedView(getContext());
				} else {
					view = PactChangeView.obtainInflatedView(getContext());
				}
			} else {
				view = convertView;
			}
			
			// Every row is rebound even when it is recycled, because the view still carries the
			// previous pact's content.
			if (viewType == 0) {
				rowView = (PactStatsView) view;
				((PactStatsView) rowView).buildWithPact(currentPact, endDate, hasMixedScheduledForDeletion, mListener);
			} else if (viewType == 2) {
				rowView = (PactBreakView) view;
				((PactBreakView) rowView).buildWithPact(currentPact, endDate, mListener);
			} else {
				// Edit rows also receive the break of the same pact type, or null if there is
				// none.
				rowView = (PactChangeView) view;
				((PactChangeView)rowView).buildWithPact(currentPact, findPactOfType(currentPact.getPactType()), endDate, mListener);
			}

			return rowView;
		}
		
		/**
		 * Returns the first break whose type is the same enum constant, or null when none matches.
		 */
		private PactModel findPactOfType(PactType type) {
			for (PactModel pact : breaks) {
				if (pact.getPactType() == type) {
					return pact;
				}
			}
			return null;
		}
		
	}
	
	
	/**
	 * Passes row callbacks to the caller unchanged, except edit taps, which are handled here.
	 */
	private class ActionForwarder implements PactListRow.PactInternalActionListener {
		
		private PactActionListener listener;
		
		public ActionForwarder(PactActionListener listener) {
			this.listener = listener;
		}

		@Override
		public void onActivitySelected(PactModel pact,
				AttendanceModel attendance) {
			listener.onActivitySelected(pact, attendance);
		}

		@Override
		public void onUncountedActivitiesSelected(PactModel pact,
												  ArrayList<AttendanceModel> uncountedActivities) {
			listener.onUncountedActivitiesSelected(pact, uncountedActivities);
		}

		@Override
		public void onPactChanged(PactModel currentPact, int days,
				int stakes) {
			listener.onPactChanged(currentPact, days, stakes);
		}

		@Override
		public void onBreakSelected(PactType type, PactModel existingBreak) {
			listener.onBreakSelected(type, existingBreak);
		}

		/**
		 * For an editable pact, remove returns false when the pact is absent, so a first tap adds
		 * it and a second tap removes it. Refreshing the adapter reruns getItemViewType, which
		 * swaps stats and change rows. A non-editable pact raises the caller's alert instead.
		 */
		@Override
		public void onPactEditTapped(PactModel currentPact) {
			if (currentPact.isEditable()) {
				if (!editingPacts.remove(currentPact)) {
					editingPacts.add(currentPact);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				showPactEditAlert(currentPact);
			}
		}
		
		@Override
		public void showPactEditAlert(PactModel currentPact) {
			listener.showPactEditAlert(currentPact);
		}

		/**
		 * Lets rows ask whether their pact is currently in edit mode.
		 */
		@Override
		public boolean isEditing(PactModel currentPact) {
			return editingPacts.contains(currentPact);
		}
	}

	/**
	 * Refreshes the rows by delegating to the adapter.
	 */
	@Override
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}


	/**
	 * Replaces the rows, skipping pacts scheduled for deletion, drops the edit state of the old
	 * items, and scrolls to the first row below the header.
	 */
	public void resetAdapterWithItems(List<PactModel> newData) {
		mAdapter.clear();
		for(PactModel model : newData){
			if(!model.isScheduledForDeletion()){
				mAdapter.add(model);
			}
		}
		editingPacts.clear();
		mAdapter.notifyDataSetChanged();
		setSelectionAfterHeaderView();
	}
}
