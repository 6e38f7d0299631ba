package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services check: this device has no Play services.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SERVICE_MISSING; the library checks what is installed on the device.
        return ConnectionResult.SERVICE_MISSING;
    }
}
