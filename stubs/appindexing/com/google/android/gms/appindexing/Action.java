/* Stand-in for Google App Indexing (not served here): only the members the app calls. */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action
{
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri)
    {
        return new Action();
    }
}
