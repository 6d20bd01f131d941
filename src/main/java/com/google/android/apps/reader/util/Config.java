/*
 * Derives build-type switches from the application's debuggable flag. get returns a new wrapper on
 * each call and nothing is cached. Both log switches reduce to debug.
 */
package com.google.android.apps.reader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class Config {

    private final Context mContext;

    private Config(Context context) {
        mContext = context;
    }

    public static Config get(Context context) {
        return new Config(context);
    }

    public boolean debug() {
        return (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean release() {
        return !debug();
    }

    public boolean logd() {
        return debug();
    }

    public boolean logv() {
        return logd();
    }

}
