/*
 * Runs the pacts tab: a profile header and the pacts of one week, where mWeekEnd picks the week
 * and every other method reads it. Pacts fetched from the server are kept in mPactsByWeek under a
 * string key for the week's end. Showing a week uses its kept list if there is one. A reload shows
 * the kept list and fetches again, and the answer replaces it. Answers come back through the inner
 * callback classes, which check the fragment is still attached, store results through
 * Pact.dataManager, and redraw only if their week is still shown. Receivers registered from
 * onAttach to onDetach refetch after pact or profile changes, and a new profile picture is
 * uploaded to AWS before its URL is sent to the server.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.MainTabActivity;
import com.ralratra.android.aws.AwsBucket;
import com.ralratra.android.aws.AwsServices;
import com.ralratra.android.broadcast.AccountDeletedBroadcastReceiver;
import com.ralratra.android.broadcast.ChangePactBroadcastReceiver;
import com.ralratra.android.broadcast.ProfileChangedReceiver;
import com.ralratra.android.dispute.FailedActivitiesFragment;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.BreakListWrappingModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.view.pacts.PactListView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pacts tab: the user's profile header and the pacts of one week, with buttons to move between
 * weeks. Pacts are kept per week once fetched. Pact changes and profile changes broadcast by
 * other screens reload the list and the profile.
 */
public class PactsFragment extends BasePactFragment
        implements PactListView.PactActionListener, ImageUtils.ImageHandlerCallback {

    protected View mDeletionWrapper;
    protected TextView mDeletionMessage;
    protected TextView mDeletionCancel;
    protected TextView mErrorMessage;
    protected ImageView mWeekPrevious;
    protected ImageView mWeekNext;
    protected TextView mWeekCurrent;
    /**
     * Each view field is null until the views are bound; the methods take a null mPactsList to
     * mean not yet bound and skip view work, and the setup methods load things later.
     */
    protected PactListView mPactsList;

    /**
     * Fetched pacts keyed by the date of the end of their week.
     */
    private final Map<String, ArrayList<PactModel>> mPactsByWeek = new HashMap<>();
    /**
     * Sunday of the week shown.
     */
    private Calendar mWeekEnd = Pact.getEndOfCurrentWeek();

    /**
     * Created in onAttach and unregistered in onDetach, so pact and profile broadcasts are heard
     * only while the fragment is attached.
     */
    private ProfileChangedReceiver mProfileChangedReceiver;
    private ChangePactBroadcastReceiver mChangePactReceiver;

    public static PactsFragment newInstance() {
        // Hands out the PactsFragment_ subclass rather than this class itself.
        return new PactsFragment_();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any profile change sent from elsewhere refetches the profile from the server instead of
        // reading it from the broadcast.
        mProfileChangedReceiver = new ProfileChangedReceiver(activity) {
            @Override
            public void profileChanged() {
                loadUserProfile();
            }
        };
        mProfileChangedReceiver.registerWithActivity();
        mChangePactReceiver = new ChangePactBroadcastReceiver(activity) {
            @Override
            public void onPactChanged() {
                // Forced, since the changed pact can appear in any kept week; all kept weeks are
                // dropped before the shown one is refetched.
                reloadPacts(true);
                loadUserProfile();
            }
        };
        mChangePactReceiver.registerWithActivity();
    }

    @Override
    public void onDetach() {
        // Pairs each registerWithActivity made in onAttach, and new receivers are built on the
        // next attach.
        mProfileChangedReceiver.unregisterWithActivity();
        mChangePactReceiver.unregisterWithActivity();
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1244 is the request code takeProfilePicture starts its intent with; cancelled or other
        // results are ignored.
        if (requestCode == 1244 && resultCode == Activity.RESULT_OK) {
            // The picture comes back through ImageSavedAt.
            ImageUtils.handleCaptureResult(getActivity(), data, 4, this);
        }
    }

    /*---------------
     *   Setup
     *--------------*/

    protected void loadInitialUser() {
        // Shows the stored user at once and files its current pacts under the current week, so the
        // list has something to show before the profile request returns.
        UserModel user = getUserModel();
        if (user != null) {
            showUser(user);
            cachePactsForWeek(user.getCurrentPacts(), Pact.getEndOfCurrentWeek());
        }
        // Runs even with no stored user, so a first start still gets a profile.
        loadUserProfile();
    }

    protected void addUnderlineToCancel() {
        // The OR keeps the paint flags already set and adds the underline.
        mDeletionCancel.setPaintFlags(mDeletionCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Shows the dates of the week and offers only the weeks between the user's creation and the
     * current week.
     */
    protected void refreshDates() {
        Calendar weekStart = (Calendar) mWeekEnd.clone();
        // Six days back from the Sunday gives the Monday: a week ending Sunday the 14th shows as
        // Monday the 8th to Sunday the 14th.
        weekStart.add(Calendar.DAY_OF_YEAR, -6);
        SimpleDateFormat format = DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY);
        mWeekCurrent.setText(format.format(weekStart.getTime()) + " - " + format.format(mWeekEnd.getTime()));

        // INVISIBLE, not GONE, so the button keeps its space in the layout.
        mWeekNext.setVisibility(isCurrentWeek(mWeekEnd) ? View.INVISIBLE : View.VISIBLE);
        UserModel user = getUserModel();
        Calendar created = user == null ? null : user.getCreationDate();
        // Compared by date only: for a user created Monday the 8th, a weekStart of the 8th gives 0
        // and the button hides, while a weekStart of the 15th gives a positive result and it
        // shows. An unknown creation date always allows going back.
        boolean hasPreviousWeek = created == null
                || DateTimeComparator.getDateOnlyInstance().compare(weekStart, created) > 0;
        mWeekPrevious.setVisibility(hasPreviousWeek ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setUpList() {
        // The listener is set before reloadPacts builds any rows.
        mPactsList.setActionListener(this);
        reloadPacts(false);
    }

    /*---------------
     *   Loading
     *--------------*/

    /**
     * Fetches the pacts of the week shown, showing any kept ones meanwhile. A forced reload first
     * drops the pacts kept for every week.
     */
    public void reloadPacts(boolean force) {
        if (force) {
            // Clears every week, not just the one shown, so weeks visited later are refetched too.
            mPactsByWeek.clear();
        }
        // Before the views exist nothing is shown or fetched; setUpList calls this again once they
        // are bound.
        if (mPactsList != null) {
            ArrayList<PactModel> kept = mPactsByWeek.get(weekKey(mWeekEnd));
            if (kept != null) {
                showPacts(kept);
            }
            // Fetches even after a kept list was shown, so the server copy replaces it when
            // PactsCallback returns.
            requestPacts(mWeekEnd);
        }
    }

    /**
     * Reloads the pacts and the profile once the views exist; before that the setup loads them.
     */
    public void reloadIfNecessary() {
        if (mPactsList != null) {
            reloadPacts(false);
            loadUserProfile();
        }
    }

    public void loadPactsForWeek(Calendar date) {
        // Any day of a week maps to that week's Sunday, so later key lookups match.
        mWeekEnd = endOfWeek(date);
        // Without views only mWeekEnd changes, and the setup shows that week once the views exist.
        if (mPactsList != null) {
            refreshDates();
            showWeek();
        }
    }

    public void cachePactsForWeek(ArrayList<PactModel> pacts, Calendar weekEnd) {
        // A null list leaves the week unkept, so showWeek will fetch it.
        if (pacts != null) {
            // Sorts a copy, so the caller's list keeps its order, and items added to or removed
            // from it later do not reach the kept week.
            ArrayList<PactModel> sorted = new ArrayList<>(pacts);
            Collections.sort(sorted, PactModel.TYPE_COMPARATOR);
            mPactsByWeek.put(weekKey(weekEnd), sorted);
        }
    }

    public void loadUserProfile() {
        // getActivity is null once detached, as when a broadcast or callback arrives late; the
        // request needs a context.
        if (getActivity() == null) {
            return;
        }
        try {
            // A BadAuthTokenException from the request manager shows the fatal-error dialog; each
            // request in this class handles it the same way.
            new PactRequestManager(getActivity()).getProfile(false, new ProfileCallback());
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    private void showWeek() {
        // Unlike reloadPacts, a kept week is shown without refetching; only a week with no kept
        // list goes to the server.
        ArrayList<PactModel> kept = mPactsByWeek.get(weekKey(mWeekEnd));
        if (kept != null) {
            showPacts(kept);
        } else {
            requestPacts(mWeekEnd);
        }
    }

    private void requestPacts(Calendar weekEnd) {
        try {
            // The callback is given the week it asked for, so a late answer is filed under that
            // week even after the user has moved to another.
            new PactRequestManager(getActivity()).getPacts(weekEnd, true, new PactsCallback(weekEnd));
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    private void showPacts(List<PactModel> pacts) {
        mErrorMessage.setVisibility(View.GONE);
        mPactsList.setVisibility(View.VISIBLE);

        BreakListWrappingModel breakList = Pact.dataManager.getBreakList();
        List<PactModel> breaks = breakList == null ? null : breakList.getBreaks();
        // A missing break list becomes an empty one, so the list is never handed null breaks.
        mPactsList.setBreaks(breaks != null ? breaks : new ArrayList<PactModel>());
        mPactsList.setEndDate(mWeekEnd);

        // Detects a mix: with two pacts, one scheduled for deletion, both flags end true and the
        // list is told it is mixed; with all scheduled, anyKept stays false and it is not.
        boolean anyScheduled = false;
        boolean anyKept = false;
        for (PactModel pact : pacts) {
            if (pact.isScheduledForDeletion()) {
                anyScheduled = true;
            } else {
                anyKept = true;
            }
        }
        mPactsList.setHasMixedScheduledForDeletion(anyScheduled && anyKept);
        mPactsList.buildHeaderAreaForPacts(pacts, mWeekEnd, Pact.getEndOfCurrentWeek());
        // Pacts can be added only while the current week is shown.
        mPactsList.toggleAddPactFooter(isCurrentWeek(mWeekEnd));
        mPactsList.resetAdapterWithItems(pacts);
    }

    private void showUser(UserModel user) {
        if (mPactsList == null) {
            return;
        }
        mPactsList.loadUser(user);
        // The banner shows whenever deletion is requested; with no stored deletion date its
        // message text is left as it was.
        if (user.getDeletionRequested()) {
            mDeletionWrapper.setVisibility(View.VISIBLE);
            Calendar deletion = PreferencesModel.getInstance(getActivity()).getAccountDeletionDate();
            if (deletion != null) {
                String date = DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.FULL_WEEKDAY)
                        .format(deletion.getTime());
                mDeletionMessage.setText(getString(R.string.scheduled_deletion_msg, date));
            }
        } else {
            mDeletionWrapper.setVisibility(View.GONE);
        }
    }

    private static boolean isCurrentWeek(Calendar weekEnd) {
        // Compares dates only and accepts equal or later, so any Sunday after the current one also
        // counts as the current week.
        return DateTimeComparator.getDateOnlyInstance().compare(weekEnd, Pact.getEndOfCurrentWeek()) >= 0;
    }

    private static Calendar endOfWeek(Calendar date) {
        // Joda weeks run Monday to Sunday, so Wednesday the 10th moves forward to Sunday the 14th
        // and a Sunday stays put; the time of day is kept.
        Calendar calendar = new DateTime(date).withDayOfWeek(DateTimeConstants.SUNDAY).toGregorianCalendar();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    private static String weekKey(Calendar weekEnd) {
        // Weeks are matched by this string, in the map and in PactsCallback, rather than by
        // Calendar.equals, which also weighs the time, zone and settings.
        return PactRequestManager.NET_DATE_FORMAT.format(weekEnd.getTime());
    }

    /*---------------
     *   Clicks
     *--------------*/

    protected void previousWeekClicked() {
        moveWeeks(-1);
    }

    protected void nextWeekClicked() {
        moveWeeks(1);
    }

    private void moveWeeks(int weeks) {
        // Changes a clone and then replaces mWeekEnd: an in-flight PactsCallback may hold the old
        // Calendar object, and changing that in place would move the request's week too.
        Calendar weekEnd = (Calendar) mWeekEnd.clone();
        // One WEEK_OF_YEAR step is seven days, so a Sunday stays a Sunday.
        weekEnd.add(Calendar.WEEK_OF_YEAR, weeks);
        mWeekEnd = weekEnd;
        refreshDates();
        showWeek();
    }

    protected void errorMessageClicked() {
        mErrorMessage.setVisibility(View.GONE);
        // Retry after a failed fetch; the error stays hidden while the request runs.
        reloadPacts(false);
    }

    protected void cancelDeletion() {
        try {
            // Only the request is sent here; CancelDeletionCallback hides the banner and clears
            // the stored date once the server agrees.
            new PactRequestManager(getActivity()).cancelDeleteAccount(new CancelDeletionCallback());
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    /**
     * Users without a paid pact are offered to add a payment card.
     */
    protected void onProfileInfoClicked() {
        UserModel user = getUserModel();
        // Skipped while deletion is pending, and for users who are already paid.
        if (user != null && !user.getDeletionRequested() && user.getPaidStatus() != UserModel.PaidStatus.PAID) {
            PreconversionFragment.newInstance().pushToBackStack(getFragmentManager(),
                    FragmentHelper.FragmentBranch.FDC_CONVERSION,
                    "com.ralratra.android.fragment.PreconversionFragment",
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Offers the pact types the user has no current pact of.
     */
    protected void addPact() {
        ArrayList<PactType> available = new ArrayList<>();
        UserModel user = getUserModel();
        // A type is offered only if no current pact has it, and the |= keeps hasPact true once any
        // pact matches: with current pacts of types A and B, every type but A and B is offered.
        for (PactType type : PactType.all()) {
            boolean hasPact = false;
            for (PactModel pact : user.getCurrentPacts()) {
                hasPact |= pact.getPactType().equals(type);
            }
            if (!hasPact) {
                available.add(type);
            }
        }
        // Every type is taken, so nothing opens.
        if (available.isEmpty()) {
            return;
        }
        // Choosing a type pushes AddPactFragment for that type onto the ADD_PACT branch.
        SelectPactFragment.newInstance(available, null, new SelectPactFragment.PactSelectedListener() {
            @Override
            public void pactTypeSelected(PactType pactType) {
                AddPactFragment.newInstance(pactType).pushToBackStack(getFragmentManager(),
                        FragmentHelper.FragmentBranch.ADD_PACT, "com.ralratra.android.fragment.AddPactFragment", -1, -1);
            }
        }).pushToBackStack(getFragmentManager(), FragmentHelper.FragmentBranch.ADD_PACT,
                SelectPactFragment.class.getName(), -1, -1);
    }

    protected void takeProfilePicture() {
        Intent intent = ImageUtils.obtainCameraOrImageIntent(getActivity(), true);
        // A null intent leaves the tap without effect.
        if (intent != null) {
            // This is the same request code that onActivityResult checks for.
            startActivityForResult(intent, 1244);
        }
    }

    /*---------------
     *   Sharing
     *--------------*/

    /**
     * Readies the screen for a screenshot: no week buttons and no add-pact footer.
     */
    public void setUpSharingPacts() {
        // Undone by doneCreatingShare, which works out the week buttons and the footer again.
        mWeekPrevious.setVisibility(View.INVISIBLE);
        mWeekNext.setVisibility(View.INVISIBLE);
        mPactsList.toggleAddPactFooter(false);
    }

    public void doneCreatingShare() {
        // refreshDates sets both week buttons again from mWeekEnd and the creation date.
        refreshDates();
        mPactsList.toggleAddPactFooter(isCurrentWeek(mWeekEnd));
    }

    public String getProfileShareMessage() {
        UserModel user = getUserModel();
        // Falls back to a count of 0 when no user is stored.
        return getString(R.string.share_pacts_message, user == null ? 0 : user.getTotalActivities());
    }

    /*---------------
     *   Profile picture
     *--------------*/

    @Override
    public void imageExtracted(Bitmap bitmap) {
        // The picture is uploaded from the file it is saved to, see ImageSavedAt.
        if (bitmap == null) {
            // Only a null bitmap is reported here; a picture that loads needs no action.
            Toast.makeText(getActivity(), R.string.save_or_load_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void ImageSavedAt(String filepath) {
        // A null path means saving the picture failed, so nothing is uploaded.
        if (filepath == null) {
            Toast.makeText(getActivity(), R.string.save_or_load_failed, Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(filepath);
        // For user id 42 and a time whose hash is -1234, the name is "42-1234".
        UserModel user = getUserModel();
        // The user id followed by the hash of the current time, as for other uploaded images.
        String imageName = String.valueOf(user.getId()) + String.valueOf(Long.valueOf(System.currentTimeMillis()).hashCode());
        // The URL is built from the same name the upload uses, carried in
        // SaveProfilePictureHandler.imageName.
        sendProfilePictureToAws(getActivity(), file,
                ImageUtils.getAwsUrlForImage(AwsBucket.PROFILE_BUCKET, imageName),
                new SaveProfilePictureHandler(imageName));
    }

    /**
     * Uploads the picture, blocking; PactsFragment_ runs it in the background.
     */
    protected void sendProfilePictureToAws(Activity activity, File file, String profileUrl, SaveProfilePictureHandler pictureHandler) {
        // If the saved file does not decode, no upload is tried and the failure path runs.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        boolean saved = bitmap != null && AwsServices.saveImageToAws(activity,
                PreferenceManager.getDefaultSharedPreferences(activity),
                AwsBucket.PROFILE_BUCKET, pictureHandler.imageName, bitmap);
        // The server learns the new URL only after the upload succeeds.
        if (saved) {
            submitProfilePictureUrl(activity, profileUrl, pictureHandler);
        } else {
            handleAWSFailure();
        }
    }

    protected void submitProfilePictureUrl(Activity activity, String profileUrl, SaveProfilePictureHandler pictureHandler) {
        try {
            // pictureHandler receives the server's answer and draws the old picture again on
            // failure.
            new PactRequestManager(activity).updateProfilePicture(profileUrl, pictureHandler);
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(activity, e);
        }
    }

    /**
     * The upload failed: tells the user and shows the previous picture again.
     */
    protected void handleAWSFailure() {
        // The upload may end after the fragment is detached, and then nothing is shown.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), R.string.save_or_load_failed, Toast.LENGTH_LONG).show();
        restoreProfilePicture();
    }

    private void restoreProfilePicture() {
        UserModel user = getUserModel();
        // Redraws the picture from the stored user model.
        if (mPactsList != null && user != null) {
            mPactsList.loadProfilePicture(user);
        }
    }

    /*---------------
     *   PactListView actions
     *--------------*/

    @Override
    public void onActivitySelected(PactModel pact, AttendanceModel attendance) {
        ((MainTabActivity) getActivity()).editAttendance(pact.getPactType(), attendance);
    }

    @Override
    public void onUncountedActivitiesSelected(PactModel pact, ArrayList<AttendanceModel> uncountedActivities) {
        // Opens the dispute flow for the pact's uncounted activities.
        FailedActivitiesFragment.newInstance(pact, uncountedActivities).pushToBackStack(getFragmentManager(),
                FragmentHelper.FragmentBranch.DISPUTE, "com.ralratra.android.dispute.FailedActivitiesFragment",
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sent on every step of the days or stakes changers of a pact row.
     */
    @Override
    public void onPactChanged(PactModel currentPact, int days, int stakes) {
        try {
            // Each step sends its own request; on success ChangePactCallback only clears the kept
            // weeks.
            new PactRequestManager(getActivity()).changePact(currentPact, days, stakes, new ChangePactCallback());
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    /**
     * existingBreak is the break tapped, or the scheduled break of a changed pact (null if none).
     */
    @Override
    public void onBreakSelected(PactType type, PactModel existingBreak) {
        // Passes the pact's current settings along with the break being edited.
        ScheduleBreakFragment.newInstance(type, existingBreak, getUserModel().getCurrentPact(type))
                .pushToBackStack(getFragmentManager(), FragmentHelper.FragmentBranch.SETTINGS,
                        "com.ralratra.android.fragment.ScheduleBreakFragment",
                        R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showPactEditAlert(PactModel pact) {
        // The same notice for every pact; OK only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pact_locked_title);
        builder.setMessage(R.string.pact_locked_message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /*---------------
     *   Callbacks
     *--------------*/

    private class PactsCallback extends PactCallback<PactResponse.Pacts> {
        /**
         * The week this request asked for, kept apart from mWeekEnd, which may change before the
         * answer comes.
         */
        private final Calendar weekEnd;

        PactsCallback(Calendar weekEnd) {
            this.weekEnd = weekEnd;
        }

        @Override
        public void callback(String url, PactResponse.Pacts response, AjaxStatus status) {
            super.callback(url, response, status);
            // Ignored once detached, and nothing is kept or stored either.
            if (getActivity() == null) {
                return;
            }
            // Decided before validating: the answer is drawn only if its week is still on screen.
            boolean shown = weekKey(weekEnd).equals(weekKey(mWeekEnd));
            // The cast picks the overload that takes an AlertDialog.Builder.
            if (new PactResponseValidator(getActivity()).validateSafely(response, status, (AlertDialog.Builder) null)) {
                ArrayList<PactModel> pacts = response.getPacts();
                cachePactsForWeek(pacts, weekEnd);
                // The current week's pacts are also saved in the user model, which loadInitialUser
                // reads on the next start.
                if (weekKey(weekEnd).equals(weekKey(Pact.getEndOfCurrentWeek()))) {
                    UserModel user = getUserModel();
                    if (user != null) {
                        user.setCurrentPacts(pacts);
                        Pact.dataManager.setUserModel(user, true);
                    }
                }
                if (shown && mPactsList != null) {
                    // Draws the sorted copy kept for the week, not the raw response.
                    showPacts(mPactsByWeek.get(weekKey(weekEnd)));
                }
            } else if (shown && mPactsList != null && !mPactsByWeek.containsKey(weekKey(weekEnd))) {
                // A failed fetch hides the list only when the shown week has no kept pacts;
                // otherwise the kept ones stay on screen.
                mPactsList.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes the stored user from the server and redraws the header.
     */
    private class ProfileCallback extends PactCallback<PactResponse.User> {
        @Override
        public void callback(String url, PactResponse.User response, AjaxStatus status) {
            super.callback(url, response, status);
            if (getActivity() == null) {
                return;
            }
            if (new PactResponseValidator(getActivity()).validateSafely(response, status, (AlertDialog.Builder) null)) {
                UserModel user = response.getUser();
                // Pacts and payment sources do not come with the profile.
                UserModel previous = getUserModel();
                if (previous != null) {
                    user.setCurrentPacts(previous.getCurrentPacts());
                    user.setPaymentSources(previous.getPaymentSources());
                }
                // Saved before anything is shown, so the getUserModel call in refreshDates sees
                // the new creation date.
                Pact.dataManager.setUserModel(user, true);

                PreferencesModel preferences = PreferencesModel.getInstance(getActivity());
                // Records when the profile was last fetched.
                preferences.setProfileLastRefreshDate(GregorianCalendar.getInstance(Locale.getDefault()));
                preferences.commit();

                showUser(user);
                // refreshDates needs the views; it updates the previous-week button from the
                // creation date.
                if (mPactsList != null) {
                    refreshDates();
                }
            }
        }
    }

    private class CancelDeletionCallback extends PactCallback<PactResponse> {
        @Override
        public void callback(String url, PactResponse response, AjaxStatus status) {
            super.callback(url, response, status);
            // Validated with the shorter overload, unlike the pact and profile fetches, which pass
            // a null builder.
            if (getActivity() != null && new PactResponseValidator(getActivity()).validateSafely(response, status)) {
                PreferencesModel preferences = PreferencesModel.getInstance(getActivity());
                // Clears the stored deletion date and the deletion alarm, so the device holds no
                // scheduled deletion after cancelling.
                preferences.setAccountDeletionDate(null);
                preferences.commit();
                AccountDeletedBroadcastReceiver.clearAlarm(getActivity());
                mDeletionWrapper.setVisibility(View.GONE);
                // Reloads the profile here and on the other screens.
                new ProfileChangedReceiver.Transmitter(getActivity()).sendBroadcast();
            }
        }
    }

    /**
     * Answers the onPactChanged requests; nothing is redrawn here.
     */
    private class ChangePactCallback extends PactCallback<PactResponse.Pacts> {
        @Override
        public void callback(String url, PactResponse.Pacts response, AjaxStatus status) {
            super.callback(url, response, status);
            if (getActivity() != null && new PactResponseValidator(getActivity()).validateSafely(response, status)) {
                // The list keeps the row being edited; other weeks are fetched again when shown.
                mPactsByWeek.clear();
            }
        }
    }

    /**
     * Handles the answer to submitting the URL of a new profile picture, uploaded under
     * imageName.
     */
    public class SaveProfilePictureHandler extends PactCallback<PactResponse.User> {
        /**
         * Read by sendProfilePictureToAws as the upload name, so the uploaded object and the
         * submitted URL share it.
         */
        final String imageName;

        SaveProfilePictureHandler(String imageName) {
            this.imageName = imageName;
        }

        @Override
        public void callback(String url, PactResponse.User response, AjaxStatus status) {
            super.callback(url, response, status);
            if (getActivity() == null) {
                return;
            }
            if (new PactResponseValidator(getActivity()).validateSafely(response, status)) {
                // This fragment's own ProfileChangedReceiver hears the broadcast too and refetches
                // the profile with the new picture.
                new ProfileChangedReceiver.Transmitter(getActivity()).sendBroadcast();
            } else {
                // The server refused the URL, so the old picture is drawn again.
                restoreProfilePicture();
            }
        }
    }
}
