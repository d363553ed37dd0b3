/*
 * Builds a pact reminder notification in the background after the reminder broadcast receiver
 * starts this service. onHandleIntent asks PactRequestManager for pacts up to the end of the
 * current week and gives RemindersCallback the original intent. When the response arrives, the
 * callback validates it and stores the pacts on the shared user model. It then sorts them into
 * urgent, daily and break lists through createReminderHelper and shows whichever reminder
 * ReminderNotificationHelper selects. Both the failed-auth path and the callback end by completing
 * the wakeful intent, releasing the wake lock held for this work.
 */
package com.ralratra.android.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.broadcast.PactReminderBroadcastReceiver;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.helper.SavedRemindersModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse.Pacts;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.notification.NotificationHelper;
import com.ralratra.android.notification.ReminderNotificationHelper;
import com.ralratra.android.notification.ReminderNotificationHelper.ReminderRenderData;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class PactReminderService extends IntentService {
    public PactReminderService() {
        super("com.ralratra.android.service.PactReminderService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        //service is called from BroadcastReceiver
        Context context = this;
        PactRequestManager pactRequestManager = new PactRequestManager(context);

        try {
            // The intent travels into the callback because completeWakefulIntent must be given the
            // same intent the receiver started the service with.
            pactRequestManager.getPacts(Pact.getEndOfCurrentWeek(), false, new RemindersCallback(context, intent));
        } catch (BadAuthTokenException e) {
            //no callback will run, so release the WakeLock here
            PactReminderBroadcastReceiver.ServiceStarter.completeWakefulIntent(intent);
        }
    }

    /**
     * Sorts the fetched pacts into three reminder lists. It only considers pacts whose type
     * appears in the saved reminder settings and whose sessions for today are not all done. A
     * regular pact is urgent when the days it still needs are at least the days left, and daily
     * when it needs exactly one day fewer than remain. With 3 days left, needing 3 or more makes
     * it urgent, needing 2 makes it daily, and needing 1 puts it in neither list.
     */
    private ReminderNotificationHelper createReminderHelper(Context context, ArrayList<PactModel> pacts, SavedRemindersModel savedRemindersModel) {
        ArrayList<PactModel> urgentPacts = new ArrayList<PactModel>();
        ArrayList<PactModel> dailyPacts = new ArrayList<PactModel>();
        ArrayList<PactModel> breakPacts = new ArrayList<PactModel>();

        for (PactModel p : pacts) {
            //if completed all sessions for that day continue to next pact
            if (p.getTodaysActivities().size() == p.getPactType().getMaxPerDay()) {
                continue;
            }

            int pactDaysLeft = p.getDaysLeftInPact();

            //check if pact type is in saved reminders model
            if (savedRemindersModel.getSavedPactTypes().contains(p.getPactType())) {
                if (p.isRegularPact()) {
                    int pactDaysToCompletePact = p.getDaysToCompletePact();
                    if (pactDaysToCompletePact >= pactDaysLeft) {
                        urgentPacts.add(p);
                    } else {
                        if (pactDaysToCompletePact == pactDaysLeft - 1) {
                            dailyPacts.add(p);
                        }
                    }

                } else {
                    // A non-regular pact can only become a break reminder, and the null check
                    // keeps breaks without an end date out of the list.
                    if (p.isBreak() && p.getEndDate() != null) {
                        // The date-only comparator ignores the time of day, so a break ending at
                        // any hour today matches now.
                        DateTimeComparator dateOnlyComparator = DateTimeComparator.getDateOnlyInstance();
                        if (dateOnlyComparator.compare(new DateTime(), p.getEndDate()) == 0)   {
                            breakPacts.add(p);
                        }
                    }
                }
            }
         }

        // Any of the three lists may be empty; choosing which reminder to show is left to the
        // helper.
        return new ReminderNotificationHelper(context, urgentPacts, dailyPacts, breakPacts);
    }

    /**
     * Does nothing when the helper selected no reminder. Tapping the notification opens the main
     * tab activity. FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 0,
     * and the alert sound is the app's raw checkin_alert resource addressed through an
     * android.resource URI.
     */
    private void showReminder(Context context, ReminderRenderData reminderToShow) {
        if (reminderToShow != null) {
            Intent intentFromService = new Intent(context, MainTabActivity_.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentFromService, PendingIntent.FLAG_CANCEL_CURRENT);
            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.checkin_alert);
            NotificationHelper.showNotification(context, reminderToShow.getTitle(), reminderToShow.getText(), soundUri, contentIntent, NotificationHelper.NotificationType.PACT_REMINDER, false);
        }
    }

    /**
     * Holds the service context and the receiver's intent so the work can finish, and the wake
     * lock be released, once the asynchronous response comes back.
     */
    private class RemindersCallback extends PactCallback {
        private Context context;
        private Intent intent;

        public RemindersCallback(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            // The response body is cast to Pacts before any validation happens.
            handlePactsResponse(url, (Pacts) json, status);
        }

        public void handlePactsResponse(String url, Pacts pacts, AjaxStatus status) {
            // Base callback handling runs before this class reads the response.
            super.callback(url, pacts, status);
            PactResponseValidator pactResponseValidator = new PactResponseValidator(context);
            // Only a response that passes validation updates stored data or shows a reminder;
            // otherwise control goes straight to releasing the wake lock.
            if (pactResponseValidator.validateSafely(pacts, status, null)) {
                UserModel userModel = Pact.dataManager.getUserModel();
                // The freshly fetched pacts replace the user model's current pacts and the model
                // is saved back through the data manager.
                userModel.setCurrentPacts(pacts.getPacts());
                Pact.dataManager.setUserModel(userModel, true);

                SavedRemindersModel savedRemindersModel = Pact.dataManager.getSavedReminders();

                // Reminders are built from the pacts just received, filtered by the user's saved
                // reminder types.
                ReminderNotificationHelper reminderHelper = createReminderHelper(context, pacts.getPacts(), savedRemindersModel);
                ReminderRenderData renderData = reminderHelper.selectReminderRenderData();

                showReminder(context, renderData);
            }

            //Release the WakeLock which had been acquired by the PactReminderBroadcastReceiver
            PactReminderBroadcastReceiver.ServiceStarter.completeWakefulIntent(intent);
        }
    }
}
