/*
 * Shows the user's bank accounts in a list fetched from the server and lets the user add, inspect
 * and delete them. loadBanks installs an empty adapter, wires the click and long-press handlers,
 * and calls refreshAccounts. LoadAccountsCallback then replaces the adapter's rows with the
 * server's list. New accounts come back from AddBankAccountActivity under RC_ADD and are appended
 * locally in bankAdded. Deletes start from the context menu, and DeleteAccountCallback removes a
 * row only after the server accepts. Token failures in loading and in the callbacks open the login
 * fragment through doLogin.
 */
package com.ralratra.android.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.ralratra.android.R;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.BadHealthAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.health.BankAccountModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.ArrayList;
import java.util.List;

public class BankAccountListActivity extends BaseHealthActivity implements
        AdapterView.OnItemClickListener {


    /**
     * BankAccountListActivity_ binds this from R.id.list before it calls markAppSeeViews and
     * loadBanks, and both of those read it.
     */
    protected ListView mBankAccountList;
    /**
     * loadBanks creates a fresh adapter on each call. The callbacks, the menus and bankAdded all
     * read this field, so they assume loadBanks has already run.
     */
    private BankAccountAdapter adapter;

    /**
     * The onActivityResult override in BankAccountListActivity_ matches the literal 1 to send this
     * request's result to bankAdded.
     */
    private static final int RC_ADD = 1;


    /**
     * Targets BankAccountListActivity_, because that subclass sets the layout, binds the list and
     * builds the menus.
     */
    public static Intent newIntent(Context context) {
        return BankAccountListActivity_.intent(context).get();
    }

    /**
     * ArrayAdapter first writes each item's toString into R.id.bank_name, and getView then
     * overwrites that text with getBankName.
     */
    private class BankAccountAdapter extends ArrayAdapter<BankAccountModel> {
        public BankAccountAdapter(Context context, List<BankAccountModel> accounts) {
            super(context, R.layout.row_bank_account, R.id.bank_name, accounts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates or recycles a row_bank_account view, so the lines below only
            // adjust views inside it.
            View view = super.getView(position, convertView, parent);
            BankAccountModel account = getItem(position);

            View statusView = view.findViewById(R.id.account_status);
            // Setup background
            GradientDrawable backgroundShape = (GradientDrawable) getResources().getDrawable(R.drawable.shape);
            Drawable backgroundDrawable = backgroundShape;
            // mutate gives this drawable its own state, so setColor on one row does not recolor
            // other drawables loaded from R.drawable.shape.
            backgroundShape.mutate();

            // A verified account gets a plain green shape. An unverified one gets a yellow shape
            // with ic_claims_pending layered on top, drawn in array order: shape first, icon over
            // it.
            if (account.isVerified()) {
                backgroundShape.setColor(getResources().getColor(R.color.status_green));
            }
            else {
                backgroundShape.setColor(getResources().getColor(R.color.status_yellow));

                // This is the status indicator
                BitmapDrawable fgIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_claims_pending);

                Drawable[] foreground = {backgroundDrawable, fgIcon};
                backgroundDrawable = new LayerDrawable(foreground);
            }
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                statusView.setBackgroundDrawable(backgroundDrawable);
            }
            else {
                statusView.setBackground(backgroundDrawable);
            }
            // Populate other fields
            TextView bankName = (TextView) view.findViewById(R.id.bank_name);
            bankName.setText(account.getBankName());
            TextView accountNumber = (TextView) view.findViewById(R.id.account_number);
            accountNumber.setText(account.getMaskedAccountNumber());
            return view;
        }
    }

    /**
     * Both initViews and afterLogin call this, so a successful login rebuilds the list from
     * scratch. Rows appear only once LoadAccountsCallback receives a valid response.
     */
    protected void loadBanks() {
        adapter = new BankAccountAdapter(this, new ArrayList<BankAccountModel>());
        mBankAccountList.setAdapter(adapter);
        mBankAccountList.setOnItemClickListener(this);
        registerForContextMenu(mBankAccountList);
        refreshAccounts();
    }

    /**
     * Needs mBankAccountList to be bound first.
     */
    protected void markAppSeeViews() {
        Appsee.markViewAsSensitive(mBankAccountList);
    }

    @Override
    public void afterLogin() {
        loadBanks();
    }

    /**
     * The refresh menu item also triggers this. If a BadHealthAuthTokenException is thrown while
     * the request is built, no request is sent and the login fragment is shown instead.
     */
    protected void refreshAccounts() {
        PactRequestManager manager = new PactRequestManager(this);
        try {
            manager.getBankAccounts(true, new LoadAccountsCallback());
        }
        catch (BadHealthAuthTokenException e) {
            doLogin();
        }
    }

    protected void addBankAccount() {
        Intent intent = AddBankAccountActivity.startIntent(this);
        startActivityForResult(intent, RC_ADD);
    }

    /**
     * Any result other than RESULT_OK leaves the list unchanged. On success the created account is
     * appended without a server round trip. The next refresh replaces it with whatever the server
     * returns.
     */
    protected void bankAdded(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            BankAccountModel bank = data.getParcelableExtra(AddBankAccountActivity.EXTRA_CREATED_ACCOUNT);

            // Just add it to the adapter right away
            adapter.add(bank);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The dialog only informs: it shows the verified or pending message, and its single OK
        // button just dismisses it.
        final BankAccountModel account = adapter.getItem(pos);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (account.isVerified()) {
            alert.setMessage(R.string.bank_verified);
        }
        else {
            alert.setMessage(R.string.bank_pending);
        }
        alert.setPositiveButton(R.string.ok, null);
        alert.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast holds because loadBanks registered the ListView for context menus, and position
        // indexes the adapter.
        final int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_delete_account, menu);

        menu.setHeaderTitle(adapter.getItem(pos).getBankName());
    }

    /**
     * Sends a delete request for the long-pressed account. The row stays visible until
     * DeleteAccountCallback sees a valid response.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        BankAccountModel account = adapter.getItem(info.position);

        PactRequestManager manager = new PactRequestManager(this);
        try {
            manager.deleteBankAccount(account, new DeleteAccountCallback(account));
        }
        catch (BadAuthTokenException e) {
            // A token failure here shows the fatal-exception dialog, whereas failures inside the
            // callbacks open login.
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }

        return super.onContextItemSelected(item);
    }

    private class LoadAccountsCallback extends PactCallback {
        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            // Casts the untyped result and forwards it to the typed handler below.
            PactResponse.BankAccountList accounts = (PactResponse.BankAccountList) object;
            onAccountsResponse(url, accounts, status);
        }

        public void onAccountsResponse(String url, PactResponse.BankAccountList accounts, AjaxStatus status) {
            // Passes the response to PactCallback's own callback before validating it here.
            super.callback(url, accounts, status);

            PactResponseValidator validator = new PactResponseValidator(BankAccountListActivity.this);
            try {
                // When validation fails, the list keeps its old rows. On success every row is
                // replaced, so accounts appended in bankAdded survive only if the server returns
                // them.
                if (validator.validateWithAlert(accounts, status)) {
                    adapter.clear();
                    for (BankAccountModel account : accounts.getAccounts()) {
                        adapter.add(account);
                    }
                    adapter.notifyDataSetChanged();

                    // An empty result pushes a direct-deposit prompt onto the HEALTH branch.
                    // Accepting it pops the prompt and opens the add-account screen.
                    if (adapter.isEmpty()) {
                        ClaimDirectDepositPromptFragment frag = ClaimDirectDepositPromptFragment
                                .newInstance(new ClaimDirectDepositPromptFragment.PromptAcceptedListener() {
                            @Override
                            public void promptAccepted(ClaimDirectDepositPromptFragment frag) {
                                frag.popFromBackStack(getSupportFragmentManager());
                                addBankAccount();
                            }
                        });

                        frag.pushToBackStack(
                                getSupportFragmentManager(),
                                FragmentHelper.FragmentBranch.HEALTH,
                                ClaimDirectDepositPromptFragment.TAG,
                                R.anim.bottom_in,
                                R.anim.bottom_out);
                    }
                }
            }
            catch (BadAuthTokenException e) {
                // After this login succeeds, afterLogin calls loadBanks, which fetches the list
                // again.
                BankAccountListActivity.this.doLogin();
            }
        }
    }
    private class DeleteAccountCallback extends PactCallback {
        /**
         * This is the account taken from the adapter when the delete was requested, so removal
         * targets that object rather than a list position.
         */
        private BankAccountModel account;

        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            PactResponse.PactEmptyResponse response = (PactResponse.PactEmptyResponse) object;
            onDeleteResponse(url, response, status);
        }

        public DeleteAccountCallback(BankAccountModel account) {
            this.account = account;
        }

        public void onDeleteResponse(String url, PactResponse.PactEmptyResponse response, AjaxStatus status) {
            super.callback(url, response, status);

            PactResponseValidator validator = new PactResponseValidator(BankAccountListActivity.this);
            try {
                if (validator.validateWithAlert(response, status)) {
                    // Runs only after validation passes, so a rejected delete leaves the row
                    // visible.
                    adapter.remove(account);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(BankAccountListActivity.this, R.string.bank_deleted, Toast.LENGTH_SHORT).show();
                }
            }
            catch (BadAuthTokenException e) {
                BankAccountListActivity.this.doLogin();
            }
        }
    }
}
