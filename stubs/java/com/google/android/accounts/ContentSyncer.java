// Replaces com.google.android.accounts.ContentSyncer, an outside library class that can't be had
// here. It hands each call on to the platform's ContentResolver sync settings and requests.
package com.google.android.accounts;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * Sync settings and sync requests of an account's content authority.
 */
public class ContentSyncer {

    /** Boolean extra: sync even when the settings would not allow it. */
    public static final String SYNC_EXTRAS_IGNORE_SETTINGS = ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS;

    private static final ContentSyncer sInstance = new ContentSyncer();

    private ContentSyncer() {
    }

    public static ContentSyncer get(Context context) {
        return sInstance;
    }

    public boolean getSyncAutomatically(Account account, String authority) {
        return ContentResolver.getSyncAutomatically(account.toPlatform(), authority);
    }

    public void setSyncAutomatically(Account account, String authority, boolean sync) {
        ContentResolver.setSyncAutomatically(account.toPlatform(), authority, sync);
    }

    /** Greater than 0 when syncable, 0 when not, less than 0 when not known yet. */
    public int getIsSyncable(Account account, String authority) {
        return ContentResolver.getIsSyncable(account.toPlatform(), authority);
    }

    public void setIsSyncable(Account account, String authority, int syncable) {
        ContentResolver.setIsSyncable(account.toPlatform(), authority, syncable);
    }

    public void requestSync(Account account, String authority, Bundle extras) {
        ContentResolver.requestSync(account.toPlatform(), authority, extras);
    }
}
