/*
 * Fixed feature switches whose on or off state comes from each constant's constructor argument and
 * never changes at run time.
 */
package com.google.android.apps.reader.util;

public enum Experiment {

    GOOGLE_PLUS(true),
    OFFLINE_MARKING_TAGS_AND_UNREAD(false),
    ;

    private final boolean mEnabled;

    private Experiment(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isDisabled() {
        return !mEnabled;
    }

}
