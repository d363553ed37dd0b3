/*
 * Holds a user profile read from JSON, along with current pacts and payment sources set in code,
 * and derives totals and statuses from them. Reward balances are summed across all accounts or
 * across withdrawable accounts only. Permissions and payment sources are replaced by key: adding
 * an entry first removes any existing entries with the same service id or payment source id. Paid
 * status, the latest regular pact end date and the health checks each scan the current pact list
 * in order.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"unused", "ConstantConditions"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserModel extends BaseModel<UserModel> {

    @JsonProperty("name")
    private String userFullName;

    @JsonProperty("paypalEmail")
    private String payPalEmail = null;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("delete_request_time")
    private String deleteRequestTime;

    @JsonProperty("permissions")
    protected ArrayList<PermissionModel> mPermissions;

    @JsonProperty("total_workouts")
    private int totalWorkouts;

    @JsonProperty("profile_picture")
    private String profilePhotoUrl;

    @JsonProperty("reward_account")
    private List<RewardAccountModel> rewardAccounts = new ArrayList<>();

    // Has no JSON property, so it is filled only through setCurrentPacts.
    private ArrayList<PactModel> currentPacts = new ArrayList<>();

    private ArrayList<PaymentSourceModel> paymentSources = new ArrayList<>();

    // Each constant carries an int code: 0 for unpaid, 1 for paid, 2 for FDC.
    public static enum PaidStatus {

        FDC(2),
        UNPAID(0),
        PAID(1);

        private PaidStatus(int value) {
            this.value = value;
        }
        private int value;
    }

    //region Setters and Getters
    public void setUserFullName(String userFullName) { this.userFullName = userFullName; }

    public String getCreatedAt() { return createdAt; }

    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }

    public void setPayPalEmail(String paypalEmail) { this.payPalEmail = paypalEmail;}

    public String getUserFullName() {
        return userFullName;
    }

    public String getDeleteRequestTime() {
        return deleteRequestTime;
    }

    public void setDeleteRequestTime(String deleteRequestTime) {
        this.deleteRequestTime = deleteRequestTime;
    }

    public BigDecimal getAmountEarned() {
        // Each account's balance must be non-null. Example: balances 5 and 3 give 8, whatever
        // their withdrawable flags.
        BigDecimal result = new BigDecimal(0);
        if (rewardAccounts != null) {
            for (RewardAccountModel account : rewardAccounts) {
                result = result.add(account.getBalance());
            }
        }
        return result;
    }

    public BigDecimal getAvailableRewards() {
        BigDecimal result = new BigDecimal(0);
        if (rewardAccounts == null) return result;
        // Only withdrawable accounts count, so with 5 withdrawable and 3 not, the result is 5. A
        // null list gives zero.
        for (RewardAccountModel account: rewardAccounts) {
            if (account.isWithdrawable()) {
                result = result.add(account.getBalance());
            }
        }
        return result;
    }

    public int getTotalActivities() { return totalWorkouts; }

    public void setTotalActivities(int total) { totalWorkouts = total; }

    public String getProfilePhotoURL() { return profilePhotoUrl; }

    public void setProfilePhotoURL(String url) { profilePhotoUrl = url; }

    public Calendar getCreationDate() { return Utils.getCalendarFromString(createdAt, PactRequestManager.NET_DATETIME_T_FORMAT, true); }

    public String getPayPalEmail() { return payPalEmail; }

    public ArrayList<PermissionModel> getPermissions() {
        // Creates the list on first use, so callers always get a non-null list they can add to.
        if (mPermissions == null) {
            mPermissions = new ArrayList<>();
        }

        return mPermissions;
    }

    public void addPermission(final PermissionModel permission) {
        if (mPermissions == null) {
            mPermissions = new ArrayList<>();
        }

        // Remove any existing versions of the matching permission
        ArrayList<PermissionModel> permissions = new ArrayList<>(mPermissions);
        // Looping over a copy lets matches be removed from mPermissions without a
        // ConcurrentModificationException. Every entry with the same service id is removed, not
        // just the first.
        for (PermissionModel existingPermission : permissions) {
            if (existingPermission.getApiServiceId() == permission.getApiServiceId()) {
                mPermissions.remove(existingPermission);
            }
        }

        // The new permission goes at the end of the list.
        mPermissions.add(permission);
    }

    public void removePermission(final PermissionModel permission) {
        if (mPermissions != null) {
            mPermissions.remove(permission);
        }
    }

    public void setPermissions(List<PermissionModel> permissions) {
        // Copies the given list, so later changes to the caller's list do not reach this one.
        // permissions must be non-null.
        mPermissions = new ArrayList<>(permissions);
    }

    public List<RewardAccountModel> getRewardAccounts() {return rewardAccounts;}

    public void setRewardAccounts(List<RewardAccountModel> rewardAccounts) {
        // Sorts the caller's list in place before keeping it: non-withdrawable accounts come
        // first, then accounts are ordered by name within each group. Example: withdrawable "A",
        // locked "C" and locked "B" become B, C, A.
        Collections.sort(rewardAccounts, new Comparator<RewardAccountModel>() {
            @Override
            public int compare(RewardAccountModel lhs, RewardAccountModel rhs) {
                return compareRewardAccounts(lhs, rhs);
            }

            public int compareRewardAccounts(RewardAccountModel lhs, RewardAccountModel rhs) {
                if (lhs.isWithdrawable() != rhs.isWithdrawable()) return lhs.isWithdrawable() ? 1 : -1;
                // Names must be non-null, since compareTo is called on them.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        this.rewardAccounts = rewardAccounts;}

    public ArrayList<PactModel> getCurrentPacts() {
        return currentPacts;
    }

    public void setCurrentPacts(ArrayList<PactModel> currentPacts) {
        this.currentPacts = currentPacts;
    }

    public ArrayList<PaymentSourceModel> getPaymentSources() {
        return paymentSources;
    }

    public void setPaymentSources(ArrayList<PaymentSourceModel> paymentSources) {
        this.paymentSources = paymentSources;
    }

    public void updatePaymentSource(PaymentSourceModel paymentSourceModel) {
        // Uses the same copy-then-remove pattern as addPermission: every source with a matching id
        // is removed, then the new one is appended.
        ArrayList<PaymentSourceModel> paymentSources = new ArrayList<>(this.paymentSources);
        for (PaymentSourceModel existingPaymentSource : paymentSources) {
            if (existingPaymentSource.getId() == paymentSourceModel.getId()) {
                this.paymentSources.remove(existingPaymentSource);
            }
        }

        this.paymentSources.add(paymentSourceModel);
    }
    //endregion

    public PactModel getCurrentPact(PactType pactType) {
        if (currentPacts != null) {
            for (PactModel pact : currentPacts) {
                // Returns the first pact of that type in list order, or null when none matches or
                // the list is null.
                if (pact.getPactType().equals(pactType)) {
                    return pact;
                }
            }
        }
        return null;
    }

    public PaidStatus getPaidStatus() {
        // The first pact that is paid or FDC decides the result, and paid is checked before FDC
        // within each pact. List order matters: an FDC pact listed before a paid one gives FDC.
        for (PactModel pact : getCurrentPacts()) {
            if (pact.isPaid()) {
                return PaidStatus.PAID;
            }else if (pact.isFDC()) {
                return PaidStatus.FDC;
            }
        }
        return PaidStatus.UNPAID;
    }

    public Calendar getLastCurrentPactEndDate() {
        Calendar lastPactEndTime = null;
        for (PactModel pact : getCurrentPacts()) {
            // Calendar.before returns false for a null argument, so the first regular pact always
            // sets the value. After that, a pact replaces it when its end date is equal or later.
            // Non-regular pacts are skipped, and null is returned when no pact is regular.
            if (pact.isRegularPact() && ! pact.getEndDate().before(lastPactEndTime)) {
                lastPactEndTime = pact.getEndDate();
            }
        }
        return lastPactEndTime;
    }

    public String getReferralLink() {
        // Builds the link by formatting the id from getId into a fixed template.
        return String.format("http://fb-%d.referrals.example", getId());
    }

    public boolean getDeletionRequested() {
        // Any delete request time, even an empty string, counts as a request.
        return (deleteRequestTime != null);
    }

    public boolean isPactHealthUser() {
        // Returns true at the first health pact found. An empty list gives false.
        for (PactModel pact : currentPacts) {
            if (pact.isHealthPact()) {
                return true;
            }
        }
        return false;
    }

    public boolean areAllPactsHealth() {
        // A null or empty list gives false rather than true, so "all health" needs at least one
        // pact.
        if (currentPacts == null || currentPacts.isEmpty()) {
            return false;
        }

        for (PactModel pact : currentPacts) {
            if (!pact.isHealthPact()) {
                return false;
            }
        }

        return true;
    }
}
