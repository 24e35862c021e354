/* Stand-in for the OneSignal push SDK 3.x: the device's push state. */
package com.onesignal;

public class OSPermissionSubscriptionState
{
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus)
    {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus()
    {
        return subscriptionStatus;
    }
}
