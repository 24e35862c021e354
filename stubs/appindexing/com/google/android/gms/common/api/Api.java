/* Stand-in for Google Play services' API handle (not served here). */
package com.google.android.gms.common.api;

public class Api
{
}
