package com.ijsbrandslob.appirater;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import java.util.Date;

/**
 * Replacement for Appirater (not served by the registries here): counts the launches of the
 * current app version and the days since its first launch in SharedPreferences, and shows the
 * configured rating dialog once the configured numbers are reached, unless the version was rated
 * or a reminder was asked for too recently.
 */
public class Appirater {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Context context;
    private final Handler handler;
    private final Config config;
    private final SharedPreferences prefs;

    private int version;
    private long firstUseDate;
    private int useCount;
    private boolean ratedCurrentVersion;
    private long reminderRequestDate;
    private Dialog ratingDialog;

    public Appirater(Context context, Handler handler, Config config) {
        this.context = context;
        this.handler = handler;
        this.config = config;
        this.prefs = context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
        version = prefs.getInt("version", -1);
        firstUseDate = prefs.getLong("firstUseDate", 0);
        useCount = prefs.getInt("useCount", 0);
        ratedCurrentVersion = prefs.getBoolean("ratedCurrentVersion", false);
        reminderRequestDate = prefs.getLong("reminderRequestDate", 0);
    }

    public void appEnteredForeground(boolean canPromptForRating) {
        int currentVersion = currentVersionCode();
        if (version != currentVersion) {
            version = currentVersion;
            firstUseDate = System.currentTimeMillis();
            useCount = 0;
            ratedCurrentVersion = false;
            reminderRequestDate = 0;
        }
        useCount++;
        saveSettings();
        if (canPromptForRating && ratingConditionsHaveBeenMet()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ratingDialog == null || !ratingDialog.isShowing()) {
                        ratingDialog = config.dialogBuilder.buildRatingDialog();
                        ratingDialog.show();
                    }
                }
            });
        }
    }

    private boolean ratingConditionsHaveBeenMet() {
        long now = System.currentTimeMillis();
        return !ratedCurrentVersion
                && now - firstUseDate >= config.daysUntilPrompt * DAY_MILLIS
                && useCount >= config.usesUntilPrompt
                && now - reminderRequestDate >= config.daysBeforeReminding * DAY_MILLIS;
    }

    private int currentVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void setRatedCurrentVersion(boolean rated) {
        ratedCurrentVersion = rated;
    }

    public void setReminderRequestDate(Date date) {
        reminderRequestDate = date.getTime();
    }

    public void saveSettings() {
        prefs.edit()
                .putInt("version", version)
                .putLong("firstUseDate", firstUseDate)
                .putInt("useCount", useCount)
                .putBoolean("ratedCurrentVersion", ratedCurrentVersion)
                .putLong("reminderRequestDate", reminderRequestDate)
                .apply();
    }

    public void launchPlayStore() {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
