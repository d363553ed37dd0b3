/*
 * Drives an issue-report screen where the user picks a category, then a pact and an activity entry
 * depending on that category, writes a comment, and sends a bug report through PactRequestManager.
 * onAttach builds the date format and the two spinner adapters, and loadPacts fetches pacts with
 * their activities, which PactsCallback pours into those adapters. A single onItemSelected handler
 * serves all three spinners and keeps the choices in fields that the adapters read when drawing
 * and that submitReport validates and sends. Choosing an existing activity opens
 * DisputedActivityActivity, and the choice only takes effect in onActivityResult.
 * BugReportCallback clears the sending flag and leaves the screen once the server accepts the
 * report.
 */
package com.ralratra.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.connectapp.AppType;
import com.ralratra.android.connectapp.ConnectAppActivity;
import com.ralratra.android.connectapp.ConnectAppsGridActivity;
import com.ralratra.android.dispute.DisputedActivityActivity;
import com.ralratra.android.dispute.IssueReportDisputeActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.Utils;
import com.ralratra.android.view.DatePickerFragment;
import com.ralratra.android.view.ReselectableSpinner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment behind the issue reporter; it listens to its own spinners and keeps all selection state
 * in instance fields shared with its inner adapter and callback classes.
 */
@DroidValidate
public class IssueReporterFragment extends BasePactFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Maps a category spinner index to the numeric category code used by onItemSelected,
     * submitReport and the report callback; the four subclasses return 0 to 3 in spinner order.
     */
    private abstract class CategoryOption {
        public abstract int getCategory();
    }

    private class CategoryNone extends CategoryOption {
        @Override
        public int getCategory() {
            return 0;
        }
    }

    private class CategoryPact extends CategoryOption {
        @Override
        public int getCategory() {
            return 1;
        }
    }

    private class CategoryAttendance extends CategoryOption {
        @Override
        public int getCategory() {
            return 2;
        }
    }

    private class CategoryOther extends CategoryOption {
        @Override
        public int getCategory() {
            return 3;
        }
    }

    /**
     * Attendance list whose position 0 is a synthetic "add a date" entry, so every real attendance
     * sits one position later than its index in the backing list.
     */
    private class AttendanceSpinnerAdapter extends ArrayAdapter {
        private List<AttendanceModel> attendances;

        /**
         * Routes through attendanceAt so callers get the placeholder at position 0 and the shifted
         * list entry elsewhere, e.g. position 3 returns attendances.get(2).
         */
        @Override
        public Object getItem(int position) {
            return attendanceAt(position);
        }

        @Override
        public int getPosition(Object attendance) {
            return positionOf((AttendanceModel) attendance);
        }

        /**
         * The passed list is kept both here and by ArrayAdapter, so add and addAll grow the same
         * list that getCount and attendanceAt read.
         */
        public AttendanceSpinnerAdapter(Context context, List<AttendanceModel> attendances) {
            super(context, android.R.layout.simple_spinner_dropdown_item,
                    android.R.id.text1, attendances);
            this.attendances = attendances;
        }

        /**
         * Adds items one at a time through add so they go into the shared backing list.
         */
        @Override
        public void addAll (Collection collection) {
            for (AttendanceModel a: (Collection<AttendanceModel>) collection) {
                add(a);
            }
        }

        /**
         * Builds the one-line label for an attendance from a string template, an activity name
         * resource and its formatted start date; the date format comes from onAttach, so this must
         * not run before the fragment is attached.
         */
        private String describeAttendance(AttendanceModel attendance) {
            int activity = R.string.activity_generic;
            String source = attendance.getSource();
            String activityType = "";
            String date = "";
            // An attendance with no source or an id of 0 is treated as a manual entry, labelled
            // with its start date when one has been picked and with a "pick a date" text
            // otherwise.
            if (source == null || source.length() == 0 || attendance.getId() == 0) {
                if(attendance.getStartDate() != null) {
                    return getString(R.string.activity_spinner_entry, getString(activity),
                            dateFormat.format(attendance.getStartDate().getTime()));
                }
                return getString(R.string.activity_spinner_manual_date);
            } else if (source.equals("GymPact")) {
                activityType = attendance.getActivityType();
                if ("HomeWorkout".equals(activityType)) {
                    activity = R.string.activity_homeworkout;
                } else if ("food photo".equals(activityType)) {
                    activity = R.string.activity_food;
                } else {
                    activity = R.string.activity_gym;
                }
            } else if (source.equals("RunKeeper")) {
                activity = R.string.activity_runkeeper;
            } else if (source.equals("Moves")) {
                activity = R.string.activity_moves;
            } else if (source.equals("Jawbone UP")) {
                activity = R.string.activity_jawbone_up;
            } else if (source.equals("Fitbit")) {
                activity = R.string.activity_fitbit;
            } else if (source.equals("JalriNo")) {
                activity = R.string.activity_mfp;
            } else if (source.equals("MapMyFitness")) {
                // Sources not matched above keep the generic activity label but still show the
                // date.
                activity = R.string.activity_mmf;
            }
            date = dateFormat.format(attendance.getStartDate().getTime());
            return getString(R.string.activity_spinner_entry, getString(activity), date);
        }

        // one extra leading entry for adding a manual date
        @Override
        public int getCount() {
            return attendances.size() + 1;
        }

        /**
         * ArrayAdapter.getPosition gives -1 for an object not in the list, so an unknown
         * attendance maps to -1 + 1 = 0, the placeholder entry, just as null does.
         */
        public int positionOf (AttendanceModel attendance) {
            return attendance == null ? 0 : super.getPosition(attendance) + 1;
        }

        /**
         * Position 0 yields a new empty AttendanceModel on each call rather than a stored object.
         */
        public AttendanceModel attendanceAt(int position) {
            return position == 0 ? newAttendance()
                    : attendances.get(position - 1);
        }

        /**
         * The closed spinner ignores position and always shows the fragment's selectedAttendance,
         * which can be a manual-date entry that is not in the list; a fresh view is inflated each
         * time.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            convertView = (View) inflater.inflate(android.R.layout.simple_spinner_item,
                    attendanceSpinner, false);
            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
            if (selectedAttendance == null) {
                label.setText(R.string.activity_spinner_hint);
            } else {
                label.setText(describeAttendance(selectedAttendance));
            }
            return convertView;
        }

        /**
         * Drop-down rows show the list entries, with row 0 labelled as the action for adding a
         * date by hand.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
            if (position == 0) {
                label.setText(R.string.activity_spinner_add_date);
            } else {
                AttendanceModel attendance = attendanceAt(position);
                label.setText(describeAttendance(attendance));
            }
            return convertView;
        }
    }

    /**
     * Pact list with a leading "no pact" entry; like the attendance adapter it shifts real pacts
     * by one position and shares its backing list, which onAttach passes in as the fragment's
     * pacts field.
     */
    private class PactSpinnerAdapter extends ArrayAdapter {
        private List<PactModel> pactList;

        @Override
        public Object getItem(int position) {
            return pactAt(position);
        }

        @Override
        public int getPosition(Object pact) {
            return positionOf((PactModel) pact);
        }

        /**
         * Rows use a layout with an icon and two text views, and R.id.right is the text view
         * ArrayAdapter fills with each item's string.
         */
        public PactSpinnerAdapter(Context context, List<PactModel> pacts) {
            super(context, R.layout.view_imageview_two_textview, R.id.right, pacts);
            this.pactList = pacts;
        }

        /**
         * Only pacts for which isRegularPact is true are kept, so both lists PactsCallback passes
         * in are filtered, while the direct add in loadDispute is not.
         */
        @Override
        public void addAll (Collection collection) {
            for (PactModel p: (Collection<PactModel>) collection) {
                if (p.isRegularPact()) {
                    super.add(p);
                }
            }
        }

        // one extra leading entry for "no pact"
        @Override
        public int getCount() {
            return pactList.size() + 1;
        }

        /**
         * An unknown pact maps to -1 + 1 = 0, the same as null, because getPosition returns -1
         * when the object is absent.
         */
        public int positionOf (PactModel pact) {
            return pact == null ? 0 : super.getPosition(pact) + 1;
        }

        public PactModel pactAt(int position) {
            return position == 0 ? newPact()
                    : pactList.get(position - 1);
        }

        /**
         * The closed spinner shows a hint until a pact has been chosen, then a no-pact label when
         * the entry has id 0, otherwise a break label or a label with the pact type and its end
         * date; the icon and bottom text are hidden.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            PactModel pact = pactAt(position);
            ImageView left = (ImageView) convertView.findViewById(R.id.left);
            left.setVisibility(View.GONE);
            TextView right = (TextView) convertView.findViewById(R.id.right);
            right.setTextAppearance(getContext(), R.style.text_spinner_selected);
            String label = selectedPact == null ?
                    getString(R.string.activity_pact_spinner_hint) : (pact.getId() == 0) ?
                            getString(R.string.activity_pact_spinner_no_pact) : (selectedPact.isBreak()) ?
                                    getString(R.string.activity_break_entry, getString(pact.getPactType().getNameRes())) :
                                        getString(R.string.activity_pact_spinner_entry,
                                                    getString(pact.getPactType().getNameRes()),
                                                    dateFormat.format(pact.getEndDate().getTime())
                                            );
            right.setText(label);
            TextView bottom = (TextView) convertView.findViewById(R.id.bottom);
            bottom.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Drop-down rows show the pact type's dark icon and label, and for the no-pact row the
         * icon is made invisible rather than gone so row text stays aligned.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            PactModel pact = pactAt(position);

            ImageView left = (ImageView) convertView.findViewById(R.id.left);
            TextView right = (TextView) convertView.findViewById(R.id.right);
            right.setTextAppearance(getContext(), R.style.text_spinner_selected);

            String label = "";

            if (pact.getId() == 0) {
                left.setVisibility(View.INVISIBLE);
                label = getString(R.string.activity_pact_spinner_no_pact);
            } else {
                left.setBackgroundResource(pact.getPactType().getDarkIconResource());
                left.setVisibility(View.VISIBLE);
                label = (pact.isBreak()) ?
                        getString(R.string.activity_break_entry, getString(pact.getPactType().getNameRes())) :
                            getString(R.string.activity_pact_spinner_entry,
                                        getString(pact.getPactType().getNameRes()),
                                        dateFormat.format(pact.getEndDate().getTime()));
            }
            right.setText(label);

            TextView bottom = (TextView) convertView.findViewById(R.id.bottom);
            bottom.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Picks the first regular pact of the same type whose start and end strictly enclose the
         * attendance's start and end dates, then moves the pact spinner to it without animation;
         * with no match the current pact choice is left as it is.
         */
        public void selectPactFor(AttendanceModel attendance) {
            for (PactModel pact: pacts) {
                if (pact.isRegularPact() && pact.getPactType() == attendance.getPactType() &&
                        attendance.getStartDate().after(pact.getStartDate()) &&
                        attendance.getEndDate().before(pact.getEndDate()) ) {
                    selectedPact = pact;
                    pactSpinner.setSelection(pactAdapter.positionOf(selectedPact), false);
                    break;
                }
            }
        }
    }

    /**
     * The fragment is the selection listener for all three spinners, and onItemSelected tells them
     * apart by the parent view id.
     */
    void setupSpinners() {
        ArrayAdapter<CharSequence> categoryAdapter =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.issue_reporter_categories, android.R.layout.simple_spinner_item);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        attendanceSpinner.setAdapter(attendanceAdapter);
        attendanceSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        pactSpinner.setAdapter(pactAdapter);
        pactSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
    }

    TextView helpText;
    /**
     * The highlight string is compiled as a regular expression, so any regex characters in that
     * resource change which text becomes the link.
     */
    void setupHelpText() {
        String highlight = getString(R.string.highlight_issue_reporter_help_text);
        Pattern pattern = Pattern.compile(highlight);
        String url = getString(R.string.web_link_help);
        helpText.setText(getString(R.string.help_issue_reporter, highlight));
        helpText.setLinkTextColor(Color.BLUE);
        // the matched text adds nothing to the link, so it always opens the help url
        Linkify.addLinks(helpText, pattern, url, null, new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return "";
            }});
    }

    ReselectableSpinner categorySpinner;

    TextView pactLabel;

    ReselectableSpinner pactSpinner;

    TextView attendanceLabel;

    ReselectableSpinner attendanceSpinner;

    EditText commentsField;
    View container;

    private UserModel user;
    private PactSpinnerAdapter pactAdapter;
    private AttendanceSpinnerAdapter attendanceAdapter;
    // ordered like the entries of the category spinner
    private final CategoryOption[] categoryOptions =
            new CategoryOption [] {new CategoryNone(),
                                   new CategoryPact(),
                                   new CategoryAttendance(),
                                   new CategoryOther()};
    /**
     * Makes sure the category-2 intro dialog appears only once for each fragment instance.
     */
    private boolean helpShown = false;
    /**
     * Category code from categoryOptions: 0 needs a pact and an attendance, 1 and 2 need a pact, 3
     * needs neither.
     */
    private int category = 0;
    private PactModel selectedPact = null;
    private AttendanceModel selectedAttendance = null;
    /**
     * Drop-down position of the attendance sent to DisputedActivityActivity, read back in
     * onActivityResult; it is -1 until such an entry has been chosen.
     */
    private int selectedPosition = -1;
    /**
     * Backing list of pactAdapter, so adapter adds also grow this list and selectPactFor walks the
     * same pacts the spinner shows.
     */
    private ArrayList<PactModel> pacts = new ArrayList<PactModel>();
    /**
     * Set while a report request is in flight so that repeated submitReport calls do nothing; it
     * is cleared in the response handler or when the request cannot be started.
     */
    private boolean sending = false;
    SimpleDateFormat dateFormat;


    protected void addOnTextChangedListener() {
        Utils.addClearOnTextChangeToEditText(commentsField);
    }

    /**
     * Asks for pacts starting one week before the end of the current week, with their activities
     * included so PactsCallback can fill the attendance spinner too.
     */
    void loadPacts() {
        PactRequestManager manager = new PactRequestManager(getActivity());
        // Cloned so that shifting back a week changes a copy rather than the Calendar returned by
        // Pact.getEndOfCurrentWeek.
        Calendar start = (Calendar) Pact.getEndOfCurrentWeek().clone();
        start.add(GregorianCalendar.WEEK_OF_YEAR, -1);
        try {
            boolean includeActivity = true;
            manager.getPacts(start, includeActivity, new PactsCallback());
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    /**
     * Used when the screen is opened for a known pact and attendance; both must have been set
     * through setSelectedPact and setSelectedAttendance first, or nothing happens.
     */
    protected void loadDispute() {
        if (selectedPact != null && selectedAttendance != null) {
            // These go in through add, bypassing the regular-pact filter of addAll, so each
            // spinner has exactly these entries to show, and all three spinners are then locked.
            pactAdapter.add(selectedPact);
            attendanceAdapter.add(selectedAttendance);
            categorySpinner.setEnabled(false);
            attendanceSpinner.setEnabled(false);
            pactSpinner.setEnabled(false);
            // Only the status codes listed below preselect category 0 and the two entries; any
            // other code leaves the disabled spinners at their default positions.
            switch (selectedAttendance.getStatusCode()) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 21:
                case 22:
                case 23:
                case 30:
                case 41:
                case 51:
                case 52:
                case 53:
                case 61:
                case 62:
                    categorySpinner.setSelection(0, true);
                    // With the entry just added to an empty list, positionOf returns index 0 + 1 =
                    // 1, the first entry after the placeholder.
                    pactSpinner.setSelection(pactAdapter.positionOf(selectedPact), false);
                    attendanceSpinner.setSelection(
                            attendanceAdapter.positionOf(selectedAttendance), false);
                    pactAdapter.notifyDataSetChanged();
                    attendanceAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    protected void focusComments() {
        commentsField.requestFocusFromTouch();
    }

    /**
     * Runs the DroidValidate checks first, then adds category rules: category 0 needs a pact, an
     * attendance, and a date for a manual attendance, while categories 1 and 2 need a pact; only
     * the first failing category-0 rule is reported.
     */
    void submitReport() {
        if (!sending) {
            List<Exception> exceptions;
            DVProcessor processor = new DVProcessor();
            exceptions = processor.validate(this);
            if (category == 0) {
                if (selectedPact == null) {
                    exceptions.add(new Exception(getString(R.string.validate_activity_pact)));
                } else if (selectedAttendance == null) {
                    exceptions.add(new Exception(getString(R.string.validate_activity_attendance)));
                } else if (selectedAttendance.getId() == 0 && selectedAttendance.getStartDate() == null) {
                    exceptions.add(new Exception(getString(R.string.validate_activity_manual_date)));
                }
            } else if ((category == 1 || category == 2) &&
                    selectedPact == null) {
                exceptions.add(new Exception(getString(R.string.validate_activity_pact)));
            }
            // With no errors it sends one of three sendBugReport variants, carrying the pact and
            // attendance for category 0, only the pact for 1 and 2, and neither for category 3.
            if (exceptions.isEmpty()) {
                hideKeyboard(commentsField);
                boolean hasPaymentSource = PaymentSourceModel.isDeductiblePaymentSourceConnected(user.getPaymentSources());
                String comment = commentsField.getText().toString();
                comment = buildReportDetails(comment);
                PactRequestManager manager = new PactRequestManager(getActivity());
                // Set before the call so a second tap cannot send a duplicate report; it is reset
                // here only if the request could not be started.
                sending = true;
                try {
                    if (category == 0) {
                        manager.sendBugReport(category, selectedPact, selectedAttendance,
                                comment, hasPaymentSource, new BugReportCallback());
                    } else if (category == 1 || category == 2) {
                        manager.sendBugReport(category, selectedPact, comment, hasPaymentSource,
                                new BugReportCallback());
                    } else {
                        manager.sendBugReport(category, comment, hasPaymentSource,
                                new BugReportCallback());
                    }
                } catch (BadAuthTokenException e) {
                    sending = false;
                    FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
                }
            } else {
                // Errors are shown in reverse order of their addition, so the category rule comes
                // before the field checks.
                Collections.reverse(exceptions);
                processor.getValidationAlert(getActivity(), exceptions).show();
            }
        }

    }

    /**
     * Wraps the user's comment in the report_details template together with the app version name,
     * OS release, formatted install-update date and device info, and for category 0 puts the
     * attendance label on the first line.
     */
    private String buildReportDetails(String reportDetails) {
        String updated = "";
        PackageInfo packageInfo;
        try {
            packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            long updatedTime;
            // Before Gingerbread PackageInfo has no lastUpdateTime, so the modification time of
            // the installed APK file is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                updatedTime = packageInfo.lastUpdateTime;
            } else {
                String appFile = getActivity().getPackageManager()
                        .getApplicationInfo(getActivity().getPackageName(), 0)
                        .sourceDir;
                updatedTime = new File(appFile).lastModified();
            }
            Calendar cal = GregorianCalendar
                    .getInstance(Locale.getDefault());
            cal.setTimeInMillis(updatedTime);
            updated = dateFormat.format(cal.getTime());
            reportDetails = getActivity().getString(R.string.report_details,
                    reportDetails, packageInfo.versionName,
                    Build.VERSION.RELEASE, updated, Pact.getDeviceInfo());
            if (category == 0) {
                reportDetails = String.format("%s\n%s",
                        attendanceAdapter.describeAttendance(selectedAttendance),
                        reportDetails);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return reportDetails;
    }

    /**
     * Dispatches on the spinner id: the category spinner sets which other spinners are visible,
     * the activity spinner starts a dispute or a manual date entry, and the pact spinner records
     * the chosen pact.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (parent.getId() == R.id.issue_reporter_category) {
            category = categoryOptions[position].getCategory();
            if (category == 0) {
                pactLabel.setVisibility(View.VISIBLE);
                pactSpinner.setVisibility(View.VISIBLE);
                attendanceLabel.setVisibility(View.VISIBLE);
                attendanceSpinner.setVisibility(View.VISIBLE);
            } else if (category == 1) {
                pactLabel.setVisibility(View.VISIBLE);
                pactSpinner.setVisibility(View.VISIBLE);
                attendanceLabel.setVisibility(View.GONE);
                attendanceSpinner.setVisibility(View.GONE);
            } else if (category == 2) {
                pactLabel.setVisibility(View.VISIBLE);
                pactSpinner.setVisibility(View.VISIBLE);
                attendanceLabel.setVisibility(View.GONE);
                attendanceSpinner.setVisibility(View.GONE);
                if (!helpShown) {
                    helpShown = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dispute_project_fail_intro_title);
                    builder.setMessage(R.string.dispute_project_fail_intro);
                    builder.setPositiveButton(R.string.got_it, null);
                    builder.show();
                }
            } else {
                pactLabel.setVisibility(View.GONE);
                pactSpinner.setVisibility(View.GONE);
                attendanceLabel.setVisibility(View.GONE);
                attendanceSpinner.setVisibility(View.GONE);
            }
        } else if (parent.getId() == R.id.issue_reporter_activity) {
            // A real attendance is not selected yet; its position is kept and the choice is
            // confirmed only when DisputedActivityActivity returns RESULT_OK with request code 1.
            if (position != 0) {
                selectedPosition = position;
                Intent intent = DisputedActivityActivity.obtainStartIntent(getActivity(),
                        selectedPact, attendanceAdapter.attendanceAt(position), true);
                startActivityForResult(intent, 1);
            } else {
                // For the manual entry, a user with no gym or logging integrations goes straight
                // to the date picker; otherwise a dialog offers the date picker plus a button for
                // each kind of integration the user has.
                boolean hasGymIntegrations = PermissionModel.doesUserHaveGymIntegrations(user.getPermissions());
                boolean hasLoggingIntegrations =  PermissionModel.doesUserHaveLoggingIntegrations(user.getPermissions());
                if (!hasGymIntegrations && !hasLoggingIntegrations) {
                    showDatePicker();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.activity_activity_dialog_title)
                            .setMessage(R.string.activity_activity_dialog_message)
                            .setNegativeButton(R.string.activity_activity_dialog_date_picker,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showDatePicker();
                                        }});
                    if (hasGymIntegrations) {
                        builder.setPositiveButton(R.string.activity_activity_dialog_gym,
                                new IntentClickListener(
                                        ConnectAppsGridActivity.obtainStartIntent(getActivity())));
                    }
                    if (hasLoggingIntegrations) {
                        builder.setNeutralButton(R.string.activity_activity_dialog_food,
                                new IntentClickListener(ConnectAppActivity
                                        .obtainStartIntent(getActivity(), AppType.JALRINO)));
                    }
                    builder.show();
                }
            }
        } else if (parent.getId() == R.id.issue_reporter_pact) {
                // Position 0 stores a new PactModel, so selectedPact is never null after any
                // pact-spinner selection.
                selectedPact = pactAdapter.pactAt(position);
                pactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When the category spinner loses its selection, attendance visibility follows the last
     * category; an empty activity spinner gets a blank attendance so the closed spinner drops its
     * hint.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (parent.getId() == R.id.issue_reporter_category) {
            if (category == 0) {
                attendanceLabel.setVisibility(View.VISIBLE);
                attendanceSpinner.setVisibility(View.VISIBLE);
            } else {
                attendanceLabel.setVisibility(View.GONE);
                attendanceSpinner.setVisibility(View.GONE);
            }
        } else if (parent.getId() == R.id.issue_reporter_activity) {
            if (selectedAttendance == null) {
                selectedAttendance = newAttendance();
                attendanceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Dialog button action that logs an analytics event tagged with this screen before starting
     * the given intent.
     */
    private class IntentClickListener implements DialogInterface.OnClickListener {
        private Intent intent;

        public IntentClickListener(Intent intent) {
            this.intent = intent;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("prompted on page", "bug reporter");
            AdjustIo.trackEvent("49vlu9", params);
            startActivity(intent);
        }
    }

    /**
     * The picked year, month and day overwrite those fields of the current time, so the time of
     * day stays that of the moment of picking; monthOfYear is zero-based like Calendar.MONTH.
     */
    private void showDatePicker() {
        DatePickerFragment p = DatePickerFragment.buildFragment(R.string.activity_date_picker_message);
        p.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                p.dismiss();
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DATE, dayOfMonth);
                // The manual attendance is not added to the adapter list; it only becomes
                // selectedAttendance, which the closed spinner and submitReport read.
                AttendanceModel manualAttendance = newAttendance();
                manualAttendance.setStartDate(cal);
                selectedAttendance = manualAttendance;
                attendanceAdapter.notifyDataSetChanged();
            }});
        p.show(getFragmentManager(), "com.ralratra.android.view.DatePickerFragment");
    }

    protected void backgroundClick() {
        // do nothing
    }

    /**
     * Sets up the date format and both adapters here, before the views are built, because the
     * adapters' labels call dateFormat and setupSpinners needs the adapters.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dateFormat = DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.SHORTWEEKDAY_MONTH_DAY);
        user = getUserModel();

        pactAdapter = new PactSpinnerAdapter(getActivity(), pacts);
        attendanceAdapter = new AttendanceSpinnerAdapter(getActivity(),
                new ArrayList<AttendanceModel>());
        AdjustIo.trackEvent("ii6p5p");
    }

    /**
     * On success, takes the attendance at the remembered drop-down position and moves the pact
     * spinner to a matching pact; otherwise the spinner goes back to the current selection, which
     * is position 0 when no attendance or only a manual one is selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {
            selectedAttendance = attendanceAdapter.attendanceAt(selectedPosition);
            attendanceAdapter.notifyDataSetChanged();
            pactAdapter.selectPactFor(selectedAttendance);
        } else {
            attendanceSpinner.setSelection(attendanceAdapter.positionOf(selectedAttendance),
                    false);
        }
    }

    private AttendanceModel newAttendance() {
        return new AttendanceModel();
    }

    private PactModel newPact() {
        return new PactModel();
    }

    /**
     * Called before loadDispute to preset the pact.
     */
    public void setSelectedPact(PactModel pact) {
        selectedPact = pact;
    }

    /**
     * Called before loadDispute to preset the attendance.
     */
    public void setSelectedAttendance(AttendanceModel attendance) {
        selectedAttendance = attendance;
    }

    /**
     * Handles the server reply to a sent report and decides how the screen is closed.
     */
    private class BugReportCallback extends PactCallback {

        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            handleResponse(url, (PactResponse) object, status);
        }

        private void showDisputeDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dispute_report_received);
            builder.setMessage(R.string.dispute_report_disputing_message);
            builder.setPositiveButton(R.string.got_it, null);
            AlertDialog disputeDialog = builder.show();
            disputeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    IssueReporterFragment.this.popFromBackStack(getFragmentManager());
                }
            });
        }

        /**
         * The sending flag is cleared before validation, so a rejected report can be sent again.
         */
        public void handleResponse(String url, PactResponse pactResponse, AjaxStatus status) {
            super.callback(url, pactResponse, status);
            sending = false;
            if (new PactResponseValidator(getActivity())
                    .validateSafely(pactResponse, status)) {
                // Only a category 0 or 1 report that has both selections and an attendance with a
                // non-zero id sends the dispute-reported broadcast; other reports just show a
                // toast and leave.
                if (selectedPact != null && selectedAttendance != null &&
                        (category == 0 || category == 1)) {

                    if (selectedAttendance.getId() != 0 ) {
                        new IssueReportDisputeActivity.DisputeReportedBroadcastReceiver.Transmitter(getActivity())
                                .sendBroadcast();

                        // While time remains to dispute the attendance, a dialog explains the
                        // dispute and the screen closes when it is dismissed; otherwise it closes
                        // at once.
                        if (selectedAttendance.timeRemainingToDispute() > 0) {
                            showDisputeDialog();
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.dispute_report_received), Toast.LENGTH_SHORT).show();
                            IssueReporterFragment.this.popFromBackStack(getFragmentManager());
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.dispute_report_received), Toast.LENGTH_SHORT).show();
                        IssueReporterFragment.this.popFromBackStack(getFragmentManager());
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.dispute_report_received), Toast.LENGTH_SHORT).show();
                    IssueReporterFragment.this.popFromBackStack(getFragmentManager());
                }
                // Logged only for an accepted report, with the category code as a parameter.
                Map<String, String> params = new HashMap<String, String>();
                params.put("category", String.valueOf(category));
                AdjustIo.trackEvent("e1005s", params);
            }
        }
    }

    public static IssueReporterFragment newInstance() {
        return new IssueReporterFragment_();
    }

    /**
     * Receives the pact list requested by loadPacts.
     */
    private class PactsCallback extends PactCallback {

        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            handlePacts(url, (PactResponse.Pacts) object, status);
        }

        /**
         * Feeds the user's current pacts and the fetched pacts to the pact adapter, where addAll
         * keeps only regular ones, then adds the activities of the fetched pacts only, not of the
         * current ones, to the attendance adapter.
         */
        public void handlePacts(String url, PactResponse.Pacts pacts, AjaxStatus status) {
            super.callback(url, pacts, status);
            if (new PactResponseValidator(getActivity()).validateSafely(pacts, status)) {
                ArrayList<PactModel> pactsArray = pacts.getPacts();
                pactAdapter.addAll(user.getCurrentPacts());
                pactAdapter.addAll(pactsArray);
                pactAdapter.notifyDataSetChanged();
                for (PactModel p : pactsArray) {
                    attendanceAdapter.addAll(p.getActivities());
                }
                attendanceAdapter.notifyDataSetChanged();
            }
        }

    }
}
