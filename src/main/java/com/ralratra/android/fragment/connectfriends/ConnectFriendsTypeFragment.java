/*
 * Offers ways to find friends: a list with a Facebook entry and a contacts entry, each an
 * ActionType that supplies an icon, a label and a click action. setUpList builds the adapter and
 * registers this fragment as click listener, and onItemClick hands each click to the chosen
 * ActionType. The Facebook path opens a session through FacebookHelper and shows
 * ConnectFBFriendsFragment either at once or from facebookAuthComplete, which also saves the token
 * as a user permission. The contacts path requests READ_CONTACTS when it is not granted. A grant
 * sets contactsPermissionPending, and onResume then pushes ConnectEmailFriendsFragment.
 */
package com.ralratra.android.fragment.connectfriends;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.ArrayList;
import java.util.List;

public class ConnectFriendsTypeFragment extends BasePactFragment
        implements AdapterView.OnItemClickListener, FacebookHelper.FacebookAuthListener {
    public static final String TAG = ConnectFriendsTypeFragment.class.getCanonicalName();

    /**
     * Created in setUpList. mTypeList must already be bound, which the subclass's initViews does
     * before calling setUpList.
     */
    protected TypeAdapter mAdapter;
    protected ListView mTypeList;

    /**
     * Set on a READ_CONTACTS grant and cleared in onResume just before navigating. Navigation
     * therefore happens once per grant, after the fragment has resumed rather than inside the
     * permission callback.
     */
    private boolean contactsPermissionPending = false;

    public static ConnectFriendsTypeFragment newInstance() {
        return new ConnectFriendsTypeFragment_();
    }

    protected void setUpList() {
        // List order fixes the rows: position 0 is Facebook and position 1 is contacts.
        List<ActionType> types = new ArrayList<>();
        types.add(new FacebookType());
        types.add(new ContactsType());
        mAdapter = new TypeAdapter(getActivity(), types);
        mTypeList.setAdapter(mAdapter);
        mTypeList.setOnItemClickListener(this);
    }

    @Override
    public void facebookAuthComplete(String token) {
        // A null token means no navigation, only a toast.
        if (token != null) {
            final UserModel user = getUserModel();
            PactRequestManager reqManager = new PactRequestManager(getActivity());
            try {
                // The permission save is asynchronous. showFacebookFriends below runs right after
                // the request is sent, without waiting for this callback, and also runs after a
                // BadAuthTokenException dialog.
                reqManager.saveUserPermission(1L, token, true, null, new PactCallback<PermissionModel>() {
                    @Override
                    public void callback(String url, PermissionModel permission, AjaxStatus status) {
                        super.callback(url, permission, status);
                        final PactResponseValidator validator = new PactResponseValidator(getActivity());
                        // Only a response that passes validation is added to the user and
                        // persisted through Pact.dataManager.
                        if (validator.validateSafely(permission, status, null)) {
                            user.addPermission(permission);
                            Pact.dataManager.updateUserModel(user);
                        }
                    }
                });
            } catch (BadAuthTokenException e) {
                FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
            }
            showFacebookFriends();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_facebook_auth, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because the adapter is built only from ActionType instances.
        ActionType type = (ActionType) parent.getItemAtPosition(position);
        type.onSelected();
    }

    /**
     * Caches the label view in the row's tag, so findViewById runs once per row view rather than
     * on every bind.
     */
    private static class ViewHolder {
        TextView label;
    }

    private class TypeAdapter extends ArrayAdapter<ActionType> {


        public TypeAdapter(Context context, List<ActionType> itemList) {
            super(context, R.layout.connect_friends_type_row, R.id.label_text, itemList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter inflates or reuses the row and writes the item's toString into
            // label_text. That text is then replaced by the label resource below.
            View rowView = super.getView(position, convertView, parent);
            ActionType type = getItem(position);
            ViewHolder holder = (ViewHolder) rowView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.label = (TextView) rowView.findViewById(R.id.label_text);
                rowView.setTag(holder);
            }
            // The label resource overwrites the toString text, and the icon is placed at the start
            // with intrinsic bounds.
            holder.label.setText(type.getLabelRes());
            holder.label.setCompoundDrawablesWithIntrinsicBounds(type.getIconRes(), 0, 0, 0);
            return rowView;
        }
    }

    private abstract class ActionType {
        public abstract void onSelected();

        public abstract int getIconRes();

        public abstract int getLabelRes();
    }

    private class FacebookType extends ActionType {
        @Override
        public void onSelected() {
            // This fragment is passed as the auth listener. When the call returns true, the
            // friends screen opens at once; otherwise nothing happens here, and
            // facebookAuthComplete opens it when it receives a non-null token.
            if (FacebookHelper.getSharedHelper(getActivity())
                    .openForReadWithPermissionsIfNotOpen(getActivity(), true, ConnectFriendsTypeFragment.this)) {
                showFacebookFriends();
            }
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_facebook_logo;
        }

        @Override
        public int getLabelRes() {
            return R.string.find_on_facebook;
        }
    }

    private class ContactsType extends ActionType {
        @Override
        public void onSelected() {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 2 is the value onRequestPermissionsResult checks. The screen is not
                // opened here; it opens only after a grant and the next onResume.
                ConnectFriendsTypeFragment.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 2);
            } else {
                showEmailFriends();
            }
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_contacts;
        }

        @Override
        public int getLabelRes() {
            return R.string.import_from_contacts;
        }
    }

    private void showFacebookFriends() {
        // Pushes the Facebook friends screen onto the current fragment branch with slide
        // animations, tagged with that fragment's TAG.
        ConnectFBFriendsFragment.newInstance()
                .pushToBackStack(getFragmentManager(), FragmentHelper.getFragmentBranch(),
                        ConnectFBFriendsFragment.TAG, R.anim.connect_friends_slide_in,
                        R.anim.connect_friends_slide_out);
    }

    private void showEmailFriends() {
        ConnectEmailFriendsFragment.newInstance()
                .pushToBackStack(getFragmentManager(), FragmentHelper.getFragmentBranch(),
                        ConnectEmailFriendsFragment.TAG, R.anim.connect_friends_slide_in,
                        R.anim.connect_friends_slide_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before navigating, so a later resume does not push the screen a
        // second time.
        if (contactsPermissionPending) {
            contactsPermissionPending = false;
            showEmailFriends();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (2 == requestCode) {
            // An empty grantResults array counts as a denial and shows the denied toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contactsPermissionPending = true;
            } else {
                Toast.makeText(getActivity(), getString(R.string.contacts_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
