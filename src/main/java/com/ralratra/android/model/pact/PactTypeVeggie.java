/*
 * Veggie pact kind: type code 3, up to five counted portions per day and a default of seven days,
 * with veggie icons, colours and strings. Its larger per-day limit is what makes the count of
 * portions and the count of days differ in PactModel's calculations.
 */
package com.ralratra.android.model.pact;

import com.ralratra.android.R;
import com.ralratra.android.util.TutorialType;

import java.math.BigDecimal;

public class PactTypeVeggie extends PactType
{
    /**
     * A single shared instance returned by every veggie object's getRewardsEstimate, built from
     * the double literal .2.
     */
    private static final BigDecimal rewardsEstimate = new BigDecimal(.2);

    public int getType()                            { return 3; }

    public int getDarkIconResource()                { return R.drawable.vitalicon_veggie_dark; }
    public int getWhiteIconResource()               { return R.drawable.vitalicon_veggie_white; }
    public int getTranslucentIconResource()         { return R.drawable.vitalicon_veggie_translucent; }
    public int getNameRes()                         { return R.string.pact_veggie_name; }

    public int getActivityColorRes()                { return R.color.vital_stamp_veggie_color; }
    public int getActivityFadedColorRes()           { return R.color.vital_stamp_veggie_faded_color; }

    /**
     * SignUpModel.getDaysCommitted uses this when no days are stored, so a stored 0 with this type
     * reads as 7.
     */
    public int getDefaultDays()                     { return 7; }

    /**
     * Gives a maximum commitment of 7 × 5 = 35, and a pact still owing 12 portions needs ceil(12 /
     * 5) = 3 days.
     */
    public int getMaxPerDay()                       { return 5; }

    public int getUnitNamePluralRes()               { return R.plurals.veggie_portion_name; }
    public int getPerMissedRes()                    { return R.string.pact_veggie_per_missed; }

    public int getSelectPactTitleRes()              { return R.string.pact_veggie_select_title; }
    public int getSelectPactDescriptionRes()        { return R.string.pact_veggie_select_description; }

    public int getAddPactGoalRes() {
        return R.string.add_pact_veggie_goal;
    }

    public int getAddPactDescriptionRes() {
        return R.string.add_pact_veggie_description;
    }

    public int getSignupDaysDetailRes()             { return R.string.pact_veggie_signup_days_detail; }

    public TutorialType getTutorialType()           { return TutorialType.PACT_VEGGIE; }

    public BigDecimal getRewardsEstimate()          { return rewardsEstimate; }

    /**
     * The activity plural reuses the unit-name plural resource, so both show the same wording.
     */
    public int getActivityPluralsRes()              { return R.plurals.veggie_portion_name; }
    public int getActivityActionOneRes()            { return R.string.activity_veggie_action_one; }
    public int getActivityActionTwoRes()            { return R.string.activity_veggie_action_two; }
    public int getActivityActionVerb()              { return R.string.activity_veggie_action_verb; }
}
