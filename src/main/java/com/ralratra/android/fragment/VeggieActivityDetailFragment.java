/*
 * Shows one veggie attendance entry: a title chosen by status code and dated by the start date,
 * the current user's name and picture, a relative time, the message and the photo. It then fetches
 * the entry's votes from the server and lists them. newInstance sets mVeggieActivity, onAttach
 * caches the current user and a month/day format, and the binding subclass calls setupVeggie once
 * the views are found. setupVeggie ends with loadVotes, whose callback adds one row per vote to
 * mVoteList and writes the thumbs-up and thumbs-down counts.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.ralratra.android.R;
import com.ralratra.android.activity.FeedItemImageActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.VoteModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactTypeVeggie;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.util.TimeUtils;
import com.ralratra.android.util.ViewUtils;
import com.ralratra.android.view.CircularBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class VeggieActivityDetailFragment extends BasePactFragment {
	/**
	 * The entry being shown, set by newInstance or restored from saved state by the subclass, and
	 * read by the setup and click methods.
	 */
	protected AttendanceModel mVeggieActivity;
	// UI references.
	protected View mImageWrapper;
	protected TextView mTitle;
	protected ImageView mImage;
	protected TextView mMessage;
	protected ImageView mProfilePicture;
	protected TextView mName;
	protected TextView mFeedTitle;
	protected TextView mTimestamp;
	protected TextView mUpvotes;
	protected TextView mDownvotes;
	protected ViewGroup mVoteList;
	/**
	 * Assigned in onAttach, so setupVeggie and overlayClicked must run after attach.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Assigned in onAttach; its id is compared with the entry's user id to detect the owner's own
	 * entry.
	 */
	private UserModel currentUser;

	public static VeggieActivityDetailFragment newInstance(final AttendanceModel veggieActivity) {
		// Creates the binding subclass, which wires the views and click listeners for this
		// instance.
		VeggieActivityDetailFragment fragment = new VeggieActivityDetailFragment_();
		fragment.mVeggieActivity = veggieActivity;
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		currentUser = getUserModel();
		dateFormat = DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY);
	}

	protected void setupVeggie() {
		mTitle.setVisibility(View.VISIBLE);
		// The title defaults to the submitted text; only status 1 (authorized) or 0 (rejected)
		// replaces it.
		int titleTextResourceId = R.string.portrait_title_veggie_activity_submitted;
		String message = mVeggieActivity.getMessage();
		if (mVeggieActivity.getStatusCode() == 1) {
			titleTextResourceId = R.string.portrait_title_veggie_activity_authorized;
		} else if (mVeggieActivity.getStatusCode() == 0) {
			titleTextResourceId = R.string.portrait_title_veggie_activity_rejected;
		} else if (mVeggieActivity.getUserId() == currentUser.getId()) {
			message = getString(R.string.portrait_message_veggie_activity_self);
		}
		// The title string takes the start date, formatted as month and day, as its argument.
		mTitle.setText(getString(titleTextResourceId, dateFormat.format(mVeggieActivity.getStartDate().getTime())));

		mImage.setContentDescription(getString(R.string.portrait_desc_veggie_picture));
		// The picture and name shown come from the current user, not from the entry's user id.
		if (currentUser.getProfilePhotoURL() != null) {
			ImageUtils.loadImageWithFallback(currentUser.getProfilePhotoURL(),
					ImageUtils.ImageQuality.LOW,
					mProfilePicture,
					CircularBitmapDisplayer.sProfileImageOptions);
		} else {
			// Without a photo URL, the placeholder drawable is decoded and drawn through the same
			// circular displayer.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_placeholder);
			CircularBitmapDisplayer displayer = new CircularBitmapDisplayer();
			displayer.display(bm, new ImageViewAware(mProfilePicture), null);
		}
		mName.setText(currentUser.getUserFullName());
		mFeedTitle.setText(R.string.accessibility_veggie_result);
		// The relative time compares the entry's start date with the current time in the default
		// locale.
		String relativeDate = TimeUtils.getShortRelativeTime(getActivity(), mVeggieActivity.getStartDate(), GregorianCalendar.getInstance(Locale.getDefault()));
		mTimestamp.setText(relativeDate);
		mTimestamp.setVisibility(View.VISIBLE);
		mMessage.setText(message);
		mImageWrapper.setVisibility(View.VISIBLE);
		ImageUtils.loadImageWithFallback(mVeggieActivity.getPhotoUrl(),
				ImageUtils.ImageQuality.MEDIUM,
				mImage);
		mImage.setVisibility(View.VISIBLE);
		// Votes are loaded last, once every view they sit beside has been filled.
		loadVotes();
	}

	protected void imageClicked() {
		startActivity(FeedItemImageActivity.obtainStartIntent(getActivity(), mVeggieActivity.getPhotoUrl()));
	}

	protected void overlayClicked() {
		// The dialog opens only for the current user's own entry that is neither in progress nor
		// verified; any other click does nothing.
		if (mVeggieActivity.getUserId() == currentUser.getId() && !mVeggieActivity.isInProgress() && !mVeggieActivity.isVerified()) {
			int titleReference;
			String message;
			// Each listed status code picks its own title and message resources, and any other
			// code falls back to the generic rejection text.
			switch (mVeggieActivity.getStatusCode()) {
				case 61:
					titleReference = R.string.veggie_duplicate_activity_title;
					message = getString(R.string.veggie_duplicate_activity_message);
					break;
				case 62:
					titleReference = R.string.veggie_location_dns_title;
					message = getString(R.string.veggie_location_dns_message);
					break;
				case 63:
					titleReference = R.string.veggie_person_not_found_title;
					message = getString(R.string.veggie_person_not_found_message);
					break;
				case 64:
					titleReference = R.string.veggie_return_to_home_title;
					message = getString(R.string.veggie_return_to_home_message);
					break;
				case 65:
					PactTypeVeggie type = new PactTypeVeggie();
					titleReference = R.string.veggie_veggie_time_limit_title;
					// This message takes the veggie pact type's daily maximum and the formatted
					// start date as arguments.
					message = getString(R.string.veggie_veggie_time_limit_message, type.getMaxPerDay(), dateFormat.format(mVeggieActivity.getStartDate().getTime()));
					break;
				default:
					titleReference = R.string.rejection_dialog_title;
					message = getString(R.string.rejection_dialog_message);
					break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(titleReference);
			builder.setMessage(message);
			builder.setPositiveButton(2131099850, null);
			// The button has no listener, so pressing it only dismisses the dialog.
			builder.show();
		}
	}

	private void addVoteView(final VoteModel vote) {
		LayoutInflater inflaterForParent = getLayoutInflater(null);
		// Inflated against mVoteList for layout parameters but not attached; addView at the end
		// adds it as one row.
		ViewGroup voteView = (ViewGroup) inflaterForParent.inflate(R.layout.widget_vote_list_item, mVoteList, false);
		ImageView profilePictureView = (ImageView) voteView.findViewById(R.id.vote_list_item_profile_picture);
		ImageUtils.loadImageWithFallback(vote.getUser().getProfilePictureUrl(),
				ImageUtils.ImageQuality.LOW,
				profilePictureView,
				CircularBitmapDisplayer.sProfileImageOptions);
		ImageView opinionView = (ImageView) voteView.findViewById(R.id.vote_list_item_opinion);
		// An opinion of true shows the thumbs-up icon, and false shows thumbs-down.
		if (vote.getOpinion()) {
			opinionView.setBackgroundResource(R.drawable.ic_thumbs_up);
		} else {
			opinionView.setBackgroundResource(R.drawable.ic_thumbs_down);
		}
		TextView messageView = (TextView) voteView.findViewById(R.id.vote_list_item_message);
		String messageText;
		// With a message, the text combines the voter's name and message through a format string;
		// without one, it is just the name. In both cases the name part is then styled separately.
		if (vote.getMessage() != null) {
			messageText = getString(R.string.veggie_detail_vote_message, vote.getUser().getName(), vote.getMessage());
		} else {
			messageText = vote.getUser().getName();
		}
		ViewUtils.setTextWithStyleSubstrings(getActivity(), messageView, messageText, 2131493154, vote.getUser().getName());
		mVoteList.addView(voteView);
	}

	private void loadVotes() {
		// If BadAuthTokenException is thrown, no request goes out and a fatal-error dialog is
		// shown, so the vote list stays empty.
		PactRequestManager requestManager = new PactRequestManager(getActivity());
		try {
			requestManager.getVotes(mVeggieActivity, new VotesCallback());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}

	/**
	 * Receives the response object from the request and casts it to PactResponse.Votes before
	 * handling it.
	 */
	private class VotesCallback extends PactCallback {
		@Override
		public void callback(final String url, final Object json, final AjaxStatus status) {
			handleVotes(url, (PactResponse.Votes) json, status);
		}

		public void handleVotes(final String url, final PactResponse.Votes votes, final AjaxStatus status) {
			// The base callback runs before validation.
			super.callback(url, votes, status);
			PactResponseValidator validator = new PactResponseValidator(VeggieActivityDetailFragment.this.getActivity());
			// A response that fails validation leaves the vote rows and counts untouched.
			if (validator.validateSafely(votes, status, null)) {
				List<VoteModel> thumbsUpVotes = new ArrayList<>();
				List<VoteModel> thumbsDownVotes = new ArrayList<>();
				// Rows are added in response order with both kinds mixed; the two lists exist only
				// for counting. For example, votes up, down, up give three rows in that order and
				// counts of 2 and 1.
				for (VoteModel vote : votes.getVotes()) {
					if (vote.getOpinion()) {
						thumbsUpVotes.add(vote);
						addVoteView(vote);
					} else {
						thumbsDownVotes.add(vote);
						if (mVeggieActivity != null) {
							addVoteView(vote);
						}
					}
				}
				// Both counts use the same format resource, with the matching list size as the
				// argument.
				mUpvotes.setText(VeggieActivityDetailFragment.this.getString(2131100062, thumbsUpVotes.size()));
				mDownvotes.setText(VeggieActivityDetailFragment.this.getString(2131100062, thumbsDownVotes.size()));
			}
		}
	}
}
