/*
 * Screen where the user takes a photo, writes a caption and submits it as a veggie pact activity.
 * The photo is uploaded to AwsBucket.VEGGIE_BUCKET, an attendance is created through
 * PactRequestManager, and the result can be shared to Facebook and Twitter. Submission runs
 * submitClicked, then validation and sign-in checks, then openVoting plus saveImageToAWS, then
 * postToPact, then AttendanceCallback; authFinished resumes the same chain once a sign-in
 * completes. The uploadInProgress flag, set through setUploadInProgress, gates photo taking,
 * submission and back handling. A non-null mImageFilePath means a photo is pending, and
 * removeImage resets the photo, caption and path together.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.aws.AwsBucket;
import com.ralratra.android.aws.AwsServices;
import com.ralratra.android.broadcast.ProfileChangedReceiver;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.android.fragment.abs.BaseSharingFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactTypeVeggie;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeComparator;

@DroidValidate
public class VeggiePactActivityFragment extends BaseSharingFragment {

    /**
     * Returns the VeggiePactActivityFragment_ subclass, because that subclass binds the views and
     * listeners this class relies on.
     */
    public static VeggiePactActivityFragment newInstance() {
        return new VeggiePactActivityFragment_();
    }

    /**
     * Kept so onBackPressed can tell whether the voting screen is currently shown.
     */
    private VotingFragment votingFragment;

    protected EditText mText;
    protected TextView mCharCount;
    protected View mPhotoWraper;
    protected TextView mTakePhoto;
    protected TextView mVote;
    protected ImageView mPhoto;
    protected ProgressBar mProgress;
    /**
     * Raised from the start of a submit until the attendance response arrives, or until a step
     * fails.
     */
    protected boolean uploadInProgress = false;
    /**
     * Set from a successful attendance response and read by getPactShareObjectId, so sharing needs
     * it to be non-null.
     */
    protected AttendanceModel mAttendance;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // Caches the activity, user and preferences here so that later callbacks can use them.
        this.mActivity = mActivity;
        this.mUser = getUserModel();
        this.mPrefs = PreferencesModel.getInstance(this.mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending path with an empty ImageView means the view was rebuilt after the photo was
        // taken, so the image is loaded again; with no path, the form is reset and the spinner
        // hidden.
        if (mImageFilePath != null ) {
            if (mPhoto.getDrawable() == null) {
                loadImage();
            }
        } else {
            removeImage();
            mProgress.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns true when the back press was consumed. During an upload it pops the whole back
     * stack. With an unsaved photo and no voting screen showing, it asks before leaving. Otherwise
     * it returns false so the normal back behaviour applies.
     */
    public boolean onBackPressed() {
        boolean handledBackPress = true;
        if (uploadInProgress) {
            popAllFromBackStack(getFragmentManager());
        } else if (mImageFilePath != null && (votingFragment == null || !votingFragment.isAdded())){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.global_warning);
            builder.setMessage(R.string.leave_with_unsaved_changes);
            // A null listener makes Keep only dismiss the dialog, leaving the photo and caption in
            // place.
            builder.setPositiveButton(R.string.keep, null);
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeImage();
                    popFromBackStack(getFragmentManager());
                }
            });
            builder.show();
        } else {
            handledBackPress = false;
        }
        return handledBackPress;
    }
    
    

    protected void addOnTextChangedListener () {
        Utils.addClearOnTextChangeToEditText(mText);
    }
    
    protected void initCharCount () {
        // Only the bottom padding changes, to this dimension, while the other three sides keep
        // their values; the float is truncated to an int.
        float dim = getResources().getDimension(R.dimen.fragment_pact_activity_edit_text_padding);
        mText.setPadding(mText.getPaddingLeft(), mText.getPaddingTop(), mText.getPaddingRight(), (int) dim);
    }
    
    protected void setContentDescription () {
        mText.setContentDescription(getString(R.string.content_description_veggie_post_text));
        mPhoto.setContentDescription(getString(R.string.content_description_veggie_post_photo));
    }
    
    protected void openVoting () {
        // A new VotingFragment is created each time and its reference replaces the previous one.
        votingFragment = VotingFragment.newInstance();
        votingFragment.pushToBackStack(getFragmentManager(), FragmentHelper.FragmentBranch.VOTING, 
                VotingFragment.class.getName(), -1, -1);        
    }

    protected void takePhoto() {
        // Does nothing while an upload is running, so the pending photo cannot be swapped
        // mid-submit.
        if(!uploadInProgress){
            PactModel veggiePact = mUser.getCurrentPact(new PactTypeVeggie());
            // The date-only comparator ignores time of day, so any verified activity that started
            // on today's calendar date counts. For example, with a maximum of 1 per day and one
            // verified post this morning, posts is 1 >= 1 and the limit dialog is shown;
            // unverified activities never count.
            DateTimeComparator dateComparator = DateTimeComparator.getDateOnlyInstance();
            Calendar nowTime = GregorianCalendar.getInstance(Locale.getDefault());
            int posts = 0;
            for (AttendanceModel attendance : veggiePact.getActivities()) {
                if (attendance.isVerified() && dateComparator.compare(attendance.getStartDate(), nowTime) == 0) {
                    ++posts;
                }
            }
            // Only allow actions under certain frequency per day
            if (posts >= veggiePact.getPactType().getMaxPerDay()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.limit_reached);
                builder.setMessage(getString(R.string.post_limit_reached_for_day, veggiePact.getPactType().getMaxPerDay(), 
                        DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY).format(nowTime.getTime())));
                builder.setPositiveButton(R.string.ok, null);
                builder.show();            
            } else {
                // A null intent means no camera app can take the photo, so the user gets a toast
                // instead.
                Intent cameraIntent = ImageUtils.obtainCameraOnlyIntent(mActivity);
                if (cameraIntent != null) {
                    startActivityForResult(cameraIntent, 1244);
                } else {
                    Toast.makeText(mActivity, R.string.no_camera_app, Toast.LENGTH_SHORT).show();       
                }
            }
        }
    }
    
    protected void retakePhoto() {
        takePhoto();
    }

    /**
     * Attempt to validate and share if configured to do so
     */
    protected void submitClicked() {
        if (!uploadInProgress) {
            // The flag is raised before validation so a second tap cannot start a parallel submit;
            // each early exit below lowers it again.
            setUploadInProgress(true);
            DVProcessor processor = new DVProcessor();
            List<Exception> exceptionList = processor.validate(this);
            if (!exceptionList.isEmpty()) {
            	processor.getValidationAlert(getActivity(), exceptionList)
            		.show();
            	setUploadInProgress(false);
            	return;
            }

            // Check for image
            if (mImageFilePath == null) {
                setUploadInProgress(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.error_please_take_photo);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog dialog = builder.show();
                // removeImage also clears the caption, so the text is saved before the call and
                // put back afterwards, keeping what the user typed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        String caption = mText.getText().toString();
                        removeImage();
                        mText.setText(caption);
                    }
                });
            }else if (mFacebookToggle.isChecked()
                    ? FacebookHelper.getSharedHelper(getActivity()).requestWritePermissionsIfNecessary(
                            getActivity(),
                            new BaseSharingFragment.FacebookDialogListener(mActivity, true))
                    : !startTwitterAuthIfNecessary()) {
                // openVoting is pushed before the upload starts, so the voting screen shows while
                // saveImageToAWS runs.
                setUploadInProgress(true);
                openVoting();
                saveImageToAWS(new File(mImageFilePath));
            }
        } 
    }

    @Override
    protected TextView getCharCountView() {
        return mCharCount;
    }

    @Override
    protected TextView getShareTextView() {
        return mText;
    }

    @Override
    protected AwsBucket getAwsShareBucket() {
        return AwsBucket.VEGGIE_BUCKET;
    }

    @Override
    protected String getPactShareObjectType() {
        return "attendance";
    }

    @Override
    protected long getPactShareObjectId() {
        // Only valid after AttendanceCallback stored a successful response or the saved state
        // restored mAttendance.
        return mAttendance.getId();
    }

    /**
     * Reset back to clean slate
     */
    @Override
    protected void removeImage() {
        // A recycled bitmap can no longer be drawn, so the field is nulled so that nothing reuses
        // it.
        if (mCurrentBitmap != null) {
            mCurrentBitmap.recycle();
            mCurrentBitmap = null;
        }
        mTakePhoto.setVisibility(View.VISIBLE);
        mPhotoWraper.setVisibility(View.GONE);
        mVote.setVisibility(View.VISIBLE);
        mText.setText("");
        mImageFilePath = null;
        mPhoto.setImageBitmap(null);

        // Make sure there are no pictures lingering
        ImageUtils.clearImage(ImageUtils.getOutputMediaFileUri(mActivity));
    }

    protected void loadImage() {
        // Uri.fromFile turns the stored path into a file URI for ImageLoader, which uses no-cache
        // display options here.
        String targetUri = Uri.fromFile(new File(mImageFilePath)).toString();
        ImageLoader.getInstance().displayImage(targetUri, mPhoto, Pact.sNoCacheDisplayOptions);
        mTakePhoto.setVisibility(View.GONE);
        mVote.setVisibility(View.GONE);
        mPhotoWraper.setVisibility(View.VISIBLE);
        mText.requestFocusFromTouch();
        showKeyboard(mText);
        mPhotoWraper.setVisibility(View.VISIBLE);
        // The spinner follows the flag, so a screen restored during an upload still shows
        // progress.
        if (uploadInProgress) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);            
        }
    }

    @Override
    protected void authFinished(long networkId, boolean success, boolean readyToPost) {
        // Network 1 is the Facebook sign-in and 11 is the Twitter sign-in.
        switch ((int) networkId) {
            case 1:
                if (success) {
                    // User has successfully logged in to Facebook
                    // Now check to see if they also have twitter
                	if(readyToPost && !startTwitterAuthIfNecessary()){
	                	setUploadInProgress(true);
	                    openVoting();
	                    saveImageToAWS(new File(mImageFilePath));
                	}
                } else {
                    // A failed Facebook sign-in ends the submit and switches Facebook sharing off,
                    // so a retry will not ask again.
                    setUploadInProgress(false);
                    mFacebookToggle.setChecked(false);
                }
                break;
            case 11:
                if (success) {
                    // User has successfully logged into Twitter
                	if(readyToPost){
	                	setUploadInProgress(true);
	                    openVoting();
	                    saveImageToAWS(new File(mImageFilePath));
                	}
                } else {
                    setUploadInProgress(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void postingFinished(long networkId, boolean success) {
        // Only the Twitter post (network 11) clears the form. When Twitter is off, AttendanceCallback
        // clears it right away.
        switch ((int) networkId) {
            case 11:
                removeImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void ImageSavedAt(String fileName) {
        super.ImageSavedAt(fileName);
        loadImage();
    }

    @Override
    public void imageExtracted(Bitmap bitmap) {
        if (bitmap != null) {
            this.mCurrentBitmap = bitmap;
        } else {
            // inform the user of failure
            Toast.makeText(mActivity, R.string.save_or_load_failed, Toast.LENGTH_LONG).show();
        }
    }

    protected void saveImageToAWS(final File image) {
        Long time = System.currentTimeMillis();
        // The name joins the user id with the hash of the current milliseconds. Long.hashCode xors
        // the high and low 32 bits and can be negative, so user 42 with a hash of -1234 gives
        // "42-1234".
        final String imageName = String.valueOf(mUser.getId())+ String.valueOf(time.hashCode());
        AwsServices.saveImageToAws(mActivity, AwsBucket.VEGGIE_BUCKET, imageName, image, new AwsServices.AwsServiceCallback() {
            @Override
            public void onSuccess() {
            	// The name is recorded before posting so it is saved with the instance state once
            	// known.
            	mImageFileName = imageName;
                postToPact(imageName);
                // The flag stays raised until AttendanceCallback lowers it when the response arrives.
            }
            
            @Override
            public void onError() {
                // On upload failure the user is told and the flag is lowered, so the form can be
                // used again.
                showFailedUploadDialog();
                setUploadInProgress(false);
            }
        });
    }

    protected  void setUploadInProgress(boolean inProgress) {
        uploadInProgress = inProgress;
        if (uploadInProgress) {
            // The caption is locked while raised so the text sent by postToPact matches what was
            // uploaded.
            mText.setEnabled(false);
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mText.setEnabled(true);
            mProgress.setVisibility(View.GONE);
        }
    }

    protected  void showFailedUploadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.error);
        // When the fragment is no longer attached, a different message is shown through the cached
        // activity.
        if(isAdded()){
        	builder.setMessage(R.string.save_or_load_failed);
        }else{
        	builder.setMessage(R.string.aws_service_unsaved_post);
        }
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    private class AttendanceCallback extends PactCallback {
        public void callback(String url, Object json, AjaxStatus status) {
            // Casts the raw JSON to PactResponse.Attendance; any other type would throw
            // ClassCastException here.
            handleResponse(url, (PactResponse.Attendance)json, status);
        }
        public void handleResponse(String url, PactResponse.Attendance json, AjaxStatus status) {
            // The base callback runs first, before the response is validated.
            super.callback(url, json, status);
            PactResponseValidator validator = new PactResponseValidator(mActivity);
            if (validator.validateSafely(json, status, null)) {
                // Inform listeners that the profile changed
                new ProfileChangedReceiver.Transmitter(mActivity).sendBroadcast();
                Toast.makeText(mActivity, R.string.share_success, Toast.LENGTH_LONG).show();
                // Stored before sharing so getPactShareObjectId can return this attendance's id.
                mAttendance = json.getAttendance();
                if (mFacebookToggle.isChecked()) {
                    postToFB(json.getAttendance(), false);
                }
                // When Twitter posting runs, the form is cleared later in postingFinished;
                // otherwise it is cleared right away.
                if (mTwitterToggle.isChecked()) {
                    postToTwitter(json.getAttendance().getMessage(), false, false);
                } else {
                    removeImage();
                }
                
               //Log the event in Adjust
               Map<String, String> adjustParams = new HashMap<String, String>();
               adjustParams.put("activity type", "veggie");
               AdjustIo.trackEvent("ADJUST_EVENT_TOKEN", adjustParams);               
            } else {
                showFailedUploadDialog();
            }
            // Lowered on success and on failure alike, which ends the submit started in
            // submitClicked.
            setUploadInProgress(false);
            // Once detached, the activity reference is dropped so this callback does not keep it
            // alive.
            if (isDetached()) {
                mActivity = null;
            }
        }
    }

    protected void postToPact(String path) {
        PactRequestManager pactRequests = new PactRequestManager(mActivity);
        try {
            // The attendance is stamped with the current time, the public URL of the uploaded
            // image and the caption as currently typed.
            pactRequests.createVeggieAttendance(GregorianCalendar.getInstance(Locale.getDefault()),
                    ImageUtils.getAwsUrlForImage(AwsBucket.VEGGIE_BUCKET, path), mText.getText().toString(),
                    new AttendanceCallback());
        } catch (BadAuthTokenException e) {
            // A bad auth token ends the submit and shows the fatal error dialog instead of
            // posting.
            setUploadInProgress(false);
            FatalExceptionHandler.showFatalExceptionDialog(mActivity, e);
        }
    }

	@Override
	public void afterTextChanged(Editable s) {
		// Skips updates when no activity is attached, since strings and colours come from it.
		if(getActivity() != null){
			int maxLength = ShareFragment.SHARE_COUNT_WITH_IMAGE;
			// The number left can go negative. For example, with a limit of 100 and 105 characters
			// typed, the count shows -5 in the error colour.
			int length = maxLength - s.length();
			mCharCount.setText(mActivity.getString(R.string.number_chars_left_beforeNumber, length));
			if(length < 0){
				mCharCount.setTextColor(getResources().getColor(R.color.errorTextColor));
			}else{ 
				mCharCount.setTextColor(getResources().getColor(R.color.buttonGreyText));
			}
		}
	}
	
	
}
