package com.ralratra.android.fragment;

import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.PreferencesModel;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Asks a user without a paid pact to add a payment card. "Later" records the time of the prompt
 * and closes the screen.
 */
public class PreconversionFragment extends BasePactFragment {

    public static PreconversionFragment newInstance() {
        return new PreconversionFragment_();
    }

    protected void laterClicked() {
        PreferencesModel preferencesModel = PreferencesModel.getInstance(getActivity());
        preferencesModel.setLastConversionPromptTime(GregorianCalendar.getInstance(Locale.getDefault()));
        preferencesModel.commit();
        popFromBackStack(getFragmentManager());
    }
}
