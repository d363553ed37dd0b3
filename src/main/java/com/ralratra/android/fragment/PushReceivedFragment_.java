/*
 * Binds PushReceivedFragment to the fragment_notification layout. onCreateView inflates that
 * layout unless the superclass returns a view, and onViewCreated then calls initViews. initViews
 * assigns the title and message views, stores the container as mFragmentBackground, and wires the
 * view button to openShare and the background to backgroundClicked. It then fills the text through
 * bindNotification.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralratra.android.R;

public final class PushReceivedFragment_
    extends com.ralratra.android.fragment.PushReceivedFragment
{

    private View contentView_;

    private void restoreState(Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        // Both text views are assigned before bindNotification below, which writes into them.
        messageView = ((TextView) findViewById(R.id.textview_push_message));
        titleView = ((TextView) findViewById(R.id.textview_push_title));
        mFragmentBackground = findViewById(R.id.framelayout_fragment_container);
        View view_viewButton = findViewById(R.id.button_view);
        // When the layout has no view button, openShare is never reached from this screen.
        if (view_viewButton!= null) {
            view_viewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PushReceivedFragment_.this.openShare();
                }

            }
            );
        }
        View view_background = findViewById(R.id.framelayout_fragment_container);
        if (view_background!= null) {
            view_background.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PushReceivedFragment_.this.backgroundClicked();
                }

            }
            );
        }
        // Binding comes after the listeners are set up; if the notification is missing, it pops
        // the fragment right away.
        bindNotification();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_notification, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Returns null before onCreateView has stored the content view; otherwise it searches only
     * inside that view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

}
