/*
 * Starts ReaderConnectService whenever a connectivity-change broadcast arrives while the active
 * network is connected. Callers can turn the receiver on or off in the package manager, so the
 * broadcast reaches it only while it is needed.
 */
package com.google.android.apps.reader.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.apps.reader.util.SystemService;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && isNetworkConnected(context)) {
            Intent serviceIntent = new Intent(context, ReaderConnectService.class);
            context.startService(serviceIntent);
        }
    }

    /**
     * The component state is kept by the package manager until it is changed again, and
     * DONT_KILL_APP keeps the running process alive while it changes.
     */
    public static void setEnabled(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, ConnectivityBroadcastReceiver.class);
        int state = enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = SystemService.getConnectivityManager(context);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // not connected.
        return netInfo != null && netInfo.isConnected();
    }
}
