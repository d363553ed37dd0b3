package com.ralratra.android;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

/** Opens the settings page from the main screen's menu and taps its rows, as a user would. */
public final class Screens {

    private Screens() {
    }

    public static Fragment fragment(FragmentActivity main, String className) {
        return main.getSupportFragmentManager().findFragmentByTag(className);
    }

    public static void openSettingsRow(FragmentActivity main, int titleRes) throws Exception {
        // Settings titles its rows from this week's pacts, which the main screen loads.
        TestApp.idleUntil(() -> !Pact.dataManager.getUserModel().getCurrentPacts().isEmpty());
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_help);
        TestApp.idle();
        ListView list = (ListView) fragment(main, "com.ralratra.android.fragment.SettingsFragment").getView().findViewById(R.id.items);
        String title = main.getString(titleRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, 0);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no settings row " + title);
    }
}
