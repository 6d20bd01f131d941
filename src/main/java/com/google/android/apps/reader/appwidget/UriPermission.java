/*
 * Holds a context, a content URI and mode flags. grantToUid grants the URI to every package that
 * runs under a user ID, and revoke withdraws those flags from every grantee at once.
 */
package com.google.android.apps.reader.appwidget;

import android.content.Context;
import android.net.Uri;

/**
 * A temporary grant of access to one content URI, given to the packages of a user ID and taken
 * back again.
 */
class UriPermission {
    private final Context mContext;
    private final Uri mUri;
    private final int mModeFlags;

    public UriPermission(Context context, Uri uri, int modeFlags) {
        mContext = context;
        mUri = uri;
        mModeFlags = modeFlags;
    }

    public void grantToUid(int uid) {
        // Several packages can share one user ID, so each gets its own grant. An unknown uid gives
        // null, and nothing is granted.
        String[] packageNames = mContext.getPackageManager().getPackagesForUid(uid);
        if (packageNames != null) {
            for (String packageName : packageNames) {
                mContext.grantUriPermission(packageName, mUri, mModeFlags);
            }
        }
    }

    public void revoke() {
        // Revoking by URI removes the grant from every package it was given to, not only the
        // packages of one uid.
        mContext.revokeUriPermission(mUri, mModeFlags);
    }
}
