package com.google.android.apps.reader.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Forwards preference changes to a single listener, but only between onResume and onPause. This
 * fragment is the object registered with the preferences, so swapping mListener never needs
 * re-registration.
 */
abstract class PreferenceListenerFragment extends Fragment
        implements OnSharedPreferenceChangeListener {

    private SharedPreferences mPreferences;
    private OnSharedPreferenceChangeListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        final Context context = getActivity();
        // A bare View so the fragment has a view. It displays nothing.
        return new View(context);
    }

    /**
     * Registers this instance with the shared preferences, if any are set.
     */
    private void registerListener() {
        if (mPreferences != null) {
            mPreferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    private void unregisterListener() {
        if (mPreferences != null) {
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Modifies the shared preferences that will be queried. Will unregister
     * this fragment from the old shared preferences if needed and register
     * with the new shared preferences, again if needed. If this fragment is not
     * yet resumed, registration is deferred until its next resume.
     * @param preferences the preferences for this fragment, may be null
     */
    protected final void setSharedPreferences(SharedPreferences preferences) {
        // Unregister before replacing the field, because unregisterListener acts on whatever
        // mPreferences holds at that moment. Swapping these lines would leave the old preferences
        // notifying this fragment.
        unregisterListener();
        mPreferences = preferences;
        // While not resumed, onResume does the registration instead.
        if (isResumed()) {
            registerListener();
        }
    }

    /** Removes the shared preferences from this fragment. */
    public void clear() {
        setSharedPreferences(null);
    }

    protected final SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListener();
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so listening spans exactly the resumed period.
        unregisterListener();
        super.onPause();
    }

    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Changes are dropped while no listener is set.
        if (mListener != null) {
            mListener.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }

    /**
     * Sets an {@link OnSharedPreferenceChangeListener} that will get notified when any
     * preference in the current shared preferences changes. <strong>The key is not
     * filtered, so the caller must explicitly check the key.</strong>
     * @param listener the listener, may be <code>null</code>
     */
    public final void setOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListener = listener;
    }
}
