/*
 * Shows the settings screen as one ListView built from six titled sections, where each row is a
 * SettingsItem that works out its own title from current state and runs its own action when
 * tapped. onAttach loads the user model and the pact breaks, builds the merged adapter and
 * registers a back-stack listener; setUpList attaches that adapter once the views are injected.
 * Row actions push fragments, start activities or send requests. Their callbacks write back to the
 * user model, the preferences or the break list, then call updateLabels so titles are recomputed.
 * Result codes 5211, 9 and 2 link startActivityForResult calls made by rows to the
 * @OnActivityResult handlers.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.commonsware.cwac.merge.MergeAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.LogoutHelper;
import com.ralratra.android.activity.MainTabActivity;
import com.ralratra.android.activity.WithdrawActivity;
import com.ralratra.android.broadcast.AccountDeletedBroadcastReceiver;
import com.ralratra.android.broadcast.ProfileChangedReceiver;
import com.ralratra.android.connectapp.ConnectAppsGridActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.BadHealthAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.exception.HTTPStatusException;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.fragment.util.FragmentHelper.FragmentBranch;
import com.ralratra.android.health.AddBankAccountActivity;
import com.ralratra.android.health.BankAccountListActivity;
import com.ralratra.android.health.ClaimDirectDepositPromptFragment;
import com.ralratra.android.health.ClaimsListActivity;
import com.ralratra.android.health.DeductibleActivity;
import com.ralratra.android.health.HealthIdentifierActivity;
import com.ralratra.android.health.HealthLoginFragment;
import com.ralratra.android.model.BreakListWrappingModel;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.health.BankAccountModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Main settings page
 *
 */
@EFragment
public class SettingsFragment extends BasePactFragment
        implements FacebookHelper.FacebookAuthListener {

    /**
     * Merged adapter for all sections; buildAdapter replaces it, and updateLabels calls
     * notifyDataSetChanged on it so every visible row is redrawn with fresh titles.
     */
    private BaseAdapter adapter;
    /**
     * Kept so updateLabels can reach the freeze-or-delete section; each buildAdapter call replaces
     * it together with the adapter.
     */
    private SectionAdapter deletionSection;
    private UserModel userModel;
    /**
     * One break per pact type, so a later break of the same type overwrites an earlier one.
     * Refilled from the data manager in onAttach and on back-stack changes, and from the server
     * reply in FreezeAccountCallback.
     */
    private HashMap<PactType, PactModel> breaksByType = new HashMap<PactType, PactModel>();
    /**
     * Month-day format set in onAttach and used for the dates shown in the freeze and deletion
     * dialogs.
     */
    private SimpleDateFormat dateFormat;

    @ViewById(R.id.list)
    protected ListView mItemsList;

    /**
     * Holds the account deletion date and the health token; ensureHealthAuth fetches it again
     * before each check.
     */
    private PreferencesModel preferences;
    /**
     * Created on first use and reused, so repeated taps push the same PaymentFragment instance.
     */
    private PaymentFragment paymentFragment;
    /**
     * Cached the same way as paymentFragment, by ChangePasswordItem.
     */
    private ChangePasswordFragment changePasswordFragment;

    /**
     * Screens pushed from this list can change the user or the breaks, so every push or pop
     * reloads both and refreshes the row titles.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // Same reload as in onAttach; breaksByType is cleared first so types that no longer
            // have a break drop out.
            userModel = Pact.dataManager.getUserModel();
            breaksByType.clear();
            for (PactModel pact : Pact.dataManager.getBreakList().getBreaks()) {
                breaksByType.put(pact.getPactType(), pact);
            }
            updateLabels();
        }

    };

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment_();
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The format needs the attached activity, so it is created here instead of in a field
        // initializer.
        dateFormat = DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY);
        userModel = Pact.dataManager.getUserModel();

        breaksByType.clear();
        for (PactModel pact : Pact.dataManager.getBreakList().getBreaks()) {
            breaksByType.put(pact.getPactType(), pact);
        }

        // Paired with the removal in onDetach.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // Built before the views are injected; setUpList attaches it later. ArrayAdapter reads row
        // titles only when it draws rows, so preferences, assigned on the next line, is set before
        // AccountDeletionItem.getTitle first reads it.
        adapter = buildAdapter(false);
        preferences = PreferencesModel.getInstance(activity);
    }

    @Override
    public void onDetach() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().getSupportFragmentManager()
                    .removeOnBackStackChangedListener(backStackListener);
        }

        super.onDetach();
    }

    /**
     * Loads the health bank accounts into claimsItem so that ClaimsItem can tell a user with no
     * account from one whose accounts are unknown. Users outside the health program make no
     * request, and an invalid health token leaves claimsItem as it was.
     */
    protected void getBankAccounts() {
        if (userModel.isPactHealthUser()) {
            PactRequestManager mgr = new PactRequestManager(getActivity());
            try {
                mgr.getBankAccounts(false, new BankAccountsCallback());
            } catch (BadHealthAuthTokenException e) {/* Do nothing */}
        }
    }

    /**
     * Result of HealthIdentifierItem. The adapter is rebuilt with healthJoined set, which shows
     * the claims, deductible and bank rows even if the cached user model does not yet mark the
     * user as a health user.
     */
    @OnActivityResult(5211)
    protected void healthProgramJoined(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            adapter = buildAdapter(true);
            mItemsList.setAdapter(adapter);

            // The cast assumes that this fragment is hosted by MainTabActivity.
            AlertDialog alert = ((MainTabActivity) getActivity()).getPactHealthAlert();
            alert.show();

            // When the alert is dismissed, leave the overlay tutorial and pop every
            // fragment from the back stack.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Pact.setIsInOverlayTutorial(false);
                    popAllFromBackStack(getFragmentManager());
                }
            });
        }
    }

    /**
     * Result of ClaimsItem.promptAccepted. The new account is appended and the claims action runs
     * again; for example, an empty list prompted for direct deposit, the added account makes its
     * size 1, and the second performAction opens the claims list instead of prompting.
     */
    @OnActivityResult(9)
    protected void bankAdded(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            BankAccountModel bankAccount = data
                    .getParcelableExtra(AddBankAccountActivity.EXTRA_CREATED_ACCOUNT);

            claimsItem.addBankAccount(bankAccount);
            claimsItem.performAction();
        }
    }

    /**
     * Result of BankAccountsItem; accounts may have been added or removed there, so they are
     * fetched again.
     */
    @OnActivityResult(2)
    protected void bankListFinished() {
        getBankAccounts();
    }

    /**
     * Shared by every adapter rebuild and by the prompt fragment, so the loaded bank accounts
     * survive when healthJoinedProgram swaps adapters.
     */
    private ClaimsItem claimsItem = new ClaimsItem();

    /**
     * Each section adds its header view and then its rows, so list positions alternate header,
     * rows, header, rows. When every pact is a health pact, the withdraw, next-pact and payment
     * rows are left out. The health section shows the claim tools for members, or when
     * healthJoined is true, and the enrolment row for everyone else.
     */
    private BaseAdapter buildAdapter(boolean healthJoined) {
        MergeAdapter result = new MergeAdapter();
        boolean allHealth = userModel.areAllPactsHealth();
        SectionAdapter section;

        SettingsItem[] items;
        if (allHealth) {
            items = new SettingsItem[] {new RemindersItem() };
        } else {
            items = new SettingsItem[] {new RemindersItem(), new WithdrawItem(), new PactEndItem() };
        }
        section = new SectionAdapter(getActivity(), R.string.settings__your_commitments, items);
        result.addView(section.createHeaderView());
        result.addAdapter(section);

        // healthJoined covers the moment right after enrolment, before the user model reports
        // membership.
        if (healthJoined || userModel.isPactHealthUser()) {
            items = new SettingsItem[] {claimsItem, new DeductibleItem(), new BankAccountsItem() };
        } else {
            items = new SettingsItem[] {new HealthIdentifierItem() };
        }
        section = new SectionAdapter(getActivity(), R.string.settings__pact_health, items);
        result.addView(section.createHeaderView());
        result.addAdapter(section);

        if (allHealth) {
            items = new SettingsItem[] {new ChangePasswordItem(), new LogoutItem() };
        } else {
            items = new SettingsItem[] {new PaymentItem(), new ChangePasswordItem(),
                    new LogoutItem() };
        }
        section = new SectionAdapter(getActivity(), R.string.settings__account, items);
        result.addView(section.createHeaderView());
        result.addAdapter(section);

        section = new SectionAdapter(getActivity(), R.string.settings__third_party_connections,
                new FacebookPermissionItem(), new ConnectAppsItem());
        result.addView(section.createHeaderView());
        result.addAdapter(section);

        section = new SectionAdapter(getActivity(), R.string.settings__help_and_info,
                new TutorialItem(), new FaqLinkItem(), new SupportLinkItem(), new AboutItem(),
                new HelpLinkItem(), new ReportIssueItem());
        result.addView(section.createHeaderView());
        result.addAdapter(section);

        // Stored in a field, unlike the other sections, because updateLabels edits it after the
        // list is built.
        deletionSection = new SectionAdapter(getActivity(), R.string.settings__freeze_or_delete,
                new PactFreezeItem(), new AccountDeletionItem());
        result.addView(deletionSection.createHeaderView());
        result.addAdapter(deletionSection);

        return result;
    }

    /**
     * True only when there is at least one break, one break for each current pact, and all of them
     * are indefinite. For example, with two current pacts and indefinite breaks for both types
     * this is true; with a break for only one type the sizes are 1 and 2, so it is false.
     */
    private boolean hasIndefiniteBreaks() {
        return !breaksByType.isEmpty()
                && breaksByType.size() == userModel.getCurrentPacts().size()
                && PactModel.areAllBreaksIndefinite(breaksByType.values());
    }

    /**
     * Runs after injection, so mItemsList exists. Header rows are added through
     * MergeAdapter.addView, which adds them disabled, so clicks reach only SettingsItem rows and
     * the cast holds.
     */
    @AfterViews
    protected void setUpList() {
        mItemsList.setAdapter(adapter);
        mItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> list, View row, int position,
                    long id) {
                ((SettingsItem) list.getItemAtPosition(position)).performAction();
            }
        });
    }

    /**
     * Refreshes titles that depend on state: the freeze, payment, Facebook and deletion rows.
     * The re-added deletion row goes to the end of its section.
     */
    protected void updateLabels() {
        // remove finds the existing deletion row through SettingsItem.equals, which compares
        // classes, so a fresh instance matches it. The row is then added back at the end of its
        // section.
        deletionSection.remove(new AccountDeletionItem());
        deletionSection.add(new AccountDeletionItem());

        // Redrawing calls toString on every row, so the freeze, payment and Facebook titles are
        // recomputed along with the deletion title.
        adapter.notifyDataSetChanged();
    }

    /**
     * A null token means Facebook sign-in failed, and only a toast is shown. Otherwise the token
     * is saved as permission 1, the same service id that FacebookPermissionItem looks up.
     */
    @Override
    public void facebookAuthComplete(String authToken) {
        if (authToken != null) {
            PactRequestManager mgr = new PactRequestManager(getActivity());
            try {
                mgr.saveUserPermission(1, authToken, false,
                        R.string.settings__enabling_third_party_sharing,
                        new PactCallback() {
                            @Override
                            public void callback(String url, Object data, AjaxStatus status) {
                                onPermissionResult(url, (PermissionModel) data, status);
                            }

                            public void onPermissionResult(String url, PermissionModel permissions,
                                    AjaxStatus status) {
                                // The base callback runs first, before the reply is validated.
                                super.callback(url, permissions, status);
                                if (new PactResponseValidator(getActivity())
                                        .validateSafely(permissions, status)) {
                                    Toast.makeText(getActivity(), R.string.pact_integrations__enabled,
                                            Toast.LENGTH_SHORT).show();
                                    // The permission is added to the in-memory user and persisted,
                                    // so FacebookPermissionItem shows the enabled title after
                                    // updateLabels.
                                    userModel.addPermission(permissions);
                                    Pact.dataManager.updateUserModel(userModel);
                                    updateLabels();
                                }
                            };
                        });
            } catch (BadAuthTokenException e) {
                // saveUserPermission throws this at once when the app's own token is bad, before
                // any request is sent.
                FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
            }
        } else {
            Toast.makeText(getActivity(), R.string.pact_integrations__failed_to_authenticate,
                     Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A {@link ListAdapter} backed by a {@link List} of {@link SettingsItem}s and an integer
     * representing a {@link String} to use as a header.
     */
    private class SectionAdapter extends ArrayAdapter<SettingsItem> {
        /**
         * String resource drawn in the header by createHeaderView.
         */
        private int titleResId;

        public SectionAdapter(Context context, int titleResId, SettingsItem... items) {
            // The varargs array is copied into a LinkedList because the list from Arrays.asList
            // has a fixed size, and the remove and add in updateLabels would throw
            // UnsupportedOperationException on it.
            super(context, R.layout.settings_list_row_with_gap,
                    R.id.title, new LinkedList<SettingsItem>(Arrays.asList(items)));
            this.titleResId = titleResId;
        }

        /**
         * Builds and returns a {@link TextView} to use as a header.
         */
        public View createHeaderView() {
            // The list is passed only for layout parameters and the header is not attached to it;
            // MergeAdapter places the header itself.
            TextView result = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.settings_list_header, mItemsList, false);
            result.setText(getString(titleResId));
            return result;
        }
    }

    /**
     * Represents an individual settings item in a list.
     */
    private abstract class SettingsItem {

        /**
         * Gets the row title to use when displaying this item.
         */
        public abstract String getTitle();

        /**
         * An action to perform when a user interacts with this item.
         */
        public abstract void performAction();

        /**
         * ArrayAdapter shows each row's toString in R.id.title, so a title is worked out again
         * every time its row is drawn.
         */
        @Override
        public String toString() {
            return getTitle();
        }

        /**
         * Any two items of the same class count as equal, whatever their state; updateLabels
         * depends on this to remove the deletion row.
         */
        @Override
        public boolean equals(Object obj) {
            return this.getClass().equals(obj.getClass());
        }
    }

    /**
     * Base for rows that need a health token. If the token is missing, the health login screen is
     * pushed with this item as its handler; after login, onLogin runs the same action again.
     */
    private abstract class HealthGatedItem extends ResourceTitleItem
            implements HealthLoginFragment.OnLoginHandler {

        @Override
        public void onLogin(HealthLoginFragment fragment) {
            // The login screen is popped, and pending transactions are run at once so the pop is
            // done before performAction pushes or starts the next screen.
            fragment.popFromBackStack(getFragmentManager());
            getFragmentManager().executePendingTransactions();
            performAction();
        }

        protected boolean ensureHealthAuth() {
            boolean result = true;

            // Fetched again because the token may have changed since onAttach, for example after
            // onLogin or after BankAccountsCallback cleared it.
            preferences = PreferencesModel.getInstance(getActivity());
            if (!preferences.hasValidHealthAuthToken()) {
                showHealthLogin();
                result = false;
            }

            return result;
        }

        private void showHealthLogin() {
            HealthLoginFragment.newInstance(this)
                    .pushToBackStack(getFragmentManager(), FragmentBranch.HEALTH,
                            HealthLoginFragment.TAG,
                            R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * Opens the claims list, but first asks for direct deposit when the user is known to have no
     * bank account. On acceptance it starts AddBankAccountActivity, and bankAdded finishes the
     * flow.
     */
    private class ClaimsItem extends HealthGatedItem
            implements ClaimDirectDepositPromptFragment.PromptAcceptedListener {

        /**
         * null means the accounts have not been loaded; an empty list means they were loaded and
         * there are none. The two cases lead to different screens in performAction.
         */
        private ArrayList<BankAccountModel> bankAccounts = null;

        @Override
        protected int getTitleResId() {
            return R.string.settings__view_claims;
        }

        public void addBankAccount(BankAccountModel bankAccount) {
            if (bankAccounts == null) {
                bankAccounts = new ArrayList<BankAccountModel>();
            }

            bankAccounts.add(bankAccount);
        }

        @Override
        public void performAction() {
            if (ensureHealthAuth()) {
                // The prompt appears only for a loaded, empty list; when the accounts are unknown,
                // the claims list opens without it.
                if (bankAccounts != null && bankAccounts.isEmpty()) {
                    ClaimDirectDepositPromptFragment
                            .newInstance(claimsItem)
                            .pushToBackStack(getFragmentManager(), FragmentBranch.HEALTH,
                                    ClaimDirectDepositPromptFragment.TAG,
                                    R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else {
                    // bankAccounts may still be null here and is passed on as is.
                    startActivity(ClaimsListActivity.obtainStartIntent(getActivity(),
                            bankAccounts));
                }
            }
        }

        @Override
        public void promptAccepted(ClaimDirectDepositPromptFragment fragment) {
            // The prompt is popped before the add-account activity starts, so returning from it
            // goes back to the settings list.
            fragment.popFromBackStack(getFragmentManager());
            startActivityForResult(AddBankAccountActivity.startIntent(getActivity()), 9);
        }

    };

    private class BankAccountsItem extends HealthGatedItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__bank_accounts;
        }

        @Override
        public void performAction() {
            // Request code 2 brings the result back to bankListFinished, which fetches the
            // accounts again.
            if (ensureHealthAuth()) {
                startActivityForResult(BankAccountListActivity.newIntent(getActivity()), 2);
            }
        }
    }

    private class DeductibleItem extends HealthGatedItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__deductible;
        }

        @Override
        public void performAction() {
            if (ensureHealthAuth()) {
                startActivity(DeductibleActivity.obtainStartIntent(getActivity()));
            }
        }
    }

    private class RemindersItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__reminders;
        }

        @Override
        public void performAction() {
            // Pushed onto the branch that FragmentHelper reports as current, not onto a fixed
            // branch as the other rows do.
            RemindersFragment
                    .newInstance()
                    .pushToBackStack(getFragmentManager(), FragmentHelper.getFragmentBranch(),
                            "com.ralratra.android.fragment.RemindersFragment", 2130968593,
                            2130968594);
        }
    }

    private class HelpLinkItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__help_center;
        }

        @Override
        public void performAction() {
            // A plain VIEW intent on the URL string resource, handled by whatever app can open it;
            // the FAQ and contact rows do the same.
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(getString(R.string.settings__help_url)));
            startActivity(intent);
        }
    }

    private class AboutItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__about;
        }

        @Override
        public void performAction() {
            AboutFragment
                    .newInstance()
                    .pushToBackStack(getFragmentManager(), FragmentBranch.SETTINGS,
                            "com.ralratra.android.fragment.AboutFragment");
        }
    }

    private class SupportLinkItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__contact_us;
        }

        @Override
        public void performAction() {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(getString(R.string.settings__support_contact_url)));
            startActivity(intent);
        }
    }

    private class FaqLinkItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__faq;
        }

        @Override
        public void performAction() {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(getString(R.string.settings__faq_url)));
            startActivity(intent);
        }
    }

    private class TutorialItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__tutorial;
        }

        @Override
        public void performAction() {
            TutorialListFragment
                    .newInstance()
                    .pushToBackStack(getFragmentManager(), FragmentBranch.SETTINGS,
                            "com.ralratra.android.fragment.TutorialListFragment");
        }
    }

    /**
     * Freezes the pacts, or unfreezes them when every current pact already has an indefinite
     * break. The title and the dialog both test hasIndefiniteBreaks, so they agree as long as
     * breaksByType does not change between drawing and tapping.
     */
    private class PactFreezeItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            if (hasIndefiniteBreaks()) {
                return R.string.settings__freezes__unfreeze;
            } else {
                return R.string.settings__freezes;
            }
        }

        @Override
        public void performAction() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            if (hasIndefiniteBreaks()) {
                builder.setTitle(R.string.unfreezing);
                builder.setMessage(R.string.unfreezing_msg);
                builder.setPositiveButton(2131099850, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Unfreezing targets the end of next week. For example, if the current
                        // week ends on a Sunday, adding one WEEK_OF_YEAR gives the following
                        // Sunday.
                        Calendar endDate = Pact.getEndOfCurrentWeek();
                        endDate.add(Calendar.WEEK_OF_YEAR, 1);

                        // The tab switch is sent before the date broadcast, then this screen is
                        // popped.
                        getActivity().sendBroadcast(MainTabActivity.obtainSwitchTabsIntent(1));
                        getActivity().sendBroadcast(
                                MainTabActivity.obtainSwitchPactDatesIntent(endDate));
                        popFromBackStack(getFragmentManager());
                    }
                });
            } else {
                // May be null when there is no current pact end date; the dialog then uses the
                // message without a date, and the callback works out a fallback date.
                final Calendar endDate = userModel.getLastCurrentPactEndDate();

                builder.setTitle(R.string.freezes);
                if (endDate != null) {
                    builder.setMessage(getString(R.string.freezes_end_date_msg,
                            dateFormat.format(endDate.getTime())));
                } else {
                    builder.setMessage(R.string.freezes_no_end_date_msg);
                }
                builder.setPositiveButton(2131099850, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PactRequestManager mgr = new PactRequestManager(getActivity());
                        try {
                            // The confirmed end date goes to the callback, which uses it in the
                            // success message.
                            mgr.freezeAccount(new FreezeAccountCallback(endDate));
                        } catch (BadAuthTokenException e) {
                            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
                        }
                    }
                });
            }

            builder.setNegativeButton(2131099864, null);
            builder.show();
        }
    }

    /**
     * One row with two roles: when no deletion date is stored it asks the user to confirm
     * deletion, and when a date is stored it cancels the scheduled deletion without asking.
     */
    private class AccountDeletionItem extends SettingsItem {

        @Override
        public String getTitle() {
            // The stored date is what switches the title to the reverse-deletion text that shows
            // the weekday date.
            Calendar deleteDate = preferences.getAccountDeletionDate();
            String result;

            if (deleteDate != null) {
                String dateString = DateFormatter.getFormat(getActivity(),
                        DateFormatter.FormatType.FULL_WEEKDAY).format(deleteDate.getTime());
                result = getString(R.string.settings__reverse_deletion, dateString);
            } else {
                result = getString(R.string.settings__delete_account);
            }

            return result;
        }

        @Override
        public void performAction() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (preferences.getAccountDeletionDate() == null) {
                Calendar endDate = userModel.getLastCurrentPactEndDate();
                builder.setTitle(R.string.deletion);

                if (endDate != null) {
                    // The deletion date is two days after the last pact ends; an end on a Sunday
                    // gives a Tuesday. Calendar.add with DAY_OF_WEEK moves the date by days.
                    endDate.add(Calendar.DAY_OF_WEEK, 2);
                    builder.setMessage(getString(R.string.deletion_msg,
                            dateFormat.format(endDate.getTime())));
                } else {
                    // With no pact end date, the fallback is the end of this week plus two days,
                    // and the generic message is shown.
                    endDate = Pact.getEndOfCurrentWeek();
                    endDate.add(Calendar.DAY_OF_YEAR, 2);
                    builder.setMessage(R.string.deletion_msg_fallback);
                }

                // The computed date travels through the click listener into DeleteAccountCallback,
                // which stores it when the server schedules the deletion.
                builder.setPositiveButton(R.string.deletion_confirm,
                        new DeleteAccountClickListener(endDate));
                builder.setNegativeButton(2131099864, null);

                builder.show();
            } else {
                PactRequestManager mgr = new PactRequestManager(getActivity());
                try {
                    mgr.cancelDeleteAccount(new CancelDeletionCallback());
                } catch (BadAuthTokenException e) {
                    FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
                }
            }
        }
    }

    private class ChangePasswordItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__change_password;
        }

        @Override
        public void performAction() {
            // Created once and reused, the same way as the payment screen.
            if (changePasswordFragment == null) {
                changePasswordFragment = ChangePasswordFragment.newInstance();
            }
            changePasswordFragment.pushToBackStack(getFragmentManager(),
                    FragmentBranch.SETTINGS, "com.ralratra.android.fragment.ChangePasswordFragment");
        }
    }

    private class PaymentItem extends ResourceTitleItem {

        @Override
        public int getTitleResId() {
            // Paid users get the payment-details title and screen; anyone else gets the unpaid
            // title and the conversion flow.
            if (userModel.getPaidStatus() == UserModel.PaidStatus.PAID) {
                return R.string.settings__payment_details;
            } else {
                return R.string.settings__payment_details_unpaid;
            }
        }

        @Override
        public void performAction() {
            if (userModel.getPaidStatus() == UserModel.PaidStatus.PAID) {
                if (paymentFragment == null) {
                    paymentFragment = PaymentFragment.newInstance();
                }
                paymentFragment.pushToBackStack(getFragmentManager(), FragmentBranch.SETTINGS,
                        "com.ralratra.android.fragment.PaymentFragment");
            } else {
                // A new conversion fragment is made on each tap, and it goes onto the
                // FDC_CONVERSION branch instead of SETTINGS.
                PreconversionFragment fragment = PreconversionFragment
                        .newInstance();
                fragment.pushToBackStack(getFragmentManager(), FragmentBranch.FDC_CONVERSION,
                        "com.ralratra.android.fragment.PreconversionFragment", R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        }
    }

    private class LogoutItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__logout;
        }

        @Override
        public void performAction() {
            // When no attendance model is stored, an empty one stands in so the checks below have
            // an object to call.
            GymAttendanceModel model = Pact.dataManager.getGymAttendanceModel(false);
            if (model == null) {
                model = new GymAttendanceModel();
            }

            final LogoutHelper logoutHelper = new LogoutHelper(getActivity());
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.logout);
            // The warning message is chosen when a gym session is running locally and is not yet
            // valid to finish.
            if (model.isInProgressLocal() && !model.isValidToFinish()) {
                builder.setMessage(R.string.logout_msg_open_gym_session);
            } else {
                builder.setMessage(R.string.logout_msg);
            }
            builder.setPositiveButton(2131099863, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The dialog is dismissed before logging out.
                    dialogInterface.dismiss();
                    logoutHelper.logout();
                }
            });
            builder.setNegativeButton(2131099851, null);
            builder.show();
        }
    }

    private class FacebookPermissionItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            // Enabled means a permission for service 1 exists in the user model;
            // facebookAuthComplete adds it.
            boolean hasPermission = PermissionModel
                    .permissionForService(userModel.getPermissions(), 1) != null;
            if (hasPermission) {
                return R.string.pact_integrations__enabled;
            } else {
                return R.string.pact_integrations__enable_facebook;
            }
        }

        @Override
        public void performAction() {
            // Tapping does nothing once the permission exists. Otherwise FacebookHelper opens a
            // session and reports back to facebookAuthComplete.
            if (PermissionModel.permissionForService(userModel.getPermissions(), 1) == null) {
                FacebookHelper.getSharedHelper(getActivity()).openForReadWithPermissionsIfNotOpen(
                        getActivity(), true, SettingsFragment.this);
            }
        }
    }

    private class ConnectAppsItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__connect_apps;
        }

        @Override
        public void performAction() {
            Intent intent = ConnectAppsGridActivity.obtainStartIntent(getActivity());
            startActivity(intent);
        }
    }

    private class HealthIdentifierItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__health_enable;
        }

        @Override
        public void performAction() {
            Intent startIntent = HealthIdentifierActivity.obtainStartIntent(getActivity(), false);
            // Request code 5211 brings the result back to healthProgramJoined.
            startActivityForResult(startIntent, 5211);
        }
    }

    private class PactEndItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__next_pact_details;
        }

        @Override
        public void performAction() {
            // Targets the end of next week, the same way as unfreezing, then clears the back
            // stack.
            Calendar endDate = Pact.getEndOfCurrentWeek();
            endDate.add(Calendar.WEEK_OF_YEAR, 1);
            getActivity().sendBroadcast(MainTabActivity.obtainSwitchPactDatesIntent(endDate));
            popAllFromBackStack(getFragmentManager());
        }
    }

    private class WithdrawItem extends ResourceTitleItem {

        @Override
        protected int getTitleResId() {
            return R.string.withdraw_from_commitment__withdraw;
        }

        @Override
        public void performAction() {
            Intent startIntent = WithdrawActivity.obtainStartIntent(getActivity());
            startActivity(startIntent);
        }
    }

    private class ReportIssueItem extends HealthGatedItem {

        @Override
        protected int getTitleResId() {
            return R.string.settings__report_issue;
        }

        @Override
        public void performAction() {
            // Only health users must hold a valid health token before the issue reporter opens;
            // other users go straight to it.
            if (userModel.isPactHealthUser()) {
                if (ensureHealthAuth()) {
                    showIssueReporter();
                }
            } else {
                showIssueReporter();
            }
        }

        private void showIssueReporter() {
            IssueReporterFragment.newInstance().pushToBackStack(getFragmentManager(),
                    FragmentBranch.SETTINGS, "com.ralratra.android.fragment.SettingsFragment");
        }
    }

    /**
     * Base for rows whose title is a string resource; subclasses can pick a different resource
     * based on state.
     */
    private abstract class ResourceTitleItem extends SettingsItem {
        protected abstract int getTitleResId();

        @Override
        public String getTitle() {
            return getString(getTitleResId());
        }
    }

    /**
     * {@link PactCallback} to handle a delete account result.
     */
    private class DeleteAccountCallback extends PactCallback {
        /**
         * Date built in AccountDeletionItem and stored if the server schedules the deletion.
         */
        private Calendar deletionDate;

        public DeleteAccountCallback(Calendar deletionDate) {
            this.deletionDate = deletionDate;
        }

        public void onDeleteResult(String url, PactResponse.Delete del, AjaxStatus status) {
            // The base callback runs first, then the reply is validated with a progress message.
            super.callback(url, del, status);
            PactResponseValidator validator = new PactResponseValidator(getActivity());
            if (validator.validateSafely(del, status, R.string.settings__attempting_to_delete)) {
                // Report the account deletion to analytics.
                mGoogleAnalyticsTracker.setScreenName("/delete_account");
                mGoogleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
                getApplicationContext().logLocalyticsEvent("Delete account");

                // Two outcomes: immediate deletion logs the user out when the success dialog
                // closes; scheduled deletion stores the date, sets an alarm and relabels. A
                // validated reply that is neither only sends the tracking events.
                if (del.getDeleteSuccessful()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.deletion_success_title);
                    builder.setMessage(R.string.deletion_success_msg);
                    builder.setPositiveButton(2131099850, null);

                    AlertDialog dialog = builder.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // The saved login email and the sign-up model are cleared before
                            // logout, so no account data is left on the device.
                            preferences.setUserLoginEmail(null);
                            preferences.commit();
                            Pact.dataManager.deleteSignUpModel();
                            LogoutHelper helper = new LogoutHelper(getActivity());
                            helper.logout();
                        }
                    });
                } else if (del.getDeleteScheduled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.scheduled_deletion_title);
                    // The date shown is the one computed in AccountDeletionItem, not one read from
                    // the reply.
                    Date date = deletionDate.getTime();
                    String dateString = DateFormatter
                            .getFormat(getActivity(), DateFormatter.FormatType.FULL_WEEKDAY)
                            .format(date);
                    builder.setMessage(String.format(getString(R.string.scheduled_deletion_msg),
                            dateString));
                    builder.setPositiveButton(2131099850, null);
                    builder.show();

                    // Saving the date flips the deletion row to its reverse-deletion title, and
                    // the alarm is set for that same moment.
                    preferences.setAccountDeletionDate(deletionDate);
                    preferences.commit();
                    AccountDeletedBroadcastReceiver.setAlarm(getActivity(),
                            deletionDate.getTimeInMillis());
                    updateLabels();

                    // Broadcast that the profile changed.
                    ProfileChangedReceiver.Transmitter transmitter =
                            new ProfileChangedReceiver.Transmitter(getActivity());
                    transmitter.sendBroadcast();
                }

                // Sent for every validated reply, whichever branch ran.
                AdjustIo.trackEvent("hgnfd5");
            }
        }

        @Override
        public void callback(String url, Object data, AjaxStatus status) {
            onDeleteResult(url, (PactResponse.Delete) data, status);
        }
    }

    private class DeleteAccountClickListener implements DialogInterface.OnClickListener {
        private Calendar endDate;

        public DeleteAccountClickListener(Calendar endDate) {
            this.endDate = endDate;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Runs on the dialog's confirm button; a bad app token shows the fatal dialog and
            // sends nothing.
            PactRequestManager mgr = new PactRequestManager(getActivity());
            try {
                mgr.deleteAccount(new DeleteAccountCallback(endDate));
            } catch (BadAuthTokenException e) {
                FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
            }
        }
    }

    /**
     * {@link PactCallback} to handle a cancel deletion result.
     */
    private class CancelDeletionCallback extends PactCallback {
        /**
         * Undoes everything a scheduled deletion set up: the stored date, the alarm and the row
         * title. Then it broadcasts the profile change as the delete path does.
         */
        public void onCancelResult(String url, PactResponse pactResponse, AjaxStatus status) {
            super.callback(url, pactResponse, status);
            PactResponseValidator validator = new PactResponseValidator(getActivity());
            if (validator.validateSafely(pactResponse, status, R.string.settings__cancelling)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.deletion_cancel_title);
                builder.setMessage(R.string.deletion_cancel_msg);
                builder.setPositiveButton(2131099850, null);
                builder.show();
                preferences.setAccountDeletionDate(null);
                preferences.commit();
                AccountDeletedBroadcastReceiver.clearAlarm(getActivity());
                updateLabels();

                // Broadcast that the profile changed.
                ProfileChangedReceiver.Transmitter transmitter =
                        new ProfileChangedReceiver.Transmitter(getActivity());
                transmitter.sendBroadcast();
            }
        }

        public void callback(String url, Object data, AjaxStatus status) {
            onCancelResult(url, (PactResponse) data, status);
        }
    }

    /**
     * {@link PactCallback} to handle an account freeze result.
     */
    private class FreezeAccountCallback extends PactCallback {
        /**
         * May be null; onFreezeResult then fills it with a fallback date.
         */
        private Calendar endDate;

        public FreezeAccountCallback(Calendar endDate) {
            this.endDate = endDate;
        }

        /**
         * A validated reply replaces the stored break list and the local break map, so
         * hasIndefiniteBreaks and the freeze row title reflect the new breaks.
         */
        public void onFreezeResult(String url, PactResponse.Pacts pacts, AjaxStatus status) {
            super.callback(url, pacts, status);
            PactResponseValidator validator = new PactResponseValidator(getActivity());
            if (validator.validateSafely(pacts, status)) {
                ArrayList<PactModel> pactList = pacts.getPacts();
                BreakListWrappingModel breaks = new BreakListWrappingModel();
                breaks.setBreaks(pactList);
                // The server's pact list becomes the stored break list.
                Pact.dataManager.setBreakList(breaks, true);

                // Rebuilt from the reply instead of read back from the data manager, using the
                // same map as onAttach.
                breaksByType.clear();
                for (PactModel pact : pactList) {
                    breaksByType.put(pact.getPactType(), pact);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.freeze_success_title);
                // Without a known pact end, the message shows the end of this week plus two days,
                // as the deletion fallback does.
                if (endDate == null) {
                    endDate = Pact.getEndOfCurrentWeek();
                    endDate.add(Calendar.DAY_OF_YEAR, 2);
                }
                builder.setMessage(getString(R.string.freeze_success_msg,
                        dateFormat.format(endDate.getTime())));
                builder.setPositiveButton(2131099850, null);
                AlertDialog dialog = builder.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing the dialog pops the settings screen.
                        popFromBackStack(getFragmentManager());
                    }
                });
            }
        }

        @Override
        public void callback(String url, Object data, AjaxStatus status) {
            onFreezeResult(url, (PactResponse.Pacts) data, status);
        }
    }

    /**
     * Stores the fetched accounts on claimsItem. Unlike the other callbacks it uses validate,
     * which throws, so a bad token can be told apart from an HTTP error.
     */
    private class BankAccountsCallback extends PactCallback {

        public void onBankAccountsResult(
                String url, PactResponse.BankAccountList accountList, AjaxStatus status) {
            super.callback(url, accountList, status);
            PactResponseValidator validator = new PactResponseValidator(getActivity());

            try {
                if (validator.validate(accountList, status)) {
                    // Replaces the list, including any account added locally by bankAdded.
                    claimsItem.bankAccounts = accountList.getAccounts();
                }
            } catch (BadAuthTokenException e) {
                // Clearing the token makes the next health-gated row show the login screen; an
                // HTTP error leaves the accounts unchanged.
                preferences.clearHealthToken();
                preferences.commit();
            } catch (HTTPStatusException e) {/* Do nothing */}
        }

        @Override
        public void callback(String url, Object data, AjaxStatus status) {
            // The raw data is cast to the account-list reply type the request produces.
            onBankAccountsResult(url, (PactResponse.BankAccountList) data, status);
        }
    }
}
