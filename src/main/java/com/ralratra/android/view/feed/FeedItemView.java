package com.ralratra.android.view.feed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.VoteModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.feed.FeedItemModel;
import com.ralratra.android.model.feed.VoteableModel;

public abstract class FeedItemView extends RelativeLayout {
	// the types of items we currently support
	public static enum ItemType {
		GENERIC;

		public static int getSize() {
			return count;
		}

		/**
		 * Computed once when the enum loads. Only GENERIC exists, so the size is 1.
		 */
		private final static int count = values().length;
	}

	protected ImageView mActionIcon, mVerified;
	protected ImageView mUpvoteIcon, mDownvoteIcon;
	protected FeedItemModel mFeedItem;
	protected TextView mVoteText, mVoteMoreText;
	protected boolean mBelongsToCurrentUser;
	// if mUserVote is null that means the user hasn't voted yet
	protected Boolean mUserVote = null;

	protected UserModel mCurrentUser;

	protected FeedItemInteractionHandler mActionHandler;

	public FeedItemView(Context context) {
		super(context);
	}

	// maps FeedItemModel parameters to enum
	// default type is generic
	public static ItemType typeForItem(FeedItemModel model) {
		// Every model maps to GENERIC whatever its contents.
		return ItemType.GENERIC;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// the action icon is hidden by default
		// buildWithItem makes it visible for attendance items
		mActionIcon = (ImageView) findViewById(R.id.btn_take_action);

		mVerified = (ImageView) findViewById(R.id.img_verified);
		mVoteText = (TextView) findViewById(R.id.txt_voting);
		mVoteMoreText = (TextView) findViewById(R.id.txt_vote_more);

		// Set once per inflation; the other listeners are set again in each buildWithItem.
		mVoteMoreText.setOnClickListener(new VoteMoreClickListener());

		mUpvoteIcon = (ImageView) findViewById(R.id.btn_upvote);
		mDownvoteIcon = (ImageView) findViewById(R.id.btn_downvote);
	}

	// a controller should call this with the item and the current user
	public void buildWithItem(FeedItemModel item, UserModel currentUser) {
		mFeedItem = item;
		mCurrentUser = currentUser;

		mBelongsToCurrentUser = (currentUser.getId() == item.getUser().getId());

		// reset
		mUserVote = null;

		mActionIcon.setOnClickListener(new TakeActionClickListener());
		mActionIcon.setVisibility(View.GONE);

		// Own items get no vote listeners and never show the action icon.
		if (!mBelongsToCurrentUser) {
			if (mFeedItem.getVoteableObject() instanceof AttendanceModel) {
				mActionIcon.setVisibility(View.VISIBLE);
			}
			mUpvoteIcon.setOnClickListener(new VoteClickListener(true));
			mDownvoteIcon.setOnClickListener(new VoteClickListener(false));
		} else {
			mUpvoteIcon.setOnClickListener(null);
			mDownvoteIcon.setOnClickListener(null);
		}

		refreshVotingArea();
		this.buildView();
	}

	public void setFeedItemInteractionHandler(FeedItemInteractionHandler actionHandler) {
		mActionHandler = actionHandler;
	}

	// receives the actions taken on a feed item view
	public interface FeedItemInteractionHandler {

		public void voteMore(FeedItemView feedItemView);

		public void itemVoted(FeedItemView feedItemView, FeedItemModel model, boolean vote);

		public void takeAction(FeedItemView feedItemView, FeedItemModel model);
	}

	// called when the item is created and
	// populated. this is an abstract method
	public abstract void buildView();

	public Boolean getVote() {
		return mUserVote;
	}

	public void setVote(Boolean vote) {
		applyVote(vote, true);
	}

	private boolean votePending; // don't accept multiple sequential votes
	/**
	 * serverUpdated true clears votePending. setVote always passes true, so it re-enables voting
	 * clicks.
	 */
	private void applyVote(Boolean vote, boolean serverUpdated) {
		mUserVote = vote;
		votePending = !serverUpdated;
		refreshVotingArea();
	}

	// binds image for the icon
	// also shows n votes if there is a vote
	protected void refreshVotingArea() {
		VoteableModel<?> voteable = mFeedItem.getVoteableObject();
		if (voteable == null) {
			mVerified.setVisibility(View.GONE);
			mVoteMoreText.setVisibility(View.GONE);
			mVoteText.setVisibility(View.GONE);
			mUpvoteIcon.setVisibility(View.GONE);
			mDownvoteIcon.setVisibility(View.GONE);
		} else {
			mUpvoteIcon.setVisibility(View.VISIBLE);
			mDownvoteIcon.setVisibility(View.VISIBLE);

			// Stays true only when the list has no entry for the current user.
			boolean hasVote = true;
			// what does this user vote on this activity?
			for (VoteModel vote : voteable.getVotes()) {
				// If several entries match, the last one sets the vote.
				if (vote.getUserId() == mCurrentUser.getId()) {
					mUserVote = vote.getOpinion();
					hasVote = false;
				}
			}

			// count our vote if it isn't in the list yet
			int voteCount = voteable.getVotes().size();
			// A vote held locally but not yet in the list adds one to the count.
			if (hasVote && mUserVote != null) {
				voteCount++;
			}

			// defaults
			if (voteable.isVerified()) {
				mVerified.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps its layout space, unlike GONE.
				mVerified.setVisibility(View.INVISIBLE);
			}

			// vote has already been cast by this user
			if (mUserVote != null) {
				mVoteText.setVisibility(View.VISIBLE);
				mVoteText.setText(getResources().getString(2131100072, voteCount));

				if (mBelongsToCurrentUser) {
					mUpvoteIcon.setImageResource(2130837876);
					mDownvoteIcon.setImageResource(2130837873);
				} else if (mUserVote) {
					// bind the icons based on the user's opinion
					mUpvoteIcon.setImageResource(2130837877);
					mDownvoteIcon.setImageResource(2130837873);
				} else {
					mUpvoteIcon.setImageResource(2130837876);
					mDownvoteIcon.setImageResource(2130837874);
				}

				if (voteable.isVeggie()) {
					mVoteMoreText.setVisibility(View.VISIBLE);
				} else {
					mVoteMoreText.setVisibility(View.GONE);
				}
			} else {
				if (voteable.isVeggie()) {
					mVoteText.setVisibility(View.VISIBLE);
					// if the vegetable item is posted by us, we want to display the voteCount
					if (mBelongsToCurrentUser)
						mVoteText.setText(getResources().getString(2131100072, voteCount));
					else
						mVoteText.setText(2131100074);
				} else if (voteCount > 0) {
					mVoteText.setText(getResources().getString(2131100072, voteCount));
					mVoteText.setVisibility(View.VISIBLE);
				} else {
					mVoteText.setVisibility(View.GONE);
				}

				mVoteMoreText.setVisibility(View.GONE);
				if (mBelongsToCurrentUser) {
					mUpvoteIcon.setImageResource(2130837876);
					mDownvoteIcon.setImageResource(2130837873);
				} else {
					mUpvoteIcon.setImageResource(2130837875);
					mDownvoteIcon.setImageResource(2130837872);
				}
			}
		}
	}

	private class VoteMoreClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// With no handler set, the tap is dropped.
			if (mActionHandler != null)
				mActionHandler.voteMore(FeedItemView.this);
		}
	}

	private class VoteClickListener implements OnClickListener {
		private boolean upvote;

		public VoteClickListener(boolean b) {
			upvote = b;
		}

		@Override
		public void onClick(View v) {
			// Taps count only with no vote yet, a handler set and nothing pending. Setting
			// votePending before the call drops repeated taps until setVote runs.
			if (mUserVote == null && mActionHandler != null && !votePending) {
				votePending = true;
				mActionHandler.itemVoted(FeedItemView.this, mFeedItem, upvote);
			}
		}
	}

	// the action icon, shown for attendance items
	private class TakeActionClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (mActionHandler != null)
				mActionHandler.takeAction(FeedItemView.this, mFeedItem);
		}
	}
}
