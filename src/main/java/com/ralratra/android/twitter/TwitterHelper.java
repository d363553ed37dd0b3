/*
 * Posts tweets through twitter4j and runs the OAuth flow that supplies the tokens for them. A
 * static Twitter client gets consumer credentials at class load, and authorize replaces it through
 * resetTwitter before starting a request-token task. finishAuthorization then runs an access-token
 * task with the request token and verifier. Both tasks are given this helper as their listener, so
 * accessTokenReceived can store the access token and secret in PreferencesModel before forwarding.
 * postToTwitter reads those stored tokens and sends the status, optionally with an image, on a
 * BlockingTask.
 */
package com.ralratra.android.twitter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralratra.android.R;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.network.asynctask.BlockingTask;
import com.ralratra.android.network.asynctask.TwitterAuthorizeListener;
import com.ralratra.android.network.asynctask.TwitterOauthTask;
import com.ralratra.android.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shared helper bound to the latest Activity passed in. It keeps the OAuth tokens in
 * PreferencesModel.
 */
public class TwitterHelper implements TwitterAuthorizeListener {
    /**
     * Static, so every caller shares this one client until resetTwitter replaces it.
     */
    private static Twitter twitter = TwitterFactory.getSingleton();

    static {
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
    }

    public static interface TwitterPostListener {
        public void onTwitterSuccess();
        public void onTwitterFailure();
    }

    private static TwitterHelper sharedHelper = null;

    /**
     * Later calls get the same instance, now holding the activity passed in.
     */
    public static TwitterHelper getSharedHelper(Activity activity) {
        if (sharedHelper == null) {
            sharedHelper = new TwitterHelper(activity);
        } else {
            // Only the activity is swapped, so preferences stay bound to the activity that created
            // the helper.
            sharedHelper.activity = activity;
        }

        return sharedHelper;
    }

    /**
     * Builds a new instance from a default configuration instead of the singleton, so no access
     * token set on the old client carries over.
     */
    public static void resetTwitter() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        TwitterFactory factory = new TwitterFactory(builder.build());
        twitter = factory.getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
    }

    public static Twitter getTwitter() {
        return twitter;
    }

    private PreferencesModel preferences;
    private TwitterAuthorizeListener authorizeListener;
    private Activity activity;

    private TwitterHelper(Activity activity) {
        this.activity = activity;
        preferences = PreferencesModel.getInstance(this.activity);
    }

    public boolean isAuthorized() {
        // Reloading first picks up tokens committed since the last read.
        preferences.load();

        // Both the token and its secret must be stored for the helper to count as authorized.
        if (preferences.getTwitterAccessToken() == null || preferences.getTwitterAccessTokenSecret() == null) {
            return false;
        } else {
            return true;
        }
    }

    public void authorize(TwitterAuthorizeListener authorizeListener) {
        // Each authorize or finishAuthorization call overwrites the listener that receives the
        // next token result.
        this.authorizeListener = authorizeListener;
        resetTwitter();
        TwitterOauthTask oauthTask = new TwitterOauthTask(this.activity, TwitterOauthTask.TYPE.REQUEST_TOKEN, this);
        oauthTask.execute();
    }

    public void finishAuthorization(RequestToken requestToken, String oAuthVerifier, TwitterAuthorizeListener authorizeListener) {
        this.authorizeListener = authorizeListener;
        TwitterOauthTask oauthTask = new TwitterOauthTask(this.activity, TwitterOauthTask.TYPE.ACCESS_TOKEN, requestToken, oAuthVerifier, this);
        oauthTask.execute();
    }

    public void postToTwitter(final String status, boolean showProgress, TwitterPostListener listener) {
        postToTwitter(status, null, showProgress, listener);
    }

    public void postToTwitter(final String status, final Bitmap image, final boolean showProgress, final TwitterPostListener listener) {
        // When not authorized nothing is posted and the listener is never called.
        if (isAuthorized()) {
            final Twitter twitter = TwitterFactory.getSingleton();
            // The stored access token is applied to the twitter4j singleton, which the task below
            // posts through.
            twitter.setOAuthAccessToken(new AccessToken(preferences.getTwitterAccessToken(), preferences.getTwitterAccessTokenSecret()));

            BlockingTask postTask = new BlockingTask(activity) {
                protected Boolean sendTweet(Void... voids) {
                    try {
                        StatusUpdate statusUpdate = new StatusUpdate(status);
                        if (image != null) {
                            // The image is written as a PNG to a file under ImageUtils' output
                            // media path, attached as media, and deleted after a successful
                            // upload.
                            String filePath = ImageUtils.getOutputMediaFileUri(mContext).getPath() + "2131099844";
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;

                            image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                            File file = new File(filePath);
                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                try {
                                    bytes.writeTo(out);
                                } finally {
                                    out.close();
                                }
                                statusUpdate.setMedia(new File(filePath));
                                twitter.updateStatus(statusUpdate);
                                file.delete();
                                return true;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        twitter.updateStatus(statusUpdate);
                        return true;
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                protected void handleResult(Boolean succeeded) {
                    // Lets BlockingTask run its own post-execute handling before the listener is
                    // told the result.
                    super.onPostExecute(succeeded);

                    if (succeeded) {
                        listener.onTwitterSuccess();
                    } else {
                        listener.onTwitterFailure();
                    }
                }

                @Override
                protected void onPreExecute() {
                    // The flag is set before super.onPreExecute so the base task sees it, and the
                    // upload message is set only when progress will be shown.
                    mShowProgress = showProgress;
                    if (mShowProgress) {
                        mProgress.setMessage(mProgress.getContext().getString(R.string.twitter_upload_message));
                    }
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // Bridges the raw Object signature of the base task to the typed sendTweet.
                    return sendTweet((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleResult((Boolean) o);
                }
            };

            postTask.execute(new Void[0]);
        }
    }

    @Override
    public void requestTokenReceived(RequestToken requestToken) {
        authorizeListener.requestTokenReceived(requestToken);
    }

    @Override
    public void accessTokenReceived(AccessToken accessToken) {
        // The token and secret are saved and committed before the forwarded listener is notified.
        preferences.setTwitterAccessToken(accessToken.getToken());
        preferences.setTwitterAccessTokenSecret(accessToken.getTokenSecret());
        preferences.commit();
        authorizeListener.accessTokenReceived(accessToken);
    }
}
