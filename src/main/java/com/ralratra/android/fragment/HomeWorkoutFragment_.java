/*
 * Extends HomeWorkoutFragment with view binding, click wiring and saving of attendance state.
 * onCreate restores mCurrentAttendance from the bundle, onCreateView supplies the root view, and
 * onViewCreated binds the fields and listeners. It then runs setup, applyDashedLineFix and
 * disableButtonClick. drawRows is deferred through a Handler, and onSaveInstanceState writes the
 * attendance under the key read back on restore.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralratra.android.R;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.view.WorkoutTimerWidget;

public final class HomeWorkoutFragment_
    extends com.ralratra.android.fragment.HomeWorkoutFragment
{

    private View rootView;
    /**
     * Bound to the looper of the thread that constructs the fragment, so posted work runs there.
     */
    private Handler handler = new Handler();

    private void restoreState(Bundle savedInstanceState) {
        restoreAttendance(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so the superclass already sees the saved attendance when
        // it runs.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void startWorkout() {
        // All fields are assigned before setup() and the later calls, so those calls run with the
        // views already looked up.
        mDashedLines = ((View) findViewById(R.id.dashed_lines));
        mBarsWrapper = ((View) findViewById(R.id.bars_wrapper));
        mTimer = ((WorkoutTimerWidget) findViewById(R.id.timer));
        mBarsContainer = ((LinearLayout) findViewById(R.id.bars_container));
        mFragmentBackground = ((View) findViewById(R.id.fragment_background));
        View view_timer = findViewById(R.id.timer);
        // findViewById returns null when the layout has no such id or rootView is unset, so the
        // listener is skipped in that case.
        if (view_timer!= null) {
            view_timer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeWorkoutFragment_.this.timerTapped();
                }

            }
            );
        }
        View view_fragmentBackground = findViewById(R.id.fragment_background);
        if (view_fragmentBackground!= null) {
            view_fragmentBackground.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeWorkoutFragment_.this.backgroundClicked();
                }

            }
            );
        }
        setup();
        applyDashedLineFix();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view is kept if it returns one; the layout is inflated only when it
        // returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the returned view is attached to the container by the
            // fragment machinery.
            rootView = inflater.inflate(R.layout.fragment_home_workout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startWorkout();
    }

    /**
     * Searches only rootView's subtree and returns null before onCreateView has set rootView.
     */
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void drawRows() {
        // drawRows returns at once, and the rows are drawn on a later pass of the handler's queue.
        handler.post(new Runnable() {


            @Override
            public void run() {
                try {
                    HomeWorkoutFragment_.super.drawRows();
                } catch (RuntimeException e) {
                    Log.e("HomeWorkoutFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreAttendance.
        outState.putParcelable("mCurrentAttendance", mCurrentAttendance);
    }

    private void restoreAttendance(Bundle savedInstanceState) {
        // The bundle is null on first creation, so mCurrentAttendance then keeps its existing
        // value.
        if (savedInstanceState!= null) {
            mCurrentAttendance = ((HomeWorkoutAttendanceModel) savedInstanceState.getParcelable("mCurrentAttendance"));
        }
    }

}
