/*
 * Lists the user's Facebook friends on the connect-friends screen, using
 * BaseConnectFriendsFragment with GraphUser as the item type. getFriends shows progress and sends
 * an asynchronous Facebook friends request with this fragment as callback. On error, onCompleted
 * shows a toast and pops the fragment. Otherwise it passes the users to processFBFriendships,
 * which collects ids whose "installed" property is true and fetches their friendships through
 * PactRequestManager, or skips that call and passes an empty list. Matching uses the Facebook id
 * as key, and each GraphUser carries its FriendshipModel as a property under PACT_ID_KEY.
 */
package com.ralratra.android.fragment.connectfriends;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.internal.ImageRequest;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ralratra.android.R;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.android.model.FriendModel;
import com.ralratra.android.model.FriendshipModel;
import com.ralratra.android.network.request.PactRequestManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ConnectFBFriendsFragment extends BaseConnectFriendsFragment<GraphUser>
        implements AdapterView.OnItemClickListener, Request.GraphUserListCallback {

    /**
     * Canonical class name. ConnectFriendsTypeFragment also uses it as the back-stack tag when
     * pushing this screen.
     */
    public static final String TAG = ConnectFBFriendsFragment.class.getCanonicalName();

    /**
     * Property name stored on GraphUser objects. The TAG prefix keeps it apart from Graph fields
     * such as "installed" that processFBFriendships reads.
     */
    private static final String PACT_ID_KEY = TAG + ".PACT_ID";

    /**
     * Picture edge length in whole pixels, read in onAttach and used for both width and height of
     * each profile picture URL.
     */
    private int imageSize;

    /**
     * Returns the ConnectFBFriendsFragment_ subclass, which binds the views and runs
     * processFBFriendships on a background executor.
     */
    public static ConnectFBFriendsFragment newInstance() {
        return new ConnectFBFriendsFragment_();
    }

    /**
     * Case-insensitive order using the default locale. For example, "alice" sorts before "Bob"
     * because both are lowered first, whereas a plain compareTo would put "Bob" first. A pair
     * where either name is null compares as 0.
     */
    private static final Comparator<GraphUser> FRIEND_NAME_COMPARATOR = new Comparator<GraphUser>() {
        @Override
        public int compare(GraphUser friendModel, GraphUser friendModel2) {
            if ((friendModel.getName() == null) || (friendModel2.getName() == null)) {
                return 0;
            }
            return friendModel.getName().toLowerCase(Locale.getDefault())
                    .compareTo(friendModel2.getName().toLowerCase(Locale.getDefault()));
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getResources needs an attached activity, which is why this is read here.
        // getDimensionPixelOffset truncates the dimension to an integer.
        imageSize = getResources().getDimensionPixelOffset(R.dimen.profile_picture_size);
    }

    @Override
    protected void createAdapters() {
        // The first adapter wraps the base class's mOnPact list and mOnPactHeader, so it shows
        // whatever the base class places in that list. The second adapter needs no list.
        mOnPactAdapter = new OnPactAdapter(getActivity(), mOnPact, mOnPactHeader, R.drawable.green_checkbox);
        mNotOnPactAdapter = new NotOnPactAdapter(getActivity());
    }

    protected void setFollowAllIcon() {
        mAllHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook_logo, 0, 0, 0);
    }


    protected void getFriends() {
        // Visibility is set directly here, so this must run on the UI thread. The request then
        // reports asynchronously to onCompleted because this fragment is passed as its callback.
        mProgress.setVisibility(View.VISIBLE);
        Request fbRequest = FacebookHelper.getFriendsRequest(this);
        fbRequest.executeAsync();
    }

    @Override
    public void onCompleted(List<GraphUser> graphUsers, Response response) {
        FacebookRequestError error = response.getError();
        // On error the graphUsers list is ignored: the error message is shown as a toast and the
        // fragment removes itself from the back stack.
        if (error == null) {
            processFBFriendships(graphUsers);
        } else {
            Toast.makeText(getActivity(), response.getError().getErrorMessage(), Toast.LENGTH_SHORT)
                    .show();
            popFromBackStack(getFragmentManager());
        }
    }

    @Override
    protected FriendshipModel getPactFriendship(GraphUser fbFriend) {
        // Yields null for a null friend and for a friend that was never given a friendship. The
        // cast relies on setPactFriendshipToActivate being the only writer of this key.
        return fbFriend == null ? null : (FriendshipModel) fbFriend.getProperty(PACT_ID_KEY);
    }

    @Override
    protected void setPactFriendshipToActivate(GraphUser facebookFriend, FriendshipModel friendshipModel) {
        // The friendship travels on the GraphUser object itself, so no separate map from friend to
        // friendship is kept.
        facebookFriend.setProperty(PACT_ID_KEY, friendshipModel);
    }

    @Override
    protected boolean isFriendInvitable(GraphUser facebookFriend) {
        // Only friends with a non-null username count as invitable.
        return facebookFriend.getUsername() != null;
    }

    @Override
    protected String getKeyForTypeFriend(GraphUser graphUser) {
        // One side of the match key. It must equal getKeyForPactFriend's string for the same
        // person for the two to be paired.
        return graphUser.getId();
    }

    @Override
    protected String getKeyForPactFriend(FriendModel pactFriend) {
        // Other side of the match key. The same 1L is also passed to getUserFriendships in
        // processFBFriendships.
        return pactFriend.getAppUserId(1L);
    }

    @Override
    protected Comparator<GraphUser> getFriendComparator() {
        return FRIEND_NAME_COMPARATOR;
    }

    @Override
    public List<String> emailsToInvite() {
        // Presized to the pending list, with one entry per pending friend in list order, each
        // taken from FacebookHelper.emailForUser.
        List<String> invitees = new ArrayList<>(mNotOnPactPendingInvite.size());
        for (GraphUser friend : mNotOnPactPendingInvite) {
            invitees.add(FacebookHelper.emailForUser(friend));
        }
        return invitees;
    }

    @Override
    protected String getConnectType() {
        return "facebook";
    }

    protected void processFBFriendships(List<GraphUser> graphUsers) {
        // The property is null-checked before the cast and unbox, since unboxing a missing value
        // would throw NullPointerException. For example, users A with installed true, B with
        // installed false and C with no property yield the list [A's id].
        List<String> platformUserIdsIgnoreList = new ArrayList<>();
        for (GraphUser user : graphUsers) {
            if (user.getProperty("installed") != null && (Boolean) user
                    .getProperty("installed")) {
                platformUserIdsIgnoreList.add(user.getId());
            }
        }
        if (!platformUserIdsIgnoreList.isEmpty()) {
            PactRequestManager reqManager = new PactRequestManager(getActivity());
            try {
                // Only the installed ids go to the server, but FriendsCallback is given the full
                // graphUsers list.
                reqManager.getUserFriendships(1L, platformUserIdsIgnoreList, new FriendsCallback(graphUsers));
            } catch (BadAuthTokenException e) {
                // On a bad auth token, progress is hidden and a fatal-error dialog is shown
                // instead of continuing.
                setProgressVis(View.GONE);
                FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
            }
        } else {
            // With no installed friends, the network call is skipped and an empty friendship list
            // is passed.
            processPactFriendships(graphUsers, new ArrayList<FriendshipModel>());
        }
    }

    /**
     * Row adapter for the list passed in. Each row shows the Facebook display name, no subtitle,
     * and a Graph profile picture URL at imageSize.
     */
    private class OnPactAdapter extends BaseConnectFriendsFragment.BaseFriendAdapter {
        public OnPactAdapter(Context context, List<GraphUser> listItems,
                             View headerRow, int checkboxSelector) {
            super(context, listItems, headerRow, checkboxSelector);
        }

        @Override
        public String getName(Object item) {
            return nameOf((GraphUser) item);
        }

        public String nameOf(GraphUser facebook) {
            return facebook.getName();
        }

        @Override
        public String getSubtitle(Object item) {
            return subtitleOf((GraphUser) item);
        }

        public String subtitleOf(GraphUser facebook) {
            return null;
        }

        @Override
        public String getProfileUri(Object item) {
            return profileUriOf((GraphUser) item);
        }

        public String profileUriOf(GraphUser facebook) {
            String uri = null;
            try {
                // Builds the picture URL from the user id and imageSize. If URISyntaxException is
                // thrown, uri stays null and null is returned.
                uri = ImageRequest
                        .getProfilePictureUrl(facebook.getId(), imageSize, imageSize).toString();
            } catch (URISyntaxException e) {
            }
            return uri;
        }
    }

    /**
     * Backed by an empty list but reporting a count of 1, with getItemAt returning null. It
     * therefore renders a single row whose item is null, and the casts of that null to GraphUser
     * succeed.
     */
    private class NotOnPactAdapter extends BaseConnectFriendsFragment.BaseFriendAdapter {
        public NotOnPactAdapter(Context context) {
            super(context, new ArrayList<GraphUser>(), mNotOnPactHeader, R.drawable.ic_facebook_logo);
        }

        @Override
        public int getCount() {
            // Always one row, whatever the backing list holds.
            return 1;
        }

        @Override
        public Object getItem(int location) {
            return getItemAt(location);
        }

        public GraphUser getItemAt(int location) {
            return null;
        }

        @Override
        public String getName(Object item) {
            return nameOf((GraphUser) item);
        }

        public String nameOf(GraphUser facebook) {
            // Ignores its argument, so the single null item still gets the invite_friends_to_pact
            // text.
            return getContext().getString(R.string.invite_friends_to_pact);
        }

        @Override
        public String getSubtitle(Object item) {
            return subtitleOf((GraphUser) item);
        }

        public String subtitleOf(GraphUser facebook) {
            return null;
        }

        @Override
        public String getProfileUri(Object item) {
            return profileUriOf((GraphUser) item);
        }

        public String profileUriOf(GraphUser facebook) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The click listener is set on every getView call, including recycled views, so the
            // row always carries this listener.
            View rowView = super.getView(position, convertView, parent);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a message dialog carrying the user's referral link. setFragment
                    // targets this fragment as the host. When canPresent is false, the web
                    // requests dialog is used instead.
                    FacebookDialog.MessageDialogBuilder dialogBuilder = new FacebookDialog.MessageDialogBuilder(getActivity())
                            .setLink(getUserModel().getReferralLink())
                            .setPicture("https://app.example/images/start.png")
                            .setName(getString(R.string.check_out_pact))
                            .setDescription(getString(R.string.friend_sent_invite_facebook))
                            .setFragment(ConnectFBFriendsFragment.this);
                    if (dialogBuilder.canPresent()) {
                        dialogBuilder.build().present();
                    } else {
                        showRequestDialog();
                    }
                }
            });
            return rowView;
        }

        private void showRequestDialog() {
            Bundle params = new Bundle();
            // The only parameter sent to the requests dialog is the invite message.
            params.putString("message", getString(R.string.friend_sent_invite_facebook));

            // Uses the active Facebook session. The outcome is reported only as a toast.
            WebDialog requestsDialog = (
                    new WebDialog.RequestsDialogBuilder(getActivity(),
                            Session.getActiveSession(),
                            params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            // A cancel exception maps to "Request cancelled" and any other error
                            // maps to "Network Error".
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Network Error",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                final String requestId = values.getString("request");
                                // Without an error, success is decided by a "request" value in the
                                // result bundle. Its absence is reported as a cancel.
                                if (requestId != null) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Request sent",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }).build();
            requestsDialog.show();
        }
    }
}
