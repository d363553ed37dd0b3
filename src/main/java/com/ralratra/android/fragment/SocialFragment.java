/*
 * A feed fragment that acts as FeedListView's delegate. setUpFeedList gives the list this
 * fragment, the activity and the user, then loads from position 0. While the fragment is attached,
 * a back-stack listener refreshes the list when the stack empties and the current branch is
 * NOTIFICATION or FEED_ITEM. The delegate callbacks switch between the list and an error text,
 * gate voting behind a one-time tutorial, and open the friend-connection flow.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.ralratra.android.R;
import com.ralratra.android.activity.GenericTutorialActivity;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.connectfriends.ConnectFriendsTypeFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.feed.FeedItemModel;
import com.ralratra.android.util.TutorialType;
import com.ralratra.android.view.feed.FeedItemView;
import com.ralratra.android.view.feed.FeedListView;

import java.util.HashMap;
import java.util.Map;

public class SocialFragment
    extends BasePactFragment
    implements FeedListView.FeedDelegateListener

{

    TextView errorText;
    FeedListView feedList;
    /**
     * Created in onAttach and removed in onDetach using the same reference. Reassigning it in
     * between would leave the first listener registered.
     */
    protected FragmentManager.OnBackStackChangedListener mBackStackChangedListener;

    public static SocialFragment newInstance() {
        return new SocialFragment_();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getFragmentManager();
                // The listener acts only when the back stack is fully empty, meaning no other
                // fragment is pushed on top of this one.
                if (fm.getBackStackEntryCount() != 0) {
                	return;
                }

                // Checked for null first because a switch on a null enum throws.
                if (FragmentHelper.getFragmentBranch() != null)
                {
	                switch (FragmentHelper.getFragmentBranch())
	                {
	                case NOTIFICATION:
	                case FEED_ITEM:
	                	feedList.notifyDataSetChanged();
	                	break;
					default:
						break;
	                }
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onDetach() {
        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        super.onDetach();
    }

    protected void setUpFeedList() {
        feedList.setFeedDelegateListener(this);
        feedList.setActivity(getActivity());
        feedList.setUser(getUserModel());
        // Loads from position 0 with the third flag false. reloadFeedItems differs only in passing
        // true as that flag when the fragment is visible.
        feedList.loadFeedItems(0, true, false);
    }

    public void reloadFeedItems() {
        feedList.loadFeedItems(0, true, !isHidden());
    }

    @Override
    public void toggleErrorText(boolean showError) {
        // Exactly one of the list and the error text is visible after each call.
        if (showError)
        {
        	feedList.setVisibility(View.GONE);
        	errorText.setVisibility(View.VISIBLE);
        }
        else
        {
        	errorText.setVisibility(View.GONE);
        	feedList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean showVotingTutorialIfNecessary(final FeedItemModel feedItemModel, FeedItemView feedItemView)
    {
    	// Only voteable objects that report isVeggie can trigger the tutorial.
    	if (feedItemModel.getVoteableObject() != null && feedItemModel.getVoteableObject().isVeggie())
    	{
    		// The tutorials-seen value is a bitmask. For example, a seen value of 0b0101 ANDed
    		// with a VOTING value of 0b0010 gives 0, so the tutorial launches.
    		if ((PreferencesModel.getInstance(getActivity()).getUserAppTutorialsSeen() & TutorialType.VOTING.getTypeValue()) == 0)
    		{
    			feedItemView.setVote(feedItemView.getVote());

    			Intent intent = GenericTutorialActivity.obtainStartIntent(getActivity(), TutorialType.VOTING.getLayoutId(), true);
    			// The tutorial is started from the activity, so the result with request code 8
    			// reaches the activity's onActivityResult. Returning true tells the caller the
    			// tutorial has taken over.
    			getActivity().startActivityForResult(intent, 8);
    			return true;
    		}
    	}
    	return false;
    }

    @Override
    public void connectToFriends(String source) {
        // Pushes the friend-type chooser on the INVITE branch with slide-up and slide-down
        // animations, then records the source with AdjustIo.
        ConnectFriendsTypeFragment.newInstance().pushToBackStack(
            getFragmentManager(),
            FragmentHelper.FragmentBranch.INVITE,
            ConnectFriendsTypeFragment.TAG,
            R.anim.pull_up_from_bottom,
            R.anim.push_down_to_bottom
        );

    	Map<String, String> map = new HashMap<String, String>();
    	map.put("connect friends opened from", source);
    	AdjustIo.trackEvent("djuoke", map);
    }

	protected void errorMessageClicked()
	{
		// Retries using the current item count as the start position, with both flags false.
		feedList.loadFeedItems(feedList.getCount(), false, false);
	}

}
