/*
 * Renders a workout timer as a circular status widget whose text, ring color and progress
 * background follow a TimerState. Callers change the state through setState, which stores it and
 * at once calls redrawState. redrawState switches on the state to choose between a title-only look
 * and a look with progress text and a subtitle, picks strings and text colors, and then paints the
 * inner ring and the progress view's background. Fields such as mTitle, mProgressText, mInnerRing
 * and mProgressWidget come from the base class and must already be bound when redrawState runs.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.ralratra.android.R;

public class WorkoutTimerWidget extends CircularStatusAndProgressWidget<ChronometerProgressView> {
    /**
     * The states fall into two display modes: NEW, GYMS_LOADED, READY_TO_START and BLOCKED show
     * only the title, while IN_PROGRESS, MIN_TIME_REACHED and FINISHED hide the title and show the
     * progress text and subtitle.
     */
    public enum TimerState{
        NEW,
        GYMS_LOADED,
        READY_TO_START,
        IN_PROGRESS,
        MIN_TIME_REACHED,
        FINISHED,
        BLOCKED
    }
    /**
     * Starts at NEW, but no constructor calls redrawState, so the NEW look is applied only once
     * setState is called.
     */
    private TimerState state = TimerState.NEW;

    public WorkoutTimerWidget(Context context) {
        super(context);
    }

    public WorkoutTimerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkoutTimerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Redraws synchronously, so call it only after the view fields are injected; setting the same
     * state again forces a repaint, and a null state makes the switch in redrawState throw a
     * NullPointerException.
     */
    public void setState(TimerState state) {
        this.state = state;
        redrawState();
    }

    public TimerState getState() {
        return state;
    }

    @Override
    protected ChronometerProgressView instantiateProgressWidget() {
        return ChronometerProgressView_.build(getContext());
    }

    protected void redrawState(){
        int ringColorRes;
        int backgroundColorRes;

        // Every case assigns both color resources before the shared painting at the end; the
        // default branch returns early, leaving the previous look in place.
        switch (state){
            case NEW:
                mTitle.setVisibility(VISIBLE);
                mTitle.setText(R.string.label_workout_settling_in);
                mTitle.setTextColor(r.getColor(R.color.primary));
                mProgressText.setVisibility(GONE);
                mProgressSubtitle.setVisibility(GONE);
                ringColorRes = R.color.gray_transparent;
                backgroundColorRes = R.color.gray_transparent;
                break;
            case GYMS_LOADED:
                mTitle.setVisibility(VISIBLE);
                mTitle.setText(R.string.label_workout_loading);
                mTitle.setTextColor(r.getColor(R.color.primary));
                mProgressText.setVisibility(GONE);
                mProgressSubtitle.setVisibility(GONE);
                ringColorRes = R.color.gray_transparent;
                backgroundColorRes = R.color.gray_transparent;
                break;
            case READY_TO_START:
                mTitle.setVisibility(VISIBLE);
                mTitle.setText(R.string.label_workout_ready_to_start);
                // Among the title-only states, READY_TO_START alone uses white title text and a
                // primary-colored ring.
                mTitle.setTextColor(Color.WHITE);
                mProgressText.setVisibility(GONE);
                mProgressSubtitle.setVisibility(GONE);
                ringColorRes = R.color.primary;
                backgroundColorRes = R.color.gray_transparent;
                break;
            case IN_PROGRESS:
                mTitle.setVisibility(GONE);
                mProgressText.setVisibility(VISIBLE);
                mProgressText.setTextColor(r.getColor(R.color.grayLight));
                mProgressSubtitle.setVisibility(VISIBLE);
                mProgressSubtitle.setText(R.string.label_workout_in_progress);
                mProgressSubtitle.setTextColor(r.getColor(R.color.grayLight));
                ringColorRes = R.color.gray_transparent;
                // IN_PROGRESS uses light-gray text on a white progress background, the reverse of
                // MIN_TIME_REACHED and FINISHED, which use white text on grayLight.
                backgroundColorRes = R.color.white;
                break;
            case MIN_TIME_REACHED:
                mTitle.setVisibility(GONE);
                mProgressText.setVisibility(VISIBLE);
                mProgressText.setTextColor(Color.WHITE);
                mProgressSubtitle.setVisibility(VISIBLE);
                mProgressSubtitle.setText(R.string.label_workout_min_time_reached);
                mProgressSubtitle.setTextColor(Color.WHITE);
                ringColorRes = R.color.grayLight;
                backgroundColorRes = R.color.grayLight;
                break;
            case FINISHED:
                mTitle.setVisibility(GONE);
                mProgressText.setVisibility(VISIBLE);
                mProgressText.setTextColor(Color.WHITE);
                mProgressSubtitle.setVisibility(VISIBLE);
                mProgressSubtitle.setText(R.string.label_workout_in_progress);
                mProgressSubtitle.setTextColor(Color.WHITE);
                ringColorRes = R.color.grayLight;
                backgroundColorRes = R.color.grayLight;
                break;
            case BLOCKED:
                mTitle.setVisibility(VISIBLE);
                mTitle.setText(R.string.label_workout_get_ready);
                mTitle.setTextColor(r.getColor(R.color.primary));
                mProgressText.setVisibility(GONE);
                mProgressSubtitle.setVisibility(GONE);
                ringColorRes = R.color.gray_transparent;
                backgroundColorRes = R.color.gray_transparent;
                break;
            default:
                return;
        }

        ((GradientDrawable) mInnerRing.getBackground()).setColor(r.getColor(ringColorRes));
        // The ring color above is resolved through r first, but the progress view is given the
        // resource id itself.
        mProgressWidget.setBackgroundColorRes(backgroundColorRes);
    }
}
