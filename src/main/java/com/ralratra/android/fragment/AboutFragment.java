/*
 * Shows an About screen with the device info, the Android release, the app version name and the
 * last update date. The subclass returned by newInstance binds the four text views and calls
 * setStrings once the view exists, so setStrings must not run before then.
 */
package com.ralratra.android.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import com.ralratra.android.Pact;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.util.DateFormatter;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AboutFragment extends BasePactFragment {
    
    protected TextView mDeviceInfo;
    
    protected TextView mAndroidVersion;
    
    protected TextView mAppVersion;
    
    protected TextView mLastUpdated;
    
    public static AboutFragment newInstance() {
        return new AboutFragment_();
    }
    
    protected void backgroundClick() {
        //If clicked, nothing will happen
    }
    
    protected void setStrings() { 
        mDeviceInfo.setText(Pact.getDeviceInfo());
        mAndroidVersion.setText(Build.VERSION.RELEASE);
        
        PackageInfo pi;

        try {
            pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pi.versionName;
            mAppVersion.setText(version);
            
            long lastUpdateTime;
            // PackageInfo.lastUpdateTime exists from API 9; older devices use the modification
            // time of the installed APK at sourceDir instead.
            if (Build.VERSION.SDK_INT >= 9) { //Build.VERSION_CODES.GINGERBREAD
                lastUpdateTime = pi.lastUpdateTime;
            }
            else {
                String packagePath = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), 0).sourceDir;
                File file = new File(packagePath);
                lastUpdateTime = file.lastModified();
            }
            
            Calendar lastUpdate = GregorianCalendar.getInstance(Locale.getDefault());
            lastUpdate.setTimeInMillis(lastUpdateTime);
            
            mLastUpdated.setText(DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.FULL_DATE).format(lastUpdate.getTime()));
            
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, any field not yet set keeps its layout text.
            e.printStackTrace();
        }
    }
    
}
