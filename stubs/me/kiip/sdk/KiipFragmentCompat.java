package me.kiip.sdk;

import android.support.v4.app.Fragment;

/**
 * Stand-in for Kiip's headless support Fragment that shows Poptarts; added by tag, it has no view.
 */
public class KiipFragmentCompat extends Fragment {

    public void showPoptart(Poptart poptart) {
    }
}
