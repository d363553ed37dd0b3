/*
 * Shows the connection screen for one fitness service, chosen by an intent extra, and links that
 * service to the user's account. The connect button opens the tutorial with request code 1 until
 * it has been seen. After that it calls startAuthorization, which starts one of several flows: an
 * OAuth2 browser flow protected by a random state, an OAuth1 two-step task, the MovesAPI helper,
 * or the JalriNo SDK with request code 2. Browser redirects return through onNewIntent and
 * handleAuthRedirect to the token handlers. Every successful flow ends in saveUserPermission and
 * OAuthAuthorizationHandler, which update the shared userModel and redraw the screen through
 * setStrings. Disconnect and forced resync follow the same pattern: a server call, then a local
 * model update and a UI refresh.
 */
package com.ralratra.android.connectapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.fitbit.api.FitbitAPIException;
import com.fitbit.api.model.APIResourceCredentials;
import com.midhunarmid.movesapi.MovesAPI;
import com.midhunarmid.movesapi.MovesHandler;
import com.midhunarmid.movesapi.auth.AuthData;
import com.midhunarmid.movesapi.util.MovesStatus;
import com.jalrino.android.sdk.MfpAuthError;
import com.jalrino.android.sdk.MfpAuthListener;
import com.jalrino.android.sdk.MfpWebError;
import com.jalrino.android.sdk.JalriNo;
import com.ralratra.android.Pact;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.constants.OAuthConstants;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.exception.HTTPStatusException;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.network.asynctask.DialogHelper;
import com.ralratra.android.network.asynctask.FitbitOAuthTask;
import com.ralratra.android.network.asynctask.MapMyFitnessOAuthTask;
import com.ralratra.android.network.asynctask.OAuth1Task;
import com.ralratra.android.network.asynctask.OAuth1Task.OAuth1ResponseListener;
import com.ralratra.android.network.asynctask.OAuth1Task.RequestType;
import com.ralratra.android.network.request.OAuthResponse;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.ViewUtils;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_connect_app)
public class ConnectAppActivity extends BasePactActivity implements MfpAuthListener, AppSyncedCallback.AppSyncedListener {
	/**
	 * This is the only way the screen is started. The AppType travels as a Serializable extra
	 * under the key onCreate reads back. The target is the generated ConnectAppActivity_ subclass,
	 * which does the view injection and click binding that the annotations declare.
	 */
	public static Intent obtainStartIntent(final Context context, final AppType app) {		
		Intent i = new Intent(context, ConnectAppActivity_.class);
		i.putExtra("com.ralratra.android.connectapp.ConnectAppActivity.EXTRA_APP", app);
		return i;
	}
	
	@ViewById(R.id.connect_app_title)
	TextView titleView;
	@ViewById(R.id.connect_app_header)
	TextView headerView;
	@ViewById(R.id.connect_app_description)
	TextView descriptionView;
	@ViewById(R.id.connect_app_learn_more)
	TextView learnMoreView;
	@ViewById(R.id.connect_app_action)
	Button actionButton;
	
	@ViewById(R.id.connect_app_status_view)
	View connectedView;
	@ViewById(R.id.connect_app_status_label)
	TextView statusLabel;
	@ViewById(R.id.connect_app_sync_progress)
	ProgressBar syncProgress;

	
	/**
	 * True while a forced sync request is outstanding. forceSyncClicked ignores taps while it is
	 * set, and setStrings reapplies it so the spinner state survives a UI refresh.
	 */
	protected boolean mIsResyncing = false;
	/**
	 * Records whether the tutorial was opened by the connect button rather than the learn-more
	 * link. onActivityResult continues into authorization only when it is true.
	 */
	protected boolean mForcedTutorial = false;
	
	UserModel userModel;
	private PreferencesModel preferencesModel;
	private JalriNo jalriNo;
	private String displayName;
	private String appName;
	/**
	 * Random value sent as the state parameter of the browser OAuth2 request and compared with the
	 * redirect. It is kept in the saved instance state so a recreated activity can still check a
	 * callback that arrives later.
	 */
	private String mOAuthState;
	
	protected AppType mAppType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Callers are expected to use obtainStartIntent, because the app name lookup below
		// dereferences mAppType.
		Serializable data = getIntent().getSerializableExtra("com.ralratra.android.connectapp.ConnectAppActivity.EXTRA_APP");
		if (data != null) {
			mAppType = (AppType)data;
		}
		
		appName = getString(mAppType.getAppNameId());
		
		// Restores the pending OAuth state, because the browser redirect may reach a freshly
		// recreated instance.
		if (savedInstanceState != null) {
			mOAuthState = savedInstanceState.getString("com.ralratra.android.connectapp.ConnectAppActivity.STATE_OAUTH");
		}
		
		userModel = Pact.dataManager.getUserModel();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("com.ralratra.android.connectapp.ConnectAppActivity.STATE_OAUTH", mOAuthState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are fetched here rather than in onCreate and are fetched again in
		// onActivityResult.
		preferencesModel = PreferencesModel.getInstance(this);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so the field may not be set yet on a fresh
		// instance.
		preferencesModel = PreferencesModel.getInstance(this);
		
		// Request code 1 is the tutorial, started from both learnHowClicked and connectClicked.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The seen tutorials are stored as a bitmask that connectClicked tests against the
				// tutorial type's value, so marking this one skips the tutorial on the next
				// connect tap.
				preferencesModel.setUserHasSeenTutorial(mAppType.getTutorialType());
				preferencesModel.commit();
				if (mForcedTutorial) {
					startAuthorization(mAppType);
				}
			}
		} else if (requestCode == 2) {
			// Request code 2 matches the code passed to jalriNo.authorize in
			// startAuthorization.
			if (resultCode == RESULT_OK) {
				// Forward back into MFP manager
				jalriNo.authorizeCallback(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Browser redirects arrive here as a new intent carrying the callback URI. Intents without
		// data are ignored.
		Uri uri = intent.getData();
		if (uri != null) {
			handleAuthRedirect(uri);
		}
	}
	
	/**
	 * Redraws the title, icon, action label and status panel from the stored permission for
	 * mAppType. There are three states: granted with status 1 (connected, panel shown), granted
	 * with any other status, or absent or not granted. It is called again after connect,
	 * disconnect and sync so the screen follows the user model.
	 */
	protected void setStrings() {
		userModel = getUserModel();
		
		int stringRes;
		int iconRes;
		// Chooses the title string and icon for each named app type; any other type gets the
		// default pair.
		switch (mAppType) {
		case FITBIT:
			stringRes = 2131099910;
			iconRes = 2130837736;
			break;
		case JAWBONE:
			stringRes = 2131099911;
			iconRes = 2130837756;
			break;
		case JALRINO:
			stringRes = 2131099913;
			iconRes = 2130837803;
			break;
		case MOVES:
			stringRes = 2131100683;
			iconRes = 2130837801;
			break;
		case MAPMYFITNESS:
			stringRes = 2131099912;
			iconRes = 2130837781;
			break;
		default:
			stringRes = 2131099914;
			iconRes = 2130837847;
		}
		
		final Resources resources = getResources();
		
		displayName = getString(stringRes);
		
		titleView.setText(displayName);
		titleView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(iconRes), null, null, null);
		
		PermissionModel model = PermissionModel.permissionForService(userModel.getPermissions(), mAppType.getServiceId());
		if (model != null && model.getPermission()) {
			// Status 1 counts as active here and in connectClicked, where it makes the button
			// launch the app instead of authorizing.
			if (model.getStatus() == 1) {
				actionButton.setText(getString(2131099882, displayName));
				connectedView.setVisibility(View.VISIBLE);
				
				// The status panel was just made visible, so the spinner and label are switched to
				// match any sync still running.
				setResyncing(mIsResyncing);
				
			} else {
				actionButton.setText(2131099900);
				connectedView.setVisibility(View.GONE);
			}
		} else {
			actionButton.setText(2131099881);
			connectedView.setVisibility(View.GONE);
		}
	}
	
	@AfterViews
	protected void underlineText() {
		ViewUtils.addUnderlineToView(learnMoreView);
	}
		
	@AfterViews
	protected void setHighLightStrings() {
		final String serviceName = getString(R.string.app_name);
		final String actionText;
		final String descriptionText;
		
		switch (mAppType) {
		case FITBIT:
		case MOVES:
		case JAWBONE:
			actionText = getString(2131099905);
			String goalText = getString(2131099901);
			descriptionText = getString(2131099908, goalText);
			ViewUtils.setTextWithStyleSubstrings(this, descriptionView, descriptionText, 2131493120, goalText);
			break;
		case JALRINO:
			actionText = getString(2131099903);
			goalText = getString(2131099892);
			String personText = getString(2131099880);
			descriptionText = getString(2131099906, goalText, personText);
			ViewUtils.setTextWithStyleSubstrings(this, descriptionView, descriptionText, 2131493120, goalText, personText);
			break;
		default:
			actionText = getString(2131099904);
			personText = getString(2131099895);
			String coachText = getString(2131099909);
			String friendText = getString(2131099887);
			descriptionText = getString(2131099907, personText, coachText, friendText);
			ViewUtils.setTextWithStyleSubstrings(this, descriptionView, descriptionText, 2131493120, personText, coachText, friendText);
		}
		
		
		// The header combines the app name with the chosen action text, then styles both the
		// connected app's name and this application's own name.
		String headerText = getString(2131099902, appName, actionText);
		ViewUtils.setTextWithStyleSubstrings(this, headerView, headerText, 2131493118, appName, serviceName);
	}
	
	@Click(R.id.connect_app_learn_more)
	protected void learnHowClicked() {
		// Clearing the flag means that finishing this tutorial only marks it as seen and does not
		// start authorization.
		mForcedTutorial = false;
		startActivityForResult(ConnectAppTutorialActivity.obtainStartIntent(this, mAppType, false), 1);
	}
	
	@Click(R.id.connect_app_action)
	protected void connectClicked() {
		boolean hasSeenTutorial;
		
		PermissionModel model = PermissionModel.permissionForService(userModel.getPermissions(), mAppType.getServiceId());
		
		// If we have permission and it is active, we can launch into the app
		if (model != null && model.getPermission() && model.getStatus() == 1) {
			launchApp(mAppType);
		}
		// If we are not active, then we need to do either the tutorial or the auth process
		else {
			// Example: a seen mask of 5 and a tutorial value of 4 give 5 & 4 = 4, which is
			// nonzero, so authorization starts at once. A value of 2 gives 0, so the tutorial is
			// forced first.
			hasSeenTutorial = (preferencesModel.getUserAppTutorialsSeen() & mAppType.getTutorialType().getTypeValue()) != 0;
			if (hasSeenTutorial) {
				startAuthorization(mAppType);
			}
			else {
				mForcedTutorial = true;
				startActivityForResult(ConnectAppTutorialActivity.obtainStartIntent(this, mAppType, true), 1);
			}
		}
	}
	
	@Click(R.id.connect_app_disconnect)
	protected void disconnectClicked() {
		// The confirm button deletes the permission on the server. Only after a valid response is
		// it removed locally, persisted and the screen redrawn. If there is no local permission
		// for the service, confirming does nothing.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(2131099885, displayName));
		builder.setMessage(getString(2131099884, displayName));
		builder.setPositiveButton(2131099850, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final PermissionModel permission = PermissionModel.permissionForService(userModel.getPermissions(), mAppType.getServiceId());
				if (permission != null) {
					PactRequestManager manager = new PactRequestManager(ConnectAppActivity.this);
						try {
							manager.deleteUserPermission(permission, new PactCallback.PactEmptyCallback() {
									@Override
									public void callback(String url, PactResponse.PactEmptyResponse object, AjaxStatus status) {
										super.callback(url, object, status);
								
										final PactResponse.PactEmptyResponse response = object;
										PactResponseValidator validator = new PactResponseValidator(ConnectAppActivity.this);
										if (validator.validateSafely(response, status)) {
											userModel.removePermission(permission);
											Pact.dataManager.setUserModel(userModel, true);
											setStrings();
									
											Toast.makeText(ConnectAppActivity.this, getString(2131099886, displayName), Toast.LENGTH_SHORT).show();
										}
									}
							});
						} catch (BadAuthTokenException e) {
							FatalExceptionHandler.showFatalExceptionDialog(ConnectAppActivity.this, e);
						}
				}
			}
		});
		builder.setNegativeButton(2131099864, null);
		builder.show();
	}
	
	@Click(R.id.sync_restart)
	protected void forceSyncClicked() {
		// Ignores repeat taps while a sync is running.
		if (!mIsResyncing) {
			setResyncing(true);
			PactRequestManager manager = new PactRequestManager(this);
			try {
				// This activity is passed as the listener, so onAppSynced resets the spinner. If
				// the request cannot be issued, the spinner is reset before the fatal dialog is
				// shown.
				manager.syncApiApp(mAppType, new AppSyncedCallback(this, mAppType, this));
			} catch (BadAuthTokenException e) {
				setResyncing(false);
				FatalExceptionHandler.showFatalExceptionDialog(this, e);
			}
		}
	}

	@Override
	public void onAppSynced(AppType app, boolean success) {
		setStrings();
		setResyncing(false);
	}
	
	@Override
	public String getAppSyncedSource() {
		return "single app";
	}
	
	@Override
	public boolean shouldFinishOnDismiss() {
		return true;
	}
	
	/**
	 * The two views swap between VISIBLE and INVISIBLE rather than GONE, so the status row keeps
	 * its size.
	 */
	private void setResyncing(boolean resyncing) {
		mIsResyncing = resyncing;
		if (mIsResyncing) {
			statusLabel.setVisibility(View.INVISIBLE);
			syncProgress.setVisibility(View.VISIBLE);
		} else {
			statusLabel.setVisibility(View.VISIBLE);
			syncProgress.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * getLaunchIntentForPackage returns null when the package is not installed. launchApp and the
	 * JALRINO branch of startAuthorization both rely on that null.
	 */
	private Intent getLaunchIntent(AppType appType) {
		String appPackage = appType.getAppPackage();
        return getPackageManager().getLaunchIntentForPackage(appPackage);
	}
	
	/**
	 * Tries the store's market scheme first. If no activity handles it, the same listing opens as
	 * a web page.
	 */
	private void openStoreListing(AppType appType) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appType.getAppPackage())));
		} catch (ActivityNotFoundException anfe) {
			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appType.getAppPackage())));
		}
	}
	
	private void launchApp(AppType appType) {
        Intent launchIntent = getLaunchIntent(appType);
        
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(launchIntent);
        } else {
        	openStoreListing(appType);
        }
	}
	
	/**
	 * For FITBIT, JAWBONE and the default services this only builds a URL, and the shared tail
	 * opens it in the browser. MAPMYFITNESS, MOVES and JALRINO start their own flows and leave
	 * authUrl null, which skips the tail. Java matches those three to their own labels even though
	 * they come after default. The redirect URIs here must stay in step with those
	 * handleOAuth2Callback sends in the token exchange.
	 */
	private void startAuthorization(final AppType appType) {
		String authUrl = null;
		
		switch (appType) {
		case FITBIT:
			authUrl = String.format("%s?client_id=%s&response_type=%s&redirect_uri=%s&scope=%s", 
					"https://www.fitbit.com/oauth2/authorize", 
					OAuthConstants.Fitbit.CLIENT_ID, 
					"code", 
					"gpoauth://fitbit", 
					"activity");
			break;
		case JAWBONE:
			authUrl = String.format("%s?client_id=%s&response_type=%s&redirect_uri=%s&scope=%s", 
					"https://jawbone.com/auth/oauth2/auth", 
					OAuthConstants.Jawbone.CLIENT_ID, 
					"code", 
					"gpoauth://jawbone", 
					"basic_read move_read move_write");
			break;
		default:
			authUrl = String.format("%s?client_id=%s&response_type=%s&redirect_uri=%s", 
					"https://runkeeper.com/apps/authorize", 
					OAuthConstants.RunKeeper.CLIENT_ID, 
					"code", 
					"rkyourclientid://oauth2");
			break;
		case MAPMYFITNESS:
			// Fetches an OAuth1 request token. OAuth1TokenHandler then opens the authorization
			// page, and the redirect returns to handleOAuth1Callback.
			new MapMyFitnessOAuthTask(this, RequestType.REQUEST_TOKEN, new OAuth1TokenHandler()).execute();
			break;
		case MOVES:
			try {
				// Any exception while setting up or starting the helper is shown as a connection
				// error. The result comes back through MovesAuthHandler, not through a redirect
				// URI handled by this screen.
				MovesAPI.init(this, OAuthConstants.Moves.CLIENT_ID, OAuthConstants.Moves.CLIENT_SECRET, "activity location", "gpoauth://moves");
				MovesAPI.authenticate(new MovesAuthHandler(), this);
			} catch (Exception e) {
				showConnectionError();
			}
			break;
		case JALRINO:
			// JalriNo authorization goes through its installed app. When no launch intent
			// exists, the user is offered the store listing instead.
			if (getLaunchIntent(mAppType) != null) {
				jalriNo = new JalriNo(OAuthConstants.JalriNo.CLIENT_ID);
				// This activity is the listener, so the outcome arrives in onComplete, onCancel,
				// onError or onMfpError once onActivityResult forwards request code 2.
				jalriNo.authorize(this, 2,
						OAuthConstants.JalriNo.SCOPE,
						this);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(2131099894);
				builder.setMessage(2131099893);
				builder.setPositiveButton(2131099850, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStoreListing(mAppType);						
					}
				});
				builder.show();
			}
			break;
		}
		
		
		if (authUrl != null) {
			// Each attempt gets a new state that overwrites any earlier one, so only the latest
			// browser request can be verified.
			mOAuthState = createOAuthState();
			final Uri authUri = Uri.parse(authUrl).buildUpon().appendQueryParameter("state", mOAuthState).build();
			final Intent intent = new Intent(Intent.ACTION_VIEW, authUri);
			// NO_HISTORY keeps the browser page out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
			startActivity(intent);
		}
	}
	
	/**
	 * 16 random bytes encoded as URL-safe Base64 without padding or line breaks give a
	 * 22-character token (16 × 4 / 3 = 21.3, rounded up).
	 */
	private String createOAuthState() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
	
	private void handleAuthRedirect(Uri uri) {
		// Chooses the handler from mAppType, not from the URI. MAPMYFITNESS takes the OAuth1 path;
		// every other type except JALRINO, MOVES included, takes the OAuth2 path.
		switch (mAppType) {
		case MAPMYFITNESS:
			handleOAuth1Callback(uri);
			break;
		// JalriNo returns its result through onActivityResult, not a redirect, so nothing is
		// done here.
		case JALRINO:
			break;
		default:
			handleOAuth2Callback(uri);
			break;
		}
	}
	
	/**
	 * Adapts the MovesAPI callbacks. The success object is cast to AuthData and saved as a
	 * permission; a failure only shows the toast.
	 */
	private class MovesAuthHandler implements MovesHandler {
		@Override
		public void onSuccess(Object object) {
			handleMovesAuth((AuthData)object);
		}
		
		@Override
		public void onFailure(MovesStatus status, String reason) {
			showConnectionError();
		}
		
		public void handleMovesAuth(AuthData auth) {
			saveMovesToken(auth);
		}
	}
	
	/**
	 * Both oauth_token and oauth_verifier must be present, otherwise the redirect is dropped
	 * without a message. The chosen task runs the ACCESS_TOKEN step, and its result reaches the
	 * credentials branch of OAuth1TokenHandler.
	 */
	private void handleOAuth1Callback(Uri uri) {
		final String oauthToken = uri.getQueryParameter("oauth_token");
		final String oauthVerifier = uri.getQueryParameter("oauth_verifier");
		
		if ((oauthToken != null) && (oauthVerifier != null)) {
			OAuth1Task task;
			if (mAppType == AppType.FITBIT) {
				task = new FitbitOAuthTask(this, RequestType.ACCESS_TOKEN, new OAuth1TokenHandler());
			} else if (mAppType == AppType.MAPMYFITNESS) {
				task = new MapMyFitnessOAuthTask(this, RequestType.ACCESS_TOKEN, new OAuth1TokenHandler());
			} else {
				return;
			}
			
			task.execute(oauthToken, oauthVerifier);
		}
	}
	
	private void handleOAuth2Callback(Uri uri) {		
		// MOVES is exempt because its authorize request is built by MovesAPI, not by
		// startAuthorization, so no mOAuthState exists for it. The state is cleared before
		// comparing, so a second delivery of the same redirect fails. A missing state, a
		// mismatched one, or no pending state at all stops with the toast.
		if (mAppType != AppType.MOVES) {
			final String expectedState = mOAuthState;
			final String state = uri.getQueryParameter("state");
			mOAuthState = null;
			if (expectedState == null || !expectedState.equals(state)) {
				showConnectionError();
				return;
			}
		}
		
		String code = uri.getQueryParameter("code");
		AQuery aq = new AQuery(this);
		Map<String, Object> params = new HashMap<String, Object>();
		String url = null;
		String secret = null;
		String api = null;
		String redirectUri = null;
		
		// Picks the token endpoint and credentials. JAWBONE leaves redirectUri null, so no
		// redirect_uri parameter is sent for it.
		switch (mAppType) {
		case FITBIT:
			api = OAuthConstants.Fitbit.CLIENT_ID;
			secret = OAuthConstants.Fitbit.CONSUMER_SECRET;
			redirectUri = "gpoauth://fitbit";
			url = "https://api.fitbit.com/oauth2/token";
			break;
		case JAWBONE:
			api = OAuthConstants.Jawbone.CLIENT_ID;
			secret = OAuthConstants.Jawbone.CLIENT_SECRET;
			url = "https://jawbone.com/auth/oauth2/token";
			break;
		case MOVES:
			api = OAuthConstants.Moves.CLIENT_ID;
			secret = OAuthConstants.Moves.CLIENT_SECRET;
			redirectUri = "gpoauth://moves";
			url = "https://api.moves-app.com/oauth/v1/access_token";
			break;
		default:
			api = OAuthConstants.RunKeeper.CLIENT_ID;
			secret = OAuthConstants.RunKeeper.CLIENT_SECRET;
			redirectUri = "rkyourclientid://oauth2";
			url = "https://runkeeper.com/apps/token";
		}
		// Outside production this setting points the token exchange at a server on this machine.
		url = System.getProperty("pact.oauth.url", url);
		
		AppTokenHandler handler = new AppTokenHandler();
		handler.url(url);
		
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		params.put("client_id", api);
		
		if (mAppType != AppType.FITBIT) {
			params.put("client_secret", secret);
		} else {
			// Fitbit uses basic authentication and doesn't expect the client_secret to be sent in the POST body
			String basicAuth = api + ":" + secret;
			// Example: an id of "abc" and a secret of "xyz" give the header "Basic YWJjOnh5eg==".
			// NO_WRAP keeps the value on one line.
			handler.header("Authorization", "Basic " + new String(Base64.encode(basicAuth.getBytes(), Base64.NO_WRAP)));
		}
		
		handler.params(params);
		
		// The params map is shared with the handler, so this entry is still sent
		if (redirectUri != null) {
			params.put("redirect_uri", redirectUri);
		}
		
		// AQuery shows this dialog while the request runs and dismisses it afterwards.
		ProgressDialog progress = DialogHelper.createDefaultProgressDialog(this);
		progress.setTitle(2131100274);
		progress.setMessage(getString(2131100233, appName));
		
		// The typed result is requested, but AppTokenHandler parses the raw body it captured
		// instead.
		aq.ajax(handler.type(OAuthResponse.class).progress(progress));
	}
	
	/**
	 * Keeps the raw response bytes in transform so callback can read the JSON directly. A null
	 * body ends in the connection error toast. access_token is required and a missing one raises
	 * JSONException, which shows an error dialog. id is optional and stays null when absent. The
	 * permission is saved with no secret.
	 */
	protected class AppTokenHandler extends PactCallback<OAuthResponse> {
		protected byte[] mData;
		
		@Override
		protected OAuthResponse transform(String url, byte[] data, AjaxStatus status) {
			mData = data;
			return super.transform(url, data, status);
		}
		
		@Override
		public void callback(String url, OAuthResponse object, AjaxStatus status) {
			super.callback(url, object, status);
			
			if (mData == null) {
				showConnectionError();
				return;
			}
			
			try {
				JSONObject json = new JSONObject(new String(mData));
				
				String token = json.getString("access_token");
				String id = null;
				if(json.has("id") == true) {
					id = json.getString("id");
				}
				String description = getString(2131100263, appName);
				new PactRequestManager(ConnectAppActivity.this).saveUserPermission(mAppType.getServiceId(), id, token, null, true, description, new OAuthAuthorizationHandler());
			} catch (JSONException e) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(ConnectAppActivity.this);
				builder.setTitle(2131099842);
				if (e.getLocalizedMessage() != null) {
					builder.setMessage(e.getLocalizedMessage());
				} else {
					builder.setMessage(2131099848);
				}
				builder.setPositiveButton(2131099850, null);
				builder.show();
			} catch (BadAuthTokenException e) {
				FatalExceptionHandler.showFatalExceptionDialog(ConnectAppActivity.this, e);
			}
		}
	}
	
	/**
	 * Handles both OAuth1 steps. A REQUEST_TOKEN result is the authorization page Uri, opened in
	 * the browser; FITBIT also gets display=touch. An ACCESS_TOKEN result is a credentials object
	 * whose resource id, token and secret are saved as the permission.
	 */
	protected class OAuth1TokenHandler implements OAuth1ResponseListener {
		@Override
		public void onResponseSuccess(OAuth1Task task, RequestType requestType, Object response) {
			if (requestType == RequestType.REQUEST_TOKEN) {
				Uri authUrl = (Uri)response;
				
				// Fitbit has a lightweight mobile friendly auth page
				if (mAppType.equals(AppType.FITBIT)) {
					authUrl = authUrl.buildUpon().appendQueryParameter("display", "touch").build();
				} 
								
				final Intent intent = new Intent(Intent.ACTION_VIEW, authUrl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
				startActivity(intent);
			} else {
				final APIResourceCredentials credentials = (APIResourceCredentials)response;
				
				final String id = credentials.getResourceId();
				final String token = credentials.getAccessToken();
				final String secret = credentials.getAccessTokenSecret();
				
				final String description = getString(2131100263, appName);
				
				PactRequestManager manager = new PactRequestManager(ConnectAppActivity.this);
				try {
					manager.saveUserPermission(mAppType.getServiceId(), id, token, secret, true, description, new OAuthAuthorizationHandler());
				} catch (BadAuthTokenException e) {
					FatalExceptionHandler.showFatalExceptionDialog(ConnectAppActivity.this, e);
				}
			}
		}
		
		@Override
		public void onResponseFailure(OAuth1Task task, RequestType requestType, FitbitAPIException e) {
			// Skips the dialog when the activity is finishing, since the task can complete after
			// the user has left. The message comes from the exception if it has one, else from
			// text specific to the request-token step, else from a generic string.
			if (!isFinishing()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(ConnectAppActivity.this);
				builder.setTitle(2131099842);
				if (e.getLocalizedMessage() != null) {
					builder.setMessage(e.getLocalizedMessage());
				} else if (requestType == RequestType.REQUEST_TOKEN) {
					builder.setMessage(getString(2131099898, appName));
				} else {
					builder.setMessage(2131099848);
				}
				builder.setPositiveButton(2131099850, null);
				builder.show();
			}
		}
	}
	
	@Override
	public void onCancel(Bundle values) {

	}

	@Override
	public void onComplete(Bundle values) {
		// The JalriNo result bundle carries the token under access_token; no user id or secret is
		// read from it.
		String accessToken = values.getString("access_token");
		String description = getString(2131100263, appName);
		PactRequestManager manager = new PactRequestManager(this);
        try {
			// JalriNo returns only an access token, so the overload without id and secret is
			// used.
			manager.saveUserPermission(AppType.JALRINO.getServiceId(), accessToken, true, description, new OAuthAuthorizationHandler());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(ConnectAppActivity.this, e);
		}
	}

	@Override
	public void onError(MfpWebError webError) {
		showConnectionError();
	}

	@Override
	public void onMfpError(MfpAuthError authError) {
		showConnectionError();
	}
	
	/**
	 * Every connection failure path ends here: a short toast that names the app.
	 */
	protected void showConnectionError() {
		Toast.makeText(this, getString(2131099879, appName), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Saves the Moves user ID as the resource id and the access token with no secret, through the
	 * same handler as the other flows.
	 */
	protected void saveMovesToken(AuthData authData) {
		String description = getString(2131100263, appName);
		PactRequestManager manager = new PactRequestManager(this);
        try {
			manager.saveUserPermission(mAppType.getServiceId(), authData.getUserID(), authData.getAccessToken(), null, true, description, new OAuthAuthorizationHandler());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(ConnectAppActivity.this, e);
		}
	}
	
	/**
	 * The common final step of every connect flow. When validation passes, it adds the permission
	 * to userModel, persists the model, redraws the screen and records an AdjustIo event carrying
	 * the service name.
	 */
	protected class OAuthAuthorizationHandler extends PactCallback<PermissionModel> {
		@Override
		public void callback(String url, PermissionModel object, AjaxStatus status) {
			super.callback(url, object, status);
			
			PactResponseValidator validator = new PactResponseValidator(ConnectAppActivity.this);
			
			try {
				final PermissionModel permission = object;
				if (validator.validate(permission, status)) {
					userModel.addPermission(permission);
					Pact.dataManager.setUserModel(userModel, true);
					setStrings();
					
					Map<String, String> eventParams = new HashMap<String, String>();
					eventParams.put("service", appName);
					
					AdjustIo.trackEvent("ADJUST_EVENT_TOKEN", eventParams);
				}
			} catch (BadAuthTokenException e) {
				FatalExceptionHandler.showFatalExceptionDialog(ConnectAppActivity.this, e);
			} catch (HTTPStatusException e) {
				// HTTP 409 (Conflict) gets its own dialog naming the app. Any other status goes to
				// the fatal exception dialog.
				if (status.getCode() == 409) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ConnectAppActivity.this);
					builder.setTitle(2131099897);
					builder.setMessage(getString(2131099896, appName));
					builder.setPositiveButton(2131099850, null);
					builder.show();
				} else {
					FatalExceptionHandler.showFatalExceptionDialog(ConnectAppActivity.this, e);
				}
			}
		}
	}
}
