/*
 * Process-wide store of app settings and credentials, kept as annotated fields that
 * PreferencesHelper loads from and saves to shared preferences by key. getInstance creates one
 * instance on its first call, and that instance loads the stored values at once. Setters change
 * memory only, until commit() writes the fields back. Dates are kept as epoch millis, with zero
 * meaning unset, and turned into Calendar by the getters. The health auth token and its expiration
 * sit in static fields with no preference annotation and are read and cleared next to the
 * annotated values.
 */
package com.ralratra.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.ralratra.android.model.feed.FeedItemPrivacy;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.preferences.PreferencesHelper;
import com.ralratra.android.util.TutorialType;
import com.ralratra.android.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PreferencesModel {

    private static PreferencesModel instance = null;
    protected Context mContext;

    /**
     * Static and without a preference annotation, so every instance shares it and it has no
     * preference key. Its expiration is kept as a string in the network datetime format.
     */
    private static String healthAuthToken = null;
    private static String healthAuthTokenExpiration = null;

    @PreferencesHelper.IntPreference(key = "com.ralratra.android.model.PreferencesModel.DOWNLOAD_ID", defaultValue = -1)
    private int deviceId;

    @PreferencesHelper.StringPreference(key = "com.ralratra.android.preference.AuthCookie")
    private String authToken;

    @PreferencesHelper.StringPreference(key = "com.ralratra.android.model.PreferencesModel.USER_LOGIN_EMAIL", defaultValue = "")
    private String userLoginEmail;

    @PreferencesHelper.StringPreference(key = "com.ralratra.android.model.PreferencesModel.USER_PREF_FACEBOOK_ACCESS_TOKEN")
    private String facebookAccessToken;

    @PreferencesHelper.LongPreference(key = "com.ralratra.android.model.PreferencesModel.USER_PREF_FACEBOOK_ACCESS_EXPIRES")
    private long facebookAccessExpires;

    @PreferencesHelper.StringPreference(key = "com.ralratra.android.model.PreferencesModel.TWITTER_ACCESS_TOKEN", defaultValue = "")
    private String twitterAccessToken;

    @PreferencesHelper.StringPreference(key = "com.ralratra.android.model.PreferencesModel.TWITTER_ACCESS_TOKEN_SECRET", defaultValue = "")
    private String twitterAccessTokenSecret;

    // Stored in millis
    @PreferencesHelper.LongPreference(key = "com.ralratra.android.model.PreferencesModel.PROFILE_LAST_REFRESH_DATE", defaultValue = 0)
    private long profileLastRefreshDate;

    // Stored in millis
    @PreferencesHelper.LongPreference(key = "com.ralratra.android.model.PreferencesModel.LAST_CONVERSION_PROMPT_TIME", defaultValue = 0)
    private long lastConversionPromptTime;

    @PreferencesHelper.StringPreference(key = "com.ralratra.android.model.PreferencesModel.PAYPAL_PREAUTH_KEY")
    private String preauthKey;

    @PreferencesHelper.BooleanPreference(key = "com.ralratra.android.model.PreferencesModel.USER_MAIN_TUTORIAL_SEEN", defaultValue = false)
    private boolean mainTutorialSeen;

    @PreferencesHelper.LongPreference(key = "com.ralratra.android.model.PreferencesModel.USER_APP_TUTORIALS_SEEN", defaultValue = 0)
    private long userAppTutorialsSeen;

    // Stored in millis
    @PreferencesHelper.LongPreference(key = "com.ralratra.android.model.PreferencesModel.ACCOUNT_DELETION_DATE", defaultValue = 0)
    private long accountDeletionDate;

    // Stored in millis
    @PreferencesHelper.LongPreference(key = "com.ralratra.android.model.PreferencesModel.EXERCISE_LIST_LAST_REFRESH", defaultValue = 0)
    private long exerciseListLastRefresh;

    @PreferencesHelper.BooleanPreference(key = "com.ralratra.android.model.PreferencesModel.ENABLE_WIFI_AUTOMATICALLY", defaultValue = false)
    private boolean enableWifiAutomatically;

    @PreferencesHelper.BooleanPreference(key = "com.ralratra.android.model.PreferencesModel.CONNECT_BANNER_HIDDEN", defaultValue = false)
    private boolean connectBannerHidden;

    @PreferencesHelper.BooleanPreference(key = "com.ralratra.android.model.PreferencesModel.USER_DONT_SHARE_FACEBOOK", defaultValue = false)
    private boolean dontShareFacebook;

    @PreferencesHelper.BooleanPreference(key = "com.ralratra.android.model.PreferencesModel.USER_DONT_SHARE_TWITTER", defaultValue = false)
    private boolean dontShareTwitter;

    @PreferencesHelper.IntPreference(key = "com.ralratra.android.model.PreferencesModel.USER_DEFAULT_PACT_PRIVACY", defaultValue = 0)
    private int defaultPactPrivacy;

    //region Setup
    public static PreferencesModel getInstance(Context context) {
        // The first caller creates the instance. Later calls return that instance and ignore their
        // own context.
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold the caller's own
            // activity or service context.
            instance = new PreferencesModel(context.getApplicationContext());
        }
        return instance;
    }

    private PreferencesModel(Context context) {
        mContext = context;
        // Loading here means the instance is filled before getInstance returns it.
        load();
    }

    /**
     * Returns the helper's result. Call it after the setters, since they only change fields.
     */
    public boolean commit() {
        return PreferencesHelper.saveFieldsToSharedPreferences(mContext, this, PreferencesModel.class);
    }

    public boolean load() {
        return PreferencesHelper.loadFieldsFromSharedPreferences(mContext, this, PreferencesModel.class);
    }
    //endregion

    public int getDeviceID() { return deviceId; }

    public void setDeviceID(int deviceId) { this.deviceId = deviceId; }

    //region Auth Tokens
    public boolean hasAuthToken() {
        // Null and empty both count as no token.
        return !TextUtils.isEmpty(authToken);
    }

    public void setAuthToken(String token) { authToken = token; }

    public String getAuthToken() {
        return authToken;
    }

    public boolean hasValidHealthAuthToken() {
        Calendar now = GregorianCalendar.getInstance(Locale.getDefault());

        // The empty check runs first, so a cleared token never has its expiration parsed. The
        // token is valid only while the current time is strictly before the expiration.
        return !TextUtils.isEmpty(healthAuthToken) && now.before(getHealthAuthTokenExpiration());
    }

    public void setHealthAuthToken(String token) { healthAuthToken = token; }

    public String getHealthAuthToken() {
        return healthAuthToken;
    }

    public void setHealthAuthTokenExpiration(Calendar calendar) {
        // calendar must be non-null. The expiration is kept as text in the network datetime format
        // and parsed again on each read.
        healthAuthTokenExpiration = PactRequestManager.NET_DATETIME_T_FORMAT.format(calendar.getTime());
    }

    public Calendar getHealthAuthTokenExpiration() { return Utils.getCalendarFromString(healthAuthTokenExpiration, PactRequestManager.NET_DATETIME_T_FORMAT, false); }

    /**
     * Leaves the expiration as an empty string, while clearAllData sets it to null. Both make
     * hasValidHealthAuthToken return false, because the token is null.
     */
    public void clearHealthToken() {
        healthAuthToken = null;
        healthAuthTokenExpiration = "";
    }
    //endregion

    public void setUserLoginEmail(String userLoginEmail) {
        this.userLoginEmail = userLoginEmail;
    }

    public String getUserLoginEmail() {
        return userLoginEmail;
    }

    //region FaceBook
    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessExpires(long facebookAccessExpires) { this.facebookAccessExpires = facebookAccessExpires; };
    //endregion

    //region Twitter
    public void setTwitterAccessToken(String token) {
        this.twitterAccessToken = token;
    }

    public String getTwitterAccessToken() {
        // An empty stored value, including the empty default, comes back as null, so callers see a
        // single "not set" case.
        return TextUtils.isEmpty(twitterAccessToken) ? null : twitterAccessToken;
    }

    public void setTwitterAccessTokenSecret(String secret) {
        this.twitterAccessTokenSecret = secret;
    }

    public String getTwitterAccessTokenSecret() {
        return TextUtils.isEmpty(twitterAccessTokenSecret) ? null : twitterAccessTokenSecret;
    }
    //endregion

    //region Last Profile Refresh Date
    public Calendar getProfileLastRefreshDate() {
        // Unlike the deletion and exercise getters, this never returns null: an unset value of
        // zero gives a Calendar at the epoch.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(new Date(profileLastRefreshDate));

        return cal;
    }

    public void setProfileLastRefreshDate(Calendar date) {
        // Null maps to zero, the same value the field uses for unset.
        if (date == null) {
            profileLastRefreshDate = 0;
        } else {
            profileLastRefreshDate = date.getTimeInMillis();
        }
    }
    //endregion

    public void setLastConversionPromptTime(Calendar time) {
        if (time == null) {
            lastConversionPromptTime = 0;
        } else {
            lastConversionPromptTime = time.getTimeInMillis();
        }
    }

    public void setPreauthKey(String key) { preauthKey = key; }

    //region App Tutorial Methods
    public long getUserAppTutorialsSeen() {
        return userAppTutorialsSeen;
    }

    public void setUserHasSeenTutorial(TutorialType type) {
        // Seen tutorials are bits in one long. OR adds the type's bits without clearing others,
        // and marking the same type twice leaves the mask unchanged. Example: a mask of 1 and a
        // type value of 4 give 5.
        userAppTutorialsSeen |= type.getTypeValue();
    }
    //endregion

    public void setMainTutorialSeen(boolean seen) { mainTutorialSeen = seen; }

    public Calendar getAccountDeletionDate() {
        Calendar cal = null;

        // Zero means unset and returns null instead of a Calendar at the epoch.
        if (accountDeletionDate != 0) {
            cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(new Date(accountDeletionDate));
        }

        return cal;
    }

    public void setAccountDeletionDate(Calendar calendar) {
        if (calendar == null) {
            accountDeletionDate = 0;
        } else {
            accountDeletionDate = calendar.getTimeInMillis();
        }
    }

    public boolean getDontShareFacebook() {
        return dontShareFacebook;
    }

    public void setDontShareFacebook(boolean dontShare) {
        dontShareFacebook = dontShare;
    }

    public boolean getDontShareTwitter() {
        return dontShareTwitter;
    }

    public void setDontShareTwitter(boolean dontShare) {
        dontShareTwitter = dontShare;
    }

    public FeedItemPrivacy getDefaultPactPrivacy() {
        // The stored int is converted through FeedItemPrivacy.fromValue. The stored default is 0.
        return FeedItemPrivacy.fromValue(defaultPactPrivacy);
    }

    public void setDefaultPactPrivacy(FeedItemPrivacy privacy) {
        // privacy must be non-null, because its value is read directly.
        defaultPactPrivacy = privacy.getValue();
    }

    public Calendar getExerciseListLastRefreshDate() {
        Calendar cal = null;

        // As with the deletion date, zero gives null rather than an epoch Calendar.
        if (exerciseListLastRefresh != 0) {
            cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(new Date(exerciseListLastRefresh));
        }

        return cal;
    }

    public void setExerciseListLastRefreshDate(Calendar calendar) {
        if (calendar == null) {
            exerciseListLastRefresh = 0;
        } else {
            exerciseListLastRefresh = calendar.getTimeInMillis();
        }
    }

    public boolean getEnableWifiAutomatically() {
        return enableWifiAutomatically;
    }

    public void setEnableWifiAutomatically(boolean enable) { enableWifiAutomatically = enable; }

    public boolean getConnectBannerHidden() {
        return connectBannerHidden;
    }

    public void setConnectBannerHidden(boolean hidden) {
        connectBannerHidden = hidden;
    }

    /**
     * Resets credentials, tokens, the privacy default and stored dates in memory, including the
     * static health token. The device id, login email, tutorial state and the sharing, Wi-Fi and
     * banner flags are kept. This method does not call commit() itself.
     */
    public void clearAllData() {
        healthAuthToken = null;
        healthAuthTokenExpiration = null;
        authToken = null;
        facebookAccessToken = null;
        facebookAccessExpires = 0;
        twitterAccessToken = null;
        twitterAccessTokenSecret = null;
        defaultPactPrivacy = 0;
        profileLastRefreshDate = 0;
        lastConversionPromptTime = 0;
        accountDeletionDate = 0;
        preauthKey = null;
    }
}
