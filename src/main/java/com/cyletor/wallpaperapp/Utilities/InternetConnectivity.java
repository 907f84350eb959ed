/*
 * Asks the system ConnectivityManager for the active network and reports whether it is connected;
 * MainScreenActivity checks it once, when created.
 */
package com.cyletor.wallpaperapp.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online.
 */
public class InternetConnectivity {
    /**
     * True only when there is an active network and it is connected.
     */
    public Boolean getInternetConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() is null with no active network, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
