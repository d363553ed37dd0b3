/*
 * Connects ConnectFBFriendsFragment to its inflated layout and moves selected calls onto other
 * threads. In onViewCreated it binds fields by id and sets the click handlers. It then calls
 * getFriends, setFollowAllIcon, disableButtonClick and setUp in that order. processFBFriendships
 * is handed to BackgroundExecutor, so the friendship lookup runs off the thread that delivered the
 * Facebook response. setProgressVis and toggleFollowAll are posted to a Handler so the parent's
 * versions run on the handler's thread. Every deferred runnable catches and logs RuntimeException,
 * so these failures never reach the original caller.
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

import com.facebook.model.GraphUser;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.ralratra.android.R;

import java.util.List;

public final class ConnectFBFriendsFragment_
        extends ConnectFBFriendsFragment {

    /**
     * Root view that findViewById searches. It is null until onCreateView has run.
     */
    private View contentView_;

    /**
     * Bound to the Looper of the constructing thread. setProgressVis and toggleFollowAll run
     * there.
     */
    private Handler handler_ = new Handler();

    @SuppressWarnings("unchecked")
    private void restoreState(Bundle bundle_) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Uses the fragment_connect_email_friends layout id, so the ids bound in initViews are
            // looked up in that layout.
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
        // All fields are bound before any listener is attached and before getFriends runs.
        // getFriends sets mProgress visibility directly, so mProgress must already be set.
        mFriendsList = ((ListView) findViewById(R.id.friendsList));
        mFragmentBackground = findViewById(R.id.fragment_background);
        mFollowAllRow = findViewById(R.id.follow_all_row);
        mProgress = ((ProgressBar) findViewById(R.id.progressBar1));
        mInviteButton = ((Button) findViewById(R.id.inviteButton));
        mAllHeader = ((TextView) findViewById(R.id.all_header_text));
        {
            // A missing view gets no listener instead of causing a NullPointerException.
            View view = findViewById(R.id.inviteButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ConnectFBFriendsFragment_.this.inviteEmailClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.follow_all_row);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ConnectFBFriendsFragment_.this.inviteAllClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.fragment_background);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ConnectFBFriendsFragment_.this.backgroundClicked();
                    }

                });
            }
        }
        // Starts the asynchronous friends request. Its result arrives in onCompleted, which calls
        // the background-executed processFBFriendships below.
        this.getFriends();
        this.setFollowAllIcon();
        this.disableButtonClick();
        this.setUp();
    }

    /**
     * Scoped to contentView_. It returns null before the view exists or for an id the layout
     * lacks.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void toggleFollowAll() {
        // The parent's toggle runs later on the handler's thread, not during this call.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ConnectFBFriendsFragment_.super.toggleFollowAll();
                } catch (RuntimeException e) {
                    Log.e("ConnectFBFriendsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void setProgressVis(final int vis) {
        // Lets the background work in processFBFriendships, which calls setProgressVis on a bad
        // token, hand the view change to the handler's thread.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    ConnectFBFriendsFragment_.super.setProgressVis(vis);
                } catch (RuntimeException e) {
                    Log.e("ConnectFBFriendsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void processFBFriendships(final List<GraphUser> graphUsers) {
        // Runs the parent's friendship lookup on a worker thread and returns at once. Any UI work
        // the parent does through setProgressVis is routed back through handler_.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    // A RuntimeException from the lookup is only logged, so the caller is not told
                    // of the failure.
                    ConnectFBFriendsFragment_.super.processFBFriendships(graphUsers);
                } catch (RuntimeException e) {
                    Log.e("ConnectFBFriendsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
