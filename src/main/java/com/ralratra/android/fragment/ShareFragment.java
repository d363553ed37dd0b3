/*
 * Builds a share of one model object (an attendance, a feed item, a user or another BaseModel) and
 * sends it first to the app's own feed, then to Facebook and Twitter in turn. setUpShare fills in
 * the title, message, avatar and any preset image, and afterTextChanged keeps a count of remaining
 * characters whose limit drops while an image is attached. shareClicked validates the form, sets
 * the sharing flag and starts the ShareTarget chain. Each target either starts a post and waits
 * for its callback to call shareTo with the next target, or falls through to the next one; the
 * chain ends by clearing sharing and popping the back stack. With a photo, the image upload and
 * the feed item request run side by side, and mFeedItemSaved, mFeedItemId and mImageFileName
 * decide which finishing callback attaches the image.
 */
package com.ralratra.android.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.ralratra.android.R;
import com.ralratra.android.aws.AwsBucket;
import com.ralratra.android.aws.AwsServices;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BaseSharingFragment;
import com.ralratra.android.model.BaseModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.feed.FeedItemModel;
import com.ralratra.android.model.feed.FeedItemPrivacy;
import com.ralratra.android.model.feed.VoteableModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.util.Utils;
import com.ralratra.android.view.CircularBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@DroidValidate
public class ShareFragment extends BaseSharingFragment {

    /**
     * The runtime type of this object chooses the title, the feed item id, the reported object
     * type and the Facebook payload.
     */
    protected BaseModel<?> mShareObject;
    /**
     * Share kind: getShareTitle maps 1 to 4 to specific title strings and anything else to a
     * default, and the value is also sent with the feed item request.
     */
    protected int mType;
    /**
     * -1 means no existing feed item, so the request creates one. shareToPact sets it, and
     * FeedItemCallback replaces -1 with the server's id when a photo is to be attached.
     */
    protected long mFeedItemId = -1;
    protected String mProvidedMessage;
    protected String mProvidedTitle;
    protected TextView mShareCharacterCounter;
    protected TextView mTitleView;
    protected ImageView mShareImage;
    protected View mShareImageButton;
    protected EditText mShareText;
    protected View mShareImageCloseButton;
    protected ToggleButton mPactToggle;
    protected ImageView mProfilePicture;
    protected boolean mAllowPactSharing = true;
    /**
     * Guards shareClicked against a second tap while a chain runs. It is set at the start and
     * cleared on any failure or when the chain ends; the upload callbacks also read it.
     */
    private boolean sharing = false;
    /**
     * True only after FeedItemCallback has succeeded for a photo share. shareToPact resets it at
     * the start of each photo share.
     */
    private boolean mFeedItemSaved = false;

    /**
     * No title or message is provided here, so the title comes from mType and the message field
     * starts empty unless the object is a feed item.
     */
    public static ShareFragment newInstance(BaseModel<?> shareObject, int type) {
        ShareFragment f = new ShareFragment_();
        f.mShareObject = shareObject;
        f.mType = type;
        return f;
    }

    /**
     * Each provided value takes over a default: the title in getShareTitle, the message in
     * setUpShare, and the bitmap, which setUpShare shows through imageExtracted.
     */
    public static ShareFragment newInstance(BaseModel<?> shareObject, int type, String providedTitle, String providedMessage, Bitmap currentBitmap){
        ShareFragment f = new ShareFragment_();
        f.mShareObject = shareObject;
        f.mType = type;
        f.mProvidedTitle = providedTitle;
        f.mProvidedMessage = providedMessage;
        f.mCurrentBitmap = currentBitmap;
        return f;
    }

    /**
     * Must be set before loadPactToggle and shareClicked run, since both read it. False hides the
     * toggle, skips the PACT target and requires at least one social network toggle.
     */
    public void setAllowPactSharing(boolean allowPactSharing) {
        mAllowPactSharing = allowPactSharing;
    }

    protected void addOnTextChangedListener() {
        Utils.addClearOnTextChangeToEditText(mShareText);
    }

    /**
     * A feed item always uses its own title and message, so any provided title or message is
     * ignored for it. Other objects take the title from getShareTitle, and the message from the
     * provided text or, for an attendance, only a hint.
     */
    protected void setUpShare() {
        String titleText = null;
        if (mShareObject instanceof FeedItemModel) {
            FeedItemModel feedItem = (FeedItemModel) mShareObject;
            titleText = feedItem.getTitle();
            mShareText.setText(feedItem.getMessage());
        } else {
            titleText = getShareTitle();
            if(mProvidedMessage != null){
                mShareText.setText(mProvidedMessage);
            }else{
                if(mShareObject instanceof AttendanceModel){
                    mShareText.setHint(getString(R.string.share_attendance_pact, " @sampleapp"));
                }
            }
        }
        mTitleView.setText(titleText);

        // With no profile photo URL the bundled default avatar is decoded and drawn through the
        // same circular displayer, so both cases look alike.
        if (mUser.getProfilePhotoURL() != null) {
            ImageUtils.loadImageWithFallback(mUser.getProfilePhotoURL(), ImageUtils.ImageQuality.LOW, mProfilePicture, CircularBitmapDisplayer.sProfileImageOptions);
        } else {
            Bitmap decodedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
            new CircularBitmapDisplayer().display(decodedBitmap, new ImageViewAware(mProfilePicture), null);
        }
        mShareText.requestFocusFromTouch();
        showKeyboard(mShareText);

        // A preset bitmap goes through imageExtracted so the close button and the counter limit
        // update exactly as for a picked image.
        if(mCurrentBitmap != null){
            imageExtracted(mCurrentBitmap);
        }
    }

    /**
     * The toggle starts from the stored default privacy: checked when it is PUBLIC, unchecked
     * otherwise.
     */
    protected void loadPactToggle() {
        if (mAllowPactSharing) {
            mPactToggle.setVisibility(View.VISIBLE);
            mPactToggle.setChecked(mPrefs.getDefaultPactPrivacy() == FeedItemPrivacy.PUBLIC);
        } else {
            mPactToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 5 is matched in onRequestPermissionsResult, which opens the chooser whether or
     * not the permission is granted.
     */
    protected void selectImage() {
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 5);
        } else {
            showIntentChooser(true);
        }
    }

    /**
     * If no chooser intent can be built nothing happens and the keyboard stays up. Otherwise the
     * picker starts under request code 1244.
     */
    public void showIntentChooser(boolean showCamera) {
        Intent chooserIntent = ImageUtils.obtainCameraOrImageIntent(getActivity(), showCamera);
        if (chooserIntent != null) {
            hideKeyboard(mShareText);
            startActivityForResult(chooserIntent, 1244);
        }
    }

    /**
     * The placeholder drawable replaces the image. The bitmap is recycled and the file path
     * cleared only when a bitmap was set, and the counter is recalculated so it returns to the
     * larger limit.
     */
    @Override
    protected void removeImage() {
        mShareImage.setImageBitmap(null);
        mShareImage.setImageResource(R.drawable.progress_indeterminage_general_avd);
        mShareImageCloseButton.setVisibility(View.GONE);
        if (mCurrentBitmap != null) {
            mCurrentBitmap.recycle();
            mCurrentBitmap = null;
            mImageFilePath = null;
        }
        afterTextChanged(mShareText.getEditableText());
    }

    protected void boxClicked() {
        mShareText.requestFocusFromTouch();
        showKeyboard(mShareText);
    }

    /**
     * The toggle's new state is also saved as the default privacy, so the next loadPactToggle
     * starts from it.
     */
    protected void pactToggled() {
        int toastId = mPactToggle.isChecked() ? R.string.pact_toggled_on_toast
                : R.string.pact_toggled_off_toast;
        Toast.makeText(getActivity(), toastId, Toast.LENGTH_SHORT).show();
        mPrefs.setDefaultPactPrivacy(mPactToggle.isChecked() ? FeedItemPrivacy.PUBLIC
                : FeedItemPrivacy.PRIVATE);
        mPrefs.commit();
    }

    /**
     * Checking sharing first makes a second tap during a running chain a no-op. Errors from the
     * annotation validator and the manual checks below are gathered together, and any error clears
     * sharing so the user can fix the form and try again.
     */
    protected void shareClicked() {
        if(!sharing) {
            sharing = true;
            hideKeyboard(mShareText);
            DVProcessor processor = new DVProcessor();
            List<Exception> errors = processor.validate(ShareFragment.this);
            if (mCurrentBitmap != null) {
                // An attached image lowers the character limit. The image is detected by
                // mCurrentBitmap, as in the live counter.
                if (mShareText.getText().length() > SHARE_COUNT_WITH_IMAGE) {
                    errors.add(new Exception(getString(R.string.too_many_characters, SHARE_COUNT_WITH_IMAGE)));
                }
            } else {
                if (mShareText.getText().length() > SHARE_COUNT) {
                    errors.add(new Exception(getString(R.string.too_many_characters, SHARE_COUNT)));
                }
            }
            // With the own-feed target off, at least one network must be chosen, or the chain
            // would post nowhere and go straight to DONE.
            if (!mAllowPactSharing && !mFacebookToggle.isChecked()
                    && !mTwitterToggle.isChecked()) {
                errors.add(new Exception(getString(R.string.must_choose_platform)));
            }
            if (!errors.isEmpty()) {
                processor.getValidationAlert(getActivity(), errors).show();
                sharing = false;
            } else {
                // Starts the chain at PACT; from here the callbacks drive each next step.
                shareTo(ShareTarget.first());
            }
        }
    }

    /**
     * A null bitmap shows a failure toast and leaves the current image as it was. mCurrentBitmap
     * is set before afterTextChanged so the counter uses the image limit.
     */
    @Override
    public void imageExtracted(Bitmap imageBitmap) {
        if (imageBitmap != null) {
            ImageView iv = getShareImageView();
            iv.setImageBitmap(imageBitmap);
            iv.setVisibility(View.VISIBLE);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mShareImageCloseButton.setVisibility(View.VISIBLE);
            mCurrentBitmap = imageBitmap;
            afterTextChanged(mShareText.getEditableText());
        } else {
            Toast.makeText(getActivity(), R.string.share_pact_image_fail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected TextView getCharCountView(){
        return mShareCharacterCounter;
    }

    @Override
    protected TextView getShareTextView() {
        return mShareText;
    }

    private ImageView getShareImageView() {
        return mShareImage;
    }

    @Override
    protected AwsBucket getAwsShareBucket() {
        return AwsBucket.SOCIAL_BUCKET;
    }

    /**
     * A feed item whose relatedObjectType is 1 reports "pact" and any other feed item reports
     * "attendance". A user reports "user", and any other object falls back to "attendance".
     */
    @Override
    protected String getPactShareObjectType() {
        return mShareObject instanceof AttendanceModel ? "attendance"
                : mShareObject instanceof FeedItemModel
                ? (FeedItemModel.relatedObjectType((FeedItemModel) mShareObject) == 1 ? "pact"
                : "attendance")
                : mShareObject instanceof UserModel ? "user" : "attendance";
    }

    /**
     * For a feed item this is the id of its voteable object, not of the feed item itself.
     */
    @Override
    protected long getPactShareObjectId() {
        return mShareObject instanceof FeedItemModel ? ((FeedItemModel) mShareObject)
                .getVoteableObject().getId()
                : mShareObject.getId();
    }

    /**
     * After a network sign-in the chain continues at that network only when postOnAuth is set: id
     * 1 resumes at FACEBOOK, id 11 at TWITTER. A failed sign-in stops the share by clearing
     * sharing.
     */
    @Override
    protected void authFinished(long networkId, boolean succeeded, boolean postOnAuth) {
        if (succeeded) {
            switch ((int) networkId) {
                case 1:
                    if (postOnAuth) {
                        shareTo(ShareTarget.FACEBOOK);
                    }
                    break;
                case 11:
                    if (postOnAuth) {
                        shareTo(ShareTarget.TWITTER);
                    }
                    break;
            }
        } else {
            sharing = false;
        }
    }

    /**
     * A successful post on id 1 moves on to TWITTER, and one on id 11 moves to DONE, which ends
     * the chain. A failed post clears sharing without popping the back stack, so the user stays on
     * this screen.
     */
    @Override
    protected void postingFinished(long networkId, boolean postSuccess) {
        if (postSuccess) {
            switch ((int) networkId) {
                case 1:
                    shareTo(ShareTarget.FACEBOOK.next());
                    break;
                case 11:
                    shareTo(ShareTarget.TWITTER.next());
                    break;
            }
        } else {
            sharing = false;
        }
    }

    /**
     * A provided title always wins. Otherwise, in the default case an attendance title includes
     * its elapsed minutes, a user gets a fixed title and anything else gets the default title with
     * the user's full name.
     */
    private String getShareTitle() {
        String title = null;
        if(mProvidedTitle != null){
            title = mProvidedTitle;
        }else {
            switch (mType) {
                case 1:
                    title = getString(R.string.share_pr, mUser.getUserFullName());
                    break;
                case 2:
                    title = getString(R.string.share_achievement, mUser.getUserFullName());
                    break;
                case 3:
                    title = getString(R.string.share_milestones, mUser.getUserFullName());
                    break;
                case 4:
                    title = getString(R.string.share_pact_created, mUser.getUserFullName());
                    break;
                default:
                    title = mShareObject instanceof AttendanceModel ? getString(
                            R.string.check_in_share_before_fb,
                            ((AttendanceModel) mShareObject).getElapsedTimeInMinutes())
                            : mShareObject instanceof UserModel ? getString(R.string.joined_tribe_share_title)
                            : getString(R.string.default_share_title, mUser.getUserFullName());
                    break;
            }
        }
        return title;
    }

    /**
     * The name is the user id followed by the hashCode of the current millis, for example user 42
     * and hash 123456 give "42123456". This upload returns its result at once, before shareToPact
     * sends the feed item request, so mFeedItemSaved is still false here and FeedItemCallback does
     * the attaching.
     */
    protected void saveImageToAWS(Bitmap imageBitmap) {
        Long time = System.currentTimeMillis();
        String imageName = String.valueOf(mUser.getId()) + String.valueOf(time.hashCode());
        if (AwsServices.saveImageToAws(getActivity(),
                PreferenceManager.getDefaultSharedPreferences(getActivity()),
                AwsBucket.SOCIAL_BUCKET, imageName, imageBitmap)) {
            mImageFileName = imageName;

            // This only succeeds once FeedItemCallback has saved the feed item and the share is
            // still running. Otherwise FeedItemCallback attaches the image using mImageFileName.
            if(mFeedItemSaved && mFeedItemId != -1 && sharing) {
                createFeedImage(mFeedItemId, imageName);
            }
        } else {
            showImageUploadFailedDialog();
        }
    }

    /**
     * Same naming as the bitmap upload, but the result arrives later through the callback.
     * imageName is final so the callback can use it.
     */
    protected void saveImageToAWS(File file) {
        Long time = System.currentTimeMillis();
        final String imageName = String.valueOf(mUser.getId()) + String.valueOf(time.hashCode());
        AwsServices.saveImageToAws(getActivity(),
                AwsBucket.SOCIAL_BUCKET,
                imageName,
                file,
                new AwsServices.AwsServiceCallback(){
                    @Override
                    public void onSuccess() {
                        mImageFileName = imageName;
                        // The file upload reports back asynchronously, so this can run before or
                        // after FeedItemCallback. The checks on mFeedItemSaved, mFeedItemId and
                        // sharing decide whether this path attaches the image.
                        if(mFeedItemSaved && mFeedItemId != -1 && sharing) {
                            createFeedImage(mFeedItemId, imageName);
                        }
                    }

                    @Override
                    public void onError() {
                        showImageUploadFailedDialog();
                    }
                });
    }

    /**
     * An upload failure ends the share: sharing is cleared and the progress dialog closed, so no
     * later target is started from here.
     */
    protected void showImageUploadFailedDialog() {
        Toast.makeText(mActivity, R.string.share_image_upload_failed, Toast.LENGTH_SHORT).show();
        sharing = false;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Links the uploaded image's bucket URL to the saved feed item, and FeedImageCallback then
     * continues the chain. A bad auth token ends the share and shows the fatal error dialog.
     */
    private void createFeedImage(long feedItemId, String imageName){
        PactRequestManager requestManager = new PactRequestManager(getActivity());
        try {
            requestManager.createFeedImage(
                    feedItemId,
                    ImageUtils.getAwsUrlForImage(AwsBucket.SOCIAL_BUCKET, imageName),
                    new FeedImageCallback());
        } catch (BadAuthTokenException e) {
            sharing = false;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    /**
     * Targets run in declaration order, PACT, FACEBOOK, TWITTER, then DONE. next() from TWITTER or
     * DONE gives DONE.
     */
    private enum ShareTarget {
        PACT, FACEBOOK, TWITTER, DONE;

        public static ShareTarget first() {
            return PACT;
        }

        public ShareTarget next() {
            ShareTarget nextTarget;
            switch (this) {
                case PACT:
                    nextTarget = ShareTarget.FACEBOOK;
                    break;
                case FACEBOOK:
                    nextTarget = ShareTarget.TWITTER;
                    break;
                default:
                    nextTarget = ShareTarget.DONE;
            }
            return nextTarget;
        }
    }

    /**
     * The cases fall through on purpose. A target that is not enabled drops into the next case,
     * and a target that starts a post breaks and waits for its callback. Example: own feed off,
     * Facebook off, Twitter on: PACT falls to FACEBOOK, FACEBOOK falls to TWITTER, and
     * postToTwitter runs.
     */
    private void shareTo(ShareTarget shareTarget) {
        switch (shareTarget) {
            case PACT:
                // share to Pact if it is allowed,
                // otherwise skip to the next share target.
                if (mAllowPactSharing) {
                    shareToPact();
                    break;
                }
            case FACEBOOK:
                // start to share to Facebook, if the Facebook toggle is on
                // if there is no need, skip to the next share target.

                if (mFacebookToggle.isChecked()) {
                    // Facebook gets an attendance when one is shared directly or sits inside a
                    // feed item; anything else is posted as the plain message text.
                    AttendanceModel shareObject = null;
                    if (mShareObject instanceof AttendanceModel) {
                        shareObject = (AttendanceModel) mShareObject;
                    } else if (mShareObject instanceof FeedItemModel) {
                        VoteableModel voteableModel = ((FeedItemModel) mShareObject).getVoteableObject();
                        if (voteableModel != null && voteableModel instanceof AttendanceModel) {
                            shareObject = (AttendanceModel) voteableModel;
                        }
                    }
                    if (shareObject != null) {
                        postToFB(shareObject, true);
                    } else {
                        postToFB(mShareText.getText().toString(), true);
                    }
                    break;
                }
            case TWITTER:
                // start to share to Twitter, if the Twitter toggle is on
                // if there is no need, skip to the next share target.
                if (mTwitterToggle.isChecked()) {
                    postToTwitter(mShareText.getText().toString());
                    break;
                }
            // Reached by DONE or when no enabled target is left.
            default:
                // The share process finished.
                sharing = false;
                popAllFromBackStack(getFragmentManager());
                break;
        }

    }

    /**
     * The progress dialog and upload are set up only for a photo share; without a photo the feed
     * item request alone decides the next step.
     */
    private void shareToPact() {
        boolean hasPhoto = mCurrentBitmap != null;
        if (hasPhoto) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setInverseBackgroundForced(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getString(R.string.create_feed_item_progress_message));
            mProgressDialog.show();

            // The upload and the feed item request run side by side. Whichever finishes second
            // attaches the image: the upload's success path does it if the feed item is already
            // saved, and FeedItemCallback does it if mImageFileName is already set.
            mFeedItemSaved = false;
            // Clearing these before the upload keeps stale values from an earlier share from
            // triggering an attachment.
            mImageFileName = null;
            // A file path is preferred over the in-memory bitmap when both exist.
            if (mImageFilePath != null) {
                saveImageToAWS(new File(mImageFilePath));
            } else {
                saveImageToAWS(mCurrentBitmap);
            }
        }
        try {
            PactRequestManager requestManager = new PactRequestManager(getActivity());
            
            String message = mShareText.getText().toString();
            if (mShareObject instanceof AttendanceModel) {
                // if this is coming from attendance we update the feed item by getting its id,
                // if not we're creating a new feed item
                mFeedItemId = ((AttendanceModel) mShareObject).getFeedItemId();
            } else if (mShareObject instanceof FeedItemModel) {
                // if this is coming from feed item we update it
                mFeedItemId = mShareObject.getId();
            } else {
                // -1 asks updateOrCreateFeedItem to create a new feed item rather than update one.
                mFeedItemId = -1;
            }
            // Privacy follows the toggle at send time: checked is PUBLIC, unchecked PRIVATE.
            FeedItemPrivacy privacy = mPactToggle.isChecked() ? FeedItemPrivacy.PUBLIC
                    : FeedItemPrivacy.PRIVATE;
            BaseModel<?> objectToAttach = mShareObject;
            // The flag passed after the privacy is true only when no photo is attached.
            requestManager.updateOrCreateFeedItem(
                    mFeedItemId, 
                    mTitleView.getText().toString(),
                    message, 
                    mType, 
                    objectToAttach,
                    privacy, 
                    !hasPhoto,
                    new FeedItemCallback(hasPhoto));
        } catch (BadAuthTokenException e) {
            sharing = false;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    /**
     * Handles the feed item reply. hasPhoto chooses between silent validation, where the photo
     * path handles failure, and validation that shows the save error message.
     */
    private class FeedItemCallback extends PactCallback {

        private boolean hasPhoto;

        public FeedItemCallback(boolean hasPhoto) {
            this.hasPhoto = hasPhoto;
        }

        @Override
        public void callback(String url, Object response, AjaxStatus status) {
            PactResponse.FeedItem object = (PactResponse.FeedItem) response;
            super.callback(url, object, status);
            PactResponseValidator validator = new PactResponseValidator(getActivity());

            // We validate this by passing null as fail message to the validateSafely
            // which will prevent a toast from launching and the silent failure here
            // will be handled based on if there is a photo posted.
            boolean isSuccess = hasPhoto ? validator.validateSafely(object, status, null)
                    : validator.validateSafely(object, status, R.string.save_error_dialog_message);
            if (isSuccess) {
                // update the share object with the new message
                if (mShareObject instanceof AttendanceModel) {
                    ((AttendanceModel) mShareObject).setMessage(
                            mShareText.getText().toString());
                }
                // With a photo the chain does not move on here. The new id is recorded if one was
                // created, the item is marked saved, and the image is attached now if the upload
                // has already finished; otherwise the upload's success path attaches it.
                // FeedImageCallback then continues the chain.
                if (hasPhoto) {
                    // post the uploaded photo
                    
                    if(mFeedItemId == -1){
                        mFeedItemId = object.getFeedItem().getId();
                    }
                    mFeedItemSaved = true;

                    if(mImageFileName != null){
                        createFeedImage(mFeedItemId, mImageFileName);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.ShareFragment_PostShareToast, Toast.LENGTH_SHORT).show();
                    // Without a photo the feed step is complete, so the chain moves straight to
                    // FACEBOOK.
                    shareTo(ShareTarget.PACT.next());
                }
                // Reports the enabled toggles joined by commas in the order facebook, twitter,
                // Pact, for example Facebook and own feed on gives "facebook,Pact", plus whether a
                // photo was attached.
                Map<String, String> eventParams = new HashMap<String, String>();
                List<String> eventValues = new ArrayList<String>();
                if (mFacebookToggle.isChecked()) {
                    eventValues.add("facebook");
                }
                if (mTwitterToggle.isChecked()) {
                    eventValues.add("twitter");
                }
                if (mPactToggle.isChecked()) {
                    eventValues.add("Pact");
                }
                eventParams.put("share types", StringUtils.join(eventValues.toArray(), ","));
                eventParams.put("has photo", String.valueOf(hasPhoto));
                AdjustIo.trackEvent("ADJUST_EVENT_TOKEN", eventParams);
            } else {
                // A failed save ends the share: sharing is cleared and the dialog closed, so no
                // social network is tried.
                sharing = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                Toast.makeText(getActivity(), R.string.save_error_dialog_message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Last step of a photo share on the own feed. Success shows the posted toast and moves on to
     * FACEBOOK, failure clears sharing, and the progress dialog is closed in both cases.
     */
    private class FeedImageCallback extends PactCallback{

        @Override
        public void callback(String url, Object object,
                AjaxStatus status) {
            super.callback(url, object, status);
            PactResponseValidator validator = new PactResponseValidator(getActivity());
            if(validator.validateSafely((PactResponse) object, status, R.string.save_error_dialog_message)){
                Toast.makeText(getActivity(), R.string.ShareFragment_PostShareToast, Toast.LENGTH_SHORT).show();
                
                shareTo(ShareTarget.PACT.next());
            }else{
                sharing = false;
            }

            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Remaining count is the active limit minus the text length, with the smaller limit while
     * mCurrentBitmap is set. For example, text five characters over the limit shows -5 in red, and
     * zero or more shows grey.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int charCount;
        if (mCurrentBitmap != null) {
            charCount = SHARE_COUNT_WITH_IMAGE - s.length();
        } else {
            charCount = SHARE_COUNT - s.length();
        }
        mShareCharacterCounter.setText(String.valueOf(charCount));
        if (charCount < 0) {
            mShareCharacterCounter.setTextColor(getResources().getColor(R.color.red));
        } else {
            mShareCharacterCounter.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * The result for request 5 always opens the chooser. The camera is offered only when the first
     * result is granted, and an empty result array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (5 == requestCode) {
            boolean shouldShowCamera = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            showIntentChooser(shouldShowCamera);
        }
    }
}
