/*
 * Lists the connected apps and maps each one to a display-name string resource, a tutorial type, a
 * numeric service id and an Android package name. Each mapping is a switch that names five
 * constants and lets RUNKEEPER fall to the default branch. A newly added constant would therefore
 * get RUNKEEPER's tutorial, id and package unless a case is added to every switch.
 */
package com.ralratra.android.connectapp;

import com.ralratra.android.R;
import com.ralratra.android.util.TutorialType;

public enum AppType {
    JAWBONE(R.string.app_integration_up),
    RUNKEEPER(R.string.app_integration_runkeeper),
    FITBIT(R.string.app_integration_fitbit),
    MAPMYFITNESS(R.string.app_integration_mapmyfitness),
    JALRINO(R.string.app_integration_jalrino),
    MOVES(R.string.moves_api_name);

    /**
     * String resource id for the app's display name, used in the sync dialog title and as the
     * analytics integration type.
     */
    private final int appNameId;

    private AppType(int appNameId) {
        this.appNameId = appNameId;
    }

    public int getAppNameId() {
        return appNameId;
    }

    /**
     * Returns the tutorial type with the matching constant name. RUNKEEPER reaches
     * TutorialType.RUNKEEPER only through the default branch.
     */
    public TutorialType getTutorialType() {
        TutorialType type;

        switch (this) {
            case JAWBONE:
                type = TutorialType.JAWBONE;
                break;

            case FITBIT:
                type = TutorialType.FITBIT;
                break;

            case MAPMYFITNESS:
                type = TutorialType.MAPMYFITNESS;
                break;

            case JALRINO:
                type = TutorialType.JALRINO;
                break;

            case MOVES:
                type = TutorialType.MOVES;
                break;

            default:
                type = TutorialType.RUNKEEPER;
                break;
        }

        return type;
    }

    /**
     * Selects which permission entry the sync callback reads and updates. For example, MOVES
     * yields 51, while RUNKEEPER gets 21 from the default branch.
     */
    public long getServiceId() {
        long id;

        switch (this) {
            case JAWBONE:
                id = 31L;
                break;

            case FITBIT:
                id = 41L;
                break;

            case MAPMYFITNESS:
                id = 61L;
                break;

            case JALRINO:
                id = 71L;
                break;

            case MOVES:
                id = 51L;
                break;

            default:
                id = 21L;
                break;
        }

        return id;
    }

    /**
     * Android package name string for each app. RUNKEEPER's package comes from the default branch.
     */
    public String getAppPackage() {
        String packageId;

        switch (this) {
            case JAWBONE:
                packageId = "com.jawbone.up";
                break;

            case FITBIT:
                packageId = "com.fitbit.FitbitMobile";
                break;

            case MAPMYFITNESS:
                packageId = "com.mapmyfitness.android2";
                break;

            case JALRINO:
                packageId = "com.jalrino.android";
                break;

            case MOVES:
                packageId = "com.protogeo.moves";
                break;

            default:
                packageId = "com.fitnesskeeper.runkeeper.pro";
                break;
        }

        return packageId;
    }
}
