/*
 * A client for the app's REST API. Each public method names an HTTP method, a path under the
 * configured base URL, the form parameters, and the PactResponse type Jackson should bind, then
 * hands them to send. send fills an AQuery AjaxCallback and starts the request. Calls that need a
 * signed-in user go through auth(), and health calls go through health(); both check the stored
 * token in PreferencesModel and throw before anything is sent. The reply arrives on the caller's
 * PactCallback, and parameters are built by params and nest, which drop nulls and keep order.
 */
package com.ralratra.android.network.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.R;
import com.ralratra.android.connectapp.AppType;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.BadHealthAuthTokenException;
import com.ralratra.android.model.BaseModel;
import com.ralratra.android.model.ExerciseModel;
import com.ralratra.android.model.FriendshipModel;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.WithdrawAccountModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.attendance.InProgressAttendance;
import com.ralratra.android.model.feed.FeedItemPrivacy;
import com.ralratra.android.model.feed.FeedItemUserModel;
import com.ralratra.android.model.feed.VoteableModel;
import com.ralratra.android.model.health.BankAccountModel;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.asynctask.StripeCreateTokenTask;
import com.ralratra.android.network.binding.JacksonTransformer;
import com.stripe.model.Token;

import org.json.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Client of the app's API server. Each call sends form parameters (query parameters for GET and
 * DELETE) through AQuery with the session cookie and the versioned Accept header, and the reply
 * is bound by Jackson to the PactResponse class that the callback reads. Calls that need a
 * signed-in user throw before sending when there is no session token.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PactRequestManager {

	// The date-only form used for pact and break dates. It uses the US locale so digits and
	// separators do not vary with the device language.
	public static final SimpleDateFormat NET_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	public static final SimpleDateFormat NET_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	// The T-separated form matches the server's timestamps. The models parse created_at and dates
	// with it, and veggie attendances send their time in it.
	public static final SimpleDateFormat NET_DATETIME_T_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	/** System property holding the server's base URL (ending in '/'); no fixed host is built in. */
	private static final String URL_SETTING = "pact.api.url";
	// Used when the pact.api.url property is unset. It is the loopback address, so reaching a real
	// server needs the property set.
	private static final String DEFAULT_URL = "http://127.0.0.1:8080/";
	// The name of the cookie that carries the session token on every request made while a token is
	// stored.
	private static final String AUTH_COOKIE = "iphone_auth_token";
	// Selects the Accept header value that send attaches to every request.
	private static final PactRequestApiVersion API_VERSION = PactRequestApiVersion.V6;
	// Short aliases for AQuery's method constants, so each call reads like its HTTP verb.
	private static final int GET = AQuery.METHOD_GET, POST = AQuery.METHOD_POST, PUT = AQuery.METHOD_PUT, DELETE = AQuery.METHOD_DELETE;

	private final Context mContext;

	public PactRequestManager(Context context) {
		mContext = context;
	}

	public static String getPactURL() {
		// Read on every request, so a change to the system property takes effect on the next call
		// without rebuilding this object.
		return System.getProperty(URL_SETTING, DEFAULT_URL);
	}

	// Users and the session

	public void login(String email, String password, PactCallback callback) {
		// Sent without auth(), so it works when no session token is stored.
		send(POST, "api/users/login", params("email", email, "password", password), PactResponse.PactEmptyResponse.class, callback);
	}

	public void facebookLogin(String facebookToken, PactCallback callback) {
		send(POST, "api/users/facebook_login", params("facebook_token", facebookToken), PactResponse.PactEmptyResponse.class, callback);
	}

	public void createUserEmail(String name, String email, String password, String passwordConfirmation, int downloadId, PactCallback callback) {
		// Only null arguments are left out of the form; an empty string is still sent as an empty
		// value.
		send(POST, "api/users", params("name", name, "email", email, "password", password,
				"password_confirmation", passwordConfirmation, "download_id", downloadId), PactResponse.User.class, callback);
	}

	public void createFacebookUser(String facebookToken, int downloadId, PactCallback callback) {
		send(POST, "api/users/facebook", params("facebook_token", facebookToken, "download_id", downloadId), PactResponse.User.class, callback);
	}

	public void getProfile(boolean refresh, PactCallback callback) throws BadAuthTokenException {
		// auth() throws BadAuthTokenException before any request when no session token is stored.
		// refresh goes into the query string as true or false.
		auth().send(GET, "api/users/me", params("refresh", refresh), PactResponse.User.class, callback);
	}

	public void changePassword(String currentPassword, String password, String passwordConfirmation, PactCallback callback) throws BadAuthTokenException {
		auth().send(PUT, "api/users/me/password", params("current_password", currentPassword, "password", password,
				"password_confirmation", passwordConfirmation), PactResponse.class, callback);
	}

	public void updateProfilePicture(String profilePictureUrl, PactCallback callback) throws BadAuthTokenException {
		auth().send(PUT, "api/users/me/profile_picture", params("profile_picture", profilePictureUrl), PactResponse.User.class, callback);
	}

	public void markUserProgramType(String programType, PactCallback callback) throws BadAuthTokenException {
		auth().send(PUT, "api/users/me/program_type", params("program_type", programType), PactResponse.class, callback);
	}

	public void sendPromoCode(String code, PactCallback callback) {
		// Unlike the other api/users/me calls, this one does not go through auth(), so it throws
		// nothing without a token; send still adds the cookie when a token exists.
		send(POST, "api/users/me/promo_codes", params("code", code), PactResponse.class, callback);
	}

	public void freezeAccount(PactCallback callback) throws BadAuthTokenException {
		// params() with no arguments gives an empty map, so this POST carries no form fields.
		auth().send(POST, "api/users/me/freeze", params(), PactResponse.Pacts.class, callback);
	}

	public void deleteAccount(PactCallback callback) throws BadAuthTokenException {
		// DELETE parameters go in the query string; with an empty map the URL gets no question
		// mark.
		auth().send(DELETE, "api/users/me", params(), PactResponse.Delete.class, callback);
	}

	public void cancelDeleteAccount(PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/users/me/cancel_delete", params(), PactResponse.class, callback);
	}

	public void registerDevice(String token, PactCallback callback) {
		send(POST, "api/devices", params("token", token), PactResponse.Device.class, callback);
	}

	// Pacts, breaks, pools and payment

	public void createPact(int days, int stakes, PactType type, boolean signUp, PactCallback callback) throws BadAuthTokenException {
		createPact(days, stakes, type, null, null, signUp, callback);
	}

	public void createPact(int days, int stakes, PactType type, PoolModel pool, PaymentSourceModel paymentSource, boolean signUp, PactCallback callback) throws BadAuthTokenException {
		// A null pool drops pool_id from the form. The pact type is sent as PactType.getType().
		Map<String, Object> params = params("days_committed", days, "stakes", stakes, "pact_type", type.getType(),
				"signup", signUp, "pool_id", pool == null ? null : pool.getId());
		// nest adds the payment source fields as payment_source[key]. If getExistingSourceParams
		// returns null, nothing is added.
		auth().send(POST, "api/pacts", nest(params, "payment_source", PaymentSourceModel.getExistingSourceParams(paymentSource)), PactResponse.Pact.class, callback);
	}

	public void addPoolAndPaymentSourceToPact(PactModel pact, PoolModel pool, PaymentSourceModel paymentSource, PactCallback callback) throws BadAuthTokenException {
		// pool must not be null here, unlike in createPact, because pool.getId() is called
		// directly.
		auth().send(PUT, "api/pacts/" + pact.getId() + "/pool", nest(params("pool_id", pool.getId()), "payment_source",
				PaymentSourceModel.getExistingSourceParams(paymentSource)), PactResponse.class, callback);
	}

	public void getPacts(Calendar date, boolean includeActivity, PactCallback callback) throws BadAuthTokenException {
		// format turns a null date into null, so it is left out of the query rather than sent as
		// the text null.
		auth().send(GET, "api/pacts", params("date", format(NET_DATE_FORMAT, date), "include_activity", includeActivity), PactResponse.Pacts.class, callback);
	}

	public void changePact(PactModel pact, int days, int stakes, PactCallback callback) throws BadAuthTokenException {
		auth().send(PUT, "api/pacts/" + pact.getId(), params("days_committed", days, "stakes", stakes), PactResponse.Pacts.class, callback);
	}

	public void scheduleBreak(PactType type, Calendar startDate, Calendar endDate, int progressMessage, PactCallback callback) throws BadAuthTokenException {
		// Both dates are sent in yyyy-MM-dd form. progress attaches a blocking dialog showing the
		// progressMessage string resource for the length of the request.
		auth().send(POST, "api/breaks", params("pact_type", type.getType(), "start_date", format(NET_DATE_FORMAT, startDate),
				"end_date", format(NET_DATE_FORMAT, endDate)), PactResponse.Pact.class, progress(callback, progressMessage));
	}

	public void cancelBreak(PactType type, int progressMessage, PactCallback callback) throws BadAuthTokenException {
		// Only the pact type identifies the break. Because DELETE puts parameters in the URL, the
		// request becomes api/breaks?pact_type= followed by the encoded type.
		auth().send(DELETE, "api/breaks", params("pact_type", type.getType()), PactResponse.Pacts.class, progress(callback, progressMessage));
	}

	public void registerForD5Trial(PactType type, int trialId, PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/trials", params("pact_type", type.getType(), "trial_id", trialId), PactResponse.class, callback);
	}

	public void joinPool(String identifier, PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/pools/join", params("identifier", identifier), PactResponse.JoinPool.class, callback);
	}

	public void createOrUpdatePaymentSource(PaymentSourceModel existing, Token stripeToken, PactCallback callback) throws BadAuthTokenException {
		// Both overloads reduce to savePaymentSource, with the provider-specific fields built by
		// PaymentSourceModel.
		savePaymentSource(existing, PaymentSourceModel.getStripeParams(stripeToken), callback);
	}

	public void createOrUpdatePaymentSource(PaymentSourceModel existing, String payPalPreapprovalKey, PactCallback callback) throws BadAuthTokenException {
		savePaymentSource(existing, PaymentSourceModel.getPayPalParams(payPalPreapprovalKey), callback);
	}

	private void savePaymentSource(PaymentSourceModel existing, Map<String, Object> params, PactCallback callback) throws BadAuthTokenException {
		// With no existing source this POSTs to api/payment_sources; with a source whose id is 42
		// it PUTs to api/payment_sources/42. A null params map is replaced by an empty one before
		// send.
		auth().send(existing == null ? POST : PUT, "api/payment_sources" + (existing == null ? "" : "/" + existing.getId()),
				params == null ? params() : params, PactResponse.PaymentSource.class, callback);
	}

	public void preauthorizeUserPayPal(PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/payment_sources/paypal_preauth", params(), PactResponse.PayPalPreauth.class, callback);
	}

	/** Asks Stripe for a card token; the listener gets the token or Stripe's error. */
	public void sendCreditCardInfo(String number, Calendar expiration, String cvc, StripeCreateTokenTask.StripeTokenCreationListener listener) {
		// This call does not go through send, so it gets no session cookie and no auth() check.
		Map<String, Object> card = new HashMap<String, Object>();
		card.put("number", number);
		// Without an expiration, exp_month and exp_year are left out of the card map.
		if (expiration != null) {
			// Calendar.MONTH counts from 0, so adding 1 gives a month from 1 to 12: a Calendar set
			// in March yields 2 here and sends 3.
			card.put("exp_month", expiration.get(Calendar.MONTH) + 1);
			card.put("exp_year", expiration.get(Calendar.YEAR));
		}
		card.put("cvc", cvc);
		Map<String, Object> details = new HashMap<String, Object>();
		details.put("card", card);
		new StripeCreateTokenTask(mContext, listener).execute(details);
	}

	// Gyms, workouts and activities

	public void getNearbyGyms(double latitude, double longitude, double radius, boolean refresh, PactCallback callback) throws BadAuthTokenException {
		// Coordinates and radius go into the query string as the text of each double; for example,
		// latitude 40.5 becomes latitude=40.5.
		auth().send(GET, "api/gyms/nearby", params("latitude", latitude, "longitude", longitude, "radius", radius, "refresh", refresh),
				PactResponse.NearbyGyms.class, callback);
	}

	public void getGym(long gymId, PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/gyms/" + gymId, params(), PactResponse.Gym.class, callback);
	}

	public void createGym(String name, String address, double latitude, double longitude, double radius, PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/gyms", params("name", name, "address", address, "latitude", latitude, "longitude", longitude, "radius", radius),
				PactResponse.Gym.class, callback);
	}

	public void checkIn(long gymId, Location location, PactCallback callback) throws BadAuthTokenException {
		// location must not be null, because latitude, longitude and accuracy are all read from
		// it.
		auth().send(POST, "api/attendances/check_in", params("gym_id", gymId, "latitude", location.getLatitude(), "longitude", location.getLongitude(),
				"accuracy", location.getAccuracy()), PactResponse.Attendance.class, callback);
	}

	/**
	 * With storeIfFails, a checkout the server does not confirm is kept locally as failed. A model
	 * holding no attendance (the cache's empty placeholder) has nothing to check out.
	 */
	public void checkOut(final InProgressAttendance<?> attendance, final boolean storeIfFails, final PactCallback callback) throws BadAuthTokenException {
		// This check runs before auth(), so an empty placeholder gets an answer even without a
		// session token.
		if (attendance.getAttendance() == null) {
			// Nothing was checked in on the server; the caller is still answered, with no attendance.
			callback.callback(null, null, new AjaxStatus());
			return;
		}
		// The attendance supplies its own extra check-out parameters, so each kind of in-progress
		// attendance can add its own fields.
		auth().send(POST, "api/attendances/" + attendance.getId() + "/check_out", attendance.getExtraCheckOutParams(), PactResponse.Attendance.class,
				new PactCallback<PactResponse.Attendance>() {
					@Override
					public void callback(String url, PactResponse.Attendance response, AjaxStatus status) {
						// A reply counts as failed in three cases: the HTTP code is not 2xx,
						// nothing was bound, or responseSuccess() is false. The 2xx test uses
						// integer division, so 201/100 is 2, 404/100 is 4, and any negative
						// network-error code gives a quotient other than 2. The attendance is
						// saved as failed before the caller's callback runs.
						if (storeIfFails && (status.getCode() / 100 != 2 || response == null || !response.responseSuccess())) {
							attendance.saveAsFailed();
						}
						// The caller is always answered with the original url, response and
						// status, whether or not the attendance was saved as failed.
						callback.callback(url, response, status);
					}
				});
	}

	public void startHomeWorkout(PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/attendances/home_workout", params(), PactResponse.Attendance.class, callback);
	}

	public void createVeggieAttendance(Calendar time, String photoUrl, String message, PactCallback callback) throws BadAuthTokenException {
		// The time goes in the T-separated datetime form, the same form the models parse from the
		// server.
		auth().send(POST, "api/attendances/veggie", params("time", format(NET_DATETIME_T_FORMAT, time), "photo_url", photoUrl, "message", message),
				PactResponse.Attendance.class, callback);
	}

	public void loadVoteableItems(PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/attendances/voteable", params(), PactResponse.Attendances.class, callback);
	}

	public void getVotes(VoteableModel<?> voteable, PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/attendances/" + voteable.getId() + "/votes", params(), PactResponse.Votes.class, callback);
	}

	public void vote(VoteableModel<?> voteable, String message, boolean opinion, PactCallback callback) throws BadAuthTokenException {
		// opinion is sent as true or false, and a null message is dropped from the form.
		auth().send(POST, "api/attendances/" + voteable.getId() + "/votes", params("message", message, "opinion", opinion), PactResponse.Vote.class, callback);
	}

	public void flagUser(FeedItemUserModel user, AttendanceModel attendance, int reason, PactCallback callback) throws BadAuthTokenException {
		// The flag is posted under the attendance's path, with the flagged user's id and the
		// reason code in the form.
		auth().send(POST, "api/attendances/" + attendance.getId() + "/flags", params("user_id", user.getId(), "reason", reason), PactResponse.class, callback);
	}

	public void getExerciseList(Calendar since, int offset, PactCallback callback) throws BadAuthTokenException {
		// since uses the space-separated datetime form, unlike the T form used for veggie
		// attendances; a null since is omitted.
		auth().send(GET, "api/exercises", params("since", format(NET_DATETIME_FORMAT, since), "offset", offset), PactResponse.Exercise.class, callback);
	}

	public void getWorkoutDetails(long workoutDetailId, PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/workout_details/" + workoutDetailId, params(), PactResponse.WorkoutDetail.class, callback);
	}

	/** Sends each exercise in the units of the workout_detail reply (sets/reps, metres, minutes). */
	public void saveWorkoutDetails(String title, String workoutType, String notes, long attendanceId, List<ExerciseModel> exercises, PactCallback callback) throws BadAuthTokenException {
		List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
		for (ExerciseModel exercise : exercises) {
			// Type 0 sends value1 and value2 as sets and reps. Any other type sends value2 as
			// minutes, and type 1 also sends a distance.
			int type = exercise.getType();
			BigDecimal value1 = exercise.getValue1(), value2 = exercise.getValue2();
			// For type 1, value1 is multiplied by 1609.344, the number of metres in a mile, and
			// rounded half up to whole metres: 3.1 gives 4988.9664, which is sent as 4989. A null
			// value1, or any other null field, drops that key from the exercise's map.
			details.add(params("exercise_id", exercise.getId(), "exercise_type", type,
					"sets", type == 0 ? value1 : null, "reps", type == 0 ? value2 : null,
					"distance_in_mtrs", type == 1 && value1 != null ? value1.multiply(new BigDecimal("1609.344")).setScale(0, RoundingMode.HALF_UP) : null,
					"time_in_mins", type != 0 ? value2 : null));
		}
		// All the exercise maps are sent as one JSON array string in exercise_details; an empty
		// exercise list sends [].
		auth().send(POST, "api/attendances/" + attendanceId + "/workout_details", params("title", title, "workout_type", workoutType, "notes", notes,
				"exercise_details", new JSONArray(details).toString()), PactResponse.class, callback);
	}

	public void sendBugReport(int category, String comment, boolean hasPaymentSource, PactCallback callback) throws BadAuthTokenException {
		// The shorter overloads pass null for pact and attendance, so those ids are left out of
		// the form.
		sendBugReport(category, null, null, comment, hasPaymentSource, callback);
	}

	public void sendBugReport(int category, PactModel pact, String comment, boolean hasPaymentSource, PactCallback callback) throws BadAuthTokenException {
		sendBugReport(category, pact, null, comment, hasPaymentSource, callback);
	}

	public void sendBugReport(int category, PactModel pact, AttendanceModel attendance, String comment, boolean hasPaymentSource, PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/bug_reports", params("category", category, "pact_id", pact == null ? null : pact.getId(),
				"attendance_id", attendance == null ? null : attendance.getId(), "comment", comment, "has_payment_source", hasPaymentSource),
				PactResponse.class, callback);
	}

	// Notifications

	public void getNotification(long notificationId, PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/notifications/" + notificationId, params(), PactResponse.Notification.class, callback);
	}

	/** Sets one status flag of a notification, e.g. "seen" or "received". */
	public void markNotificationStatus(long notificationId, String status, boolean value, PactCallback callback) throws BadAuthTokenException {
		// The status string becomes the parameter name itself, so status seen with value true
		// sends seen=true.
		auth().send(PUT, "api/notifications/" + notificationId, params(status, value), PactResponse.class, callback);
	}

	// Feed and friends

	public void loadFeed(int offset, PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/feed_items", params("offset", offset), PactResponse.FeedItemList.class, callback);
	}

	/** A negative id creates a new feed item; complete is false while a photo is still to come. */
	public void updateOrCreateFeedItem(long feedItemId, String title, String message, int type, BaseModel<?> object, FeedItemPrivacy privacy, boolean complete, PactCallback callback) throws BadAuthTokenException {
		// A negative id POSTs to api/feed_items; an id of 0 or more PUTs to api/feed_items/{id}.
		// object is optional and its id is dropped when it is null, but privacy must not be null
		// because getValue() is called on it.
		auth().send(feedItemId < 0 ? POST : PUT, "api/feed_items" + (feedItemId < 0 ? "" : "/" + feedItemId), params("title", title, "message", message,
				"type", type, "object_id", object == null ? null : object.getId(), "privacy", privacy.getValue(), "complete", complete),
				PactResponse.FeedItem.class, callback);
	}

	public void createFeedImage(long feedItemId, String imageUrl, PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/feed_items/" + feedItemId + "/images", params("url", imageUrl), PactResponse.class, callback);
	}

	public void getUserFriendships(List<String> emails, PactCallback callback) throws BadAuthTokenException {
		// The whole email list goes as a single parameter holding a JSON array string.
		auth().send(POST, "api/friendships/find", params("emails", new JSONArray(emails).toString()), PactResponse.Friendships.class, callback);
	}

	public void getUserFriendships(long serviceId, List<String> appUserIds, PactCallback callback) throws BadAuthTokenException {
		// appUserIds likewise become one JSON array string, sent alongside the connected service's
		// id.
		auth().send(POST, "api/friendships/find", params("api_service_id", serviceId, "app_user_ids", new JSONArray(appUserIds).toString()),
				PactResponse.Friendships.class, callback);
	}

	public void updateFriendships(List<FriendshipModel> friendships, PactCallback callback) throws BadAuthTokenException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (FriendshipModel friendship : friendships) {
			// Each friendship is reduced to its id and active flag before the whole list is sent
			// as one JSON array string.
			list.add(params("id", friendship.getId(), "active", friendship.isActive()));
		}
		auth().send(PUT, "api/friendships", params("friendships", new JSONArray(list).toString()), PactResponse.PactEmptyResponse.class, callback);
	}

	// Connected apps

	public void getUserPermissions(boolean refresh, PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/permissions", params("refresh", refresh), PactResponse.PermissionsList.class, callback);
	}

	public void saveUserPermission(long serviceId, String token, boolean permission, int progressMessage, PactCallback callback) throws BadAuthTokenException {
		// This overload wraps the callback with a progress dialog before delegating. It passes
		// null for the app user id, secret and description, which params then drops.
		saveUserPermission(serviceId, null, token, null, permission, null, progress(callback, progressMessage));
	}

	public void saveUserPermission(long serviceId, String token, boolean permission, String description, PactCallback callback) throws BadAuthTokenException {
		saveUserPermission(serviceId, null, token, null, permission, description, callback);
	}

	public void saveUserPermission(long serviceId, String appUserId, String token, String secret, boolean permission, String description, PactCallback callback) throws BadAuthTokenException {
		// The reply binds directly to PermissionModel rather than to a PactResponse wrapper.
		auth().send(POST, "api/permissions", params("api_service_id", serviceId, "app_user_id", appUserId, "token", token, "secret", secret,
				"permission", permission, "description", description), PermissionModel.class, callback);
	}

	public void deleteUserPermission(PermissionModel permission, PactCallback callback) throws BadAuthTokenException {
		// The permission is addressed by its API service id, not by its own id.
		auth().send(DELETE, "api/permissions/" + permission.getApiServiceId(), params(), PactResponse.PactEmptyResponse.class, callback);
	}

	public void syncApiApp(AppType appType, PactCallback callback) throws BadAuthTokenException {
		// Posts to the sync path for the app type's service id, and the reply is bound as a list
		// of attendances.
		auth().send(POST, "api/permissions/" + appType.getServiceId() + "/sync", params(), PactResponse.Attendances.class, callback);
	}

	// Rewards and withdrawals

	public void getWithdrawAccounts(PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/withdraw_accounts", params(), PactResponse.WithdrawAccounts.class, callback);
	}

	public void refreshWithdrawAccount(WithdrawAccountModel account, PactCallback callback) throws BadAuthTokenException {
		auth().send(GET, "api/withdraw_accounts/" + account.getId(), params(), PactResponse.WithdrawAccount.class, callback);
	}

	public void authorizePayPalWithdrawAccount(String code, PactCallback callback) throws BadAuthTokenException {
		auth().send(POST, "api/withdraw_accounts", params("code", code), PactResponse.WithdrawAccount.class, callback);
	}

	public void makeWithdrawal(WithdrawAccountModel account, BigDecimal amount, PactCallback callback) throws BadAuthTokenException {
		// account must not be null, because account.getId() is called directly.
		auth().send(POST, "api/withdrawals", params("withdraw_account_id", account.getId(), "amount", amount), PactResponse.class, callback);
	}

	// Health: these carry the health token that loginHealth returned

	public void loginHealth(String email, String password, PactCallback callback) {
		// Not wrapped in health(), so it can be sent with no stored health token; the reply binds
		// to OAuthResponse.
		send(POST, "api/health/login", params("email", email, "password", password), OAuthResponse.class, callback);
	}

	public void getBankAccounts(boolean refresh, PactCallback callback) throws BadHealthAuthTokenException {
		// health() throws BadHealthAuthTokenException before sending when PreferencesModel reports
		// no valid health token. send adds the token as a Bearer header because the path starts
		// with api/health/.
		health().send(GET, "api/health/bank_accounts", params("refresh", refresh), PactResponse.BankAccountList.class, callback);
	}

	public void createBankAccount(String href, PactCallback callback) throws BadHealthAuthTokenException {
		health().send(POST, "api/health/bank_accounts", params("href", href), PactResponse.BankAccount.class, callback);
	}

	public void deleteBankAccount(BankAccountModel account, PactCallback callback) throws BadHealthAuthTokenException {
		health().send(DELETE, "api/health/bank_accounts/" + account.getId(), params(), PactResponse.PactEmptyResponse.class, callback);
	}

	public void getClaims(PactCallback callback) throws BadHealthAuthTokenException {
		health().send(GET, "api/health/claims", params(), PactResponse.Claims.class, callback);
	}

	public void createClaim(String title, Collection<String> imageUrls, PactCallback callback) throws BadHealthAuthTokenException {
		// The image URLs go as one JSON array string under images; an empty collection sends [].
		health().send(POST, "api/health/claims", params("title", title, "images", new JSONArray(imageUrls).toString()), PactResponse.Claim.class, callback);
	}

	public void updateClaim(ClaimModel claim, Collection<String> imageUrls, PactCallback callback) throws BadHealthAuthTokenException {
		// Only the images are sent, with the claim's id in the path.
		health().send(PUT, "api/health/claims/" + claim.getId(), params("images", new JSONArray(imageUrls).toString()), PactResponse.Claim.class, callback);
	}

	public void getDeductibleHistory(PactCallback callback) throws BadHealthAuthTokenException {
		health().send(GET, "api/health/deductible", params(), PactResponse.DeductibleComposite.class, callback);
	}

	// Sending

	private PactRequestManager auth() throws BadAuthTokenException {
		// Checks only that a token is stored, not that the server still accepts it. Returning this
		// lets calls chain as auth().send(...).
		if (!PreferencesModel.getInstance(mContext).hasAuthToken()) {
			throw new BadAuthTokenException(mContext.getString(R.string.null_auth_token_title), mContext.getString(R.string.null_auth_token_message));
		}
		return this;
	}

	private PactRequestManager health() throws BadHealthAuthTokenException {
		// Throws when PreferencesModel reports no valid health token. The exception carries the
		// auth-failed title and text from resources.
		if (!PreferencesModel.getInstance(mContext).hasValidHealthAuthToken()) {
			throw new BadHealthAuthTokenException(mContext.getString(R.string.dialog_title_auth_failed), mContext.getString(R.string.dialog_auth_failed_text));
		}
		return this;
	}

	private void send(int method, String path, Map<String, Object> params, Class type, AjaxCallback callback) {
		PreferencesModel preferences = PreferencesModel.getInstance(mContext);
		// The path is appended with no separator, so the base URL must end in '/'.
		String url = getPactURL() + path;
		if (method == GET || method == DELETE) {
			// AQuery would turn a GET with parameters into a POST, so they go in the URL
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// Each key and each value is percent-encoded with Uri.encode after String.valueOf,
				// so a boolean sends true or false and a space becomes %20. The first pair starts
				// with ? and each later pair with &.
				query.append(query.length() == 0 ? '?' : '&').append(Uri.encode(param.getKey())).append('=').append(Uri.encode(String.valueOf(param.getValue())));
			}
			url += query;
		} else {
			// POST and PUT instead hand the map to AQuery as form parameters.
			callback.params(params);
		}
		callback.url(url);
		callback.type(type);
		callback.method(method);
		// JacksonTransformer binds the reply body to type, and the callback receives that object
		// as its response.
		callback.transformer(new JacksonTransformer());
		callback.header("Accept", API_VERSION.getAcceptHeader());
		if (preferences.hasAuthToken()) {
			// The cookie is added whenever a token is stored, even for calls that skip auth(),
			// such as login or sendPromoCode.
			callback.cookie(AUTH_COOKIE, preferences.getAuthToken());
		}
		// The Bearer header is added only on api/health/ paths, so the health token is never sent
		// on other calls. It is also added to api/health/login when a health token is already
		// stored.
		if (path.startsWith("api/health/") && preferences.getHealthAuthToken() != null) {
			callback.header("Authorization", "Bearer " + preferences.getHealthAuthToken());
		}
		// A new AQuery is created per request from the stored context. The request runs
		// asynchronously, and the callback is invoked when it completes.
		new AQuery(mContext).ajax(callback);
	}

	/** Shows a progress dialog with the given message while the request runs. */
	private PactCallback progress(PactCallback callback, int messageRes) {
		// Not cancelable, so the user cannot dismiss it while the request runs. AQuery shows it
		// when the request starts and dismisses it when it finishes.
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage(mContext.getString(messageRes));
		// Returns the same callback object, now carrying the dialog, so it can be passed straight
		// to send.
		callback.progress(dialog);
		return callback;
	}

	/** Key/value pairs in order; null values are left out. */
	private static Map<String, Object> params(Object... keysAndValues) {
		// A LinkedHashMap keeps the argument order, so query strings and forms list parameters as
		// written.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Arguments must come in key/value pairs with String keys. An odd count throws
		// ArrayIndexOutOfBoundsException at the last key, and a non-String key paired with a
		// non-null value throws ClassCastException. For params("a", 1, "b", null) the result is
		// just {a=1}.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// A repeated key keeps its later non-null value, because put replaces the earlier one.
			if (keysAndValues[i + 1] != null) {
				params.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		}
		return params;
	}

	/** Adds the inner parameters as name[key]. */
	private static Map<String, Object> nest(Map<String, Object> params, String name, Map<String, Object> inner) {
		// A null inner map leaves params unchanged. Otherwise, an inner key k under the name
		// payment_source becomes payment_source[k]. The passed map is changed in place and
		// returned.
		if (inner != null) {
			for (Map.Entry<String, Object> param : inner.entrySet()) {
				params.put(name + "[" + param.getKey() + "]", param.getValue());
			}
		}
		return params;
	}

	private static String format(SimpleDateFormat format, Calendar date) {
		// Returns null for a null date, so optional dates reach params as null and are dropped
		// there.
		return date == null ? null : format.format(date.getTime());
	}
}
