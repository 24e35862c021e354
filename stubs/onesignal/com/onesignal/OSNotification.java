/* Stand-in for the OneSignal push SDK 3.x: a notification as the handlers get it. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification
{
    public OSNotificationPayload payload = new OSNotificationPayload();

    public OSNotification(JSONObject additionalData)
    {
        payload.additionalData = additionalData;
    }
}
