/*
 * Shows a user's contacts in one list with two sections: contacts that already have a Pact
 * friendship, which can be followed, and other contacts, which can be invited. A subclass supplies
 * the contact type, the adapters and the matching keys. processPactFriendships runs off the main
 * thread and matches contacts against server friendships by key. It hands the two sorted lists to
 * loadNewData, which swaps them into the adapter lists on the main thread. Follow taps are
 * buffered through a shared generation counter and InviteRunnable, and go out as one
 * updateFriendships request. Invite taps only collect contacts until emailsToInvite and
 * inviteEmailClicked build an e-mail.
 */
package com.ralratra.android.fragment.connectfriends;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.commonsware.cwac.merge.MergeAdapter;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.ralratra.android.R;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.FriendModel;
import com.ralratra.android.model.FriendshipModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.view.CircularBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseConnectFriendsFragment<T> extends BasePactFragment implements AdapterView.OnItemClickListener {
    /**
     * Debounce counter shared by every instance of the fragment. Each follow tap or follow-all
     * increments it and posts one InviteRunnable, and each runnable decrements it. Only the
     * runnable that brings it back to zero sends the request.
     */
    private static final AtomicInteger inviteGeneration = new AtomicInteger(0);

    private class InviteRunnable implements Runnable {
        @Override
        public void run() {
            // Example: three taps within 850 ms raise the counter to 3. The first two runnables
            // drop it to 2 and then 1 and do nothing. The third drops it to 0 and sends every
            // pending friendship in one request.
            if (inviteGeneration.decrementAndGet() == 0) {
                if (!mOnPactPendingInvite.isEmpty()) {
                    List<FriendshipModel> friendships = new ArrayList<FriendshipModel>();
                    Iterator<T> iter = mOnPactPendingInvite.iterator();
                    while (iter.hasNext()) {
                        T friend = iter.next();
                        FriendshipModel f = getPactFriendship(friend);
                        // Every pending user reaches this set through a branch where
                        // getPactFriendship returned non-null, so the friendship exists here.
                        f.setActive(true);
                        friendships.add(f);
                    }
                    PactRequestManager manager = new PactRequestManager(getActivity());
                    try {
                        // InviteCallback copies the set in its constructor, so clearing the live
                        // set on the next line leaves the callback's invitees intact. On failure
                        // the callback puts them back into mOnPactPendingInvite.
                        manager.updateFriendships(friendships, new InviteCallback(mOnPactPendingInvite));
                        mOnPactPendingInvite.clear();
                    } catch (BadAuthTokenException e) {
                        FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
                    }
                }
            }
        }
    }

    /**
     * Caches the row views on each row's tag so that recycled rows skip findViewById. onItemClick
     * also reads it back to redraw the tapped row's toggle.
     */
    protected static class ViewHolder {
        private ImageView avatar;
        private TextView name;
        private TextView subtitle;
        private ImageView toggle;
    }

    protected ListView mFriendsList;
    protected TextView mOnPactHeader;
    protected TextView mNotOnPactHeader;
    protected TextView mAllHeader;
    protected View mFollowAllRow;
    protected BaseFriendAdapter mOnPactAdapter;
    protected BaseFriendAdapter mNotOnPactAdapter;
    protected Button mInviteButton;
    protected ProgressBar mProgress;
    protected List<T> mNotOnPact = new ArrayList<T>();
    protected List<T> mOnPact = new ArrayList<T>();
    /**
     * Users toggled in each section but not yet sent. Both sets are cleared whenever loadNewData
     * replaces the lists. getView checks them to draw each row's pending state.
     */
    protected Set<T> mOnPactPendingInvite = new HashSet<T>();
    protected Set<T> mNotOnPactPendingInvite = new HashSet<T>();
    protected MergeAdapter mCombinedAdapter = new MergeAdapter();


    /**
     * mFriendsList must be set before this runs, because the headers are inflated against it.
     * createAdapters runs after the headers exist because the adapters take them as their header
     * views. Both headers start inactive, and toggleHeader shows each one only once its adapter
     * has rows.
     */
    protected void setUp() {
        mOnPactHeader = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_header, mFriendsList, false);
        mOnPactHeader.setText(R.string.your_pact_friends);
        mNotOnPactHeader = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_header, mFriendsList, false);
        mNotOnPactHeader.setText(R.string.other_friends);
        createAdapters();

        mCombinedAdapter.addView(mOnPactHeader);
        mCombinedAdapter.setActive(mOnPactHeader, false);
        mCombinedAdapter.addAdapter(mOnPactAdapter);
        mCombinedAdapter.addView(mNotOnPactHeader);
        mCombinedAdapter.setActive(mNotOnPactHeader, false);
        mCombinedAdapter.addAdapter(mNotOnPactAdapter);

        mFriendsList.setAdapter(mCombinedAdapter);
        mFriendsList.setOnItemClickListener(this);

        toggleFollowAll();
    }

    protected void setProgressVis(int vis) {
        mProgress.setVisibility(vis);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // The position counts across the merged adapter, headers included. Headers are not
        // clickable, so the item here is always a contact of type T.
        T user = (T) parent.getItemAtPosition(i);
        ViewHolder holder = (ViewHolder) view.getTag();
        // A non-null friendship marks a contact from the follow section. Such contacts got one
        // through setPactFriendshipToActivate, while invite-section contacts never do.
        if (getPactFriendship(user) != null) {
            if (mOnPactPendingInvite.contains(user)) {
                mOnPactPendingInvite.remove(user);
            }
            else {
                mOnPactPendingInvite.add(user);
            }
            mOnPactAdapter.drawToggle(holder, mOnPactPendingInvite.contains(user));

            // Tapping the same row twice still posts two runnables. The request then holds
            // whatever the set contains when the last runnable fires.
            inviteGeneration.incrementAndGet();
            Handler handler = new Handler();
            handler.postDelayed(new InviteRunnable(), 850);  // allow for some buffering and do 1 network request instead of many
        }
        else {
            if (mNotOnPactPendingInvite.contains(user)) {
                mNotOnPactPendingInvite.remove(user);
            }
            else {
                mNotOnPactPendingInvite.add(user);
            }
            mNotOnPactAdapter.drawToggle(holder, mNotOnPactPendingInvite.contains(user));

            // Invites are not sent automatically; they only update the invite button until
            // inviteEmailClicked is used.
            updateInviteCount();
        }
    }

    protected void updateInviteCount() {
        if (mNotOnPactPendingInvite.size() > 0) {
            mInviteButton.setVisibility(View.VISIBLE);
            // Example: with 3 contacts pending, the button is shown with the invite_x_friends text
            // formatted with 3.
            mInviteButton.setText(getString(R.string.invite_x_friends, mNotOnPactPendingInvite.size()));
        }
        else {
            mInviteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The follow-all row is hidden whenever no followable contacts remain, for example after a
     * successful follow removes them all in InviteCallback.
     */
    protected void toggleFollowAll() {
        if (mOnPact.isEmpty()) {
            mFollowAllRow.setVisibility(View.GONE);
        }
        else {
            mFollowAllRow.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void createAdapters();

    protected abstract String getConnectType();

    protected abstract boolean isFriendInvitable(T user);

    /**
     * Must return a value equal to what getKeyForPactFriend returns for the same person;
     * processPactFriendships matches the two sides only by these strings.
     */
    protected abstract String getKeyForTypeFriend(T user);

    protected abstract String getKeyForPactFriend(FriendModel fModel);

    protected abstract Comparator<T> getFriendComparator();

    protected abstract FriendshipModel getPactFriendship(T user);

    protected abstract void setPactFriendshipToActivate(T user, FriendshipModel fModel);

    protected abstract List<String> emailsToInvite();

    protected abstract class BaseFriendAdapter extends ArrayAdapter<T> {
        private View headerView;

        private int toggleBackgroundRes;

        /**
         * getProfileUri and getSubtitle may return null; getView then draws a default avatar or
         * hides the subtitle.
         */
        public abstract String getProfileUri(T data);

        public abstract String getSubtitle(T data);

        public abstract String getName(T data);

        public BaseFriendAdapter(Context context, List<T> data, View headerView, int toggleBackgroundRes) {
            super(context, R.layout.list_friends_row, R.id.friends_row_name, data);
            this.headerView = headerView;
            this.toggleBackgroundRes = toggleBackgroundRes;
        }

        public void toggleHeader() {
            // Makes the section header visible only while this adapter has rows, so an empty
            // section shows no title.
            mCombinedAdapter.setActive(headerView, !isEmpty());
        }

        public void drawToggle(ViewHolder holder, boolean pending) {
            if (pending) {
                // A pending row shows the invite progress drawable. Otherwise it shows the
                // section's own toggle drawable passed in by the subclass.
                holder.toggle.setBackgroundResource(R.drawable.invite_progressbar);
            }
            else {
                holder.toggle.setBackgroundResource(toggleBackgroundRes);
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            T friend = getItem(i);
            ViewHolder holder;
            /** cache the views to avoid calling findViewById on each row*/
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_friends_row, mFriendsList, false);
                holder = new ViewHolder();
                ImageView avatar = (ImageView) view.findViewById(R.id.friends_row_avatar);
                TextView name = (TextView) view.findViewById(R.id.friends_row_name);
                TextView subtitle = (TextView) view.findViewById(R.id.friends_row_subtitle);
                ImageView toggle = (ImageView) view.findViewById(R.id.invite_status);
                holder.avatar = avatar;
                holder.name = name;
                holder.subtitle = subtitle;
                holder.toggle = toggle;
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            holder.name.setText(getName(friend));
            String subtitle = getSubtitle(friend);
            if (subtitle != null) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(subtitle);
            }
            else {
                holder.subtitle.setVisibility(View.GONE);
            }

            String photo = getProfileUri(friend);
            if (photo != null) {
                // The avatar's tag holds the URI last requested for this ImageView. A recycled row
                // showing the same photo skips a second image load.
                String oldPhoto = (String) holder.avatar.getTag();
                if (oldPhoto == null || !oldPhoto.equals(photo)) {
                    ImageLoader.getInstance().displayImage(photo, holder.avatar, CircularBitmapDisplayer.sProfileImageOptions);
                }
                holder.avatar.setTag(photo);
            }
            else {
                // Clearing the tag makes a later row with a real photo load it, rather than match
                // a URI left over from before.
                holder.avatar.setTag(null);
                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.img_default_avatar);
                CircularBitmapDisplayer displayer = new CircularBitmapDisplayer();
                ImageViewAware imageAware = new ImageViewAware(holder.avatar);
                displayer.display(src, imageAware, null);
            }
            // Redrawn on every bind, so recycled rows do not keep another contact's pending state.
            drawToggle(holder, mOnPactPendingInvite.contains(friend) || mNotOnPactPendingInvite.contains(friend));

            return view;
        }
    }

    /**
     * Loads up a new set of data for the friends list view.
     * @param onPact the friends who already are pact friends, and will receive a "follow" button
     * @param notOnPact the friends who are NOT pact friends, and will receive an "invite this friend" button
     */
    protected void loadNewData(final List<T> onPact, final List<T> notOnPact) {
        // processPactFriendships calls this from a background thread, but these lists back the
        // adapters. They are therefore changed only inside a runnable posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnPact.clear();
                // Pending selections are dropped along with the old lists. A follow batch still
                // waiting in InviteRunnable finds an empty set and sends nothing.
                mOnPactPendingInvite.clear();
                mNotOnPact.clear();
                mNotOnPactPendingInvite.clear();
                mOnPact.addAll(onPact);
                mNotOnPact.addAll(notOnPact);

                toggleFollowAll();
                mProgress.setVisibility(View.GONE);
                mOnPactAdapter.toggleHeader();
                mNotOnPactAdapter.toggleHeader();
                mCombinedAdapter.notifyDataSetChanged();
            }
        });
    }

    private class InviteCallback extends PactCallback.PactEmptyCallback {
        private Set<T> invitees;

        public InviteCallback(Set<T> invitees) {
            this.invitees = new HashSet<T>(invitees);
        }

        @Override
        public void callback(String url, PactResponse.PactEmptyResponse ret, AjaxStatus status) {
            handleResponse(url, ret, status);
        }

        public void handleResponse(String url, PactResponse.PactEmptyResponse ret, AjaxStatus status) {
            super.callback(url, ret, status);
            // The fragment may have been detached while the request was in flight; without an
            // activity there is no context for toasts or the validator.
            if (getActivity() == null) {
                return;
            }
            PactResponseValidator validator = new PactResponseValidator(getActivity());
            if (validator.validateSafely(ret, status, null)) {
                Toast.makeText(getActivity(), getActivity().getResources().getQuantityString(R.plurals.follow_confirm, invitees.size(), invitees.size()), Toast.LENGTH_SHORT).show();

                // Followed contacts leave the follow section; the pending set was already cleared
                // when the request was sent.
                mOnPact.removeAll(invitees);

                toggleFollowAll();
                mCombinedAdapter.notifyDataSetChanged();
                mOnPactAdapter.toggleHeader();

                Map<String, String> params = new HashMap<String, String>();
                params.put("connect friends type", getConnectType());
                params.put("friends invited", String.valueOf(invitees.size()));
                AdjustIo.trackEvent("qnjrsb", params);
            }
            else {
                Toast.makeText(getActivity(), R.string.follow_friends_error, Toast.LENGTH_SHORT).show();

                // Restores the failed contacts as pending so that the next buffered send includes
                // them again.
                mOnPactPendingInvite.addAll(invitees);
            }
        }
    }

    protected class FriendsCallback extends PactCallback<PactResponse.Friendships> {
        private List<T> contacts;

        public FriendsCallback(List<T> contacts) {
            this.contacts = contacts;
        }

        @Override
        public void callback(String url, PactResponse.Friendships ret, AjaxStatus status) {
            super.callback(url, ret, status);
            if (getActivity() == null) {
                return;
            }
            PactResponseValidator validator = new PactResponseValidator(getActivity());
            if (validator.validateSafely(ret, status, null)) {
                // Only a valid response reaches processPactFriendships; it hides the progress bar
                // later, in loadNewData.
                processPactFriendships(contacts, ret.getFriendships());

                Map<String, String> params = new HashMap<String, String>();
                params.put("connect friends type", getConnectType());
                params.put("friends already on pact", String.valueOf(ret.getFriendships().size()));
                AdjustIo.trackEvent("ig36jd", params);
            }
            else {
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                setProgressVis(View.GONE);
            }
        }


    }

    /**
     * Matching: friendships are indexed by getKeyForPactFriend, skipping those without a friend or
     * key; if two share a key, the later one wins. Each contact is then looked up by
     * getKeyForTypeFriend. Example: with friendships a (inactive) and b (active) and contacts a,
     * b, c, contact a goes to the follow list, b appears in neither list, and c goes to the invite
     * list if isFriendInvitable allows it.
     */
    protected void processPactFriendships(final List<T> contacts, final List<FriendshipModel> friendships) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<T> onPact = new ArrayList<T>();
                List<T> notOnPact = new ArrayList<T>();
                Map<String, FriendshipModel> users = new HashMap<String, FriendshipModel>();
                Iterator<FriendshipModel> itF = friendships.iterator();
                while (itF.hasNext()) {
                    FriendshipModel fModel = itF.next();
                    // friendships without a registered Pact friend are skipped
                    if (fModel.getFriend() != null) {
                        String key = getKeyForPactFriend(fModel.getFriend());
                        if (key != null) {
                            users.put(key, fModel);
                        }
                    }
                }
                Iterator<T> iter = contacts.iterator();
                while (iter.hasNext()) {
                    T user = iter.next();
                    String key = getKeyForTypeFriend(user);

                    FriendshipModel fModel = users.get(key);
                    if (fModel != null) {
                        if (!fModel.isActive()) {
                            setPactFriendshipToActivate(user, fModel);
                            onPact.add(user);
                        }
                    }
                    else {
                        if (isFriendInvitable(user)) {
                            notOnPact.add(user);
                        }
                    }
                }
                // Both lists are sorted by the subclass comparator before loadNewData shows them.
                Comparator<T> nameComparator = getFriendComparator();
                Collections.sort(onPact, nameComparator);
                Collections.sort(notOnPact, nameComparator);

                loadNewData(onPact, notOnPact);
            }
        });
    }

    protected void inviteEmailClicked() {
        List<String> emails = emailsToInvite();
        // An empty selection does nothing and records no event.
        if (!emails.isEmpty()) {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[emails.size()]));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friend_title));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_email_direction, getUserModel().getReferralLink()));

            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.invite_email)));
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), R.string.no_email_client_error, Toast.LENGTH_LONG).show();
            }
            // The event is recorded even when no e-mail client was found, since tracking follows
            // the try/catch.
            Map<String, String> params = new HashMap<String, String>();
            params.put("connect friends type", getConnectType());
            params.put("friends invited", String.valueOf(emails.size()));
            AdjustIo.trackEvent("in3jzp", params);
        }
    }

    /**
     * Marks every followable contact as pending and active. A zero delay still goes through the
     * generation counter: if single-tap runnables are still waiting, this one only decrements, and
     * the last of them sends the whole set.
     */
    protected void inviteAllClicked() {
        // import all the pact friends by default
        for (T u : mOnPact) {
            getPactFriendship(u).setActive(true);
            mOnPactPendingInvite.add(u);
        }
        inviteGeneration.incrementAndGet();
        Handler handler = new Handler();
        handler.postDelayed(new InviteRunnable(), 0);
        mOnPactAdapter.notifyDataSetChanged();
    }
}
