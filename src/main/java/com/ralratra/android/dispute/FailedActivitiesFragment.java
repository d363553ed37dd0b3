/*
 * Shows the failed attendance records for one pact as a list. Each row names the record's source
 * provider and its start date. setUpList adds an optional header for logging and gym pacts when
 * the user's permissions include the matching integrations. Tapping that header opens an
 * app-connection screen. Tapping a record either pushes a veggie detail fragment or starts
 * DisputedActivityActivity for a result. newInstance builds the FailedActivitiesFragment_
 * subclass, which binds listView and saves state; that subclass calls setUpList once listView is
 * bound.
 */
package com.ralratra.android.dispute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.google.android.gms.analytics.HitBuilders;
import com.ralratra.android.R;
import com.ralratra.android.connectapp.AppType;
import com.ralratra.android.connectapp.ConnectAppActivity;
import com.ralratra.android.connectapp.ConnectAppsGridActivity;
import com.ralratra.android.fragment.VeggieActivityDetailFragment;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactTypeGym;
import com.ralratra.android.model.pact.PactTypeLogging;
import com.ralratra.android.model.pact.PactTypeVeggie;
import com.ralratra.android.util.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailedActivitiesFragment extends BasePactFragment  {
    /**
     * Bound by the subclass in initViews; it stays null until the fragment's view exists, so
     * setUpList must not run earlier.
     */
    ListView listView;

    protected PactModel mPact;
    protected ArrayList<AttendanceModel> mFailedActivities = new ArrayList<>();

    /**
     * Fields are set directly instead of through an arguments bundle, so after recreation they
     * come back only through the subclass's onSaveInstanceState and restoreState. The list passed
     * in becomes the adapter's backing list.
     */
    public static FailedActivitiesFragment newInstance(PactModel pact, ArrayList<AttendanceModel> failedActivities) {
        FailedActivitiesFragment fragment = new FailedActivitiesFragment_();
        fragment.mPact = pact;
        fragment.mFailedActivities = failedActivities;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Reports a tracking event on every attach, including reattaching after recreation.
        AdjustIo.trackEvent("66dwn5");
    }

    /**
     * Requires mPact to be set and listView to be bound; getUserModel comes from the base class.
     */
    protected void setUpList() {

        ArrayList<PermissionModel> permissions = getUserModel().getPermissions();


        // Pact types other than logging and gym never get the header, whatever the user's
        // permissions.
        boolean shouldDisplayHeader = false;
        if (mPact.getPactType() instanceof PactTypeLogging) {
            if (PermissionModel.doesUserHaveLoggingIntegrations(permissions)) {
                shouldDisplayHeader = true;
            }
        } else if (mPact.getPactType() instanceof PactTypeGym) {
            if (PermissionModel.doesUserHaveGymIntegrations(permissions)) {
                shouldDisplayHeader = true;
            }
        }

        final ArrayAdapter<AttendanceModel> mAdapter = new FailedActivityAdapter(getActivity(), mFailedActivities);
        // Inflated even when unused and kept final, so the click listener can compare the clicked
        // view against it by identity.
        final View headerView = getActivity().getLayoutInflater().inflate(R.layout.item_wrong_workout_header, listView, false);

        if (shouldDisplayHeader) {
            // Adding the header before setAdapter keeps it working on older Android versions,
            // which reject headers added after an adapter is set.
            listView.addHeaderView(headerView);        }
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(view == headerView){
                    Map<String, String>  params = new HashMap<>();
                    params.put("prompted on page", "uncounted activities");
                    AdjustIo.trackEvent("49vlu9", params);

                    // Logging pacts go straight to the single-app connect screen. The else branch
                    // is reached only for gym pacts, because the header is shown only for those
                    // two types.
                    Intent integrationIntent = null;
                    if (mPact.getPactType() instanceof PactTypeLogging) {
                        integrationIntent = ConnectAppActivity.obtainStartIntent(getActivity(), AppType.JALRINO);
                    }
                    else {
                        integrationIntent = ConnectAppsGridActivity.obtainStartIntent(getActivity());
                    }
                    startActivity(integrationIntent);
                } else {
                    AttendanceModel clickedActivityEvent = (AttendanceModel) parent.getAdapter().getItem(position);
                    mGoogleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("USER")
                            .setAction("CLICK")
                            .setLabel("FAILED_WORKOUT_VIEWED")
                            .build());

                    // Veggie records open an in-app detail fragment. All other records open the
                    // dispute screen with request code 0 and the flag false.
                    if (clickedActivityEvent.getPactType() instanceof PactTypeVeggie) {
                        VeggieActivityDetailFragment.newInstance(clickedActivityEvent)
                                .pushToBackStack(getFragmentManager(), FragmentHelper.getFragmentBranch(),
                                        "com.ralratra.android.fragment.VeggieActivityDetailFragment", R.anim.slide_in_from_right, R.anim.slide_out_right);
                    }
                    else {
                        Intent intent = DisputedActivityActivity.obtainStartIntent(getActivity(), mPact, clickedActivityEvent, false);
                        startActivityForResult(intent, 0);
                    }
                }
             }
        });
    }

    /**
     * The ArrayAdapter first writes each record's toString into dispute_item_name. getView then
     * replaces that text with a provider label and fills in the date.
     */
    private class FailedActivityAdapter extends ArrayAdapter<AttendanceModel> {

        public FailedActivityAdapter(Context context, List<AttendanceModel> attendance) {
            super(context, R.layout.item_wrong_workout, R.id.dispute_item_name, attendance);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View returnView = super.getView(position, convertView, parent);

            TextView titleText = (TextView) returnView.findViewById(R.id.dispute_item_name);
            TextView dateText = (TextView) returnView.findViewById(R.id.dispute_item_date);

            AttendanceModel attendance = getItem(position);

            // The generic label is used for any source not matched below. getSource must not
            // return null, because switching on a null String throws NullPointerException.
            int resId = R.string.provider_generic;
            switch (attendance.getSource()){
                case "GymPact":
                    // Calling equals on the literal means a null activity type falls through to
                    // the GymPact label without throwing.
                    if("HomeWorkout".equals(attendance.getActivityType())) {
                        resId = R.string.provider_home_workout;
                    } else if("food photo".equals(attendance.getActivityType())) {
                        resId = R.string.provider_food_photo;
                    } else {
                        resId = R.string.provider_gympact;
                    }
                    break;
                case "Fitbit":
                    resId = R.string.provider_fitbit;
                    break;
                case "Moves":
                    resId = R.string.provider_moves;
                    break;
                case "Jawbone UP":
                    resId = R.string.provider_jawbone;
                    break;
                case "MapMyFitness":
                    resId = R.string.provider_mapmyfitness;
                    break;
                case "JalriNo":
                    resId = R.string.provider_jalrino;
                    break;
                case "RunKeeper":
                    resId = R.string.provider_runkeeper;
                    break;
                default:
                    break;
            }
            titleText.setText(resId);
            // Formats the record's start date with the short weekday, month and day pattern, using
            // the adapter's context.
            dateText.setText(DateFormatter.getFormat(getContext(), DateFormatter.FormatType.SHORTWEEKDAY_MONTH_DAY).format(attendance.getStartDate().getTime()));
            return returnView;
        }
    }
}
