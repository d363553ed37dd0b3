/*
 * Screen for reviewing a claim's photos and title and submitting them. The submit path validates
 * the annotated fields, checks login and asks for confirmation. It then uploads each photo not yet
 * uploaded, records its URL in mUploadedImages, and creates a new claim or updates mExistingClaim
 * through PactRequestManager. Whether mExistingClaim is set changes most behavior: edit mode shows
 * a read-only title and date, adds a leading plus cell to the grid when the claim is editable,
 * uploads only mAddedUris, and shows Save only once photos were added. Back-stack changes are
 * watched to notice when a pushed GalleryReviewFragment closes, and newly added photo files are
 * deleted from disk on detach or after a successful save.
 */
package com.ralratra.android.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.camera.ClaimsAddPhotosActivity;
import com.ralratra.android.aws.AwsBucket;
import com.ralratra.android.aws.AwsServices;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.view.ResizingImageWithProgressView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@DroidValidate
public class ClaimsConfirmationFragment
    extends BasePactFragment
    implements FragmentManager.OnBackStackChangedListener, TextWatcher,
               AdapterView.OnItemClickListener, GalleryReviewFragment.OnDoneClickedListener
{
    /**
     * checkAuth gates submission in submitClicked, and doLogin is called whenever a request throws
     * BadAuthTokenException.
     */
    public interface AuthChecker
    {
        boolean checkAuth();

        void doLogin();
    }

    /**
     * Builds the ClaimsConfirmationFragment_ subclass so its view binding and thread handling
     * apply; the uris list is assigned directly, so the caller shares it with the grid adapter
     * later built on it.
     */
    public static ClaimsConfirmationFragment newInstance(AuthChecker checker, ArrayList<Uri> uris) {

        ClaimsConfirmationFragment fragment = new ClaimsConfirmationFragment_();
        fragment.mUris = uris;
        fragment.authChecker = checker;
        return fragment;
    }

    /**
     * Edit-mode factory: starts from the claim's attachments as the photo list and sets
     * mExistingClaim, which switches every mode check in this class to editing.
     */
    public static ClaimsConfirmationFragment newInstance(AuthChecker checker, ClaimModel claim) {

        ClaimsConfirmationFragment fragment = newInstance(checker, claim.getAttachmentsAsUris());
        fragment.mExistingClaim = claim;
        return fragment;
    }

    protected EditText mTitleEdit;

    protected TextView mDate;

    protected GridView mGrid;

    protected TextView mTitleText;

    protected Button mSubmitButton;

    protected TextView mSubmitText;

    protected ClaimModel mExistingClaim;
    /**
     * Maps each local photo uri to its uploaded URL; entries survive a failed upload so a retry
     * skips photos already sent, and the map is emptied only after a valid server response.
     */
    protected HashMap<Uri, String> mUploadedImages = new HashMap<Uri, String>();

    private GalleryReviewFragment reviewFragment;
    /**
     * Back-stack size recorded in onResume; onBackStackChanged treats a return to this count as
     * the review fragment having closed.
     */
    protected int mInitialEntryCount;
    protected ArrayList<Uri> mUris = new ArrayList<Uri>();
    /**
     * Photos added in this session: in edit mode these are the only ones uploaded, and they are
     * the files clearAddedPhotos deletes.
     */
    protected ArrayList<Uri> mAddedUris = new ArrayList<Uri>();
    protected ProgressDialog mProgress;
    protected ConfirmationGridAdapter mAdapter;
    private AuthChecker authChecker;

    /**
     * Handles the add-photos activity result, dispatched by the subclass for request code 14. A
     * cancel flagged as a login cancellation is passed to the host activity, which then finishes;
     * otherwise the returned uris are reversed in place, shown in the grid and made the new
     * mAddedUris.
     */
    protected void addPhotosComplete(final Intent data, final int resultCode) {

        if (resultCode == Activity.RESULT_CANCELED
            && data.getBooleanExtra(BaseHealthActivity.EXTRA_LOGIN_CANCELED, false)) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
            return;
        }

        List<Uri> result = data
            .getParcelableArrayListExtra(
                "com.ralratra.android.activity.camera.ClaimsAddPhotosActivity.EXTRA_IMAGE_URIS");
        Collections.reverse(result);

        // refreshGrid reads mExistingClaim's attachments, so this path requires edit mode.
        refreshGrid(result);
        toggleSubmitButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the removal in onDetach, so this fragment hears back-stack changes only
        // while attached.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, so it holds the stack size with this fragment on top and
        // before any review fragment is pushed.
        mInitialEntryCount = getFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getFragmentManager().removeOnBackStackChangedListener(this);

        // If we have added photos, then we need to go delete them from the disk
        if (!mAddedUris.isEmpty()) {
            clearAddedPhotos();
        }

        // If we have existing claim photos we need to clear them from the disk because we are editing
        if (mExistingClaim != null) {
            ImageLoader.getInstance().clearDiscCache();
        }
    }

    /**
     * Returns true when the back press is consumed by showing the abort dialog, and false to let
     * the caller handle back as usual.
     */
    public boolean onBackPressed() {
        // If we selected photos, and we are not in the middle of a gallery review, then
        // we want to show a dialog verifying they want
        // to go back
        if (mAddedUris != null && !mAddedUris.isEmpty()
            && reviewFragment == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.claims_abort_confirm_title);
            builder.setMessage(R.string.claims_abort_confirm_body);
            builder.setPositiveButton(R.string.claims_abort_confirm_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pops this fragment; its onDetach then deletes the added photo files.
                        ClaimsConfirmationFragment.this
                            .popFromBackStack(getFragmentManager());
                    }
                });
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
            return true;
        }

        return false;
    }

    protected void markAppSeeViews() {

        Appsee.markViewAsSensitive(mTitleEdit);
        Appsee.markViewAsSensitive(mTitleText);
        Appsee.markViewAsSensitive(mDate);
        Appsee.markViewAsSensitive(mGrid);
    }

    protected void setUpViews() {

        // The adapter is built over mUris itself, so clearing or adding through the adapter also
        // changes mUris.
        mAdapter = new ConfirmationGridAdapter(getActivity(), mUris);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);

        // The fragment is its own TextWatcher; only afterTextChanged does work, restyling the
        // submit button.
        mTitleEdit.addTextChangedListener(this);
        mTitleEdit.setContentDescription(getString(R.string.claim_confirm_submit_edit_accessibility));
    }

    /**
     * In edit mode the enabled color is always used, because there the title field is hidden and
     * fixed.
     */
    protected void setSubmitButtonStyle() {

        // Fade button to disabled state when form not valid
        if (mExistingClaim == null && TextUtils.isEmpty(mTitleEdit.getText())) {
            mSubmitButton.setBackgroundColor(getResources()
                .getColor(R.color.button_green_disabled));
        } else {
            mSubmitButton.setBackgroundColor(getResources().getColor(
                R.color.button_green));
        }
    }

    protected void setUpExistingClaim() {

        if (mExistingClaim != null) {
            mTitleText.setText(mExistingClaim.getTitle());
            mTitleText.setVisibility(View.VISIBLE);
            mTitleEdit.setVisibility(View.GONE);
            // The hidden EditText still receives the claim title, so any check of mTitleEdit sees
            // that title in edit mode.
            mTitleEdit.setText(mExistingClaim.getTitle());

            // The creation date is shown in the app's month-day-year format.
            SimpleDateFormat simpleDate = DateFormatter
                .getFormat(getActivity(),
                    DateFormatter.FormatType.MONTH_DAY_YEAR);

            mDate.setText(simpleDate.format(mExistingClaim.getCreatedAt()
                .getTime()));
            mDate.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.GONE);
            mTitleEdit.setVisibility(View.VISIBLE);
            mTitleEdit.requestFocus();
            showKeyboard(mTitleEdit);
            mDate.setVisibility(View.GONE);
        }
    }

    /**
     * Creation mode always shows the submit button and the disclaimer. Edit mode hides the
     * disclaimer and shows Save only while mAddedUris is non-empty; for example, after two photos
     * are added the button appears, and after a save resets the list it is hidden again.
     */
    protected void toggleSubmitButton() {
        // Make sure button has text as expected
        if (mExistingClaim == null) {
            mSubmitText.setVisibility(View.VISIBLE);
            mSubmitButton.setVisibility(View.VISIBLE);
            mSubmitButton.setText(R.string.claim_confirm_submit);
        } else {
            mSubmitText.setVisibility(View.GONE);
            mSubmitButton.setText(R.string.button_save);
            // If no added uris, then we should hid the save button.
            if (mAddedUris.isEmpty()) {
                mSubmitButton.setVisibility(View.GONE);
            } else {
                mSubmitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs DroidValidate over this fragment's annotated fields, and failures show the processor's
     * alert. On success, if checkAuth returns true, a confirmation dialog's OK button opens a
     * horizontal progress dialog and starts the upload; if checkAuth returns false, nothing more
     * happens here.
     */
    protected void submitClicked() {

        DVProcessor processor = new DVProcessor();
        List<java.lang.Exception> exceptions = processor.validate(this);

        // If we have edited a photo, then only upload the selected photos.
        // Otherwise, upload all photos.
        final List<Uri> uris = mExistingClaim != null ? mAddedUris : mUris;

        if (exceptions.isEmpty()) {
            // Validate that they are logged in
            if (authChecker.checkAuth()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
                builder.setTitle(R.string.claim_confirm_alert_title);
                builder.setMessage(R.string.claim_confirm_alert_body_2);
                builder.setPositiveButton(R.string.claim_confirm_alert_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgress = new ProgressDialog(getActivity());
                            // Go through all the uris and upload them to s3, saving their url value keyed by uri.
                            mProgress.setIndeterminate(false);
                            // Max is the number of photos to send, and the start value counts
                            // entries already in mUploadedImages, so a retry resumes part-way; for
                            // example, 5 photos with 2 already uploaded starts at 2 of 5.
                            mProgress.setMax(uris.size());
                            mProgress.setProgress(mUploadedImages.size());
                            mProgress.setCancelable(false);
                            mProgress.setInverseBackgroundForced(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress
                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mProgress
                                .setTitle(R.string.claims_confirm_progress_title);
                            mProgress.setMessage(getString(R.string.claims_confirm_progress_body_2));
                            mProgress.show();
                            // In the generated subclass this call returns at once and the uploads
                            // run on a background executor.
                            uploadImagesToAWS(uris);
                        }
                    });
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.show();
            }
        } else {
            AlertDialog.Builder alertDialog = processor.getValidationAlert(getActivity(),
                exceptions);
            alertDialog.show();
        }
    }

    /**
     * Replaces the grid contents with the given uris followed by the existing claim's attachments,
     * then stores a copy of result as mAddedUris. For example, result [a, b] with attachments [x]
     * gives grid a, b, x, plus a leading plus cell when the claim is editable.
     */
    private void refreshGrid(List<Uri> result) {

        mAdapter.clear();
        mAdapter.addAll(result);
        mAdapter.addAll(mExistingClaim.getAttachmentsAsUris());
        mAdapter.notifyDataSetChanged();
        mAddedUris = new ArrayList<Uri>(result);
    }

    /**
     * Dismisses progress, then sends the uploaded URLs: an update with ClaimCallback for an
     * existing claim, or a create with the typed title and CreateClaimCallback. A
     * BadAuthTokenException from the request manager starts login instead.
     */
    protected void allPhotosUploaded() {

        dismissProgress();
        PactRequestManager requestManager = new PactRequestManager(
            getActivity());
        try {

            // If we came from editing a claim, we then want to update the existing claim
            if (mExistingClaim != null) {

                requestManager.updateClaim(mExistingClaim,
                    mUploadedImages.values(), new ClaimCallback());
            } else {
                requestManager.createClaim(mTitleEdit.getText().toString(),
                    mUploadedImages.values(), new CreateClaimCallback());
            }
        }
        catch (BadAuthTokenException e) {
            authChecker.doLogin();
        }
    }

    /**
     * Dismisses progress and shows an error alert; URLs already recorded stay in mUploadedImages,
     * so the next submit uploads only the remaining photos.
     */
    protected void photoUploadError() {

        dismissProgress();

        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getActivity());
        errorBuilder.setTitle(R.string.app_name);
        errorBuilder.setMessage(R.string.claims_confirm_error_msg_2);
        errorBuilder.setPositiveButton(R.string.button_ok, null);
        errorBuilder.show();
    }

    /**
     * Uploads the photos one at a time under "eobs/<yyyy-MM-dd>/<random UUID>". The first null URL
     * stops the loop and reports an error, and only a full pass reaches allPhotosUploaded.
     */
    protected void uploadImagesToAWS(List<Uri> uris) {
        // Go through all the uris and upload them to s3, saving their url value keyed by uri.
        Pact application = (Pact) getApplicationContext();
        // SimpleDateFormat here uses the device's default locale and time zone, so the folder is
        // named by the local date.
        SimpleDateFormat folderDate = new SimpleDateFormat("yyyy-MM-dd");
        String path = "eobs/" + folderDate.format(new Date());

        for (Uri uri : uris) {
            // Skip over already uploaded pictures
            if (mUploadedImages.containsKey(uri)) {
                continue;
            }
            File file = new File(uri.getPath());
            String url = uploadImageToAWS(application, file, path + "/"
                + UUID.randomUUID().toString());

            if (url == null) {
                // incase there is an error.
                photoUploadError();
                return;
            }

            mUploadedImages.put(uri, url);
            // Progress counts every entry in the map, which matches the starting value set before
            // the upload began.
            mProgress.setProgress(mUploadedImages.size());
        }

        allPhotosUploaded();
    }

    /**
     * Saves the file under fileName in the claims bucket and returns a URL built from the bucket
     * and that same name.
     */
    protected String uploadImageToAWS(Context context, File file,
                                      String fileName) {
        // The blocking save function.
        AwsServices.saveImageToAws(context, AwsBucket.CLAIMS_BUCKET,
            fileName, file, null);
        return ImageUtils.getAwsUrlForImage(AwsBucket.CLAIMS_BUCKET, fileName);
    }

    /**
     * The null check lets both the success and error paths call this, and clearing the field makes
     * a second call do nothing.
     */
    private void dismissProgress() {
        // dismiss progress bar.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Deletes each added photo's file by its uri path, empties mAddedUris, and clears the image
     * loader's disk cache.
     */
    private void clearAddedPhotos() {
        for (Uri uri : mAddedUris) {

            File file = new File(uri.getPath());
            file.delete();
        }

        mAddedUris.clear();
        ImageLoader.getInstance().clearDiscCache();
    }

    /**
     * Runs on every back-stack change, but acts only when the count is back to the value recorded
     * in onResume and a review fragment is open. In edit mode it then rebuilds the grid from the
     * review fragment's deletable list, and it always forgets the review fragment.
     */
    @Override
    public void onBackStackChanged() {

        // If we have returned to the previous count, we have closed our new fragment
        if (getFragmentManager().getBackStackEntryCount() == mInitialEntryCount) {
            if (reviewFragment != null) {
                if (mExistingClaim != null) {
                    // We need to call refresh grid so we get rid of the deleted photos
                    refreshGrid(reviewFragment.mDeleteableUris);
                    toggleSubmitButton();
                }
                reviewFragment = null;
            }
        }
    }

    /**
     * Shared handler for create and update responses. PactCallback's own handling runs first, then
     * the validator. On a valid response it broadcasts that claims changed and clears
     * mUploadedImages. Create mode then pops the whole back stack, while edit mode adopts the
     * returned claim, deletes the local added photos and rebuilds the grid from the server's
     * attachments.
     */
    private class ClaimCallback
        extends PactCallback
    {
        /**
         * Read by CreateClaimCallback after the shared handling to decide whether to finish the
         * activity; a login failure forces it false.
         */
        protected boolean succeeded = false;

        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            handleClaimResponse(url, (PactResponse.Claim) object, status);
        }

        public void handleClaimResponse(String url, PactResponse.Claim response,
                                        AjaxStatus status) {
            super.callback(url, response, status);

            PactResponseValidator responseValidator = new PactResponseValidator(
                getActivity());
            try {
                if (responseValidator.validateWithAlert(response, status)) {

                    succeeded = true;

                    new ClaimsListActivity.ClaimUpdatedTransmitter(getActivity()).sendBroadcast();

                    // Clear out the images so they can be uploaded again if we fail
                    mUploadedImages.clear();
                    if (mExistingClaim == null) {
                        ClaimsConfirmationFragment.this
                            .popAllFromBackStack(getFragmentManager());
                    } else {
                        mExistingClaim = response.getClaim();
                        // If we are in an existing claim and we clicked save we want to clear out added photos
                        clearAddedPhotos();
                        // An empty list leaves only the updated claim's attachments in the grid
                        // and empties mAddedUris, which hides Save in toggleSubmitButton.
                        refreshGrid(new ArrayList<Uri>());
                        toggleSubmitButton();

                    }
                }
            }
            catch (BadAuthTokenException e) {
                succeeded = false;
                authChecker.doLogin();
            }
        }
    }

    /**
     * After a successful create, additionally reports RESULT_OK to the host activity and finishes
     * it.
     */
    private class CreateClaimCallback
        extends ClaimCallback
    {
        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            handleClaimResponse(url, (PactResponse.Claim) object, status);
        }

        @Override
        public void handleClaimResponse(String url,
                                        PactResponse.Claim response, AjaxStatus status) {

            super.handleClaimResponse(url, response, status);

            if (succeeded) {
                // Report that the claim was submitted and close the screen
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Grid adapter over photo uris. For an editable existing claim it reports one extra leading
     * item of view type 1 whose getItem is null and which is drawn as a plus icon, and every photo
     * shifts down by one. For example, 3 uris give a count of 4: position 0 is the plus cell and
     * position 2 is uri index 1.
     */
    protected class ConfirmationGridAdapter
        extends ArrayAdapter<Uri>
    {

        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);

        public ConfirmationGridAdapter(Context context, List<Uri> uris) {
            super(context, 0, uris);
            layoutParams.gravity = Gravity.CENTER;
        }

        @Override
        public void addAll(Collection<? extends Uri> collection) {
            // addAll only works with HONEYCOMB or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                super.addAll(collection);
            else {

                for (Uri uri : collection) {
                    super.add(uri);
                }
            }
        }

        /**
         * Two view types only for an editable existing claim, so the grid recycles the plus cell
         * apart from the photo cells.
         */
        @Override
        public int getViewTypeCount() {
            return mExistingClaim != null && mExistingClaim.isEditable() ? 2
                : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return mExistingClaim != null && mExistingClaim.isEditable() ? position == 0 ? 1 : 0
                : 0;
        }

        @Override
        public int getCount() {
            return mExistingClaim != null && mExistingClaim.isEditable() ? super
                .getCount() + 1 : super.getCount();
        }

        /**
         * Uses getViewTypeCount as the edit-mode test, so it agrees with getCount and
         * getItemViewType.
         */
        @Override
        public Uri getItem(int position) {
            return this.getViewTypeCount() == 1 ? super.getItem(position)
                : position == 0 ? null : super.getItem(position - 1);
        }

        /**
         * Reuses convertView as a ResizingImageWithProgressView, or builds one with a desired
         * ratio of 0.6666667. The plus cell shows a centered drawable with no progress, and photo
         * cells show progress while the uri string loads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResizingImageWithProgressView item = (ResizingImageWithProgressView) convertView;
            if (item == null) {

                item = ResizingImageWithProgressView.build(getContext());
                item.setDesiredRatio(0.6666667f);
            }
            // If we are in editing, we always want to have a plus icon cell with our uris.
            if (this.getItemViewType(position) == 1) {
                item.setImageResource(R.drawable.eob_plus);
                item.setImageScaleType(ImageView.ScaleType.CENTER);
                item.setShowProgress(false);
            } else {
                item.setShowProgress(true);
                // We only want to resize image if not a plus
                item.setImageScaleType(ImageView.ScaleType.FIT_XY);
                item.loadImage(this.getItem(position).toString());
            }
            return item;

        }
    }

    /**
     * A null item means the plus cell, which starts the add-photos activity with request code 14
     * and the current added uris; the result returns through the subclass's onActivityResult to
     * addPhotosComplete. Any other item opens a gallery review at the tapped photo.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // We want to either process the add button or an actual item

        if (mAdapter.getItem(position) == null) {
            // Start the add photos activity to add more photos
            startActivityForResult(
                ClaimsAddPhotosActivity.obtainStartIntent(getActivity(),
                    mAddedUris), 14);
        }
        // This means we clicked on an item
        else {
            // Removes the plus cell's slot when it is present; for example, tapping position 3
            // with the plus cell opens mUris index 2.
            int index = mAdapter.getViewTypeCount() != 1 ? position - 1 : position;
            reviewFragment = GalleryReviewFragment.newInstance(mUris,
                index, this);
            // The review fragment gets mAddedUris as its deletable list, and onBackStackChanged
            // later rebuilds the grid from that list.
            reviewFragment.setDeleteableUris(mAddedUris);
            reviewFragment
                .pushToBackStack(
                    getFragmentManager(),
                    FragmentHelper.FragmentBranch.CLAIMS,
                    "com.ralratra.android.health.GalleryReviewFragment",
                    R.animator.fragment_card_push_enter,
                    R.animator.fragment_card_push_exit);
        }
    }

    @Override
    public void onDoneClicked(GalleryReviewFragment fragment) {
        // Pop off the gallery view and onBackStackChanged will be called
        fragment.popFromBackStack(getFragmentManager());
    }

    /**
     * Restyles the submit button after every title edit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        setSubmitButtonStyle();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
