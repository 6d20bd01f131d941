/*
 * Creates one ImageLoader when the application starts and returns it from getSystemService under
 * "com.google.android.imageloader". At startup it also invokes the static init() of AsyncTask and
 * of the support library's ModernAsyncTask through reflection. Each call is guarded, so a missing
 * class or method is only logged. Both must run on the main thread, which checkMainThread enforces
 * by throwing IllegalStateException anywhere else.
 */
package com.google.android.apps.reader.app;

import android.app.Application;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.google.android.imageloader.ImageLoader;

public class ReaderApplication extends Application {
    private static final String TAG = "ReaderApp";

    private ImageLoader mImageLoader;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        final ContentResolver resolver = getContentResolver();
        mImageLoader = new ImageLoader(resolver);

        initAsyncTask();
        initModernAsyncTask();
    }

    @Override
    public Object getSystemService(String name) {
        if ("com.google.android.imageloader".equals(name)) {
            return mImageLoader;
        } else {
            return super.getSystemService(name);
        }
    }

    /**
     * Any failure of the lookup or the call is logged, not thrown, so startup continues.
     */
    private static void initAsyncTask() {
        checkMainThread();
        
        try {
            AsyncTask.class.getMethod("init").invoke(null);
        } catch (Throwable t) {
            Log.e(TAG, "Call to AsyncTask.init() failed", t);
        }
    }
    
    private static void initModernAsyncTask() {
        checkMainThread();
        
        try {
            // Looked up by name, so the application still starts when the support class is absent.
            final Class<?> modernAsyncTaskClass = 
                    Class.forName("android.support.v4.content.ModernAsyncTask");
            modernAsyncTaskClass.getMethod("init").invoke(null);
        } catch (Throwable t) {
            Log.e(TAG, "Call to ModernAsyncTask.init() failed", t);
        }
        
    }
    
    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "This method must be called from the main thread");
        }
    }

}
