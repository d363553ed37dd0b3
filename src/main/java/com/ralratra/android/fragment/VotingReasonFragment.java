/*
 * Lists fixed reasons for a downvote and reports the chosen one as a string to the
 * VotingReasonListener given to newInstance. A preset reason is sent as its localized title. OTHER
 * opens a MessageInputFragment prefilled with text naming the user, and the typed message returns
 * through messagePosted, which forwards it the same way. The listener receives this fragment so it
 * can pop it.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.ralratra.android.R;
import com.ralratra.android.fragment.abs.ListDisplayFragment;
import com.ralratra.android.fragment.util.FragmentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VotingReasonFragment extends ListDisplayFragment 
		implements MessageInputFragment.MessageInputCallback {
	
	private String userName;
	private VotingReasonListener listener;
	private List<ListDisplayObject> reasonObjects;

	/**
	 * Returns the subclass that binds the views. userName fills the OTHER prompt, and a null
	 * listener means choices are ignored.
	 */
	public static VotingReasonFragment newInstance(String userName, VotingReasonListener listener) {
		VotingReasonFragment fragment = new VotingReasonFragment_();
		fragment.userName = userName;
		fragment.listener = listener;
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	protected void addListener() {
		mItemList.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		// The list items are the Reason constants themselves, as supplied by getListValueObjects.
		Reason reason = (Reason)parent.getItemAtPosition(position);

		if (reason == Reason.OTHER) {
			MessageInputFragment.newInstance(getString(R.string.votingreason_other_default, userName),
					getString(R.string.votingreason_other_hint), this).
					pushToBackStack(getFragmentManager(), FragmentHelper.FragmentBranch.VOTING_REASON,
					"com.ralratra.android.fragment.MessageInputFragment", 0, 0);
		} else {
            if (listener != null)
                listener.onVotingReasonChosen(this, getActivity().getString(reason.getRowTitleRes()));
        }
	}
	
	@Override
	protected List<ListDisplayObject> getListValueObjects() {
		// Built once and cached, so each later call returns the same list.
		if (reasonObjects == null)
			reasonObjects = new ArrayList<ListDisplayObject>(Arrays.asList(Reason.values()));
		
		return reasonObjects;
	}

	@Override
	public void messagePosted(String postedMessage) {
		if (listener != null)
			listener.onVotingReasonChosen(this, postedMessage);
	}

	/**
	 * Each constant supplies its own row title; all share one text colour and one background
	 * resource.
	 */
	private enum Reason implements ListDisplayObject {
		NOT_VEGGIE(R.string.votingreason_not_veggie),
		NOT_SERVING(R.string.votingreason_not_serving),
		NOT_EATEN(R.string.votingreason_not_eaten),
		NOT_CLEAR(R.string.votingreason_not_clear),
		OTHER(R.string.votingreason_other);

		private int rowTitleRes;

		Reason(int rowTitleRes) {
			this.rowTitleRes = rowTitleRes;
		}
		
		@Override
		public int getRowTitleRes() {
			return rowTitleRes;
		}

		@Override
		public int getRowTextColorStateListRes() {
			return 2131624073;
		}

		@Override
		public int getRowBackgroundDrawableRes() {
			return R.drawable.white_round_selector_background;
		}
	}

    /**
     * Receives the fragment and either a preset reason's title or free text typed for OTHER.
     */
    public interface VotingReasonListener {
        void onVotingReasonChosen(VotingReasonFragment fragment, String reason);
    }

}
