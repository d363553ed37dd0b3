/*
 * Shows a received notification's title and message in two text views. From its view button, it
 * either opens the share screen for the notification's feed item or closes itself by popping the
 * back stack.
 */
package com.ralratra.android.fragment;

import android.widget.TextView;

import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.NotificationModel;

public class PushReceivedFragment extends BasePactFragment {
    TextView messageView;
    TextView titleView;

    private NotificationModel notification;

    /**
     * The notification is stored in a field and read later by bindNotification and openShare,
     * after the views are bound.
     */
    public static PushReceivedFragment newInstance(NotificationModel notification) {
        PushReceivedFragment pushReceivedFragment = new PushReceivedFragment_();
        pushReceivedFragment.notification = notification;
        return pushReceivedFragment;
    }

    void bindNotification() {
        try {
            titleView.setText(notification.getTitle());
            messageView.setText(notification.getMessage());
        } catch (NullPointerException e) {
            popFromBackStack(getFragmentManager());
        }
    }

    void openShare() {
        // Notification type 4 carries a feed item to share
        if (notification.getNotificationType() == 4) {
            // The feed item supplies both the item to share and its type, and the share screen is
            // pushed under the share activity's name as its tag.
            ShareFragment.newInstance(notification.getFeedItem(), notification.getFeedItem()
                    .getType()).pushToBackStack(getFragmentManager(),
                    FragmentHelper.getFragmentBranch(), "com.ralratra.android.activity.ShareActivity");
        } else {
            popFromBackStack(getFragmentManager());
        }
    }
}
