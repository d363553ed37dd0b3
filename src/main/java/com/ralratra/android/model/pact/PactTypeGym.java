/*
 * Gym pact kind: type code 1, at most one counted visit per day and a default of three days, with
 * gym icons, colours and strings for every resource PactType asks for. Code 1 is also what
 * typeForValue falls back to for unknown codes, so unrecognised pacts show these resources.
 */
package com.ralratra.android.model.pact;

import com.ralratra.android.R;
import com.ralratra.android.util.TutorialType;

import java.math.BigDecimal;

public class PactTypeGym extends PactType
{
    /**
     * A single shared instance returned by every gym object's getRewardsEstimate, built from the
     * double literal .4.
     */
    private static final BigDecimal rewardsEstimate = new BigDecimal(.4);

    public int getType()                            { return 1; }

    public int getDarkIconResource()                { return R.drawable.vitalicon_gym_dark; }
    public int getWhiteIconResource()               { return R.drawable.vitalicon_gym_white; }
    public int getTranslucentIconResource()         { return R.drawable.vitalicon_gym_translucent; }
    public int getNameRes()                         { return R.string.pact_gym_name; }

    public int getActivityColorRes()                { return R.color.vital_stamp_gym_color; }
    public int getActivityFadedColorRes()           { return R.color.vital_stamp_gym_faded_color; }

    /**
     * Matches the three days that SignUpModel starts with and restores in clear().
     */
    public int getDefaultDays()                     { return 3; }

    /**
     * With one per day, getMaxCommitment is 7 and PactModel's days-to-complete equals the number
     * of attendances still owed; for example, 3 owed means 3 days.
     */
    public int getMaxPerDay()                       { return 1; }

    public int getUnitNamePluralRes()               { return R.plurals.gym_visit_name; }
    public int getPerMissedRes()                    { return R.string.pact_gym_per_missed; }

    public int getSelectPactTitleRes()              { return R.string.pact_gym_select_title; }
    public int getSelectPactDescriptionRes()        { return R.string.pact_gym_select_description; }

    public int getAddPactGoalRes() {
        return R.string.add_pact_gym_goal;
    }

    public int getAddPactDescriptionRes() {
        return R.string.add_pact_gym_description;
    }

    public int getSignupDaysDetailRes()             { return R.string.pact_gym_signup_days_detail; }

    public TutorialType getTutorialType()           { return TutorialType.PACT_GYM; }

    public BigDecimal getRewardsEstimate()          { return rewardsEstimate; }

    public int getActivityPluralsRes()              { return R.plurals.activity_gym_name; }
    public int getActivityActionOneRes()            { return R.string.activity_gym_action_one; }
    public int getActivityActionTwoRes()            { return R.string.activity_gym_action_two; }
    public int getActivityActionVerb()              { return R.string.activity_gym_action_verb; }
}
