/*
 * Shares an object to Facebook and Twitter: toggles pick the networks, savePreferences stores the
 * choices, and the post methods add a share link before handing the text to FacebookHelper or
 * TwitterHelper. Twitter login is a chain: a TwitterAuthReceiver is registered for
 * ACTION_TWITTER_AUTHENTICATED and passed to authorize. It opens the authorization page once a
 * request token arrives, takes the verifier from a broadcast built by obtainTwitterOAuthIntent,
 * and finishes with an access token that is saved to the server as a permission. Results reach
 * subclasses only through postingFinished and authFinished. onAttach must run before the toggle
 * and post methods, and the toggle views must be set first.
 */
package com.ralratra.android.fragment.abs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.callback.AjaxStatus;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.ralratra.android.Pact;
import com.ralratra.android.aws.AwsBucket;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.network.asynctask.TwitterAuthorizeListener;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.twitter.TwitterHelper;
import com.ralratra.android.util.ImageUtils;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Base class for a fragment that deals with sharing an object on Pact, Facebook,
 * and Twitter. Has some genericized methods to cut down on lines of code for all fragments
 * involved with sharing objects.
 */
public abstract class BaseSharingFragment extends BasePactFragment implements TextWatcher, ImageUtils.ImageHandlerCallback {

	/**
	 * The only action TwitterAuthReceiver is registered for; obtainTwitterOAuthIntent builds a
	 * broadcast carrying it.
	 */
	public static final String ACTION_TWITTER_AUTHENTICATED = "com.ralratra.android.fragment.abs.BaseSharingFragment.ACTION_TWITTER_AUTHENTICATED";
	public static final String EXTRA_VERIFIER = "com.ralratra.android.fragment.abs.BaseSharingFragment.EXTRA_VERIFIER";
	
	private static final String TAG = "com.ralratra.android.fragment.abs.BaseSharingFragment";
	protected static final String SHARE_LINK_FORMAT = PactRequestManager.getPactURL() + "shares/%d/%s/%s";
	public static final int SHARE_COUNT = 140 - " @demoapp".length() - "http://t.co/ighvAzIgWA".length() - 1;
	/**
	 * 108 - 26 = 82 characters when an image is attached.
	 */
	public static final int SHARE_COUNT_WITH_IMAGE = SHARE_COUNT - 26;
	
	/**
	 * Kept from onAttach and used for receivers, toasts and helpers; the inner listeners call
	 * getActivity() instead.
	 */
	protected Activity mActivity;
	
	protected ToggleButton mFacebookToggle;
	protected ToggleButton mTwitterToggle;
	protected TextView mShareLink;
	protected UserModel mUser;
	protected PreferencesModel mPrefs;
	protected ProgressDialog mProgressDialog;
	
	/**
	 * At most one receiver is tracked; each new auth flow unregisters the previous one before it
	 * registers a replacement.
	 */
	private TwitterAuthReceiver twitterAuthReceiver;
	
	/**
	 * The current bitmap has a reference to the image last given from
	 * either the camera or gallery
	 */
	protected Bitmap mCurrentBitmap = null;
	/**
	 * The file path of the bitmap last given from the camera or gallery
	 */
	protected String mImageFilePath = null; 
	/**
	 * The file name *ONLY* of the full bitmap last given from the camera
	 * or gallery
	 */
	protected String mImageFileName = null; 

	
	/**
	 * @param oauthVerifier - The verifying code from the twitter authentication.
	 * 
	 * @return The intent used by the BaseSharingFragment to finish Twitter authentication.
	 */
	public static Intent obtainTwitterOAuthIntent(String oauthVerifier){
		// TwitterAuthReceiver.onReceive reads EXTRA_VERIFIER back and treats a missing verifier as
		// a failed login.
		Intent intent = new Intent(ACTION_TWITTER_AUTHENTICATED);
		intent.putExtra(EXTRA_VERIFIER, oauthVerifier);
		return intent;
	}
	
	public static String getPactShareLink(long objectId, String objectType, String network) {
		// Example: id 42, type "attendance", network "twitter" gives the getPactURL() base
		// followed by "shares/42/attendance/twitter".
		return String.format(SHARE_LINK_FORMAT, objectId, objectType, network);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// loadToggles, savePreferences and the permission callbacks dereference mPrefs and mUser,
		// so they depend on this having run.
		mUser = Pact.dataManager.getUserModel();
		mPrefs = PreferencesModel.getInstance(getActivity());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    //Facebook session
		if(Session.getActiveSession()!=null) {
			// Forwards every result to the active Facebook session so that login or permission
			// flows started here can complete.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}	
		//image capture request
		if (resultCode == Activity.RESULT_OK && requestCode == 1244) {
			//clean up first
			if (mCurrentBitmap != null) {
				// The old bitmap is recycled and the field cleared before the new capture is
				// handled, so a recycled bitmap is never posted.
				mCurrentBitmap.recycle();
				mCurrentBitmap = null;
			}
			ImageUtils.handleCaptureResult(getActivity(), data, 4, this);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, as happens when auth already ended or never started.
			getActivity().unregisterReceiver(twitterAuthReceiver);
		}
		catch (IllegalArgumentException e) {
			//it's fine if this throws
		}
	}
	
	protected void loadToggles() {
		// Twitter starts checked only if the user has not opted out and both the access token and
		// the secret are stored.
		boolean facebook = !mPrefs.getDontShareFacebook();
        boolean twitter = !mPrefs.getDontShareTwitter() && mPrefs.getTwitterAccessToken() != null 
        		&& mPrefs.getTwitterAccessTokenSecret() != null;
        mFacebookToggle.setChecked(facebook);
        mTwitterToggle.setChecked(twitter);
        getCharCountView().setVisibility(View.VISIBLE);
        getShareTextView().addTextChangedListener(this);
        // Runs the watcher once on the current text, so the character count is correct before any
        // edit; afterTextChanged is left to subclasses.
        afterTextChanged(getShareTextView().getEditableText());
	}
	
	protected void setUpLink() {
		if (mShareLink != null) {
			// The same 22-character link text that SHARE_COUNT reserves space for.
			mShareLink.setText("http://t.co/ighvAzIgWA");
		}
	}


	@Override
	protected void backgroundClicked() {
	}


	protected void facebookToggled() {
		// The inner block runs when the toggle was unchecked or when
		// requestWritePermissionsIfNecessary returns true; otherwise FacebookDialogListener with
		// isPosting false handles the outcome later.
		if(!mFacebookToggle.isChecked() || FacebookHelper.getSharedHelper(getActivity())
				.requestWritePermissionsIfNecessary(getActivity(),
						new FacebookDialogListener(getActivity(), false)))
		{
			if(Session.getActiveSession() != null)
			{
				String accessToken = Session.getActiveSession().getAccessToken();
				if(!TextUtils.isEmpty(accessToken))
				{
					//if we're logged in through facebook, we can now post the permission to our server
					PactRequestManager manager = new PactRequestManager(getActivity());
					// Sends the toggle's current state as permission 1, so unchecking also reaches
					// the server; the plain PactCallback takes no further action of its own.
					try
					{
						//start the chain for marking this permission
						manager.saveUserPermission(1L, accessToken, mFacebookToggle.isChecked(), null,
								new PactCallback<PermissionModel>());
					}
					catch(BadAuthTokenException e)
					{
						FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
					}
				}
			}
		}
		// Runs on every path, even while a permission request or dialog is still pending.
		savePreferences();
	}
	
	protected void twitterToggled() {
		boolean authorized = false;
		if (mTwitterToggle.isChecked()) {
			TwitterHelper twitterHelper = TwitterHelper.getSharedHelper(mActivity);
			authorized = twitterHelper.isAuthorized();
			if (!authorized) {
				// Replacing the old receiver prevents two receivers from answering one verifier
				// broadcast.
				if (twitterAuthReceiver != null) {
					try {
						mActivity.unregisterReceiver(twitterAuthReceiver);
					}
					catch (IllegalArgumentException e) {
						//then it never was registered, move on
					}
				}
				// isPosting false marks a toggle-driven flow, so a failure unchecks the toggle
				// again.
				twitterAuthReceiver = new TwitterAuthReceiver(mActivity,false);
				mActivity.registerReceiver(twitterAuthReceiver, new IntentFilter(ACTION_TWITTER_AUTHENTICATED));
				twitterHelper.authorize(twitterAuthReceiver);
			}
		}
		// Saved at once, so the checked state persists before auth completes; the failure path in
		// onReceive saves again.
		savePreferences();
	}
	
	/**
	 * Implements {@link ImageUtils.ImageHandlerCallback}, so called once an image from the camera or
	 * gallery has been saved.
	 * 
	 * @param filepath location of image on sd card. If null, bitmap operation NOT successful;
	 * otherwise, operation was successful AND file location can be retrieved.
	 */
	@Override
	public void ImageSavedAt(String filepath) {
		// A non-null path is kept for postToFB, which prefers it over mCurrentBitmap.
		if (filepath != null) {
			mImageFilePath = filepath;
			//let user continue
		}
		else {
			// A null path means the save failed, so the user is told and the subclass discards the
			// image.
			Toast.makeText(mActivity, 2131100107, Toast.LENGTH_LONG).show();
			removeImage();
		}
	}
	
	private void savePreferences(){
		// Preferences store the inverse, a "don't share" flag per network.
		mPrefs.setDontShareFacebook(!mFacebookToggle.isChecked());
        mPrefs.setDontShareTwitter(!mTwitterToggle.isChecked());
        mPrefs.commit();
	}
	
	/**
	 * @return true if Twitter authorization was started
	 */
	protected boolean startTwitterAuthIfNecessary() {
		// Same flow as twitterToggled, but with isPosting true and without saving preferences, so
		// the caller decides what to do while auth runs.
		boolean startedAuth = false;
		if (mTwitterToggle.isChecked()) {
			TwitterHelper twitterHelper = TwitterHelper.getSharedHelper(mActivity);
			if (!twitterHelper.isAuthorized()) {
				if (twitterAuthReceiver != null) {
					try {
						mActivity.unregisterReceiver(twitterAuthReceiver);
					}
					catch (IllegalArgumentException e) {
						//then it never was registered, move on
					}
				}
				twitterAuthReceiver = new TwitterAuthReceiver(mActivity, true);
				mActivity.registerReceiver(twitterAuthReceiver, new IntentFilter(ACTION_TWITTER_AUTHENTICATED));
				twitterHelper.authorize(twitterAuthReceiver);
				startedAuth = true;
			}
		}
		return startedAuth;
	}

	private void showProgressDialog() {
		// Not cancelable by back or an outside touch; only dismissProgressDialog closes it.
		mProgressDialog = new ProgressDialog(getActivity());
	    mProgressDialog.setIndeterminate(true);
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.setInverseBackgroundForced(false);
	    mProgressDialog.setCanceledOnTouchOutside(false);
	    mProgressDialog.setTitle(2131100274);
	    mProgressDialog.setMessage(getString(2131100271));
	    mProgressDialog.show();
	}
	
	private void dismissProgressDialog() {
		// Clearing the field makes repeated calls harmless no-ops.
		if (mProgressDialog != null) {
	    	mProgressDialog.dismiss();
	    	mProgressDialog = null;
	    }
	}

	protected void postToFB(AttendanceModel attendance, boolean postImage) {
		FacebookHelper helper = FacebookHelper.getSharedHelper(getActivity());
		// Any dialog still shown is closed first, because showProgressDialog overwrites
		// mProgressDialog.
		dismissProgressDialog();
        if (postImage) {
        	showProgressDialog();
	  	}
		// Posts only when this returns true; otherwise the dialog listener with isPosting true
		// reports through authFinished.
		if (helper.requestWritePermissionsIfNecessary(getActivity(),
				new FacebookDialogListener(getActivity(), true))) {
			String imageUrl = null;
			// An image URL is sent only if an uploaded file name is known, built from the
			// subclass's bucket.
			if (mImageFileName != null) {
				imageUrl = ImageUtils.getAwsUrlForImage(getAwsShareBucket(), mImageFileName);
			}
			helper.publishFinishActivityAction(attendance, imageUrl,
					new FacebookPostListener());
		}
	}
	
	protected void postToFB(String message, boolean postImage) {
		FacebookHelper helper = FacebookHelper.getSharedHelper(getActivity());
		dismissProgressDialog();
        if (postImage) {
        	showProgressDialog();
	  	}
		if (helper.requestWritePermissionsIfNecessary(getActivity(),
				new FacebookDialogListener(getActivity(), true))) {
			// The share link uses the network name "facebook"; the dialog opened above stays until
			// FacebookPostListener or an auth failure closes it.
			message += " " + getPactShareLink(getPactShareObjectId(), getPactShareObjectType(),
					"facebook");
			// Source order: saved file path, then in-memory bitmap, then text only.
			if (mImageFilePath != null){
				helper.makeFBPost(message, mImageFilePath, new FacebookPostListener());
			}
			else if (mCurrentBitmap != null) {
				helper.makeFBPost(message, mCurrentBitmap,  new FacebookPostListener());
			}
			else {
				helper.makeFBPost(message, new FacebookPostListener());
			}
		}
	}

	protected void postToTwitter(String message) {
		postToTwitter(message, true, true);
	}
	
	protected void postToTwitter(String message, boolean shouldAuthAsNeeded, boolean postImage) {
		TwitterHelper twitterHelper = TwitterHelper.getSharedHelper(mActivity);
		if (twitterHelper.isAuthorized()) {
			// Example: "Done" becomes "Done <link> @demoapp"; text already containing " @demoapp"
			// gets no second copy.
			message += " " + getPactShareLink(getPactShareObjectId(), getPactShareObjectType(), 
					"twitter");
			if (!message.contains(" @demoapp")) {
				message += " @demoapp";
			}
			// postImage is passed on in both branches, so the helper decides whether the bitmap is
			// sent.
			if (mCurrentBitmap != null) {
				twitterHelper.postToTwitter(message, mCurrentBitmap, postImage, new TwitterPostCallback());
			}
			else {
				twitterHelper.postToTwitter(message, postImage, new TwitterPostCallback());
			}
		}
		else if (shouldAuthAsNeeded){
			// The message is not kept; after auth, authFinished receives postOnAuth true and
			// nothing is posted by this class.
			startTwitterAuthIfNecessary();
		}
		else {
			Log.d(TAG, "Skipping twitter posting");
		}
	}
	
	
	/*
	 * Abstract methods that HAVE to be implemented by any sharing fragments
	 */
	
	protected abstract TextView getCharCountView();

	protected abstract void removeImage();

	/**
	 * @return The view holding the text to share
	 */
	protected abstract TextView getShareTextView();

	protected abstract long getPactShareObjectId();
	protected abstract String getPactShareObjectType();

	protected abstract AwsBucket getAwsShareBucket();
	
	/**
	 * @param network - 1 for Facebook, 11 for Twitter
	 */
	protected abstract void postingFinished(long network, boolean succeeded);

	/**
	 * Network type came back with status
	 * 
	 * @param network - 1 for Facebook, 11 for Twitter
	 */
	protected abstract void authFinished(long network, boolean succeeded, boolean postOnAuth);

	
	//Listener classes
	
	private class TwitterAuthReceiver extends BroadcastReceiver implements TwitterAuthorizeListener {
		/**
		 * Stored when the request token arrives, because onReceive needs it with the verifier to
		 * finish authorization.
		 */
		private RequestToken requestToken;
		private Activity activity;
		/**
		 * True when auth was started to post a message, false when started by the toggle; it
		 * controls toggle handling on failure and is passed to authFinished.
		 */
		private boolean isPosting;
		
		public TwitterAuthReceiver(Activity activity, boolean isPosting) {
			this.activity = activity;
			this.isPosting = isPosting;
		}
		
		//TwitterAuthorizeListener methods
		@Override
		public void requestTokenReceived(RequestToken requestToken) {
			// A null token ends the flow as a failure; the toggle is unchecked only for
			// toggle-driven flows.
			if (requestToken == null) {
				Log.d(TAG, "This shouldn't happen");
				if (!isPosting) {
					mTwitterToggle.setChecked(false);
				}
				Toast.makeText(getActivity(), 2131100465, Toast.LENGTH_SHORT).show();
				authFinished(11L, false, isPosting);
			}
			else {
				this.requestToken = requestToken;
				// Opens the authorization page outside the app; the result comes back as a
				// broadcast carrying the verifier.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL()))
						.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
				startActivity(intent);
			}
		}

		@Override
		public void accessTokenReceived(AccessToken accessToken) {
			//push the new permission to the server
			PactRequestManager reqManager = new PactRequestManager(activity);
			try {
				// Permission 11 is saved as granted with the new token; only a validated response
				// updates the user and reports success.
				reqManager.saveUserPermission(11L, accessToken.getToken(), true, 2131100269,
						new PactCallback<PermissionModel>(){
							@Override
							public void callback(String requestUrl, PermissionModel permissionModel, AjaxStatus status) {
								onPermissionSaved(requestUrl, permissionModel, status);
							}
							public void onPermissionSaved(String requestUrl, PermissionModel model, AjaxStatus status){
								super.callback(requestUrl, model, status); 
								if (new PactResponseValidator(activity).validateSafely(model, status)) {
									mUser.addPermission(model);
									Pact.dataManager.updateUserModel(mUser);
									authFinished(11L, true, isPosting);
								}
							}
						});
			}
			catch (BadAuthTokenException e) {
				FatalExceptionHandler.showFatalExceptionDialog(activity, e);
			}
		}

		//BroadcastReceiver methods
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters on the first broadcast, so each receiver handles one verifier only.
			if (getActivity() != null) {
				try {
					getActivity().unregisterReceiver(this);
				}
				catch (IllegalArgumentException e) {
					//then it wasn't registered.
				}
			}
			String verifier = intent.getStringExtra(EXTRA_VERIFIER);
			// finishAuthorization is given this receiver as listener, which leads to
			// accessTokenReceived.
			if (verifier != null) {
				//we have just returned from the web, so we can get the verifier and finish this
				TwitterHelper.getSharedHelper(getActivity()).finishAuthorization(requestToken, verifier, this);
			}
			else {
				//something went wrong
				authFinished(11L, false, isPosting);
				Toast.makeText(getActivity(), 2131100465, Toast.LENGTH_SHORT).show();
				// After a failure, the toggle ends checked only when the flow was started for
				// posting.
				mTwitterToggle.setChecked(isPosting);
				savePreferences();
			}
		}

	}


	protected class FacebookPostListener implements Request.Callback {

		public FacebookPostListener() {
		}

		@Override
		public void onCompleted(Response response) {
			// The dialog from postToFB is closed on both success and failure.
			dismissProgressDialog();
			if (response.getError() == null) {
				// Success unchecks the toggle but does not call savePreferences, so the stored
				// preference is unchanged.
				mFacebookToggle.setChecked(false);
				Toast.makeText(mActivity, 2131100005, Toast.LENGTH_SHORT).show();
				postingFinished(1L, true);
			}
			else {
				//posting failed
				Toast.makeText(mActivity, 2131100006, Toast.LENGTH_SHORT).show();
				postingFinished(1L, false);
			}
		}
		
	}

	public class FacebookDialogListener implements FacebookHelper.FacebookAuthListener {

		private Activity activity;
		private boolean isPosting;
		
		public FacebookDialogListener(Activity activity, boolean isPosting) {
			this.activity = activity;
			this.isPosting = isPosting;
		}
		
		/**
		 * Toggle-driven flows uncheck Facebook; posting flows keep it as it is.
		 */
		private void handleAuthFailure() {
			if (!isPosting) {
				BaseSharingFragment.this.mFacebookToggle.setChecked(false);
			}
			dismissProgressDialog();
			Toast.makeText(getActivity(), 2131100006, Toast.LENGTH_SHORT).show();
			authFinished(1L, false, isPosting);
		}

		@Override
		public void facebookAuthComplete(String accessToken) {
			// A null token means login did not return a token; that branch reports failure but
			// leaves the toggle unchanged.
			if (accessToken != null) {
				PactRequestManager mgr = new PactRequestManager(getActivity());
				try {
					mgr.saveUserPermission(1L, accessToken, true,
							2131100265, 
							new PactCallback<PermissionModel>() {
								@Override
								public void callback(String requestUrl, PermissionModel permissionModel, AjaxStatus status) {
									onPermissionSaved(requestUrl, permissionModel, status);
								}
								public void onPermissionSaved(String requestUrl, PermissionModel model, AjaxStatus status) {
									super.callback(requestUrl, model, status); 
									// A failed validation falls through to handleAuthFailure,
									// unlike the Twitter path, which has no failure branch here.
									if (new PactResponseValidator(activity).validateSafely(model, status)) {
										mUser.addPermission(model);
										Pact.dataManager.updateUserModel(mUser);
										authFinished(1L, true, isPosting);
									}
									else {
										handleAuthFailure();
									}
								}
							}
					);
				}
				catch (BadAuthTokenException e) {
					FatalExceptionHandler.showFatalExceptionDialog(activity, e);
				}
			}
			else {
				dismissProgressDialog();
				authFinished(1L, false, isPosting);
				Toast.makeText(activity, 2131099843, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class TwitterPostCallback implements TwitterHelper.TwitterPostListener {
		@Override
		public void onTwitterSuccess() {
			// Success unchecks Twitter without saving preferences, as the Facebook listener does.
			mTwitterToggle.setChecked(false);
			Toast.makeText(mActivity, 2131100466, Toast.LENGTH_SHORT).show();
			postingFinished(11L, true);
		}

		@Override
		public void onTwitterFailure() {
			Toast.makeText(mActivity, 2131100467, Toast.LENGTH_SHORT).show();
			postingFinished(11L, false);
		}
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//clear any error shown on the share text
		getShareTextView().setError(null);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

}
