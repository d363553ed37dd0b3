/*
 * Binds ConnectEmailFriendsFragment to its layout. It inflates fragment_connect_email_friends when
 * the parent returns no view, binds the parent's view fields by id, attaches click handlers, and
 * then starts contact loading and setup. setProgressVis and toggleFollowAll are re-routed through
 * a Handler, so the parent's versions run later as posted messages and any RuntimeException is
 * logged instead of thrown. The order is onCreateView, which stores contentView_, then
 * onViewCreated, then initViews. findViewById returns null until contentView_ is set.
 */
package com.ralratra.android.fragment.connectfriends;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralratra.android.R;

public final class ConnectEmailFriendsFragment_
        extends ConnectEmailFriendsFragment {

    /**
     * Root view returned from onCreateView. findViewById searches only beneath it, so it must be
     * set before initViews runs.
     */
    private View contentView_;

    /**
     * Created with the default constructor, so it is bound to the Looper of the thread that
     * constructs the fragment, and posted runnables run on that thread.
     */
    private Handler handler_ = new Handler();

    @SuppressWarnings("unchecked")
    private void restoreState(Bundle bundle_) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // restoreState has an empty body, so the saved bundle is only passed on to the parent.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view supplied by the parent is kept as is. Otherwise the layout is inflated with
        // attachToRoot false, because the fragment manager adds the returned view to the container
        // itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_connect_email_friends, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        mProgress = ((ProgressBar) findViewById(R.id.progressBar1));
        mInviteButton = ((Button) findViewById(R.id.inviteButton));
        mFragmentBackground = findViewById(R.id.fragment_background);
        mAllHeader = ((TextView) findViewById(R.id.all_header_text));
        mFriendsList = ((ListView) findViewById(R.id.friendsList));
        mFollowAllRow = findViewById(R.id.follow_all_row);
        {
            // The same view is looked up again to attach the listener. If the id is absent from
            // the layout, the listener is skipped rather than throwing.
            View view = findViewById(R.id.follow_all_row);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ConnectEmailFriendsFragment_.this.inviteAllClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.fragment_background);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ConnectEmailFriendsFragment_.this.backgroundClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.inviteButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ConnectEmailFriendsFragment_.this.inviteEmailClicked();
                    }

                });
            }
        }
        // These calls come after every field is bound, so the parent's methods can use mProgress,
        // mAllHeader, mFriendsList and the other fields.
        this.loadContacts();
        this.setFollowAllIcon();
        this.disableButtonClick();
        this.setUp();
    }

    /**
     * Lookup scoped to contentView_. It yields null before onCreateView has run or when the id is
     * not in the inflated layout.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void setProgressVis(final int vis) {
        // The call returns at once and the parent's method runs on a later turn of the handler's
        // message queue, so callers on other threads can request a visibility change.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    // The exception is logged and swallowed so it does not propagate out of the
                    // posted runnable. The original caller never sees it.
                    ConnectEmailFriendsFragment_.super.setProgressVis(vis);
                } catch (RuntimeException e) {
                    Log.e("ConnectEmailFriendsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void toggleFollowAll() {
        // Deferred the same way as setProgressVis: the toggle happens after this method has
        // already returned.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ConnectEmailFriendsFragment_.super.toggleFollowAll();
                } catch (RuntimeException e) {
                    Log.e("ConnectEmailFriendsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
