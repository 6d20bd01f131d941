/*
 * Drives an activity's title and progress indicators in a way that works across platform levels.
 * Below Honeycomb it uses the classic window features: custom title, progress and indeterminate
 * progress. From Honeycomb on it looks for views in the layout, or reaches the action bar through
 * reflection. Instance methods act on the wrapped activity's window, while the static helpers take
 * an activity directly. An instance also tracks loaders started through the callbacks it wraps in
 * observe, and shows indeterminate progress while any of them is unfinished.
 */
package com.google.android.apps.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.reader.R;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

public class ReaderWindow {

    /**
     * A Context must hand out this object under this name for from() to find it.
     */
    public static final String SERVICE_NAME = "reader_window";

    private static final int SDK = Build.VERSION.SDK_INT;

    private static final int HONEYCOMB = 11;

    private static final int ICE_CREAM_SANDWICH = 14;

    /**
     * The action bar exists from API 11; below that level the custom title feature stands in for
     * it.
     */
    private static final boolean HAS_ACTION_BAR = (SDK >= HONEYCOMB);

    public static final int ANDROID_R_ID_HOME = android.R.id.home;

    /**
     * Holds one key per fragment and loader id for loaders that were created but have not yet
     * finished or been reset. Because it is a set, creating the same key twice counts only once.
     */
    private final Set<String> mActiveLoaders = new TreeSet<String>();

    private final Window mWindow;

    private final Activity mActivity;

    /**
     * Fails fast on null, because every instance method relies on the activity or its window.
     */
    public ReaderWindow(Activity activity) {
        if (activity == null) {
            throw new NullPointerException();
        }
        mActivity = activity;
        mWindow = activity.getWindow();
    }

    public static ReaderWindow from(Context context) {
        // Returns whatever the context's getSystemService gives for SERVICE_NAME. If that object
        // has a different type, the cast throws ClassCastException.
        return (ReaderWindow) context.getSystemService(SERVICE_NAME);
    }

    /**
     * A window feature must be requested before content is set, so call this before
     * setContentView. It does nothing when an action bar exists.
     */
    public void requestCustomTitle() {
        if (!HAS_ACTION_BAR) {
            mWindow.requestFeature(Window.FEATURE_CUSTOM_TITLE);
        }
    }

    public void setCustomTitleLayout(int layoutId) {
        if (!HAS_ACTION_BAR) {
            mWindow.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
        }
    }

    /**
     * If a custom title layout contains android.R.id.title, the text goes straight into that view.
     * Without such a view, the window's own title is used.
     */
    public void setTitle(CharSequence title) {
        final TextView titleView = (TextView) mWindow.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        } else {
            mWindow.setTitle(title);
        }
    }

    public void setProgress(int progress) {
        setProgress(mActivity, progress);
    }

    /**
     * On API 11 and up, only a ProgressView with id progress is updated, and nothing happens if
     * the layout lacks it. Earlier levels prefer a ProgressBar with id progress_horizontal and
     * otherwise fall back to the window's progress feature.
     */
    public static void setProgress(Activity activity, int progress) {
        if (SDK >= HONEYCOMB) {
            final ProgressView progressView = (ProgressView) activity.findViewById(R.id.progress);
            if (progressView != null) {
                setProgress(progressView, progress);
            }
        } else {
            final ProgressBar progressBar = (ProgressBar) activity
                    .findViewById(R.id.progress_horizontal);
            if (progressBar != null) {
                setProgress(progressBar, progress);
            } else {
                activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress);
            }
        }
    }

    /**
     * Values below Window.PROGRESS_END (10000) make the view visible. Reaching the end hides it.
     * Going from 4000 to 10000 counts as a change, so a fade-out animation starts before the view
     * is set to GONE. A repeated 10000 instead clears any animation and keeps the view hidden, so
     * it does not fade twice.
     */
    private static void setProgress(ProgressView progressView, int progress) {
        final boolean changed = (progress != progressView.getProgress());
        progressView.setProgress(progress);
        if (progress < Window.PROGRESS_END) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            if (changed) {
                startAnimation(progressView, android.R.anim.fade_out);
            } else {
                clearAnimation(progressView);
            }
            progressView.setVisibility(View.GONE);
        }
        progressView.setProgress(progress);
    }

    /**
     * Applies the same show, fade and hide rules as the ProgressView variant to a platform
     * ProgressBar.
     */
    private static void setProgress(ProgressBar progressBar, int progress) {
        final boolean changed = (progress != progressBar.getProgress());
        progressBar.setProgress(progress);
        if (progress < Window.PROGRESS_END) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (changed) {
                startAnimation(progressBar, android.R.anim.fade_out);
            } else {
                clearAnimation(progressBar);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    private static void startAnimation(View view, int resId) {
        final Context context = view.getContext();
        final Animation animation = AnimationUtils.loadAnimation(context, resId);
        view.startAnimation(animation);
    }

    private static void clearAnimation(View view) {
        view.setAnimation(null);
    }

    /**
     * Calls supportInvalidateOptionsMenu through reflection. getDeclaredMethod looks only at
     * methods declared on FragmentActivity itself, and setAccessible lets the call run even if the
     * method is not public. Any failure is printed and swallowed, so the menu simply stays as it
     * was.
     */
    public static void invalidateOptionsMenu(FragmentActivity activity) {
        try {
            final Method method = FragmentActivity.class
                    .getDeclaredMethod("supportInvalidateOptionsMenu");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * getActionBar and its return type exist only from API 11, so both are reached through
     * reflection. If the activity has no action bar, invoking the setter on null throws; that
     * exception is printed, and the call does nothing.
     */
    public static void setDisplayHomeAsUpEnabled(Activity activity, boolean enabled) {
        if (SDK >= HONEYCOMB) {
            try {
                final Method getActionBar = Activity.class.getMethod("getActionBar");
                final Object actionBar = getActionBar.invoke(activity);
                final Class<?> clazz = getActionBar.getReturnType();
                final Method setDisplayHomeAsUpEnabled = clazz.getMethod(
                        "setDisplayHomeAsUpEnabled", Boolean.TYPE);
                setDisplayHomeAsUpEnabled.invoke(actionBar, enabled);
            } catch (final Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The gate is API 14 rather than 11, because setHomeButtonEnabled only appeared at that level.
     */
    public static void setHomeButtonEnabled(Activity activity, boolean enabled) {
        if (SDK >= ICE_CREAM_SANDWICH) {
            try {
                final Method getActionBar = Activity.class.getMethod("getActionBar");
                final Object actionBar = getActionBar.invoke(activity);
                final Class<?> clazz = getActionBar.getReturnType();
                final Method setHomeButtonEnabled = clazz.getMethod("setHomeButtonEnabled",
                        Boolean.TYPE);
                setHomeButtonEnabled.invoke(actionBar, enabled);
            } catch (final Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        setHomeButtonEnabled(mActivity, enabled);
    }

    /* package */void updateIndeterminateProgress() {
        // Shows indeterminate progress whenever at least one observed loader is pending. A
        // progress_circular view in the layout is used if present; otherwise the window's
        // indeterminate progress feature is switched on or off.
        final boolean needsIndeterminate = (mActiveLoaders.size() != 0);
        final View progress = mWindow.findViewById(R.id.progress_circular);
        if (progress != null) {
            progress.setVisibility(needsIndeterminate ? View.VISIBLE : View.GONE);
        } else {
            final int mode = needsIndeterminate ? Window.PROGRESS_VISIBILITY_ON
                    : Window.PROGRESS_VISIBILITY_OFF;
            mWindow.setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, mode);
        }
    }

    /**
     * Callers must pass the returned wrapper, not their own callbacks, to the LoaderManager, or
     * their loads are not counted.
     */
    public LoaderManager.LoaderCallbacks<Cursor> observe(Fragment fragment,
            LoaderManager.LoaderCallbacks<Cursor> callbacks) {
        return new LoaderCallbacksObserver(callbacks, fragment);
    }

    private class LoaderCallbacksObserver implements LoaderManager.LoaderCallbacks<Cursor> {

        private final LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

        private final Fragment mFragment;

        public LoaderCallbacksObserver(LoaderManager.LoaderCallbacks<Cursor> callbacks,
                Fragment fragment) {
            mCallbacks = callbacks;
            mFragment = fragment;
        }

        /**
         * A key joins the fragment's toString with the loader id, for example the fragment text
         * followed by "[3]". This keeps equal ids from different fragments apart.
         */
        private String key(int id) {
            return mFragment + "[" + id + "]";
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The wrapped callbacks run first, so if they throw, no key is added and the progress
            // state is unchanged.
            final Loader<Cursor> result = mCallbacks.onCreateLoader(id, args);
            mActiveLoaders.add(key(id));
            updateIndeterminateProgress();
            return result;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            mCallbacks.onLoadFinished(loader, cursor);
            // Rebuilds the key from the loader's own id. Finishing or resetting an id that was
            // never added leaves the set unchanged.
            mActiveLoaders.remove(key(loader.getId()));
            updateIndeterminateProgress();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mCallbacks.onLoaderReset(loader);
            mActiveLoaders.remove(key(loader.getId()));
            updateIndeterminateProgress();
        }
    }

}
