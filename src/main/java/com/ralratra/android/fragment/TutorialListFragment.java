/*
 * Lists the tutorials and opens each one in a tutorial activity for a result. Before each launch
 * it records the chosen tutorial in pendingTutorial. When the activity returns RESULT_OK under
 * SHOW_TUTORIAL, onActivityResult marks that tutorial as seen in preferences and commits. The
 * click handlers take one of three paths: generic layout tutorials, the claim tutorial, and
 * connected-app tutorials whose type comes from the AppType.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.content.Intent;

import com.ralratra.android.activity.CreateClaimTutorialActivity;
import com.ralratra.android.activity.GenericTutorialActivity;
import com.ralratra.android.connectapp.AppType;
import com.ralratra.android.connectapp.ConnectAppTutorialActivity;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.util.TutorialType;

public class TutorialListFragment extends BasePactFragment {
	/**
	 * Request code shared by every launch, so onActivityResult can tell tutorial results apart
	 * from any other result.
	 */
	static final int SHOW_TUTORIAL = 352;
	/**
	 * Overwritten before each launch and read in onActivityResult, so only the most recently
	 * launched tutorial is marked seen.
	 */
	private TutorialType pendingTutorial;

	public static TutorialListFragment newInstance() {
		// Returns the subclass that inflates the layout and wires each row's click to the handlers
		// below.
		return new TutorialListFragment_();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == SHOW_TUTORIAL && resultCode == Activity.RESULT_OK) {
			PreferencesModel preferences = PreferencesModel.getInstance(getActivity());
			preferences.setUserHasSeenTutorial(pendingTutorial);
			preferences.commit();
		}
	}

	protected void whatIsPactClicked() {
		showTutorial(TutorialType.START);
	}

	protected void addGymClicked() {
		showTutorial(TutorialType.ADD_GYM);
	}

	protected void motionTrackerClicker() {
		showTutorial(TutorialType.MOTION_TRACKER);
	}

	protected void votingClicked() {
		showTutorial(TutorialType.VOTING);
	}

	protected void gymPactClicked() {
		showTutorial(TutorialType.PACT_GYM);
	}

	protected void loggingPactClicked() {
		showTutorial(TutorialType.PACT_LOGGING);
	}

	protected void veggiePactClicked() {
		showTutorial(TutorialType.PACT_VEGGIE);
	}

	protected void createClaimClicked() {
		// The claim tutorial has its own activity, so this handler sets pendingTutorial itself
		// instead of going through showTutorial.
		pendingTutorial = TutorialType.CREATE_CLAIM;
		startActivityForResult(CreateClaimTutorialActivity.obtainStartIntent(getActivity(), false), SHOW_TUTORIAL);
	}

	protected void fitbitClicked() {
		showAppTutorial(AppType.FITBIT);
	}

	protected void jawboneClicked() {
		showAppTutorial(AppType.JAWBONE);
	}

	protected void mapmyfitnessClicked() {
		showAppTutorial(AppType.MAPMYFITNESS);
	}

	protected void movesClicked() {
		showAppTutorial(AppType.MOVES);
	}

	protected void jalrinoClicked() {
		showAppTutorial(AppType.JALRINO);
	}

	protected void runkeeperClicked() {
		showAppTutorial(AppType.RUNKEEPER);
	}

	private void showTutorial(final TutorialType tutorial) {
		pendingTutorial = tutorial;
		// The tutorial's layout id tells the generic activity which content to show.
		startActivityForResult(GenericTutorialActivity.obtainStartIntent(getActivity(), tutorial.getLayoutId(), false),
				SHOW_TUTORIAL);
	}

	private void showAppTutorial(final AppType app) {
		// App tutorials are recorded under the tutorial type that the AppType maps to.
		pendingTutorial = app.getTutorialType();
		startActivityForResult(ConnectAppTutorialActivity.obtainStartIntent(getActivity(), app, false), SHOW_TUTORIAL);
	}
}
