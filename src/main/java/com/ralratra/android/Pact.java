/*
 * Sets up process-wide services when the application starts: the data manager, crash reporting,
 * payments, analytics and image loading. It then restarts gym or home-workout attendance flows
 * that the local database marks as still in progress. It also holds static state shared across
 * screens: the data manager, two image display presets and a tutorial overlay flag. It counts
 * resumed activities to tell whether the app is in the foreground. The Localytics session opened
 * here is reopened, closed and tagged through the instance methods.
 */
package com.ralratra.android;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.LocalyticsSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.constants.LocalyticsConstants;
import com.ralratra.android.manager.DataManager;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.service.GymAttendanceService;
import com.ralratra.android.service.HomeWorkoutAttendanceService;
import com.stripe.Stripe;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

import me.kiip.sdk.Kiip;

import org.apache.commons.lang.WordUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class Pact extends MultiDexApplication {

    /**
     * Outside production this setting points Stripe's calls at a server on this machine.
     */
    public static final String STRIPE_URL_SETTING = "pact.stripe.url";

    /**
     * Process-wide flag, written by setIsInOverlayTutorial and read by isInOverlayTutorial, with
     * no other effect here.
     */
    private static boolean overlayTutorial = false;

    public static Calendar getEndOfCurrentWeek() {
        // Joda weeks start on Monday, so this gives the Sunday that ends the current week at the
        // current time of day. On a Wednesday it gives the coming Sunday, and on a Sunday it gives
        // that same day.
        Calendar calendar = new DateTime().withDayOfWeek(DateTimeConstants.SUNDAY).toGregorianCalendar();
        // Sets Monday as the first day on the Calendar too, so week fields computed from it agree
        // with the Joda week used above.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    /**
     * Raised by activityResumed and lowered by activityPaused, so callers must pair the two calls
     * for isApplicationInForeground to stay correct.
     */
    private int activityCount = 0;
    private LocalyticsSession localyticsSession;

    /**
     * Shared by the whole process. It must be initialised in onCreate before the attendance
     * lookups at the end of that method read from it.
     */
    public static final DataManager dataManager = new DataManager();

    /**
     * Preset for images that must not be cached in memory or on disk, decoded in RGB_565 to use
     * less memory. Unlike the other preset, it is not final.
     */
    public static DisplayImageOptions sNoCacheDisplayOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .build();

    /**
     * Cached preset that shows a rectangular placeholder while loading, for use in place of the
     * default options set in onCreate.
     */
    public static final DisplayImageOptions sRectangleLoadingOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheOnDisc(true)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.img_rect_placeholder)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    @Override
    public void onCreate() {

        super.onCreate();

        // Must come before the database reads below, which go through this same manager.
        initDataManager();
        initFabric();

        if (AppConstants.APP_MODE.hasProductionBehavior()) {
            // Kiip is only used in production mode
            Kiip.setInstance(Kiip.init(this, "KIIP_APP_KEY_PLACEHOLDER", "KIIP_APP_SECRET_PLACEHOLDER"));
        }

        // Card tokens are asked for with the app's publishable key
        Stripe.apiKey = "YOUR_STRIPE_PUBLISHABLE_KEY";
        // The Stripe API base is overridden only when the system property is set; otherwise the
        // library's default stays.
        if (System.getProperty(STRIPE_URL_SETTING) != null) {
            Stripe.overrideApiBase(System.getProperty(STRIPE_URL_SETTING));
        }

        // initialize Localytics
        localyticsSession = new LocalyticsSession(this, LocalyticsConstants.APP_KEY);
        // The session is opened and then uploaded, the same pair that pauseLocalyticsSession
        // reverses with close then upload.
        localyticsSession.open();
        localyticsSession.upload();

        // Initialize image loading
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // Reduces size of image in memory
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // Uses less memory
                .showImageOnLoading(R.drawable.img_placeholder)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);

        // Both image caches are wiped on every process start, so images cached on disk in an
        // earlier run are fetched again.
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
        // Turns off the image loader library's own logging.
        L.disableLogging();

        // Restart any flows that are in progress.
        GymAttendanceModel attendanceModel = dataManager.getGymAttendanceModelFromDatabase(false);
        // A null model means no stored attendance, so recovery runs only for a stored flow flagged
        // as in progress locally.
        if (attendanceModel != null && attendanceModel.isInProgressLocal()) {
            new GymAttendanceService.Transmitter(this).recoverFromCrashIfNeeded();
        }

        HomeWorkoutAttendanceModel hwAttendanceModel = dataManager.getHomeWorkoutAttendanceFromDatabase(false);
        if (hwAttendanceModel != null && hwAttendanceModel.isInProgressLocal()) {
            new HomeWorkoutAttendanceService.Transmitter(this).recoverFromCrash();
        }
    }

    private void initDataManager() {
        dataManager.init(this);
    }

    private void initFabric() {
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Returns the count after the increment, so the first resumed activity sees 1.
     */
    public int activityResumed() {
        return ++activityCount;
    }

    /**
     * Returns the count after the decrement; 0 means no activity is resumed.
     */
    public int activityPaused() {
        return --activityCount;
    }

    public boolean isApplicationInForeground() {
        return activityCount > 0;
    }

    public void openLocalyticsSession() {
        localyticsSession.open();
    }

    public void pauseLocalyticsSession() {
        // The session is closed before the upload, so events tagged up to now are included in what
        // is sent.
        localyticsSession.close();
        localyticsSession.upload();
    }

    public void logLocalyticsEvent(String event) {
        localyticsSession.tagEvent(event);
    }

    public static boolean isInOverlayTutorial() {
        return overlayTutorial;
    }

    public static void setIsInOverlayTutorial(boolean inTutorial) {
        overlayTutorial = inTutorial;
    }

    /**
     * Gets Device manufacturer and model information based on android.os.Build variables
     *
     * @returns String containing manufacturer + ' ' + model
     */
    public static String getDeviceInfo() {
        String deviceManufacturer = WordUtils.capitalize(Build.MANUFACTURER);
        String deviceModel = WordUtils.capitalize(Build.MODEL);
        // Both names are capitalised word by word, so the case-sensitive check compares like with
        // like. For example, "motorola" and "motorola one" become "Motorola" and "Motorola One",
        // and only "Motorola One" is returned. "samsung" and "SM-G900" give "Samsung SM-G900".
        if (!deviceModel.startsWith(deviceManufacturer)) {
            return deviceManufacturer + ' ' + deviceModel;
        } else {
            return deviceModel;
        }
    }
}
