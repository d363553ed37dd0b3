/*
 * Lets the user place a new gym by moving a map under a pin fixed at the screen center. The map
 * starts at the location passed in, and a circle shows that fix's accuracy. Each camera move or
 * location update checks that the pin covers an area of plausible size close enough to the user,
 * then recolours the pin and shows or hides an error. On the first visit the ADD_GYM tutorial runs
 * before location tracking starts. After that the Google API client connects, permissions are
 * checked or requested, and fused location updates move the marker. Submitting sends the name,
 * address, map center and pin radius to the server and returns the created gym to the caller.
 */
package com.ralratra.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BaseMapActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.TutorialType;
import com.ralratra.android.util.Utils;

import java.util.List;

/**
 * Put a geofence on the current gym's location; name the gym.
 *
 */
@DroidValidate
public class AddGymMapActivity extends BaseMapActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraChangeListener {

    /**
     * Intent key for the starting Location. It must be present, since initializeMap reads
     * currentLocation without a null check.
     */
    private static final String EXTRA_CURRENT_LOCATION = "com.ralratra.android.AddGymMapActivity.EXTRA_CURRENT_LOCATION";
    /**
     * Result extra holding the gym returned by the server, set only when the create request
     * succeeds.
     */
    public static final String EXTRA_NEW_GYM = "com.ralratra.android.AddGymMapActivity.EXTRA_NEW_GYM";

    PreferencesModel preferences;

    EditText nameEditText;

    EditText addressEditText;

    TextView addressLabel;

    TextView errorText;

    ImageView pinImage;

    /**
     * Starts from the intent extra, is saved across recreation by the subclass and is replaced by
     * each location update.
     */
    Location currentLocation;

    /**
     * The marker and circle stay null until the map is ready, which onLocationChanged checks
     * before moving them.
     */
    private Marker marker;
    private Circle accuracyCircle;

    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;

    public static Intent obtainStartIntent(Context context, Location currentLocation) {
        // Targets the AddGymMapActivity_ subclass, because only it binds the views, wires the
        // submit button and calls initializeMap.
        Intent activityIntent = new Intent(context, AddGymMapActivity_.class);
        activityIntent.putExtra(EXTRA_CURRENT_LOCATION, currentLocation);
        return activityIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        locationRequest = LocationRequest.create();
        // Asks for high-accuracy fixes about every 5 seconds, but accepts them as often as every
        // 500 ms.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(500);

        currentLocation = getIntent().getParcelableExtra(EXTRA_CURRENT_LOCATION);

        preferences = PreferencesModel.getInstance(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 9867 matches the tutorial started from onResume.
            case 9867:
                if (resultCode == Activity.RESULT_OK) {
                    // Consider the tutorial seen if the user finished it.
                    preferences.setUserHasSeenTutorial(TutorialType.ADD_GYM);
                    preferences.commit();
                }
                break;
        }
        // Connects whatever the request code or result, so tracking starts after the tutorial is
        // finished or skipped, and a Google Play services resolution started under code 9000 is
        // retried.
        googleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        long hasSeen = preferences.getUserAppTutorialsSeen();

        // The seen tutorials are stored as bit flags, so the AND is nonzero only when the ADD_GYM
        // bit is set. Until then the tutorial is shown instead of connecting.
        if ((hasSeen & TutorialType.ADD_GYM.getTypeValue()) != 0) {
            googleApiClient.connect();
        } else {
            Intent tutorialIntent = GenericTutorialActivity.obtainStartIntent(this,
                    TutorialType.ADD_GYM.getLayoutId(), true);

            startActivityForResult(tutorialIntent, 9867);
        }
    }

    @Override
    public void onStop() {
        // Updates can only be removed through a connected client, so removal is skipped when the
        // connection never finished.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Requires currentLocation and mMapView to be set; the subclass calls this right after binding
     * views.
     */
    protected void initializeMap() {

        double lat = currentLocation.getLatitude();
        double lon = currentLocation.getLongitude();
        final LatLng location = new LatLng(lat, lon);

        final MarkerOptions markerOptions = new MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pointer));

        final CircleOptions circleOptions = new CircleOptions()
                .center(location)
                .radius(currentLocation.getAccuracy())
                .strokeWidth(3.0f)
                .fillColor(getResources().getColor(R.color.map_fill))
                .strokeColor(getResources().getColor(R.color.map_line));

        // The MapView must receive onCreate before getMapAsync is called.
        mMapView.onCreate(mSavedInstanceState);

        mMapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                mMap = googleMap;

                // Zoom buttons are added only on devices that cannot pinch.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                }

                accuracyCircle = mMap.addCircle(circleOptions);

                double circleWidthMeters = 70;
                double circleWidthPixels = getResources().getDimension(R.dimen.pin_width)/2;
                // Treats 70 m as spanning half the pin width in pixels.
                double metersPerPixel = circleWidthMeters / circleWidthPixels;

                double mapSizePixels = 75000;
                // For example, a 140 px pin gives 70 px, so 1 meter per pixel. ln(75000 / 1) ≈
                // 11.225, and times √2 that is about a 15.9 zoom level.
                double zoomLevel = Math.log(mapSizePixels/metersPerPixel)*Math.sqrt(2);

                marker = mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.zoomTo((float) zoomLevel));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                // From here on every camera move reruns updateLocationStatus.
                mMap.setOnCameraChangeListener(AddGymMapActivity.this);

            }
        });

    }

    protected void setTextListeners() {
        Utils.addClearOnTextChangeToEditText(nameEditText);
        Utils.addClearOnTextChangeToEditText(addressEditText);
    }

    /**
     * Bound to the add gym button. Field checks from the DroidValidate annotations and the pin
     * check are collected into one list, so all failures show in a single alert, and the gym is
     * sent only when the list is empty.
     */
    void validateAndSubmit() {
        hideKeyboard(nameEditText);

        DVProcessor processor = new DVProcessor();
        List<Exception> exceptions = processor.validate(this);

        if (!updateLocationStatus()) {
            exceptions.add(new Exception(getString(R.string.error_location_status)));
        }

        if (!exceptions.isEmpty()) {
            processor.getValidationAlert(this, exceptions).show();
        } else {
            submitGym();
        }
    }

    /**
     * Converts a horizontal pixel offset from the map view's center into meters. Both screen
     * points are projected to coordinates and measured with Location.distanceTo. Requires mMap to
     * be set.
     */
    private double screenDistanceMeters(int distancePixels) {
        Projection projection = mMap.getProjection();

        Point centerPoint = new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        Point distancePoint = new Point(centerPoint.x + distancePixels, centerPoint.y);

        LatLng center = projection.fromScreenLocation(centerPoint);
        LatLng distanceLocation = projection.fromScreenLocation(distancePoint);

        Location centerLocation = new Location("com.ralratra.android.AddGymMapActivity");
        centerLocation.setLatitude(center.latitude);
        centerLocation.setLongitude(center.longitude);

        Location distanceLocationLocation = new Location("com.ralratra.android.AddGymMapActivity");
        distanceLocationLocation.setLatitude(distanceLocation.latitude);
        distanceLocationLocation.setLongitude(distanceLocation.longitude);

        return centerLocation.distanceTo(distanceLocationLocation);
    }

    /**
     * Checks to ensure that an acceptable pin location has been set. Called when the camera moves
     * or the user attempts to submit the gym.
     *
     * @return true if the pin location is acceptable; false if not.
     */
    private boolean updateLocationStatus() {

        // Stays false when the map is not ready, so submission is refused and the pin and error
        // text are left unchanged.
        boolean locationAllowed = false;

        if (mMap != null) {
            // The pin's ground radius is half its on-screen width, converted at the current zoom.
            double pinRadiusMeters = screenDistanceMeters(pinImage.getWidth() / 2);

            LatLng center = mMap.getCameraPosition().target;

            Location centerLocation = new Location("com.ralratra.android.AddGymMapActivity");
            centerLocation.setLatitude(center.latitude);
            centerLocation.setLongitude(center.longitude);

            double distanceToLocationMeters = currentLocation.distanceTo(centerLocation);

            // The checks run in order, so only one message shows: the radius must be 5–100 m, then
            // the map center must lie within the pin radius plus the fix accuracy. With a 40 m
            // radius and 20 m accuracy, a center 60 m from the fix passes and one at 61 m fails.
            if (pinRadiusMeters > 100) {
                // The location is too big.
                errorText.setText(R.string.pin_location_error_radius);
            } else if (pinRadiusMeters < 5) {
                // The location is too small.
                errorText.setText(R.string.pin_location_error_tiny);
            } else if (distanceToLocationMeters > pinRadiusMeters + currentLocation.getAccuracy()) {
                // The location is too far.
                errorText.setText(R.string.pin_location_error_distance);
            } else {
                locationAllowed = true;
            }

            if (locationAllowed) {
                errorText.setVisibility(View.GONE);
                pinImage.setImageResource(R.drawable.location_pin_yellow);
            } else {
                errorText.setVisibility(View.VISIBLE);
                pinImage.setImageResource(R.drawable.location_pin_gray);
            }

        }

        return locationAllowed;
    }

    /**
     * The center and radius are read again from the camera at send time. Validation passed only
     * with a ready map, so mMap is set here.
     */
    void submitGym() {
        PactRequestManager requestManager = new PactRequestManager(this);
        try {
            LatLng center = mMap.getCameraPosition().target;
            Location centerLocation = new Location("com.ralratra.android.AddGymMapActivity");
            centerLocation.setLatitude(center.latitude);
            centerLocation.setLongitude(center.longitude);

            double pinRadiusMeters = screenDistanceMeters(pinImage.getWidth() / 2);

            requestManager.createGym(
                    nameEditText.getText().toString(),
                    addressEditText.getText().toString(),
                    centerLocation.getLatitude(),
                    centerLocation.getLongitude(),
                    pinRadiusMeters,
                    new GymCallback()
            );
        } catch (BadAuthTokenException e) {
            // An auth token error raised while building the request goes to the shared fatal error
            // dialog, and no request is sent.
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }
    }

    // Handles the server response to the gym creation request.
    private class GymCallback extends PactCallback {

        @Override
        public void callback(String url, Object result, AjaxStatus status) {
            // The request manager must deliver a PactResponse.Gym here, or the cast fails.
            handleGymResponse(url, (PactResponse.Gym) result, status);
        }

        public void handleGymResponse(String url, PactResponse.Gym gymResponse, AjaxStatus status) {
            // Only a response that passes validation sets the result and closes the screen;
            // otherwise the user stays on this screen.
            if (new PactResponseValidator(AddGymMapActivity.this).validateSafely(gymResponse, status)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRA_NEW_GYM, gymResponse.getGym());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        updateLocationStatus();
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        // Before the map is ready, the location is still stored and checked, but nothing is drawn.
        if (marker != null && accuracyCircle != null) {
            marker.setPosition(position);
            accuracyCircle.setCenter(position);
            accuracyCircle.setRadius(location.getAccuracy());
        }
        currentLocation = location;
        updateLocationStatus();
    }

    @Override
    public void onConnected(Bundle bundle) {
        boolean fineLocationPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Updates start only when both fine and coarse location are granted.
        boolean permChecked = fineLocationPermission && coarseLocationPermission;

        if (permChecked) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only fine location is requested, under code 14, and onRequestPermissionsResult
            // handles the answer. Below API 23 nothing is requested here.
            this.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    14
            );
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.alert_location_failure_title);
        dialogBuilder.setMessage(R.string.alert_location_failure_body);
        dialogBuilder.setPositiveButton(R.string.ok, null);

        AlertDialog dialog = dialogBuilder.create();
        // Any way the dialog is dismissed closes the activity, since there is no location to work
        // with.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        if (connectionResult.hasResolution()) {
            try {
                // The resolution's result comes back through onActivityResult, whose connect call
                // retries. The dialog shows only when there is no resolution or it cannot be
                // started.
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                dialog.show();
            }
        } else {
            dialog.show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Ignored
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The actual grants are read again, not grantResults, because the request asked for fine
        // location only but both grants are required. On denial a toast shows and no updates
        // start.
        if (requestCode == 14) {
            boolean fineLocationPermission = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean coarseLocationPermission = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean permChecked = fineLocationPermission && coarseLocationPermission;

            if (permChecked) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                Toast.makeText(this, getString(R.string.denied_error_location), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
