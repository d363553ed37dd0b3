/*
 * Maps the server's JSON replies onto Jackson-bound classes so a validator can judge each one
 * through responseSuccess and getResponseErrorMessage. The base class reads the shared envelope: a
 * success flag, error text under two possible keys, and an id. Most nested classes extend it and
 * add one payload key with a getter. PermissionsList and Device implement the interface directly,
 * since their top-level JSON carries no such envelope, and PactEmptyResponse overrides success for
 * replies without a payload.
 */
package com.ralratra.android.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.ExerciseModel;
import com.ralratra.android.model.FriendshipModel;
import com.ralratra.android.model.GymModel;
import com.ralratra.android.model.NotificationModel;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.VoteModel;
import com.ralratra.android.model.WithdrawAccountModel;
import com.ralratra.android.model.WorkoutDetailModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.feed.FeedItemModel;
import com.ralratra.android.model.health.BankAccountModel;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.android.model.health.DeductibleCompositeModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactResponseValidator.PactResponseValidatable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTimeComparator;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PactResponse implements PactResponseValidatable {
	
	//defaults to success; the server sends 1 for success and 0 for failure
	@JsonProperty("success")
	protected int mSuccess = 1;
	
	/**
	 * Starts empty so that getResponseErrorMessage skips it when the key is absent;
	 * PactEmptyResponse treats an explicit JSON null here as failure.
	 */
	@JsonProperty("message")
	public String mErrorMessage = "";
	
	/**
	 * Older error key; when this list is non-empty, its first entry wins over message.
	 */
	@JsonProperty("Errors")
	protected ArrayList<String> mDepreciatedErrorMessages = new ArrayList<String>();
	
	/**
	 * Stays 0 when the reply carries no id.
	 */
	@JsonProperty("id")
	protected long mId;

	protected boolean stringNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	/**
	 * Any value other than 1, such as the server's 0, counts as failure, while a reply without the
	 * key keeps the default of 1.
	 */
	@Override
	public boolean responseSuccess() {
		return (mSuccess == 1);
	}

	public long getId() { return mId; }
	
	/**
	 * Returns the first Errors entry if there is one, otherwise message when it is non-empty,
	 * otherwise null; for example, Errors ["x","y"] with message "z" gives "x".
	 */
	@Override
	public String getResponseErrorMessage() {
	    
	    String message = null;
	    if(!mDepreciatedErrorMessages.isEmpty()) {
			message = mDepreciatedErrorMessages.get(0);
		} else if(stringNotEmpty(mErrorMessage)) {
			message = mErrorMessage;
		}
	    
	    return message;
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class PermissionsList extends ArrayList<PermissionModel> implements PactResponseValidatable {
		private static final long serialVersionUID = 1577875482331190219L;

		public PermissionsList() {	}

		@Override
		public boolean responseSuccess() {
			return true;
		}

		@Override
		public String getResponseErrorMessage() {
			return null;
		}
	}

	/**
	 * Special response class for when no JSON data needs to be returned.
	 */
	public static class PactEmptyResponse extends PactResponse {
		@Override
		public boolean responseSuccess() {
			// Succeeds unless the JSON sets message to null explicitly; the success key is not
			// consulted, so success 0 with a text message still passes.
			return mErrorMessage != null;
		}

		@Override
		public String getResponseErrorMessage() {
			return mErrorMessage;
		}
	}

	
	/*
	 * Start Class Definitions
	 */
	
	public static class BankAccountList extends PactResponse {
		/**
		 * Initialised empty so that getAccounts returns an empty list rather than null when the
		 * key is missing.
		 */
		@JsonProperty("bank_accounts")
		protected ArrayList<BankAccountModel> mAccounts = new ArrayList<BankAccountModel>();

		public ArrayList<BankAccountModel> getAccounts() { return mAccounts; }
	}

	public static class BankAccount extends PactResponse {
		@JsonProperty("bank_account")
		protected BankAccountModel mBankAccount;

		public BankAccountModel getBankAccount() { return mBankAccount; }
	}

	public static class DeductibleComposite extends PactResponse {
		@JsonProperty("deductible_composite")
		protected DeductibleCompositeModel mDeductible;

		public DeductibleCompositeModel getDeductible() { return mDeductible; }
	}

	public static class Claims extends PactResponse {
		/**
		 * Has no default, so getClaims returns null when claims is absent, unlike the list fields
		 * initialised empty.
		 */
		@JsonProperty("claims")
		protected ArrayList<ClaimModel> mClaims;

		public ArrayList<ClaimModel> getClaims() { return mClaims; }
	}

	public static class Claim extends PactResponse {
		@JsonProperty("claim")
		protected ClaimModel mClaim;

		public ClaimModel getClaim() { return mClaim; }
	}


	public static class WithdrawAccount extends PactResponse {
		@JsonProperty("withdraw_account")
		protected WithdrawAccountModel mAccount;

		public WithdrawAccountModel getAccount() { return mAccount; }
	}
	
	public static class WithdrawAccounts extends PactResponse {
		/**
		 * Reads a list under the same singular key that WithdrawAccount reads as one object, so
		 * the class chosen must match the shape of the reply.
		 */
		@JsonProperty("withdraw_account")
		protected ArrayList<WithdrawAccountModel> mAccounts = new ArrayList<WithdrawAccountModel>();

		public ArrayList<WithdrawAccountModel> getAccounts() { return mAccounts; }
	}
	
	public static class Friendships extends PactResponse {
		@JsonProperty("friendships")
		protected ArrayList<FriendshipModel> mFriendships = new ArrayList<FriendshipModel>();

		public ArrayList<FriendshipModel> getFriendships() { return mFriendships; }
	}
	
	public static class Delete extends PactResponse {
		@JsonProperty("deleteScheduled")
		protected boolean mDeleteScheduled = false;

		public boolean getDeleteScheduled() { return mDeleteScheduled; }
		/**
		 * True only when the server reported success and did not merely schedule the delete;
		 * success 1 with deleteScheduled true gives false.
		 */
		public boolean getDeleteSuccessful() { return responseSuccess() & !getDeleteScheduled(); }
	}
	
	public static class Vote extends PactResponse {
		@JsonProperty("vote")
		protected VoteModel mVote;

		public VoteModel getVote() { return mVote; }
	} 
	
	public static class Votes extends PactResponse {
		@JsonProperty("vote")
		protected ArrayList<VoteModel> mVotes;

		public ArrayList<VoteModel> getVotes() { return mVotes; }
	} 
	
	public static class Notification extends PactResponse {
		@JsonProperty("notification")
		protected NotificationModel mNotification;
		
		public NotificationModel getNotification() { return mNotification; }
	}
	
	public static class FeedItemList extends PactResponse {
		@JsonProperty("feed_items")
		protected ArrayList<FeedItemModel> mFeedItems;
		
		public ArrayList<FeedItemModel> getFeedItems() { return mFeedItems; }
	}
	
	public static class FeedItem extends PactResponse {
		@JsonProperty("feed_item")
		protected FeedItemModel mFeedItem;
		
		public FeedItemModel getFeedItem() { return mFeedItem; }
	}
	
	public static class WorkoutDetail extends PactResponse {
		@JsonProperty("workout_detail")
		protected WorkoutDetailModel mWorkoutDetail;
		
		public WorkoutDetailModel getWorkoutDetail() { return mWorkoutDetail; }
	}
	
	public static class Attendance extends PactResponse {
		@JsonProperty("Activity")
		protected AttendanceModel mAttendance;
		
		public AttendanceModel getAttendance(){ return mAttendance; }
	}
	
	public static class Attendances extends PactResponse {
		@JsonProperty("Activity")
		protected ArrayList<AttendanceModel> mAttendances = new ArrayList<AttendanceModel>();
        /**
         * The same list may arrive under Activity or activity, so both keys are bound.
         */
        @JsonProperty("activity")
        protected ArrayList<AttendanceModel> mAttendancesLower = new ArrayList<AttendanceModel>();

		/**
		 * The capitalised key wins unless its list is empty; in that case the lowercase list is
		 * returned, which may itself be empty.
		 */
		public ArrayList<AttendanceModel> getAttendances() { return !mAttendances.isEmpty() ? mAttendances : mAttendancesLower; }
	}
	
	public static class PaymentSources extends PactResponse {
		@JsonProperty("payment_source")
		protected ArrayList<PaymentSourceModel> mPaymentSources = new ArrayList<PaymentSourceModel>();

		public ArrayList<PaymentSourceModel> getPaymentSources() { return mPaymentSources; }
	}

	public static class PaymentSource extends PactResponse {
		/**
		 * Shares the payment_source key with PaymentSources, which expects an array where this
		 * class expects an object.
		 */
		@JsonProperty("payment_source")
		protected PaymentSourceModel mPaymentSource;

		public PaymentSourceModel getPaymentSource() { return mPaymentSource; }
	}
	
	public static class Pacts extends PactResponse {
		@JsonProperty("pact")
		protected ArrayList<PactModel> mPacts;
		
		public ArrayList<PactModel> getPacts() { return mPacts; }
		
		/**
		 * Walks the pacts in list order and returns the first of the given type that has started
		 * on or before the date and either has no end or ends on or after it. Only calendar days
		 * are compared, so a pact starting at 18:00 matches a date at 09:00 that same day. Returns
		 * null when none fits.
		 */
		public PactModel getPactContainingDate(Calendar date, PactType type) {
			Iterator<PactModel> iterator = mPacts.iterator();
			while(iterator.hasNext()) {
				PactModel pact = iterator.next();
				//compare by date only, ignoring the time of day
				DateTimeComparator dateOnlyInstance = DateTimeComparator.getDateOnlyInstance();
				
	            if(pact.getPactType() == type
	                    && dateOnlyInstance.compare(pact.getStartDate(), date) <= 0
	                            && (pact.getEndDate() == null
	                                || dateOnlyInstance.compare(pact.getEndDate(), date) >= 0)) {
	                    return pact;
	                }
	        }
	        
	        return null;
		}
	}
	
	public static class Pact extends PactResponse {
		@JsonProperty("pact")
		protected PactModel mPact;
		
		public PactModel getPact() { return mPact; }
	}
	
	public static class Exercise extends PactResponse {
		@JsonProperty("current_time")
		protected String mCurrentTime;
		
		@JsonProperty("Exercise")
		protected ArrayList<ExerciseModel> mExercises;
		
		public ArrayList<ExerciseModel> getExercises() { return mExercises; }
		/**
		 * Parses current_time with the shared request datetime format into a default-locale
		 * Calendar; when parsing throws ParseException or NullPointerException, it returns null
		 * instead of a calendar.
		 */
		public Calendar getCurrentTime(){ 
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			Date currentTime = null;
			try {
				currentTime = PactRequestManager.NET_DATETIME_FORMAT.parse(mCurrentTime);
				cal.setTime(currentTime);
			} catch (ParseException | NullPointerException e) {
				return null;
			}
			
			return cal;
		}
	}
	
	
	public static class Gym extends PactResponse {
		@JsonProperty("gym")
		protected GymModel mGym;
		
		public GymModel getGym() { return mGym; }
	}
	
	public static class NearbyGyms extends PactResponse {
		@JsonProperty("Gym")
		protected ArrayList<GymModel> mGymList;
		
		public ArrayList<GymModel> getGymList() { return mGymList; }
	}
	
	/**
	 * A pool join reply carries both the pool and the payment source, under separate keys.
	 */
	public static class JoinPool extends PactResponse {
		@JsonProperty("pool")
		protected PoolModel mPool;

		@JsonProperty("payment_source")
		protected PaymentSourceModel mPaymentSource;

		public PoolModel getPool() { return mPool; }
		public PaymentSourceModel getPaymentSource() { return mPaymentSource; }
	}

	public static class User extends PactResponse {
		@JsonProperty("user")
		protected UserModel mUser;

		public UserModel getUser() { return mUser; }
	}

	public static class PayPalPreauth extends PactResponse {
		@JsonProperty("preapproval_key")
		protected String mPreauthKey;

		public String getPreauthKey() { return mPreauthKey; }
	}

	/**
	 * Wraps the nested device object, which is itself parsed as a PactResponse, so success, error
	 * text and id all come from inside that object rather than from the top level.
	 */
	public static class Device implements PactResponseValidatable {

		@JsonProperty("device")
		protected DeviceResponse mDevice;

		public long getDeviceId() { return mDevice.getId(); }

		@Override
		public boolean responseSuccess() {
			// A reply without a device key counts as failure.
			return mDevice != null && mDevice.responseSuccess();
		}

		@Override
		public String getResponseErrorMessage() {
			return mDevice != null ? mDevice.getResponseErrorMessage() : null;
		}

		private static class DeviceResponse extends PactResponse {}
	}
}
