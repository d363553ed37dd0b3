/*
 * Logging pact kind: type code 2, at most one counted entry per day and a default of four days,
 * with notebook icons and logging strings. Its unit-name plural, per-missed text and action verb
 * point to the same resources as the gym kind, so changing those gym strings also changes what
 * logging pacts display.
 */
package com.ralratra.android.model.pact;

import com.ralratra.android.R;
import com.ralratra.android.util.TutorialType;

import java.math.BigDecimal;

public class PactTypeLogging extends PactType
{
    /**
     * A single shared instance returned by every logging object's getRewardsEstimate, built from
     * the double literal .2.
     */
    private static final BigDecimal rewardsEstimate = new BigDecimal(.2);

    public int getType()                            { return 2; }

    public int getDarkIconResource()                { return R.drawable.vitalicon_notebook_dark; }
    public int getWhiteIconResource()               { return R.drawable.vitalicon_notebook_white; }
    public int getTranslucentIconResource()         { return R.drawable.vitalicon_notebook_translucent; }
    public int getNameRes()                         { return R.string.pact_logging_name; }

    public int getActivityColorRes()                { return R.color.vital_stamp_logging_color; }
    public int getActivityFadedColorRes()           { return R.color.vital_stamp_logging_faded_color; }

    /**
     * SignUpModel.getDaysCommitted uses this when no days are stored, so a stored 0 with this type
     * reads as 4.
     */
    public int getDefaultDays()                     { return 4; }

    /**
     * One per day gives a maximum commitment of 7, and the days to complete equal the entries
     * still owed.
     */
    public int getMaxPerDay()                       { return  1; }

    public int getUnitNamePluralRes()               { return R.plurals.gym_visit_name; }
    public int getPerMissedRes()                    { return R.string.pact_gym_per_missed; }

    public int getSelectPactTitleRes()              { return R.string.pact_logging_select_title; }
    public int getSelectPactDescriptionRes()        { return R.string.pact_logging_select_description; }

    public int getAddPactGoalRes() {
        return R.string.add_pact_logging_goal;
    }

    public int getAddPactDescriptionRes() {
        return R.string.add_pact_logging_description;
    }

    public int getSignupDaysDetailRes()             { return R.string.pact_logging_signup_days_detail; }

    public TutorialType getTutorialType()           { return TutorialType.PACT_LOGGING; }

    public BigDecimal getRewardsEstimate()          { return rewardsEstimate; }

    public int getActivityPluralsRes()              { return R.plurals.activity_write_name; }
    public int getActivityActionOneRes()            { return R.string.activity_logging_action_one; }
    public int getActivityActionTwoRes()            { return R.string.activity_logging_action_two; }
    public int getActivityActionVerb()              { return R.string.activity_gym_action_verb; }
}
