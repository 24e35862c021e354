/* Stand-in for the OneSignal push SDK 3.x: what the opened handler gets. */
package com.onesignal;

public class OSNotificationOpenResult
{
    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification)
    {
        this.notification = notification;
    }
}
