/*
 * Chooses and renders the text of a workout reminder notification from three lists of pacts:
 * urgent, upcoming and break. selectReminderRenderData picks one inner render-data subclass from
 * the list sizes, and that object's getTitle and getText build the strings from string resources.
 * The inner classes are non-static, so they read the outer instance's context and lists directly,
 * and they see the lists as they are at the moment getText runs.
 */
package com.ralratra.android.notification;

import android.content.Context;

import com.ralratra.android.R;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.text.StrSubstitutor;

public class ReminderNotificationHelper {
    private Context context;
    private List<PactModel> urgentPacts;
    private List<PactModel> upcomingPacts;
    private List<PactModel> breakPacts;

    /**
     * The lists are stored as given and none may be null, because selectReminderRenderData calls
     * size and isEmpty on each of them.
     */
    public ReminderNotificationHelper(Context context, List<PactModel> urgentPacts, List<PactModel> upcomingPacts, List<PactModel> breakPacts) {
        this.context = context;
        this.urgentPacts = urgentPacts;
        this.upcomingPacts = upcomingPacts;
        this.breakPacts = breakPacts;
    }

    /**
     * The all-types test runs first, so if PactType.all() has two entries or one, that branch wins
     * over the two-urgent or one-urgent one. For example, 0 urgent, 3 upcoming and 1 break pact
     * gives OneDayRenderData. Callers must handle the null result.
     */
    public ReminderRenderData selectReminderRenderData() {

        // pick the render data from how many urgent pacts there are, falling back to upcoming and then break pacts
        return urgentPacts.size() == PactType.all().size() ? new AllUrgentRenderData()                          // one urgent pact per pact type
                  : urgentPacts.size() == 2                  ? new TwoUrgentRenderData()                        // two urgent pacts
                  : urgentPacts.size() == 1                  ? new OneUrgentRenderData()                        // one urgent pact
                  : !upcomingPacts.isEmpty()                 ? new OneDayRenderData()                           // no urgent pacts but at least one upcoming pact
                  : !breakPacts.isEmpty()                    ? new BreakRenderData()                            // only break pacts
                  : null;                                                                                       // no urgent, upcoming or break pacts
    }

    /**
     * Each subclass supplies a string array resource and a way to fill in one entry of it, and
     * getText picks a random entry and formats it.
     */
    public abstract class ReminderRenderData {

        // return a string array resource for the class type
        protected abstract int getStringArrayRes();

        // format the chosen string array element with params
        protected abstract String getFormattedString(String s);

        // title is the same for each render data
        private int getTitleRes() {
            return R.string.notification_workout_reminder_title;
        }

        /**
         * Builds the placeholder values for one pact. For a pact with 5 days committed and 3
         * attended, num_activities_left is 2 and the activity plural is chosen for quantity 2.
         * Both plural names are lowercased before they are stored.
         */
        protected Map<String, Object> getParamsForSinglePact(PactModel model) {
            PactType pactType = model.getPactType();
            int numActivitiesLeftInPact = model.getDaysCommitted() - model.getDaysAttended();
            int daysLeftInPact = model.getDaysLeftInPact();

            Map<String, Object> params = new HashMap<>();

            params.put("activity_action_one", context.getString(pactType.getActivityActionOneRes()));
            params.put("activity_action_two", context.getString(pactType.getActivityActionTwoRes()));
            params.put("activity_name", context.getResources().getQuantityString(pactType.getActivityPluralsRes(), numActivitiesLeftInPact).toLowerCase());
            params.put("day_or_days", context.getResources().getQuantityString(R.plurals.days, daysLeftInPact).toLowerCase());
            params.put("num_activities_left", numActivitiesLeftInPact);
            params.put("num_days_left", daysLeftInPact);
            params.put("pact_name", context.getString(pactType.getNameRes()));
            params.put("verb", context.getString(pactType.getActivityActionVerb()));
            return params;
        }

        public String getTitle() {
            return context.getString(getTitleRes());
        }

        public String getText() {
            String[] messages = context.getResources().getStringArray(getStringArrayRes());
            // A new Random on each call means repeated calls can return different messages. The
            // array must not be empty, because nextInt(0) throws.
            return getFormattedString(messages[new Random().nextInt(messages.length)]);
        }
    }

    public class AllUrgentRenderData extends ReminderRenderData {

        @Override
        protected int getStringArrayRes() {
            return R.array.notification_workout_reminder_all_pacts_urgent;
        }

        @Override
        protected String getFormattedString(String s) {
            // Only the first urgent pact's days left fill the message: they go in as the first
            // format argument, and the matching lowercased plural of days goes in as the second.
            int days = urgentPacts.get(0).getDaysLeftInPact();
            String day_or_days = context.getResources().getQuantityString(R.plurals.days, days).toLowerCase();
            return String.format(s, days, day_or_days);
        }
    }

    public class TwoUrgentRenderData extends ReminderRenderData {

        public TwoUrgentRenderData() {
        }

        @Override
        protected int getStringArrayRes() {
            return R.array.notification_workout_reminder_two_pacts_urgent;
        }

        @Override
        protected String getFormattedString(String s) {

            // two format arguments per pact: days left and the activity name
            Object[] pactParams = new Object[4];

            int index = 0;
            // Arguments are laid out in pairs per pact, so two pacts give [days0, activities0,
            // days1, activities1], and the format string reads them in that order.
            for (PactModel pactModel : urgentPacts) {
                int numActivitiesLeftInPact = pactModel.getDaysCommitted() - pactModel.getDaysAttended();
                pactParams[index * 2] = pactModel.getDaysLeftInPact();
                pactParams[index * 2 + 1] = context.getResources().getQuantityString(pactModel.getPactType().getActivityPluralsRes(), numActivitiesLeftInPact).toLowerCase();
                index++;
            }

            // The Object array is passed as the varargs array itself, so its four entries become
            // four separate format arguments.
            return String.format(s, pactParams);
        }
    }

    public class OneUrgentRenderData extends ReminderRenderData {

        @Override
        protected int getStringArrayRes() {
            return R.array.notification_workout_reminder_one_pact_urgent;
        }

        @Override
        protected String getFormattedString(String s) {
            // Placeholders are written as ((key)), for example ((num_days_left)), and
            // StrSubstitutor fills them from the map built by getParamsForSinglePact.
            return StrSubstitutor.replace(s, getParams(), "((", "))");
        }

        private Map<String, Object> getParams() {
            // selectReminderRenderData creates this class only when the urgent list holds exactly
            // one pact, so index 0 is that pact.
            PactModel pactModel = urgentPacts.get(0);
            return getParamsForSinglePact(pactModel);
        }
    }

    public class OneDayRenderData extends ReminderRenderData {

        @Override
        protected int getStringArrayRes() {
            return R.array.notification_workout_reminder_pacts_with_days_left;
        }

        @Override
        protected String getFormattedString(String s) {
            return StrSubstitutor.replace(s, getParams(), "((", "))");
        }

        private Map<String, Object> getParams() {
            // A random upcoming pact is picked on each getText call. selectReminderRenderData
            // creates this class only when the upcoming list is non-empty, so nextInt never gets
            // 0.
            PactModel pactModel = upcomingPacts.get(new Random().nextInt(upcomingPacts.size()));
            return getParamsForSinglePact(pactModel);
        }
    }

    public class BreakRenderData extends ReminderRenderData {

        @Override
        protected int getStringArrayRes() {
            return R.array.notification_workout_reminder_break;
        }

        @Override
        protected String getFormattedString(String s) {
            // The chosen entry is returned as it is, with no formatting applied.
            return s;
        }
    }

}
