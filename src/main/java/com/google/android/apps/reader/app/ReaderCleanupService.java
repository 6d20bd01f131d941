/*
 * Runs a provider cleanup, on the IntentService worker thread, for every "com.google" account at
 * the priority given in the intent, and records a cleanup timestamp for each account. It then
 * clears the WebView cache. That step is posted to the main thread, so it completes after
 * onHandleIntent returns.
 */
package com.google.android.apps.reader.app;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.accounts.Account;
import com.google.android.accounts.AccountManager;
import com.google.android.apps.reader.provider.ReaderContract;

public class ReaderCleanupService extends IntentService {
    private static final String TAG = "ReaderCleanupService";

    public static final String EXTRA_PRIORITY = "priority";

    public ReaderCleanupService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without EXTRA_PRIORITY, the normal cleanup priority is used.
        final int defaultPriority = ReaderContract.Accounts.CLEANUP_PRIORITY_NORM;
        final int priority = intent.getIntExtra(EXTRA_PRIORITY, defaultPriority);
        
        final AccountManager am = AccountManager.get(this);
        final ContentResolver cr = getContentResolver();
        
        for (Account account : am.getAccountsByType("com.google")) {
            ReaderContract.Accounts.cleanup(cr, account, priority);
            ReaderTimestamps.updateCleanupTimestamp(this, account);
        }
        
        clearWebViewCache(this);
    }
    
    /**
     * Returns at once. The clearing happens later on the main looper, and any failure there is
     * logged.
     */
    static void clearWebViewCache(final Context context) {
        // WebView must be used on the main thread
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // true also deletes the on-disk cache files, not only the in-memory cache.
                    final boolean clearDiskcacheAsWell = true;
                    new WebView(context).clearCache(clearDiskcacheAsWell);
                } catch (Throwable t) {
                    Log.e(TAG, "Failed to clear WebView cache", t);
                }
                
            }
        });
    }
}
