/*
 * Subclass and builder that carry mMessageRes through the fragment arguments bundle.
 * FragmentBuilder_ stores the value under the key "mMessageRes", build attaches the bundle, and
 * onCreate copies the value back into the field. Because the value lives in the arguments, it is
 * read again when the system re-creates the fragment.
 */
package com.ralratra.android.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

public final class DatePickerFragment_
    extends DatePickerFragment
{

    private View rootView;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Arguments are loaded first, so mMessageRes is filled before later lifecycle steps such
        // as onCreateDialog read it.
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void injectArguments(android.os.Bundle savedInstanceState) {
        loadArguments();
    }

    private void afterViewCreated() {
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterViewCreated();
    }

    public static DatePickerFragment_.FragmentBuilder_ builder() {
        return new DatePickerFragment_.FragmentBuilder_();
    }

    private void loadArguments() {
        Bundle args_ = getArguments();
        // With no arguments or no key, mMessageRes keeps its current value, which is 0 on a new
        // instance.
        if (args_!= null) {
            if (args_.containsKey("mMessageRes")) {
                try {
                    mMessageRes = args_.getInt("mMessageRes");
                } catch (ClassCastException e) {
                    Log.e("DatePickerFragment_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args;

        private FragmentBuilder_() {
            args = new Bundle();
        }

        public DatePickerFragment build() {
            DatePickerFragment_ fragment_ = new DatePickerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the builder so calls can be chained before build.
         */
        public DatePickerFragment_.FragmentBuilder_ mMessageRes(int mMessageRes) {
            args.putInt("mMessageRes", mMessageRes);
            return this;
        }

    }

}
