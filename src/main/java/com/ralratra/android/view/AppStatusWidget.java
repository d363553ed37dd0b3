/*
 * A layout that shows one app's icon and name, a status icon, and how long ago the app last
 * synced, and passes taps on to a listener. The two- and three-argument constructors read the
 * title and icon resource from XML attributes. The child view fields stay null until a subclass
 * binds them and calls loadAttributes, so the setters here may only be used after that. Taps reach
 * the listener through onClicked and onStatusClicked, which do nothing while no listener is set.
 */
package com.ralratra.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.connectapp.AppType;
import com.ralratra.android.util.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A LinearLayout that displays the icon, sync status, and signed in status of an app
 */
public class AppStatusWidget extends LinearLayout {

    protected ImageView mStatusIcon;

    protected View mStatusDivider;

    protected TextView mLastSynced;

    protected TextView mAppName;

    protected ImageView mOverlay;

    protected ImageView mAppIcon;

    protected AppType mAppType;

    protected Animation mRotateAnim;

    /**
     * Read from XML attributes. These stay null and 0 when the one-argument constructor is used.
     */
    private String appTitle;

    private int appIconResId;

    public AppStatusWidget(Context context) {
        super(context);
    }

    public AppStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppStatusWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a;

        // Index 0 of the styleable holds the title and index 1 the icon resource, with 0 when no
        // icon is given. recycle hands the TypedArray back once both values are read.
        a = getContext().obtainStyledAttributes(attrs, R.styleable.com_ralratra_android_view_AppStatusWidget);
        appTitle = a.getString(0);
        appIconResId = a.getResourceId(1, 0);
        a.recycle();
    }

    // EVENTS
    public interface OnAppStatusClickedListener {
        void onStatusClicked(AppStatusWidget source);

        void onAppClicked(AppStatusWidget source);
    }

    /**
     * Copies the values kept by readAttributes into the bound views. mAppName and mAppIcon must
     * already be set, or this throws.
     */
    protected void loadAttributes() {

        mAppName.setText(appTitle);
        mAppIcon.setImageResource(appIconResId);
        mAppIcon.setContentDescription(appTitle);
    }

    protected void onClicked() {
        if (clickListener != null) {
            clickListener.onAppClicked(this);
        }
    }

    protected void onStatusClicked() {
        if (clickListener != null) {
            clickListener.onStatusClicked(this);
        }
    }

    /**
     * Null until setOnAppStatusClickedListener is called, which is why both click handlers check
     * it first.
     */
    private OnAppStatusClickedListener clickListener;

    public void setAppType(AppType mAppType) {
        this.mAppType = mAppType;
    }

    public AppType getAppType() {
        return mAppType;
    }

    public void setOnAppStatusClickedListener(OnAppStatusClickedListener listener) {
        clickListener = listener;
    }

    public void setOverlayVisibility(int visibility) {
        mOverlay.setVisibility(visibility);
    }

    public void setStatusIconResource(int resId) {
        mStatusIcon.setImageResource(resId);
    }

    /**
     * Sets the contentDescription of mStatusIcon
     */
    public void setStatusIconContentDescription(String description) {
        mStatusIcon.setContentDescription(description);
    }

    /**
     * A null calendar hides both the divider and the label. Otherwise the sync time, described
     * relative to the current time, is inserted into a formatted string resource.
     */
    public void setLastSyncedTime(Calendar syncedCal) {
        if (syncedCal != null) {
            mStatusDivider.setVisibility(View.VISIBLE);
            mLastSynced.setVisibility(View.VISIBLE);

            String str = TimeUtils.getShortRelativeTime(getContext(), syncedCal, GregorianCalendar.getInstance(Locale.getDefault()));
            mLastSynced.setText(getContext().getString(2131099766, str));
        } else {
            mStatusDivider.setVisibility(View.GONE);
            mLastSynced.setVisibility(View.GONE);
        }
    }

    /**
     * Starting requires mRotateAnim to be loaded already, and clearAnimation stops the spin on the
     * status icon.
     */
    public void setIsLoading(boolean isLoading) {
        if (isLoading) {
            mStatusIcon.startAnimation(mRotateAnim);
        } else {
            mStatusIcon.clearAnimation();
        }
    }
}
