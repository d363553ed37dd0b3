/*
 * Binds AboutFragment to its layout. onCreateView keeps the superclass view or inflates a fixed
 * layout. onViewCreated then looks up the four text views and the background, attaches click
 * handlers, fills the text through setStrings and calls disableButtonClick. All lookups go through
 * contentView_, so they only work after onCreateView has stored it.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralratra.android.R;

public final class AboutFragment_ extends AboutFragment {

    private View contentView_;

    /**
     * Views are bound before setStrings because it writes into them; a missing id yields null,
     * which the listener branches skip.
     */
    private void initViews() {
        mLastUpdated = ((TextView) findViewById(R.id.last_updated));
        mAndroidVersion = ((TextView) findViewById(R.id.android_version));
        mDeviceInfo = ((TextView) findViewById(R.id.device_info));
        mAppVersion = ((TextView) findViewById(R.id.app_version));
        mFragmentBackground = findViewById(R.id.background);
        View view_about = findViewById(2131296256);
        if (view_about != null) {
            view_about.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    backgroundClick();
                }

            });
        }
        View view_background = findViewById(R.id.background);
        if (view_background!= null) {
            view_background.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutFragment_.this.backgroundClicked();
                }

            });
        }
        setStrings();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903066, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void injectExtras_(Bundle bundle) {
    }

    /**
     * Returns null until onCreateView has stored the content view, so initViews must not run
     * before then.
     */
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

}
