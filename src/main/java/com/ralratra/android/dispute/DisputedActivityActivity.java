/*
 * Screen that describes one attendance of a pact according to its status code and offers a dispute
 * button while that attendance is disputable. onCreate reads the pact, the attendance and a return
 * flag from intent extras. The view-binding subclass then calls setStrings and setUpDispute, which
 * choose title, detail and description texts from the status code. For some codes they start a gym
 * request, whose callback writes the gym name or puts gym and checkout markers on the map. While a
 * dispute window is open, a countdown refreshes every 15 seconds. finishDispute either returns the
 * data to the caller or opens the report screen, and an OK result from that screen closes this
 * one.
 */
package com.ralratra.android.dispute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralratra.android.activity.abs.BaseMapActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.model.GymModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.ViewUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class DisputedActivityActivity extends BaseMapActivity {
    public static final String EXTRA_DISPUTED_PACT = "com.ralratra.android.fragment.dispute.DisputedActivityActivity.EXTRA_DISPUTED_PACT";
    public static final String EXTRA_DISPUTED_ATTENDANCE = "com.ralratra.android.fragment.dispute.DisputedActivityActivity.EXTRA_DISPUTED_ATTENDANCE";
    public static final String EXTRA_RETURN_ON_REPORT = "com.ralratra.android.fragment.dispute.DisputedActivityActivity.EXTRA_RETURN_ON_REPORT";

    /**
     * These views are package-private and stay null until the subclass binds them in
     * setContentView, so no setup method may run before that.
     */
    TextView titleText;

    TextView detailText;

    TextView descriptionText;

    View countdownContainer;

    TextView countdownText;

    Button disputeButton;

    private PactModel pact;
    private AttendanceModel attendance;
    /**
     * When true, finishDispute returns the pact and attendance to the caller instead of opening
     * the report screen.
     */
    private boolean returnOnReport = false;
    /**
     * Created on the thread that builds the activity, so countdown ticks run there; onDestroy
     * drops any pending ones.
     */
    private final Handler countdownHandler = new Handler();

    public static Intent obtainStartIntent(Context context,
                                           PactModel disputedPact,
                                           AttendanceModel attendance,
                                           boolean returnOnReport) {
        // Targets the view-binding subclass, which sets the layout and wires the views.
        Intent intent = new Intent(context, DisputedActivityActivity_.class);

        intent.putExtra(EXTRA_DISPUTED_PACT, disputedPact);
        intent.putExtra(EXTRA_DISPUTED_ATTENDANCE, attendance);
        intent.putExtra(EXTRA_RETURN_ON_REPORT, returnOnReport);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.pact = (PactModel) getIntent().getParcelableExtra(EXTRA_DISPUTED_PACT);
        this.attendance = (AttendanceModel) getIntent().getParcelableExtra(EXTRA_DISPUTED_ATTENDANCE);
        this.returnOnReport = getIntent().getBooleanExtra(EXTRA_RETURN_ON_REPORT, false);
    }

    @Override
    public void onDestroy() {
        // Removes a pending CountdownTicker so that it cannot touch the views after the activity
        // is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any OK result closes this screen, including the one
        // from the report screen started in finishDispute.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    protected void setStrings() {
        // The button label depends on whether pressing it returns to the caller or opens the
        // report screen.
        if (returnOnReport) {
            disputeButton.setText(2131099984);
        } else {
            disputeButton.setText(2131099983);
        }
    }

    protected void setUpDispute() {
        String detailSubstring = null;

        // The map view is created on every call, although it stays hidden unless status 21 shows
        // it below.
        mMapView.onCreate(mSavedInstanceState);

        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)){
            // Without multitouch, show the zoom buttons so users can still zoom the map.
            if(mMap != null) {
                mMap.getUiSettings().setZoomControlsEnabled(true);
            } else {
                Timber.d("map is null");
            }
        }

        mMapView.setVisibility(View.GONE);

        // title and detail hold string resource ids; a detail of -1 means the detail text is set
        // elsewhere: directly in case 51, or by GymLoadCallback in case 30.
        int title;
        int detail;

        // Title and detail text depend on the attendance status code
        switch(attendance.getStatusCode()) {
            case 0: {
                title = 2131100042;
                detail = 2131100019;
                break;
            }

            case 1: {
                title = 2131100039;
                detail = 2131100012;
                break;
            }

            case 10: {
                title = 2131100040;
                detail = 2131100017;
                break;
            }

            case 11: {
                title = 2131100040;
                detail = 2131100013;
                break;
            }

            case 12: {
                title = 2131100040;
                detail = 2131100015;
                break;
            }

            case 13: {
                title = 2131100040;
                detail = 2131100014;
                break;
            }

            case 14: {
                title = 2131100040;
                detail = 2131100016;
                break;
            }

            case 20: {
                title = 2131100054;
                detail = 2131100032;
                // The elapsed minutes are filled into the detail string and later coloured as the
                // highlighted substring.
                detailSubstring = getString(2131100033, attendance.getElapsedTimeInMinutes());
                break;
            }

            case 21: {
                // Status 21 is the only case that shows the map; the loadGym callback then adds
                // the gym and checkout markers.
                mMapView.setVisibility(View.VISIBLE);
                title = 2131100043;
                detail = 2131100020;
                loadGym();
                break;
            }

            case 22: {
                title = 2131100044;
                detail = 2131100021;
                Calendar endDate = attendance.getEndDate();
                // Gives a 24-hour time, for example an end time of 9:05 in the evening becomes
                // "21:05".
                detailSubstring = String.format(Locale.getDefault(), "%02d:%02d",
                        endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE));
                break;
            }

            case 23: {
                title = 2131100038;
                detail = 2131100011;
                break;
            }

            case 30: {
                // The detail is left to the gym callback, which writes the gym name into
                // detailText once the request validates.
                loadGym();
                title = 2131100041;
                detail = -1;
                break;
            }

            case 31: {
                title = 2131100045;
                detail = 2131100022;
                break;
            }

            case 41: {
                title = 2131100051;
                detail = 2131100028;

                // If getSteps throws UnsupportedOperationException, detail keeps the text without
                // a step count.
                try {
                    int steps = attendance.getSteps();

                    detailSubstring = String.valueOf(steps);

                    detail = 2131100029;
                } catch (UnsupportedOperationException e) {
                    // No step count available; keep the plain detail text
                }

                break;
            }

            case 51: {
                String text;

                try {
                    int meals = attendance.getMeals();

                    detailSubstring = String.valueOf(meals);

                    // The plural form follows the meal count; without a count, a different plural
                    // resource is used with a fallback of 3.
                    text = getResources().getQuantityString(2131427334, meals, meals);
                } catch (UnsupportedOperationException e) {
                    detailSubstring = String.valueOf(3);

                    text = getResources().getQuantityString(2131427333, 3, 3);
                }

                ViewUtils.setTextWithColorSubstring(detailText, text, detailSubstring,
                        getResources().getColor(2131624011));

                // -1 stops the shared code below from overwriting the text that was just set.
                detail = -1;
                title = 2131100047;

                break;
            }

            case 52: {
                title = 2131100052;
                detail = 2131100030;
                break;
            }

            case 53: {
                title = 2131100046;

                try {
                    int calories = attendance.getCalories();

                    detailSubstring = String.valueOf(calories);

                    detail = 2131100024;
                } catch (UnsupportedOperationException e) {
                    // Without a calorie value, the fallback number 1200 is shown with a different
                    // detail string.
                    detailSubstring = String.valueOf(1200);
                    detail = 2131100023;
                }

                break;
            }

            case 61: {
                title = 2131100049;
                detail = 2131100026;
                break;
            }

            case 62: {
                title = 2131100048;
                detail = 2131100025;
                break;
            }

            case 63: {
                title = 2131100050;
                detail = 2131100027;
                break;
            }

            // Any code not listed above gets the generic title and detail.
            default:
                title = 2131100053;
                detail = 2131100031;
                break;
        }

        int description;

        if (attendance.isDisputable()) {
            // formatTimeString treats this value as milliseconds.
            long timeLeft = attendance.timeRemainingToDispute();

            if (timeLeft > 0) {
                description = 2131100036;
                countdownContainer.setVisibility(View.VISIBLE);

                countdownText.setText(formatTimeString(timeLeft));

                // The first refresh comes after 15 seconds; each CountdownTicker run posts itself
                // again until the time is up.
                countdownHandler.postDelayed(new CountdownTicker(), 15000);
            } else {
                // The attendance is disputable but no time remains: a different description, no
                // countdown, and the button is still shown.
                description = 2131100037;
                countdownContainer.setVisibility(View.GONE);
            }

            disputeButton.setVisibility(View.VISIBLE);
        } else {
            description = 2131100035;
            countdownContainer.setVisibility(View.GONE);
            disputeButton.setVisibility(View.GONE);
        }

        titleText.setText(title);

        // For -1 the detail text is left as case 51 or the gym callback set it.
        if (detail != -1) {
            if (detailSubstring != null) {
                // The substring is put in through the format string and then coloured where it
                // appears in the result.
                ViewUtils.setTextWithColorSubstring(detailText, getString(detail, detailSubstring),
                        detailSubstring, getResources().getColor(2131624011));
            } else {
                detailText.setText(detail);
            }
        }

        descriptionText.setText(description);

        // For attendances that cannot be disputed, matches of the pattern in the description are
        // turned into links.
        if (!attendance.isDisputable()) {
            Pattern disputePattern = Pattern.compile(getString(2131099849));
            String disputeScheme = getString(2131100677);
            descriptionText.setLinkTextColor(getResources().getColor(2131624011));
            // The transform filter returns an empty string, so each link's URL is the scheme
            // string alone.
            Linkify.addLinks(descriptionText, disputePattern, disputeScheme, null, new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    return "";
                }
            });

            ViewUtils.stripUnderlines(descriptionText);
        }
    }

    /**
     * Repeats the countdown branch of setUpDispute; once the time is up it stops posting itself
     * and switches the description.
     */
    private class CountdownTicker implements Runnable {
        public void run() {
            long timeLeft = attendance.timeRemainingToDispute();

            int description;

            if (timeLeft > 0) {
                description = 2131100036;
                countdownContainer.setVisibility(View.VISIBLE);

                countdownText.setText(formatTimeString(timeLeft));

                countdownHandler.postDelayed(this, 15000);
            } else {
                description = 2131100037;
                countdownContainer.setVisibility(View.GONE);
            }

            descriptionText.setText(description);
        }
    }

    void finishDispute() {
        // The pact and attendance go back in an OK result, under the same extra keys used to start
        // this screen.
        if (returnOnReport) {
            Intent i = new Intent();

            i.putExtra(EXTRA_DISPUTED_PACT, pact);

            i.putExtra(EXTRA_DISPUTED_ATTENDANCE, attendance);

            setResult(Activity.RESULT_OK, i);

            finish();
        } else {
            // Opens the report screen with request code 0; its OK result ends this screen through
            // onActivityResult.
            startActivityForResult(IssueReportDisputeActivity.
                    obtainStartIntent(this, pact, attendance), 0);
        }
    }

    @SuppressWarnings("unchecked")
    private class GymLoadCallback extends PactCallback {
        @Override
        public void callback(String url, Object jsonObject, AjaxStatus status) {
            onGymLoaded(url, (PactResponse.Gym) jsonObject, status);
        }

        /**
         * Called when the Gym has been loaded.
         *
         * @param url          The request url
         * @param jsonObject   The response from the server
         * @param ajaxStatus   The request status
         */
		@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
		public void onGymLoaded(String url,
                                PactResponse.Gym jsonObject,
                                AjaxStatus ajaxStatus) {
            // The base callback runs first; then the response is validated, and nothing more
            // happens if validation fails.
            super.callback(url, jsonObject, ajaxStatus);
            PactResponseValidator validator = new PactResponseValidator(DisputedActivityActivity.this);
            if (!validator.validateSafely(jsonObject, ajaxStatus)) {
                return;
            }

            final GymModel gym = jsonObject.getGym();
            
            // Only statuses 30 and 21 call loadGym, so these two branches cover every caller.
            if (attendance.getStatusCode() == 30) {
                String text = getString(2131100018, jsonObject.getGym().getName());

                ViewUtils.setTextWithColorSubstring(detailText, text, gym.getName(),
                        getResources().getColor(2131624011));
            } else if (attendance.getStatusCode() == 21) {
                // For status 21, the gym and the checkout location each get a marker, and the
                // camera is fitted to both.
                Location gymLoc = attendance.getCheckoutLocation();
                LatLng gymLatLng = new LatLng(gym.getLatitude(), gym.getLongitude());
                MarkerOptions gymOp = new MarkerOptions()
                        .position(gymLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(2130837778));

                LatLng locLatLng = new LatLng(gymLoc.getLatitude(), gymLoc.getLongitude());
                MarkerOptions locMarker = new MarkerOptions().position(locLatLng).icon(
                        BitmapDescriptorFactory.fromResource(2130837779)
                );

                final Marker gymMarker = mMap.addMarker(gymOp);
                final Marker locationMarker = mMap.addMarker(locMarker);

                gymMarker.setTitle(DisputedActivityActivity.this.getString(2131099981));
                gymMarker.setSnippet(gym.getName());

                locationMarker.setTitle(DisputedActivityActivity.this.getString(2131099982));
                // Location.distanceTo gives metres, and the int cast truncates, so 152.7 is shown
                // as 152.
                locationMarker.setSnippet(
                        DisputedActivityActivity.this.getString(2131100034,
                                (int) gymLoc.distanceTo(gym.getLocation())));

                // Opens the checkout marker's info window so the distance shows without a tap.
                locationMarker.showInfoWindow();

                LatLngBounds.Builder bounds = new LatLngBounds.Builder();

                bounds.include(gymLatLng);
                bounds.include(locLatLng);

                // The bounds hold both points, with padding taken from a dimension resource, so
                // both markers fit on screen.
                mMap.moveCamera(CameraUpdateFactory.
                        newLatLngBounds(bounds.build(), getResources().getDimensionPixelSize(2131230724)));
            }
        }
    }

    /**
     * Starts the gym request with GymLoadCallback; a bad auth token shows the fatal error dialog
     * instead.
     */
    private void loadGym() {
        PactRequestManager manager = new PactRequestManager(this);
        try {
            manager.getGym(attendance.getGymId(), new GymLoadCallback());
        }
        catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }
    }

    /**
     * Whole minutes past the hour; for example, 5,400,000 ms is 90 minutes and returns 30.
     */
    protected int getMinutes(long timeLeft){
        long minutes = timeLeft / (60 * 1000);

        return (int) (minutes % 60);
    }

    /**
     * Whole hours modulo 24, so full days are dropped; for example, 26 hours returns 2.
     */
    protected int getHours(long timeLeft){
        long hours = timeLeft / (60 * 60 * 1000);

        return (int) (hours % 24);
    }

    /**
     * For example, 5,400,000 ms is formatted as "01:30".
     */
    protected String formatTimeString(long timeLeft) {
        return String.format("%02d:%02d", getHours(timeLeft), getMinutes(timeLeft));
    }
}
