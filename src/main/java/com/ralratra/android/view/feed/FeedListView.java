/*
 * Shows a scrolling feed of items loaded page by page from the server, and lets the user vote on
 * items, flag them and open them, with each screen pushed as a fragment on the host activity.
 * Pages are requested through loadFeedItems, either by the host or by the scroll listener when the
 * user nears the end. FeedLoadCallback then replaces or appends the adapter's items, and
 * addItemToAdapter drops duplicate ids. Item views report votes and action requests back through
 * FeedItemInteractionHandler. A down vote first collects a reason or a message in a pushed
 * fragment, whose listener then calls sendVote. setActivity must be called before any method that
 * loads, pushes fragments or detaches, since they all go through the stored activity.
 */
package com.ralratra.android.view.feed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.R;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.FeedItemActionFragment;
import com.ralratra.android.fragment.FeedItemDetailFragment;
import com.ralratra.android.fragment.MessageInputFragment;
import com.ralratra.android.fragment.VotingFragment;
import com.ralratra.android.fragment.VotingReasonFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.feed.FeedItemModel;
import com.ralratra.android.model.feed.VoteableModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.ViewUtils;
import com.ralratra.android.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FeedListView extends BaseListView<FeedItemModel> implements View.OnClickListener,
		AdapterView.OnItemClickListener, FeedItemView.FeedItemInteractionHandler {

	/**
	 * Receives feed events that the hosting screen handles.
	 */
	public interface FeedDelegateListener {
		/**
		 * Returns true when it has shown a tutorial instead of letting the vote proceed; itemVoted
		 * then returns without sending anything.
		 */
		public boolean showVotingTutorialIfNecessary(FeedItemModel item,
                                                     FeedItemView itemView);

		/**
		 * Whether to show the error text view
		 * 
		 * @param shouldShow
		 *            If it should show the error text
		 */
		public void toggleErrorText(boolean shouldShow);

		/**
		 * Called with the fixed source text "feed header" when the connect banner row is tapped.
		 */
		public void connectToFriends(String source);
	}

	/**
	 * Passed to every row and to the detail fragment; openFeedItem also reads its id for
	 * analytics, so it must be set before an item can be opened.
	 */
	private UserModel currentUser;

	private FeedDelegateListener delegateListener;

	/**
	 * Backed by the base class's mItems list; getCount delegates here, so counts exclude the
	 * header and footer rows.
	 */
	private FeedItemAdapter feedAdapter;
	private FragmentActivity activity;
	/**
	 * Registered on the activity's fragment manager in setActivity and removed again in
	 * onDetachedFromWindow.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener;
	private View connectHeader;
	private View connectButton;
	private FeedItemDetailFragment itemDetailFragment;
	private MessageInputFragment messageInputFragment;
	/**
	 * Copied from BasePactActivity's static tracker at construction; used for item-open and
	 * load-more analytics events.
	 */
	public Tracker mGoogleAnalyticsTracker;
    /**
     * Ids of every item added since the last reset, so overlapping pages never add the same item
     * twice.
     */
    private HashSet<Long> addedItemIds = new HashSet<Long>();

    protected View loadingFooter;
	/**
	 * True from a scroll-triggered load until its response is handled, which keeps the scroll
	 * listener from starting a second request.
	 */
	private boolean loadingMore = false;

	public FeedListView(Context context) {
		super(context);

		initViews();
	}

	public FeedListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (!PreferencesModel.getInstance(getContext()).getConnectBannerHidden()) {
			connectHeader = inflater.inflate(R.layout.connect_to_friends, this,
					false);
			connectButton = connectHeader.findViewById(R.id.cta_button);
			connectButton.setOnClickListener(this);
			TextView header = (TextView) connectHeader
					.findViewById(R.id.finish_screen_textview);
			ViewUtils.setTextWithStyleSubstrings(getContext(), header, header
					.getText().toString(), R.style.sf_semibold_ui_null,
					getContext().getString(R.string.connect_permission_text));

			addHeaderView(connectHeader);
		}
		
		loadingFooter = inflater.inflate(R.layout.loading_feed, this, false);
		loadingFooter.setVisibility(View.GONE);

		addFooterView(loadingFooter);

		feedAdapter = new FeedItemAdapter(getContext(), mItems);
		setAdapter(feedAdapter);

		// Image loading pauses during flings but not during normal scrolling; the subclass also
		// starts page loads.
		setOnScrollListener(new FeedScrollListener(ImageLoader.getInstance(),
				false, true));
		setOnItemClickListener(this);

        mGoogleAnalyticsTracker = BasePactActivity.sGoogleAnalyticsTracker;
    }

	/**
	 * Removing the listener stops the activity's fragment manager from keeping a reference to this
	 * view after it leaves the window.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		activity.getSupportFragmentManager()
				.removeOnBackStackChangedListener(backStackListener);
	}

	public void setUser(UserModel user) {
		currentUser = user;
	}

	public void setFeedDelegateListener(FeedDelegateListener listener) {
		delegateListener = listener;
	}

	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
		backStackListener = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// Once every fragment has been popped, the detail fragment reference is dropped.
				if (FeedListView.this.activity.getSupportFragmentManager()
						.getBackStackEntryCount() == 0) {
					itemDetailFragment = null;
				}
			}
		};

		this.activity.getSupportFragmentManager().addOnBackStackChangedListener(
				backStackListener);
	}

	/**
	 * offset is how many items the server should skip. refresh true makes the response replace the
	 * current items. throwDialog false validates with the three-argument validateSafely (null
	 * third argument) and true uses the two-argument form. The callback gets refresh as its first
	 * argument and the negation of throwDialog as its second. A bad auth token shows the fatal
	 * dialog and sends no request.
	 */
	public void loadFeedItems(int offset, boolean refresh, boolean throwDialog) {
		loadingFooter.setVisibility(View.VISIBLE);
		PactRequestManager manager = new PactRequestManager(activity);

		try {
			manager.loadFeed(offset, new FeedLoadCallback(refresh,
					!throwDialog));
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(activity, e);
		}
	}

	/**
	 * Sends an analytics event with the user id as dimension 1 and the item id as dimension 2,
	 * then pushes the detail fragment on the FEED_ITEM branch with fade animations.
	 */
	protected void openFeedItem(FeedItemModel item) {
		 itemDetailFragment = FeedItemDetailFragment.newInstance(item,
		 currentUser);
		mGoogleAnalyticsTracker.send(new HitBuilders.EventBuilder()
		.setCategory("USER")
				.setAction("CLICK")
				.setLabel("FEED_ITEM_OPEN")
				.setCustomDimension(1,
						String.valueOf(currentUser.getId()))
				.setCustomDimension(2, String.valueOf(item.getId())).build());
		itemDetailFragment.pushToBackStack(
		 activity.getSupportFragmentManager(),
		 FragmentHelper.FragmentBranch.FEED_ITEM,
		 FeedItemDetailFragment.class.getName(), R.anim.fade_in,
		 R.anim.fade_out);
	}

	/**
	 * Persisting the flag makes initViews skip the banner in later instances; the row is then
	 * removed from this list.
	 */
	protected void hideConnectHeader() {
		PreferencesModel preferences = PreferencesModel.getInstance(getContext());
		preferences.setConnectBannerHidden(true);
		preferences.commit();
		removeHeaderView(connectHeader);
	}

	@Override
	public int getCount() {
		return feedAdapter.getCount();
	}

	@Override
	public void onClick(View v) {
		if (v == connectButton) {
			hideConnectHeader();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the banner row only acts when a delegate is set; it then starts the connect
		// flow and hides the banner for good.
		if (view == connectHeader) {
			if (delegateListener != null) {
				delegateListener.connectToFriends("feed header");
				hideConnectHeader();
			}

		} else {
			// position counts header rows. getItemAtPosition maps it through the list's
			// header-aware adapter, so the footer row yields null and the null check skips it.
			FeedItemModel item = (FeedItemModel) parent
					.getItemAtPosition(position);
			if (item != null) {
				openFeedItem(item);
			}
		}
	}


	@Override
	public void itemVoted(FeedItemView view, FeedItemModel item, boolean opinion) {
		if (delegateListener != null
				&& delegateListener.showVotingTutorialIfNecessary(item, view)) {
			return;
		}

		// Up votes are sent at once with no reason text.
		if (opinion) {
            sendVote(view, item.getVoteableObject(), true, null);
		}
		else {
            // The prompt names the item's user when down votes go to that user, and the app name
            // otherwise.
            String objectOwner;
            if (item.getVoteableObject().doDownVotesGoToUser()) {
                objectOwner = item.getUserName();
            }
            else {
                objectOwner = getContext().getString(R.string.app_name);
            }

			// mAdapter.getPosition gives the index among feed items only; adding the header count
			// turns it into a list position. For example, item index 4 with the banner shown
			// scrolls list position 5 to the top.
			setSelectionFromTop(mAdapter.getPosition(item) + getHeaderViewsCount(), 0);
			view.setVote(view.getVote()); // force trigger for highlighting change
            // Items with isVeggie get the reason picker, all others a free-text message. Both
            // listeners end by calling sendVote with opinion false and the chosen text as the
            // reason.
            if (item.getVoteableObject().isVeggie()) {
                VotingReasonFragment fragment = VotingReasonFragment.newInstance(objectOwner,
                        new VotingReasonChosenListener(view, item.getVoteableObject()));
                fragment.pushToBackStack(activity.getSupportFragmentManager(),
                        FragmentHelper.FragmentBranch.VOTING_REASON,
                         "com.gympact.android.fragment.VotingReasonFragment", -1, -1);
            }
            else {
                messageInputFragment = MessageInputFragment.newInstance(
                        getContext().getString(R.string.ask_vote_to_give_feedback, objectOwner),
                        getContext().getString(R.string.link_vote_for_my_pact),
                        new MessageInputListener(view, item.getVoteableObject()));
                messageInputFragment.pushToBackStack(activity.getSupportFragmentManager(),
                        FragmentHelper.FragmentBranch.VOTING_REASON,
                        MessageInputFragment.class.getName(), 0, 0);
            }
		}
	}

	@Override
	public void voteMore(FeedItemView view) {
		VotingFragment fragment = VotingFragment.newInstance();
		fragment.pushToBackStack(activity.getSupportFragmentManager(),
				FragmentHelper.FragmentBranch.VOTING,
				VotingFragment.class.getName(), -1, -1);
	}

	@Override
	public void takeAction(FeedItemView view, FeedItemModel item) {
		// The listener turns the chosen action into a flagItem call and closes the sheet.
		FeedItemActionFragment fragment = FeedItemActionFragment.newInstance(new FeedItemActionListener(item));
		fragment.pushToBackStack(activity.getSupportFragmentManager(),
				FragmentHelper.FragmentBranch.VOTING_REASON,
				"com.gympact.android.fragment.FeedItemActionFragment", -1, -1);
	}

    @Override
    public void addItemToAdapter(FeedItemModel it, boolean refresh) {
        // An item is added only if its id is new and it has a user. For example, if page 2 repeats
        // id 42 from page 1, the second copy is dropped. Items with no user are never shown.
        if (!addedItemIds.contains(it.getId()) && it.getUser() != null) {
            addedItemIds.add(it.getId());
            super.addItemToAdapter(it,refresh);
        }
    }

    @Override
    public void resetAdapter() {
        // Clearing the ids after the base reset lets the same items be added again once the list
        // is rebuilt.
        super.resetAdapter();
        addedItemIds.clear();
    }

    /**
	 * Callback for feed load requests
	 */
	private class FeedLoadCallback extends PactCallback {

		/**
		 * Whether to validate the response with the three-argument validator
		 */
		private boolean refreshAdapter;
		/**
		 * Whether or not the this is the first page of results.
		 */
		private boolean hasLoadedFirstPage;

		/**
		 * The first argument chooses between resetting and appending; the second chooses which
		 * validateSafely form is used.
		 */
		public FeedLoadCallback(boolean hasLoadedFirstPage,
				boolean refreshAdapter) {
			this.hasLoadedFirstPage = hasLoadedFirstPage;
			this.refreshAdapter = refreshAdapter;
		}

		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handleFeedResponse(url, (PactResponse.FeedItemList) json, status);
		}

		public void handleFeedResponse(String url, PactResponse.FeedItemList response,
				AjaxStatus status) {
			// The base callback runs first. The loading flag and footer are then cleared whatever
			// the outcome, so a failed request neither leaves the footer visible nor blocks the
			// next scroll load.
			super.callback(url, response, status);
			loadingMore = false;
			
			loadingFooter.setVisibility(View.GONE);

			PactResponseValidator validator = new PactResponseValidator(
					activity);
			boolean success;
			if (refreshAdapter) {
				success = validator.validateSafely(response, status, null);
			} else {
				success = validator.validateSafely(response, status);
			}

			if (success) {
				delegateListener.toggleErrorText(false);

				ArrayList<FeedItemModel> items = response.getFeedItems();
				// On a refresh the page replaces every item; otherwise it is appended and an
				// analytics event is logged.
				if (hasLoadedFirstPage) {
					
					resetAdapterWithItems(items);
					
				} else {
					AdjustIo.trackEvent("v7f4am");
					addItemsToAdapter(items);
				}
				delegateListener.toggleErrorText(false);
			} else {
				// After a failure the error text appears only when nothing is shown, so items
				// already on screen stay visible.
				if (getCount() == 0) {
					delegateListener.toggleErrorText(true);
				}
			}
		}
	}

	/**
	 * Confirms or rolls back the vote that sendVote already displayed on the row.
	 */
	private class VoteCallback extends PactCallback {

		private FeedItemView itemView;
        private VoteableModel<?> voteable;
		private boolean opinion;

        public VoteCallback(FeedItemView itemView, VoteableModel<?> voteable, boolean opinion) {
			this.itemView = itemView;
			this.voteable = voteable;
			this.opinion = opinion;
		}

		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			PactResponse.Vote voteResponse = (PactResponse.Vote) json;
			handleVoteResponse(url, voteResponse, status);
		}

		public void handleVoteResponse(String url, PactResponse.Vote response,
				AjaxStatus status) {
			super.callback(url, response, status);

			PactResponseValidator validator = new PactResponseValidator(
					activity);
			// On success the server's vote is added to the model and an event is logged with the
			// opinion; on failure the row's highlight is cleared.
			if (validator.validateSafely(response, status, null)) {
                voteable.addVote(response.getVote());

				Map<String, String> extras = new HashMap<>();
				extras.put("opinion", String.valueOf(opinion));
				AdjustIo.trackEvent("ouovwp", extras);
			} else {
				itemView.setVote(null);
			}
		}
	}

	/**
	 * Simple error handler to protect against connection errors or failed
	 * server validation.
	 */
	private class FlagCallback extends PactCallback {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			PactResponse response = (PactResponse) json;
			handleFlagResponse(url, response, status);
		}

		/**
		 * Display a toast informing the user that their request to flag a
		 * pact succeeded.
		 * 
		 * @param response
		 */
		public void handleFlagResponse(String url, PactResponse response,
				AjaxStatus status) {
			super.callback(url, response, status);

			PactResponseValidator validator = new PactResponseValidator(
					activity);
			// The toast-error validator reports its own failures, so this only toasts success.
			if (validator.validateSafelyWithToastError(response, status)) {
				Toast.makeText(activity, R.string.user_flagged,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * There is one view type per FeedItemView.ItemType. ListView only passes a convertView of the
	 * same type, so a recycled row can be rebound directly.
	 */
	private class FeedItemAdapter extends ArrayAdapter<FeedItemModel> {

		public FeedItemAdapter(Context context, List<FeedItemModel> objects) {
			super(context, R.layout.generic_feed_item, R.id.feed_item_name,
					objects);
		}

		@Override
		public int getItemViewType(int position) {
			FeedItemModel item = getItem(position);
			// The ordinal must stay below getViewTypeCount, which is ItemType.getSize.
			return FeedItemView.typeForItem(item).ordinal();
		}

		@Override
		public int getViewTypeCount() {
			return FeedItemView.ItemType.getSize();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedItemView itemView = (FeedItemView) convertView;
			FeedItemModel item = getItem(position);
			if (convertView == null) {
				// New rows are inflated by the item model itself, so the row class matches the
				// item.
				itemView = (FeedItemView) item.getInflatedView(getContext());
			}

			// Set on every bind, new or recycled, so row events always reach this list.
			itemView.setFeedItemInteractionHandler(FeedListView.this);

			itemView.buildWithItem(item, currentUser);
			return itemView;
		}
	}

	private class FeedItemActionListener implements FeedItemActionFragment.ActionChosenListener {

		private FeedItemModel item;

		public FeedItemActionListener(FeedItemModel item) {
			this.item = item;
		}

		@Override
		public void onActionChosen(FeedItemActionFragment fragment,
				FeedItemActionFragment.FeedItemAction action) {
			// FLAG_INAPPROPRIATE sends code 0 and FLAG_CHEATING code 1; any other action only
			// closes the sheet.
			switch (action) {
			case FLAG_INAPPROPRIATE:
				flagItem(item, 0);
				break;
			case FLAG_CHEATING:
				flagItem(item, 1);
				break;
			default:
			}

			fragment.popFromBackStack(activity
					.getSupportFragmentManager());
		}
	}

    private class VotingReasonChosenListener implements VotingReasonFragment.VotingReasonListener {

        private FeedItemView itemView;
        private VoteableModel<?> voteable;

        public VotingReasonChosenListener(FeedItemView itemView, VoteableModel<?> voteable) {
            this.itemView = itemView;
            this.voteable = voteable;
        }

        @Override
        public void onVotingReasonChosen(VotingReasonFragment f, String reason) {
            // Every fragment is popped before the down vote is sent.
            f.popAllFromBackStack(activity.getSupportFragmentManager());
            sendVote(itemView, voteable, false, reason);
        }
    }

    private class MessageInputListener  implements MessageInputFragment.MessageInputCallback {

        private FeedItemView itemView;
        private VoteableModel<?> voteable;

        public MessageInputListener (FeedItemView itemView, VoteableModel<?> voteable) {
            this.itemView = itemView;
            this.voteable = voteable;
        }

        @Override
        public void messagePosted(String message) {
            sendVote(itemView, voteable, false, message);
            // The stored fragment is popped, and the field is then cleared so the finished prompt
            // is not kept.
            FeedListView.this.messageInputFragment.popFromBackStack(activity
                    .getSupportFragmentManager());
            FeedListView.this.messageInputFragment = null;
        }
    }

	/**
	 * Sends a report message to the server for the item
	 */
	private void flagItem(FeedItemModel item, int flag) {

		PactRequestManager manager = new PactRequestManager(getContext());
		try {
			manager.flagUser(item.getUser(), (AttendanceModel) item.getVoteableObject(),
					flag, new FlagCallback());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(activity, e);
		}
	}

    /**
     * The row shows the vote before the request so the highlight changes at once. A missing auth
     * token reverts it to null, and a rejected response is reverted by VoteCallback.
     */
    private void sendVote(FeedItemView itemView, VoteableModel<?> voteable, boolean opinion, String reason) {
        PactRequestManager manager = new PactRequestManager(getContext());
        try {
            itemView.setVote(opinion); // force trigger for highlighting change
            manager.vote(voteable, reason, opinion, new VoteCallback(itemView, voteable, opinion));
        } catch (BadAuthTokenException e) {
            itemView.setVote(null);
        }
    }

	/**
	 * A ScrollListener that handles the logic of calling
	 * FeedListView.loadFeedItems to get new feed items.
	 */
	private class FeedScrollListener extends PauseOnScrollListener {
		public FeedScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);

			if (scrollState == SCROLL_STATE_IDLE) {
				// Loads when scrolling stops near the end. With 20 feed items, a last visible
				// position of 18 is above 17, so a load starts.
				if (view.getLastVisiblePosition() > (view.getCount() - 3)) {

					// Prevent two loading requests from running concurrently
					if (loadingMore != true && activity != null) {
						loadingMore = true;
					mGoogleAnalyticsTracker.send(new HitBuilders.EventBuilder()
					.setCategory("USER")
							.setAction("SCROLL")
							.setLabel("FEED_LOAD_MORE")
					.build());
					// view.getCount resolves to this class's override, so the offset is the number
					// of feed items, for example 20.
					loadFeedItems(view.getCount(), false, false);
				}
			}
		}
	}
	}
}
