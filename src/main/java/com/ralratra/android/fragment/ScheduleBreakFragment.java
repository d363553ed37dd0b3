/*
 * Lets the user pick start and end weeks for a break from one pact type, submit it to the server,
 * or cancel an existing break. newInstance stores the pact type, any existing break and the
 * current week's pact. setListeners turns these into the earliest allowed start and end dates. Two
 * stepper listeners then move the chosen dates a week at a time, keeping the start no earlier than
 * its limit and the end no earlier than the start. The break list is loaded in onAttach and
 * updated and saved by the request callbacks, which broadcast a pact change and pop this fragment
 * when the result dialog is dismissed.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.broadcast.ChangePactBroadcastReceiver;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.BreakListWrappingModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.view.BaseStepper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTimeComparator;

public class ScheduleBreakFragment extends BasePactFragment {

    protected PactModel mExistingBreak = null;

    protected PactType mPactType;
    protected PactModel mCurrentWeekPact = null;

    /**
     * Created in setListeners; submitBreak and the success callback read their live calendars, so
     * these must exist before either runs.
     */
    private DateStepperListener startDateListener, endDateListener;
    /**
     * Loaded in onAttach and shared with both callbacks, which change and save it.
     */
    private BreakListWrappingModel breakList;

    TextView footerText;

    Button fourWeekButton, singleWeekButton, thirteenWeekButton;

    TextView titleText, breakStatusText, descriptionText;

    View breakInfoView;

    BaseStepper startStepper, endStepper;

    Button cancelButton;

    public ScheduleBreakFragment(){

    }

    public static ScheduleBreakFragment newInstance(PactType pactType, PactModel existingBreak, PactModel currentWeekPact){
        ScheduleBreakFragment scheduleBreakFragment = new ScheduleBreakFragment_();
        scheduleBreakFragment.mPactType = pactType;
        scheduleBreakFragment.mExistingBreak = existingBreak;
        scheduleBreakFragment.mCurrentWeekPact = currentWeekPact;
        return scheduleBreakFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        breakList = Pact.dataManager.getBreakList();
    }

    /**
     * Clears the time-of-day fields in place and returns the same instance, so comparisons between
     * these calendars depend on the date rather than the hour.
     */
    private Calendar clearTimeFields(Calendar cal){
        cal.clear(Calendar.AM_PM);
        cal.clear(Calendar.HOUR);
        cal.clear(Calendar.HOUR_OF_DAY);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal;
    }

    private void clearSelection(){
        fourWeekButton.setSelected(false);
        singleWeekButton.setSelected(false);
        thirteenWeekButton.setSelected(false);
    }

    /**
     * Works out the earliest start (startLimit) and end (endLimit) and the initial start and end
     * dates, then hands each pair to a stepper listener. The start limit depends on the case. An
     * ongoing break keeps its own start. Otherwise, a current-week pact with an end date gives its
     * lock date if it is editable, or the day after its end if it is not. If neither applies, the
     * limit is the day after the end of the current week.
     */
    protected void setListeners(){

        Calendar startCurrent, endLimit, startLimit, endCurrent;

        if(mExistingBreak != null && mExistingBreak.isCurrent()){
            startLimit = mExistingBreak.getStartDate();
        } else if(mCurrentWeekPact != null && mCurrentWeekPact.getEndDate() != null){
            if(mCurrentWeekPact.isEditable()){
                startLimit = mCurrentWeekPact.getLockDate();
            } else {
                startLimit = mCurrentWeekPact.getEndDate();
                startLimit.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else {
            startLimit = Pact.getEndOfCurrentWeek();
            startLimit.add(Calendar.DAY_OF_WEEK, 1);
        }

        // Weeks are counted from Monday for this calendar, and the time fields are cleared so that
        // later before/after checks compare dates only.
        startLimit.setFirstDayOfWeek(Calendar.MONDAY);
        startLimit = clearTimeFields(startLimit);

        // Editing an existing break shows its own dates, with the end limited to six days after
        // its start; for example, a start on Monday the 6th gives an end limit of Sunday the 12th.
        if(mExistingBreak != null){
            startCurrent = clearTimeFields(mExistingBreak.getStartDate());
            endLimit = (Calendar) startCurrent.clone();
            endLimit.add(Calendar.DAY_OF_YEAR, 6);
            endLimit = clearTimeFields(endLimit);
            endCurrent = clearTimeFields(mExistingBreak.getEndDate());
        } else {
            startCurrent = (Calendar) startLimit.clone();

            // For a new break the start begins at its limit. The end limit is the editable
            // current-week pact's end date, or else six days after the start, and the end begins
            // at that limit.
            if(mCurrentWeekPact != null && mCurrentWeekPact.getEndDate() != null && mCurrentWeekPact.isEditable()){
                endLimit = mCurrentWeekPact.getEndDate();
            } else {
                endLimit = (Calendar) startCurrent.clone();
                endLimit.add(Calendar.DAY_OF_YEAR, 6);
            }
            endCurrent = (Calendar) endLimit.clone();
        }

        startCurrent = clearTimeFields(startCurrent);
        endCurrent = clearTimeFields(endCurrent);

        // The listeners clone both calendars, so later steps never change startCurrent or the
        // limits computed here.
        startDateListener = new StartDateStepperListener(startCurrent, startLimit);
        endDateListener = new EndDateStepperListener(endCurrent, endLimit);

        startStepper.setListener(startDateListener);
        endStepper.setListener(endDateListener);

        // Writes the initial dates into the steppers, since no button press has set their text
        // yet.
        startDateListener.updateStepperText(startStepper);
        endDateListener.updateStepperText(endStepper);

    }

    void updateViews(){

        titleText.setText(R.string.title_schedule_break);
        descriptionText.setText(R.string.schedule_break_description);
        footerText.setText(R.string.schedule_break_footer);

        titleText.setCompoundDrawablesWithIntrinsicBounds(mPactType.getDarkIconResource(), 0, 0, 0);

        if(mExistingBreak != null){

            breakInfoView.setVisibility(View.VISIBLE);

            // For an ongoing break, the status shows the date one week after the end of the
            // current week; an upcoming break gets the already-set prompt instead.
            if(mExistingBreak.isCurrent()){
                cancelButton.setText(R.string.schedule_break_cancel);

                Calendar nextPactWeek = Pact.getEndOfCurrentWeek();
                nextPactWeek.add(Calendar.WEEK_OF_YEAR, 1);

                breakStatusText.setText(getString(R.string.schedule_break_confirmation, DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.FULL_WEEKDAY).format(nextPactWeek.getTime())));

            } else {
                cancelButton.setText(R.string.schedule_break_already_set_prompt);
                breakStatusText.setText(R.string.schedule_break_already_set_confirmation);
            }
        } else {
            breakInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Each preset resets both steppers before the end one is rolled forward. The highlight is set
     * last, so any clearing done by stepper callbacks during the roll cannot remove it.
     */
    void selectSingleWeek(){
        startStepper.reset();
        endStepper.reset();
        clearSelection();
        singleWeekButton.setSelected(true);
    }

    void selectFourWeeks(){
        startStepper.reset();
        endStepper.reset();
        endStepper.rollPlusButton(4);
        clearSelection();
        fourWeekButton.setSelected(true);
    }

    void selectThirteenWeeks(){
        startStepper.reset();
        endStepper.reset();
        endStepper.rollPlusButton(13);
        clearSelection();
        thirteenWeekButton.setSelected(true);
    }

    /**
     * Sends whatever dates the listeners hold at this moment, and the result arrives in
     * ScheduleBreakCallback. A bad auth token shows the fatal error dialog instead of sending.
     */
    void submitBreak(){
        PactRequestManager requestManager = new PactRequestManager(getActivity());
        Calendar startDate = startDateListener.getCalendar();
        Calendar endDate = endDateListener.getCalendar();

        try {
            requestManager.scheduleBreak(mPactType, startDate, endDate, R.string.loading_message_schedule_break, new ScheduleBreakCallback());
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    /**
     * Does nothing without an existing break. Confirming an ongoing break opens
     * CancelBreakSetPactFragment for it, while confirming an upcoming break sends the cancel
     * request at once. The negative button only closes the dialog.
     */
    void confirmCancel(){
        if(mExistingBreak != null){

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

            dialogBuilder.setTitle(R.string.cancel_break_dialog_title);

            if(mExistingBreak.isCurrent()){
                dialogBuilder.setMessage(R.string.cancel_break_dialog_message);
                dialogBuilder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CancelBreakSetPactFragment
                                .newInstance(mExistingBreak)
                                .pushToBackStack(
                                    getFragmentManager(),
                                    FragmentHelper.getFragmentBranch(),
                                    "com.ralratra.android.fragment.CancelBreakSetPactFragment",
                                    R.anim.fragment_slide_up_enter,
                                    R.anim.fragment_slide_up_exit
                                    );
                    }
                });
            } else {
                dialogBuilder.setMessage(R.string.cancel_break_dialog_message_upcoming);
                dialogBuilder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            PactRequestManager pactRequestManager = new PactRequestManager(getActivity());
                            pactRequestManager.cancelBreak(mExistingBreak.getPactType(), R.string.loading_message_cancel_break, new CancelBreakCallback());
                        } catch (BadAuthTokenException e) {
                            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
                        }
                    }
                });
            }

            dialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, null);

            dialogBuilder.show();

        }
    }

    /**
     * Holds one date and its lower limit, both cloned from the constructor arguments, and moves
     * the date one week per button press. A press returns true only when the date changed and the
     * stepper text was rewritten.
     */
    private abstract class DateStepperListener implements BaseStepper.Listener{

        protected Calendar current;
        protected final Calendar limit;

        public DateStepperListener(Calendar start, Calendar limit){
            this.current = (Calendar) start.clone();
            this.limit = (Calendar) limit.clone();
        }

        /**
         * Returns the live calendar, not a copy, so callers see every later step.
         */
        public Calendar getCalendar(){
            return current;
        }

        @Override
        public boolean onPlusButtonPressed(BaseStepper stepper) {
            current.add(Calendar.WEEK_OF_YEAR, 1);
            updateStepperText(stepper);
            // Any manual step drops the preset-length highlight, since the range may no longer
            // match it.
            clearSelection();
            return true;
        }

        /**
         * Steps back a week and undoes the step if it falls before the limit. With the limit on
         * Monday the 10th, stepping from the 17th gives the 10th and is kept. Stepping from the
         * 10th gives the 3rd, which is reverted, and the press returns false.
         */
        @Override
        public boolean onMinusButtonPressed(BaseStepper stepper) {
            current.add(Calendar.WEEK_OF_YEAR, -1);
            boolean wroteText = false;

            if(current.before(limit)){
                current.add(Calendar.WEEK_OF_YEAR, 1);
            } else {
                updateStepperText(stepper);
                clearSelection();
                wroteText = true;
            }

            return wroteText;
        }

        public void updateStepperText(BaseStepper stepper){
            stepper.setText(DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.FULL_WEEKDAY_SHORTMONTH).format(current.getTime()));
        }

        /**
         * Resetting returns to the limit, the earliest allowed date, not to the date that was
         * first shown.
         */
        @Override
        public void reset(BaseStepper stepper) {
            current = (Calendar) limit.clone();
            updateStepperText(stepper);
        }

    }

    /**
     * Start-date stepping. currentWeekEnd is the day after the end of the current week, taken when
     * the listener is built.
     */
    private class StartDateStepperListener extends DateStepperListener{

        private final Calendar currentWeekEnd;
        DateTimeComparator dateComparator = DateTimeComparator.getDateOnlyInstance();

        public StartDateStepperListener(Calendar start, Calendar limit) {
            super(start, limit);
            currentWeekEnd = Pact.getEndOfCurrentWeek();
            currentWeekEnd.add(Calendar.DAY_OF_WEEK, 1);
        }

        @Override
        public boolean onPlusButtonPressed(BaseStepper stepper) {
            // A limit that is not on a Monday is a partial week; stepping forward snaps to the week boundary
            if(dateComparator.compare(getCalendar(), limit) == 0 && limit.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
                // For example, a lock date on a Wednesday first jumps to currentWeekEnd, and the
                // base class then adds a week, so the start lands one week after currentWeekEnd.
                current = (Calendar) currentWeekEnd.clone();
            }

            boolean wroteText = super.onPlusButtonPressed(stepper);

            // Pushes the end forward a week at a time until it is no later than the new start
            // would exceed. The loop ends because endCalendar is the end listener's live calendar,
            // which each press advances in place.
            if(wroteText){
                Calendar endCalendar = endDateListener.getCalendar();
                while(getCalendar().after(endCalendar)){
                    endDateListener.onPlusButtonPressed(endStepper);
                }
            }

            return wroteText;
        }

        @Override
        public boolean onMinusButtonPressed(BaseStepper stepper) {
            boolean wroteText = super.onMinusButtonPressed(stepper);
            // Undoes the jump made in onPlusButtonPressed: when stepping back lands on
            // currentWeekEnd and the limit is a partial week, the start returns to the limit
            // itself.
            if(wroteText && dateComparator.compare(current, currentWeekEnd) == 0 && limit.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
                current = (Calendar) limit.clone();
                updateStepperText(stepper);
            }
            return wroteText;
        }

    }

    private class EndDateStepperListener extends DateStepperListener{

        public EndDateStepperListener(Calendar start, Calendar limit) {
            super(start, limit);
        }

        @Override
        public boolean onMinusButtonPressed(BaseStepper stepper) {
            boolean wroteText = super.onMinusButtonPressed(stepper);
            // Reverts a step that would put the end before the start and reports no change, so the
            // end can never come before the start.
            if(wroteText && getCalendar().before(startDateListener.getCalendar())){
                current.add(Calendar.WEEK_OF_YEAR, 1);
                updateStepperText(stepper);
                wroteText = false;
            }
            return wroteText;
        }

    }

    /**
     * Handles the schedule response. After the base class has seen it, a valid response's pact is
     * written into the break list and the list is saved. A dialog then shows the chosen start and
     * end dates.
     */
    private class ScheduleBreakCallback extends PactCallback{

        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            handleBreakScheduled(url, (PactResponse.Pact) object, status);
        }

        public void handleBreakScheduled(String url, PactResponse.Pact response, AjaxStatus status){

            super.callback(url, response, status);

            PactResponseValidator responseValidator = new PactResponseValidator(getActivity());

            if(responseValidator.validateSafely(response, status)){

                breakList.updateBreak(response.getPact());
                Pact.dataManager.setBreakList(breakList, true);

                SimpleDateFormat displayDateFormat = DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY_YEAR);

                String startDate = displayDateFormat.format(startDateListener.getCalendar().getTime());
                String endDate = displayDateFormat.format(endDateListener.getCalendar().getTime());

                String alertMessage = getString(R.string.schedule_break_success_message, startDate, endDate);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.schedule_break_success_title);
                dialogBuilder.setMessage(alertMessage);
                dialogBuilder.setPositiveButton(R.string.dialog_btn_ok, null);
                // The listener is put on the shown dialog, so the change broadcast and the pop
                // happen only after the user dismisses it.
                dialogBuilder.show().setOnDismissListener(new ScheduleDismissListener());

            }

        }

        private class ScheduleDismissListener implements DialogInterface.OnDismissListener{

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ChangePactBroadcastReceiver.Transmitter transmitter = new ChangePactBroadcastReceiver.Transmitter(getActivity());
                transmitter.sendBroadcast();
                popFromBackStack(getActivity().getSupportFragmentManager());
            }

        }

    }

    /**
     * Handles the cancel response; a valid response removes this fragment's pact type from the
     * break list and saves the list.
     */
    private class CancelBreakCallback extends PactCallback{

        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            handleBreakCancelled(url, (PactResponse.Pacts)json, status);
        }

        public void handleBreakCancelled(String url, PactResponse.Pacts response, AjaxStatus status){

            super.callback(url, response, status);

            if(new PactResponseValidator(getActivity()).validateSafely(response, status, 2131100139)){

                breakList.removeBreakType(mPactType);
                Pact.dataManager.setBreakList(breakList, true);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.cancel_break_success_title);
                dialogBuilder.setMessage(R.string.cancel_break_success_message);
                dialogBuilder.setPositiveButton(R.string.dialog_btn_ok, null);

                // Here the change broadcast goes out before the dialog is shown rather than on
                // dismissal, and only the pop waits for the dialog to close.
                ChangePactBroadcastReceiver.Transmitter transponder = new ChangePactBroadcastReceiver.Transmitter(getActivity());
                transponder.sendBroadcast();

                AlertDialog dialog = dialogBuilder.show();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        popFromBackStack(getFragmentManager());
                    }
                });
            }

        }
    }

}
