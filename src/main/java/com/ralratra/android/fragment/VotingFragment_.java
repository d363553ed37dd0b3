/*
 * Ties VotingFragment to its layout: it inflates fragment_voting when the base class returns no
 * view, looks up each view by id into the inherited fields, attaches click handlers and then calls
 * setup. initViews runs from onViewCreated, so the fields are set only once the view exists and
 * before the first fetch can reach them.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralratra.android.R;

public final class VotingFragment_
	extends VotingFragment
{

	/**
	 * The view returned from onCreateView; findViewById searches inside it.
	 */
	private View rootView;

	private void initExtras(Bundle savedInstanceState) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		
	}

	private void initViews() {
		mUsername = ((TextView) findViewById(R.id.voting_username));
		mLoading = ((ProgressBar) findViewById(R.id.progressBar));
		mProfilePicture = ((ImageView) findViewById(R.id.voting_profile_picture));
		mOutOfItems = ((TextView) findViewById(R.id.voting_outofvoteables));
		mUpVote = ((ImageView) findViewById(R.id.voting_vote_up));
		mMessage = ((TextView) findViewById(R.id.voting_message));
		mImage = ((ImageView) findViewById(R.id.voting_photo));
		mContentArea = findViewById(R.id.voting_content_area);
		mDownVote = ((ImageView) findViewById(R.id.voting_vote_down));
		// Binds the background field inherited from the base fragment, which the background click
		// handler below also uses.
		mFragmentBackground = findViewById(R.id.feed_fragment_background);
		View actionsView = findViewById(R.id.voting_actions);
		// A view missing from the layout gets no click handler instead of failing.
		if (actionsView!= null) {
			actionsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					VotingFragment_.this.actionsClicked();
				}
			});
		}
		View upVoteView = findViewById(R.id.voting_vote_up);
		if (upVoteView!= null) {
			upVoteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					VotingFragment_.this.upVoteClicked();
				}
			});
		}
		View downVoteView = findViewById(R.id.voting_vote_down);
		if (downVoteView!= null) {
			downVoteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					VotingFragment_.this.downVoteClicked();
				}
			});
		}
		View backgroundView = findViewById(R.id.feed_fragment_background);
		if (backgroundView!= null) {
			backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					VotingFragment_.this.backgroundClicked();
				}
			});
		}
		// Runs after every field is assigned, because setup uses mImage and starts the fetch whose
		// callback writes to the other views.
		setup();
		disableButtonClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base class's view when it returns one and inflates only otherwise; attachToRoot
        // is false so the container is left for the fragment manager to fill.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_voting, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}
	
	/**
	 * Returns null until onCreateView has set rootView.
	 */
	public View findViewById(int id) {
		return (rootView == null)?null:rootView.findViewById(id);
	}
}
