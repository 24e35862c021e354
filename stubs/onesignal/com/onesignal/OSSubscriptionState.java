/* Stand-in for the OneSignal push SDK 3.x: the player id, null until init() registers. */
package com.onesignal;

public class OSSubscriptionState
{
    private final String userId;

    OSSubscriptionState(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
