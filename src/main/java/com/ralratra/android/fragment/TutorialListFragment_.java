/*
 * Supplies the tutorial list layout and connects each row to a click handler of
 * TutorialListFragment. onCreateView inflates fragment_tutorial_list only when the base class
 * returns no view, and keeps the result in rootView. onViewCreated then calls bindViews, which
 * finds each row under rootView and attaches a listener that forwards to the matching handler.
 * Because lookups go through rootView, binding can only work after onCreateView has run.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralratra.android.R;

public final class TutorialListFragment_ extends TutorialListFragment {

    /**
     * Root of the inflated layout, searched by findViewById; it is null until onCreateView assigns
     * it.
     */
    private View rootView;

    /**
     * Empty because this fragment keeps no state across recreation; onCreate still calls it before
     * the base onCreate.
     */
    private void restoreFromBundle(android.os.Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Restoration runs before the base onCreate, so any restored field is already set when the
        // base setup runs.
        restoreFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void bindViews() {
        // The background wrapper is stored in the base class field mFragmentBackground, and the
        // last block below also gives it a click listener.
        mFragmentBackground = findViewById(R.id.base_pact_fragment_background_wrapper);
        {
            // Each block finds one row and attaches a listener that calls one handler. An id
            // absent from the layout gives null, and the check skips that row instead of throwing.
            View view = findViewById(R.id.tutorial_list_motion_tracker_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        // The base handler is named motionTrackerClicker and opens
                        // TutorialType.MOTION_TRACKER.
                        motionTrackerClicker();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_logging_pact_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        loggingPactClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_gym_pact_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        gymPactClicked();
                    }

                });
            }
        }
        {
            // The app rows (this one and the jawbone, mapmyfitness, runkeeper, fitbit and moves
            // rows) go through showAppTutorial, which opens the connect-app tutorial activity.
            View view = findViewById(R.id.tutorial_list_jalrino_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        jalrinoClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_jawbone_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        jawboneClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_mapmyfitness_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        mapmyfitnessClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_add_gym_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        addGymClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_runkeeper_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        runkeeperClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_what_is_pact_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        whatIsPactClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_fitbit_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        fitbitClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_moves_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        movesClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_create_claim_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        // Goes through createClaimClicked, which launches the claim tutorial
                        // activity instead of the generic one.
                        createClaimClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_voting_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        votingClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.tutorial_list_veggie_pact_relativelayout);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        veggiePactClicked();
                    }

                });
            }
        }
        {
            // This is the same wrapper stored in mFragmentBackground above; its clicks go to
            // backgroundClicked from the base class.
            View view = findViewById(R.id.base_pact_fragment_background_wrapper);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        backgroundClicked();
                    }

                });
            }
        }
        // Called only after every listener is attached; what it does is defined in the base class.
        disableButtonClick();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view. Only a null result falls back to
        // inflating the tutorial list with attachToRoot false, leaving the container to attach it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tutorial_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding follows the base onViewCreated, by which time onCreateView has set rootView.
        bindViews();
    }

    public View findViewById(int id) {
        // Returns null before onCreateView runs, or when the id is not in the layout; the null
        // checks in bindViews rely on this.
        return (rootView == null ? null : rootView.findViewById(id));
    }

}
