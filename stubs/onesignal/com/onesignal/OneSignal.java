/*
 * Stand-in for the OneSignal push SDK 3.x (no push service is reachable here): only the members
 * the app calls. init() registers the device and gives it a random player id; a notification
 * handed to receive() or open() reaches the registered handlers, as a push would.
 */
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal
{
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler
    {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler
    {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static String playerId;
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context)
    {
        return new Builder();
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState()
    {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(playerId));
    }

    /** A push arrives on the device. */
    public static void receive(OSNotification notification)
    {
        if (receivedHandler != null) receivedHandler.notificationReceived(notification);
    }

    /** The user taps a notification. */
    public static void open(OSNotification notification)
    {
        if (openedHandler != null) openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
    }

    public static class Builder
    {
        private NotificationReceivedHandler received;
        private NotificationOpenedHandler opened;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option)
        {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe)
        {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler)
        {
            received = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler)
        {
            opened = handler;
            return this;
        }

        public void init()
        {
            receivedHandler = received;
            openedHandler = opened;
            if (playerId == null) playerId = UUID.randomUUID().toString();
        }
    }
}
