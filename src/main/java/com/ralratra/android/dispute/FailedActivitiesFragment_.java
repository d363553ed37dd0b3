/*
 * Concrete form of FailedActivitiesFragment. It inflates fragment_failed_activities unless the
 * base class already supplies a view. After creation it binds the list and background views, wires
 * background clicks, and calls setUpList. It also keeps mPact and the failed list in the
 * instance-state bundle, restoring them before super.onCreate, so that a recreated fragment has
 * its data before the views are built.
 */
package com.ralratra.android.dispute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.model.attendance.AttendanceModel;

import java.util.ArrayList;

public final class FailedActivitiesFragment_
    extends FailedActivitiesFragment
{

    private View rootView;

    private void prepareState(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // State is restored before super.onCreate, so the fields are ready before any base-class
        // setup.
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        // findViewById returns null until onCreateView has stored rootView.
        listView = ((ListView) findViewById(R.id.failed_activity_listview));
        mFragmentBackground = findViewById(R.id.fragment_background);
        {
            View view = findViewById(R.id.fragment_background);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backgroundClicked();
                    }

                }
                );
            }
        }
        setUpList();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base class means this fragment supplies its own layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_failed_activities, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after super.onViewCreated, so the base class has finished with the
        // view before setUpList uses listView.
        initViews();
    }

    public View findViewById(int id) {
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable("mPact", mPact);
        out.putSerializable("mFailedActivities", mFailedActivities);
    }

    private void restoreState(Bundle savedInstanceState) {
        // With no bundle, the fields set by newInstance are kept. The keys must match those
        // written in onSaveInstanceState.
        if (savedInstanceState!= null) {
            mPact = savedInstanceState.getParcelable("mPact");
            mFailedActivities = ((ArrayList<AttendanceModel> ) savedInstanceState.getSerializable("mFailedActivities"));
        }
    }

}
