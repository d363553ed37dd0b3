/*
 * Shows one feed item in full. setupFeedItem replaces a placeholder with the item's own inflated
 * FeedItemView and sets a header for food-photo attendances. It then requests the item's votes,
 * and VotesCallback turns them into counts and rows. It needs the view fields bound first, which
 * the generated subclass does from onViewCreated. Of the FeedItemView interaction callbacks, only
 * takeAction acts: it pushes an action chooser, and the chosen action becomes a flag request for
 * the item's user.
 */
package com.ralratra.android.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.R;
import com.ralratra.android.activity.FeedItemImageActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.VoteModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.feed.FeedItemModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.util.ViewUtils;
import com.ralratra.android.view.CircularBitmapDisplayer;
import com.ralratra.android.view.feed.FeedItemView;

import java.util.ArrayList;

public class FeedItemDetailFragment extends BasePactFragment implements FeedItemView.FeedItemInteractionHandler {

	protected FeedItemModel item;
	protected UserModel user;
	/**
	 * Set by setupFeedItem only when the voteable object is a food-photo attendance. While it is
	 * null, VotesCallback adds rows for upvotes but not for downvotes.
	 */
	private AttendanceModel attendance = null;

	protected TextView mTitle;

	protected TextView mDownvotes;

	protected TextView mUpvotes;

	protected ViewGroup mVoteList;

	/**
	 * Layout placeholder that setupFeedItem removes, putting the real FeedItemView in the same
	 * child slot.
	 */
	protected View mFeedItemPlaceholder;

	protected FeedItemView mFeedItemView;

	/**
	 * Returns the FeedItemDetailFragment_ subclass, which binds the views and calls setupFeedItem
	 * once the view exists. item and user are set on the fields directly rather than through an
	 * arguments Bundle; the subclass keeps item in the saved instance state.
	 */
	public static FeedItemDetailFragment newInstance(FeedItemModel item, UserModel user) {
		FeedItemDetailFragment fragment = new FeedItemDetailFragment_();
		fragment.item = item;
		fragment.user = user;
		return fragment;
	}

	/**
	 * Needs item, user and every view field set, and an attached activity for strings, dates and
	 * inflation.
	 */
	protected void setupFeedItem() {
		if (item.getVoteableObject() instanceof AttendanceModel) {
			AttendanceModel attendance = (AttendanceModel)item.getVoteableObject();
			if (attendance.getActivityType().equals("food photo")) {
				this.attendance = attendance;
				mTitle.setVisibility(View.VISIBLE);
				int resId;
				// Status 1 picks the uploaded text, 61 picks the missed text, and any other code,
				// for example 0, picks the completed text. Each is filled with the start date
				// formatted as month and day.
				if (this.attendance.getStatusCode() == 1) {
					resId = R.string.feed_item_food_uploaded_detail;
				} else if (this.attendance.getStatusCode() == 61) {
					resId = R.string.feed_item_food_missed;
				} else {
					resId = R.string.feed_item_food_completed_detail;
				}
				mTitle.setText(getString(resId, DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY).format(this.attendance.getStartDate().getTime())));
			}
		}
		FeedItemView feedItemView = item.getInflatedView(getActivity());
		feedItemView.buildWithItem(item, user);
		feedItemView.setFeedItemInteractionHandler(this);
		ViewGroup parent = (ViewGroup)mFeedItemPlaceholder.getParent();
		// The index is read before removal so the feed view takes the exact slot: if the
		// placeholder was child 2, the feed view becomes child 2 and the siblings keep their
		// order.
		int index = parent.indexOfChild(mFeedItemPlaceholder);
		parent.removeView(mFeedItemPlaceholder);
		mFeedItemView = feedItemView;
		parent.addView(feedItemView, index);
		
		// Only generic items that carry an image URL get a tappable image and have the dashed line
		// hidden. Both lookups expect these ids in that item layout.
		if (item.getImageUrl() != null && (FeedItemView.typeForItem(item) == FeedItemView.ItemType.GENERIC)) {
			ImageView imageView = (ImageView)mFeedItemView.findViewById(R.id.feedItemImageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFeedItemImage();
				}
			});
			
			View dashedLine = mFeedItemView.findViewById(R.id.dashed_line);
			dashedLine.setVisibility(View.GONE);
		}
		
		// Items with nothing to vote on hide both count views and send no request.
		if (item.getVoteableObject() != null) {
			loadVotes();
		} else {
			mUpvotes.setVisibility(View.GONE);
			mDownvotes.setVisibility(View.GONE);
		}
	}
	
	protected void openFeedItemImage() {
		startActivity(FeedItemImageActivity.obtainStartIntent(getActivity(), item.getImageUrl()));
	}

	private void addVoteRow(VoteModel vote) {
		// Inflates one row per vote with no parent and appends it to mVoteList. This method only
		// adds rows and never clears the list.
		ViewGroup root = (ViewGroup)getLayoutInflater(null).inflate(R.layout.list_item_instructor_review, null);
		ImageView imageView = (ImageView) root.findViewById(R.id.instructorImageView);
		String url = vote.getUser().getProfilePictureUrl();
		ImageUtils.loadImageWithFallback(url, ImageUtils.ImageQuality.LOW, imageView, CircularBitmapDisplayer.sProfileImageOptions);

		ImageView icon = (ImageView)root.findViewById(R.id.instructor_icon_image_view);
		// A true opinion shows the moved-in icon and a false one the moved-out icon.
		if (vote.getOpinion()) {
			icon.setBackgroundResource(R.drawable.ic_movedin);
		} else {
			icon.setBackgroundResource(R.drawable.icon_movedout);
		}
		TextView textView = (TextView)root.findViewById(R.id.review_text);
		String text = vote.getUser().getName();
		// With a message, the name and message are merged through the format string; otherwise the
		// text is just the name. Either way, the name substring gets the bold style.
		if (vote.getMessage() != null) {
			text = getString(R.string.feed_item_vote_detail, vote.getUser().getName(), vote.getMessage());
		}
		
		ViewUtils.setTextWithStyleSubstrings(getActivity(), textView, text, R.style.Pact_TextOne_Bold, vote.getUser().getName());
		mVoteList.addView(root);
	}

	private void loadVotes() {
		PactRequestManager requestManager = new PactRequestManager(getActivity());
		try {
			// VotesCallback answers later and fills the list and counts. A bad auth token shows
			// the fatal dialog instead.
			requestManager.getVotes(item.getVoteableObject(), new VotesCallback());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}

	@Override
	public void itemVoted(FeedItemView feedItemView, FeedItemModel itemModel, boolean opinion) {
		return;
	}

	@Override
	public void voteMore(FeedItemView feedItemView) {
	}

	@Override
	public void takeAction(FeedItemView feedItemView, FeedItemModel itemModel) {
		// The listener keeps the item that the action was requested for, so the later choice flags
		// that item's user.
		FeedItemActionFragment.newInstance(new ActionChosenListener(itemModel))
		.pushToBackStack(getActivity().getSupportFragmentManager(), FragmentHelper.getFragmentBranch(), "com.gympact.android.fragment.FeedItemActionFragment", -1, -1);
	}
	
	/**
	 * The voteable object is cast to AttendanceModel, so any other type throws ClassCastException.
	 * If a BadAuthTokenException is thrown, the fatal dialog is shown and nothing is sent.
	 */
	private void flagUser(FeedItemModel feedItemModel, int reason) {
		PactRequestManager requestManager = new PactRequestManager(getActivity());
		try {
			requestManager.flagUser(feedItemModel.getUser(), (AttendanceModel)feedItemModel.getVoteableObject(), reason, new FlagCallback());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}

	private class FlagCallback extends PactCallback {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handleFlagResponse(url, (PactResponse) json, status);
		}

		public void handleFlagResponse(String url, PactResponse response, AjaxStatus status) {
			// The base callback runs before validation. The confirmation toast appears only when
			// the response validates.
			super.callback(url, response, status);
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			if (validator.validateSafelyWithToastError(response, status)) {
				Toast.makeText(getActivity(), R.string.generic_activity_flag_submitted_toast, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ActionChosenListener implements FeedItemActionFragment.ActionChosenListener {
		
		private FeedItemModel item;
		
		public ActionChosenListener(FeedItemModel item) {
			this.item = item;
		}
		
		@Override
		public void onActionChosen(FeedItemActionFragment fragment, FeedItemActionFragment.FeedItemAction action) {
			switch (action) {
			// Inappropriate content is sent as reason 0 and cheating as reason 1. Any other action
			// sends nothing, but the chooser is popped in every case.
			case FLAG_INAPPROPRIATE:
				flagUser(item, 0);
				break;

			case FLAG_CHEATING:
				flagUser(item, 1);
				break;
			}
			fragment.popFromBackStack(getActivity().getSupportFragmentManager());
		}
	}

	private class VotesCallback extends PactCallback {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handleVotesResponse(url, (PactResponse.Votes) json, status);
		}

		public void handleVotesResponse(String url, PactResponse.Votes response, AjaxStatus status) {
			super.callback(url, response, status);
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			// Votes are split by opinion. Every upvote gets a row, and downvotes get one only for
			// a food-photo attendance. Both counts use the same format string: 3 upvotes and 1
			// downvote give that string filled with 3 and with 1. When validation fails, nothing
			// on screen changes.
			if (validator.validateSafely(response, status, null)) {
				ArrayList<VoteModel> upvotes = new ArrayList<VoteModel>();
				ArrayList<VoteModel> downvotes = new ArrayList<VoteModel>();
				for (VoteModel vote : response.getVotes()) {
					if (vote.getOpinion()) {
						upvotes.add(vote);
						addVoteRow(vote);
					} else {
						downvotes.add(vote);
						if (attendance != null) addVoteRow(vote);
					}
				}
				mUpvotes.setText(getString(R.string.feed_item_vote_title, upvotes.size()));
				mDownvotes.setText(getString(R.string.feed_item_vote_title, downvotes.size()));
			}
		}
	}
}
