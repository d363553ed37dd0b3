package com.ralratra.android.util;

import com.ralratra.android.R;

/**
 * The tutorials of the app. Each has its own bit in the seen-tutorials mask of the preferences and
 * the layout GenericTutorialActivity shows for it.
 */
public enum TutorialType {
    START(R.layout.tutorial_start),
    ADD_GYM(R.layout.tutorial_add_gym),
    MOTION_TRACKER(R.layout.tutorial_motion_tracker),
    VOTING(R.layout.tutorial_voting),
    PACT_GYM(R.layout.tutorial_pact_gym),
    PACT_LOGGING(R.layout.tutorial_pact_logging),
    PACT_VEGGIE(R.layout.tutorial_pact_veggie),
    CREATE_CLAIM(R.layout.tutorial_create_claim),
    JAWBONE(R.layout.tutorial_jawbone),
    FITBIT(R.layout.tutorial_fitbit),
    MAPMYFITNESS(R.layout.tutorial_mapmyfitness),
    JALRINO(R.layout.tutorial_jalrino),
    MOVES(R.layout.tutorial_moves),
    RUNKEEPER(R.layout.tutorial_runkeeper);

    private final int layoutId;

    TutorialType(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * The bit of this tutorial in the seen-tutorials mask. The order above fixes the bits that
     * stored masks use, so new tutorials go at the end.
     */
    public long getTypeValue() {
        return 1L << ordinal();
    }
}
