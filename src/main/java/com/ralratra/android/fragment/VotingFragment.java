/*
 * Shows one attendance photo at a time from a queue the server fills, and lets the user vote each
 * one up or down or flag it. fetchVoteableItems requests items, and AttendancesCallback appends
 * each new, not-yet-voted one to attendanceQueue, which holds what is shown next, and to
 * preloadQueue, which holds photos fetched ahead of display. If nothing is on screen, the callback
 * then shows the first queued item. Each vote records the id in votedIds, sends the request,
 * advances to the next queued item and refetches when four or fewer remain; a failed vote puts the
 * item back at the queue's tail. setup must run only after the view fields are bound.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ralratra.android.R;
import com.ralratra.android.activity.GenericTutorialActivity;
import com.ralratra.android.aws.AwsBucket;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.feed.VoteableModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.util.TutorialType;
import com.ralratra.android.view.CircularBitmapDisplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * The fragment itself listens to loads of the main photo, while the separate preloadListener
 * handles images fetched ahead of display.
 */
public class VotingFragment extends BasePactFragment implements ImageLoadingListener{

	protected ImageView mImage;
	
	protected TextView mMessage, mUsername, mOutOfItems;
	
	protected View mContentArea;
	
	protected ProgressBar mLoading;
	
	protected ImageView mProfilePicture, mUpVote, mDownVote;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The item on screen; null means nothing is shown, so both vote buttons do nothing and the
	 * next successful fetch shows the first queued item.
	 */
	private AttendanceModel currentAttendance;
	/**
	 * Lets only one load request run at a time; AttendancesCallback clears it whether or not the
	 * response validates.
	 */
	private boolean loadingInProgress = false;
	/**
	 * Ids are added before the vote request is sent, so a refetch arriving meanwhile cannot queue
	 * the same item again; they are removed if the vote fails.
	 */
	private HashSet<Long> votedIds = new HashSet<Long>();
	/**
	 * Items waiting to be shown, in the order received; the head is shown next.
	 */
	private LinkedList<AttendanceModel> attendanceQueue = new LinkedList<AttendanceModel>();
	/**
	 * Items whose photos still need fetching ahead of display, drained one load at a time by
	 * preloadNextImage.
	 */
	private LinkedList<AttendanceModel> preloadQueue = new LinkedList<AttendanceModel>();
	
	public VotingFragment() {
		super();
	}
	
	/**
	 * Returns the VotingFragment_ subclass, which binds the view fields and calls setup; those
	 * fields stay null on a plain VotingFragment.
	 */
	public static VotingFragment newInstance() {
		return new VotingFragment_();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 51 is the request code passed in startTutorialIfNeeded; once the tutorial returns OK,
        // the VOTING bit is saved so later vote clicks go through.
        if (requestCode == 51 && resultCode == Activity.RESULT_OK) {
            PreferencesModel preferencesModel = PreferencesModel.getInstance(getActivity());
            preferencesModel.setUserHasSeenTutorial(TutorialType.VOTING);
            preferencesModel.commit();
        }
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
		// imageLoader is the singleton from getInstance(), so stop() acts on that loader as a
		// whole, not only on this fragment's views.
		imageLoader.stop();
	}
	
	protected void setup() {
		mImage.setContentDescription(getString(R.string.cd_voting_image));
		// Only starts the request; the first item is shown later from AttendancesCallback.
		fetchVoteableItems();
	}
	
	protected void actionsClicked() {
		 // The handler captures the item shown now, so a chosen flag applies to that item even if
		 // the screen has moved on by then.
		 FeedItemActionFragment.newInstance(new FeedItemActionHandler(currentAttendance)).pushToBackStack(getFragmentManager(), FragmentHelper.getFragmentBranch(), "com.gympact.android.fragment.FeedItemActionFragment", -1, -1);
	}
	
	/**
	 * Passing null, as polling an empty queue yields, switches to the out-of-items view. The
	 * message is cleared first so old text never sits beside a new photo.
	 */
	private void showAttendance(AttendanceModel attendance) {
		currentAttendance = attendance;
		mMessage.setText(null);
		if (currentAttendance != null) {
			mUsername.setText(currentAttendance.getUser().getName());
			loadProfilePicture(currentAttendance);
			// Cancels a still-running load into mImage so a slow earlier photo cannot replace the
			// new one.
			imageLoader.cancelDisplayTask(mImage);
			// Passing this as the listener means a failed photo load skips ahead to the next
			// queued item.
			ImageUtils.loadImageWithFallback(currentAttendance.getPhotoUrl(), ImageUtils.ImageQuality.MEDIUM, mImage, null, this);
			mMessage.setText(currentAttendance.getMessage());
		} else {
			updateEmptyState(true);
		}
	}
	
	private void loadProfilePicture(AttendanceModel attendanceModel) {
		imageLoader.cancelDisplayTask(mProfilePicture);
		String profilePictureUrl = attendanceModel.getUser().getProfilePictureUrl();
		// With no URL the view is cleared.
		if (profilePictureUrl != null) {
			// URLs in the profile bucket are requested at LOW quality; any other URL uses the
			// overload that takes no quality.
			if (profilePictureUrl.contains(AwsBucket.PROFILE_BUCKET.getBucket()))
				ImageUtils.loadImageWithFallback(profilePictureUrl, ImageUtils.ImageQuality.LOW, mProfilePicture, CircularBitmapDisplayer.sProfileImageOptions);
			else
				ImageUtils.loadImageWithFallback(profilePictureUrl, mProfilePicture, CircularBitmapDisplayer.sProfileImageOptions);
		} else {
			mProfilePicture.setImageDrawable(null);
		}
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (getActivity() != null){
			Toast.makeText(getActivity(), R.string.error_image_load_failed, Toast.LENGTH_SHORT).show();
			// The failed item is dropped, not re-queued, and the next queued one is shown.
			showAttendance(attendanceQueue.pollFirst());
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
	/**
	 * Loads into the cache with no target view. preloadListener calls back here when each load
	 * ends, so the queue drains as a chain of single loads until pollFirst returns null.
	 */
	private void preloadNextImage() {
		AttendanceModel attendance = preloadQueue.pollFirst();
		if (attendance != null) {
			ImageUtils.loadImageWithFallback(attendance.getPhotoUrl(), ImageUtils.ImageQuality.MEDIUM, null, null, preloadListener);
		}
	}
	
	/**
	 * true hides the content and shows the out-of-items text; false does the reverse.
	 */
	private void updateEmptyState(boolean outOfContent) {
		if (outOfContent) {
			mContentArea.setVisibility(View.GONE);
			mOutOfItems.setVisibility(View.VISIBLE);
		} else {
			mContentArea.setVisibility(View.VISIBLE);
			mOutOfItems.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pops the reason screen, then downvotes whatever item is current at that moment, passing the
	 * chosen reason as the vote message.
	 */
	private class ReasonChosenListener implements VotingReasonFragment.VotingReasonListener {
		
		/**
		 * Called from the VotingReasonFragment upon the user choosing a reason.
		 * 
		 * @param fragment the VotingReasonFragment itself
		 * @param reason the reason that was chosen
		 */
		@Override
		public void onVotingReasonChosen(VotingReasonFragment fragment, String reason) {
			fragment.popFromBackStack(getFragmentManager());
			submitVote(currentAttendance, false, reason);
		}	
	}
	
	/**
	 * While a request is pending, further calls do nothing, so repeated calls from submitVote
	 * collapse into one request. The spinner appears only when the queue is empty, so the user can
	 * keep voting while more items load.
	 */
	private void fetchVoteableItems() {
		if (!loadingInProgress) {
			PactRequestManager service = new PactRequestManager(getActivity());
			try {
				loadingInProgress = true;
				if (attendanceQueue.isEmpty())
					mLoading.setVisibility(View.VISIBLE);
				
				service.loadVoteableItems(new AttendancesCallback());
			} catch (BadAuthTokenException e) {
				FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
			}
		}
	}
	
	/**
	 * Steps run in order: record the id, send the vote, show the next item, then refill. Example:
	 * with 6 queued, a vote polls one and leaves 5, so no fetch; the next vote leaves 4, and 4 <=
	 * 4 triggers fetchVoteableItems.
	 */
	private void submitVote(VoteableModel<?> voteable, boolean upVote, String message) {
		PactRequestManager service = new PactRequestManager(getActivity());
		try {
			votedIds.add((Long) voteable.getId());
			service.vote(voteable, message, upVote, new VoteCallback(voteable, upVote));
			// Advances without waiting for the response; VoteCallback handles a failure
			// afterwards.
			showAttendance(attendanceQueue.pollFirst());
			if (attendanceQueue.size() <= 4) {
				fetchVoteableItems();
			}
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}
	
	private void flagAttendance(AttendanceModel attendance, int type) {
		PactRequestManager service = new PactRequestManager(getActivity());
		try {
			service.flagUser(attendance.getUser(), attendance, type, new FlagCallback());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}
	
	/**
	 * An upvote is sent at once with no message, while a downvote first asks for a reason.
	 */
	protected void upVoteClicked() {
		if (!startTutorialIfNeeded()) {
            if (currentAttendance != null) {
                submitVote(currentAttendance, true, null);
            }
		}
	}
	
	protected void downVoteClicked() {
		// Opens the reason picker; the vote itself is sent later by ReasonChosenListener.
		if (!startTutorialIfNeeded() && currentAttendance != null) {
			VotingReasonFragment.newInstance(currentAttendance.getUser().getName(), new ReasonChosenListener()).pushToBackStack(getFragmentManager(), FragmentHelper.FragmentBranch.VOTING_REASON, "com.gympact.android.fragment.VotingReasonFragment", -1, -1);
		}
	}
	
	private boolean startTutorialIfNeeded() {
        // Tutorials seen are stored as bits, and a zero VOTING bit means unseen. The tutorial is
        // then started and true returned so the click casts no vote, and every click reopens it
        // until it returns RESULT_OK.
        if ((PreferencesModel.getInstance(getActivity()).getUserAppTutorialsSeen() & TutorialType.VOTING.getTypeValue()) == 0L) {
            startActivityForResult(GenericTutorialActivity.obtainStartIntent(getActivity(), TutorialType.VOTING.getLayoutId(), true), 51);
            return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Continues the chain on both success and failure, so one bad URL does not stop the preloading
	 * of later items.
	 */
	private ImageLoadingListener preloadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			preloadNextImage();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			preloadNextImage();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
		
	};
	

    private class AttendancesCallback extends PactCallback {
        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            onAttendancesResponse(url, (PactResponse.Attendances) json, status);
        }
		
		/**
		 * Runs for every response, clearing the loading flag and spinner before validating. Items
		 * already voted on or already queued are skipped, with contains relying on AttendanceModel
		 * equality.
		 */
		public void onAttendancesResponse(String url, PactResponse.Attendances response, AjaxStatus status) {
			super.callback(url, response, status);
			loadingInProgress = false;
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			mLoading.setVisibility(View.GONE);
			
			if (validator.validateSafely(response, status, null)) {
				updateEmptyState(false);
				// Read before this batch is added: a chain is started only when the queue was
				// empty, since otherwise an earlier chain still has items left to poll.
				boolean wasEmpty = preloadQueue.isEmpty();
				for (AttendanceModel attendance : response.getAttendances()) {
					if (!votedIds.contains((Long) attendance.getId())) {
						if (!attendanceQueue.contains(attendance))
							attendanceQueue.add(attendance);
							
						if (!preloadQueue.contains(attendance))
							preloadQueue.add(attendance);
					}
				}
					
				// Only when nothing is on screen. The item shown is taken out of preloadQueue
				// because showAttendance loads its photo directly.
				if (currentAttendance == null) {
					AttendanceModel first = attendanceQueue.pollFirst();
					showAttendance(first);
					if (first != null)
						preloadQueue.remove(first);
				}
					
				if (wasEmpty)
					preloadNextImage();
			} else if (attendanceQueue.isEmpty()) {
				showAttendance(null);
			}
		}
	}
	
	/**
	 * Holds the item and the vote direction so the response can report the direction or re-queue
	 * the item.
	 */
	private class VoteCallback extends PactCallback {
        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            onVoteResponse(url, (PactResponse.Vote) json, status);
        }
        
        private boolean positive;
        private VoteableModel<?> voteable;
		
		public VoteCallback(VoteableModel<?> voteable, boolean positive) {
			super();
			this.positive = positive;
			this.voteable = voteable;
		}

		public void onVoteResponse(String url, PactResponse.Vote response, AjaxStatus status) {
			super.callback(url, response, status);
			// Skips the toast and re-queue when the fragment is no longer attached.
			if (getActivity() == null)
				return;
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			if (validator.validateSafely(response, status, null))
			{
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("opinion", String.valueOf(positive));
                // On success an event is tracked with the vote direction as "true" or "false".
                AdjustIo.trackEvent("ouovwp", extras);
			}
			else
			{
            	Toast.makeText(getActivity(), R.string.error_voting_failed, Toast.LENGTH_SHORT).show();
            	// The failed item goes back to the queue's tail and its id is forgotten, so it is
            	// shown again later. The cast holds because every vote in this class passes
            	// currentAttendance.
            	attendanceQueue.add((AttendanceModel)voteable);
            	votedIds.remove(voteable.getId());
			}
		}
	}

	private class FlagCallback extends PactCallback {
        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            onFlagResponse(url, (PactResponse) json, status);
        }

		public void onFlagResponse(String url, PactResponse response, AjaxStatus status) {
			super.callback(url, response, status);
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			// On success the screen moves to the next queued item, and no vote is recorded for the
			// item that was shown.
			if(validator.validateSafelyWithToastError(response, status))
			{
				Toast.makeText(getActivity(), R.string.new_message_string, Toast.LENGTH_SHORT).show();
				showAttendance(attendanceQueue.pollFirst());
			}
		}
	}

	/**
	 * Keeps the item that was current when the action menu opened.
	 */
	private class FeedItemActionHandler implements FeedItemActionFragment.ActionChosenListener {
		
		private AttendanceModel attendance;

		public FeedItemActionHandler(AttendanceModel attendance) {
			this.attendance = attendance;
		}
		
		@Override
		public void onActionChosen(FeedItemActionFragment fragment, FeedItemActionFragment.FeedItemAction action) {
			// An action matching neither case flags nothing, but the menu is still popped.
			switch (action) {
			case FLAG_CHEATING:
				flagAttendance(attendance, 1);
				break;
			case FLAG_INAPPROPRIATE:

				flagAttendance(attendance, 0);
				break;
			}
			fragment.popFromBackStack(getFragmentManager());
		}
		
	}
}
