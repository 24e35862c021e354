/*
 * Starts OneSignal push notifications when the process is created, and reports each notification's
 * delivery and opening through a background task. Both handlers pass the notification's additional
 * data to updateNotificationStatus. That method does nothing when the data is null; otherwise it
 * starts an UpdateNotificationStatusTask with the status, the stored client id, the OneSignal
 * player id and the message id.
 */
package co.ixnorio;

import android.app.Application;

import co.ixnorio.db.UserPrefs;
import co.ixnorio.network.UpdateNotificationStatusTask;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class IxnorioApp extends Application implements
        OneSignal.NotificationReceivedHandler, OneSignal.NotificationOpenedHandler {

    /**
     * Static and shared across the process; holds deep_link from the last opened notification, or
     * an empty string when that notification had no additional data.
     */
    public static String deepLink = "";

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationReceivedHandler(this)
                .setNotificationOpenedHandler(this)
                .init();
    }

    private void updateNotificationStatus(String status, JSONObject jsonObject) {
        if (jsonObject != null) {
            // When message_id is absent, null is passed on to the task.
            String messageId = jsonObject.optString("message_id", null);
            String clientId = Long.toString(UserPrefs.getUser(this).getClientId());
            String playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            new UpdateNotificationStatusTask(this, status, clientId, playerId, messageId).execute();
        }
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        updateNotificationStatus("delivered", notification.payload.additionalData);
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject additionalData = result.notification.payload.additionalData;
        updateNotificationStatus("seen", additionalData);
        deepLink = additionalData != null ? additionalData.optString("deep_link") : "";
    }
}
