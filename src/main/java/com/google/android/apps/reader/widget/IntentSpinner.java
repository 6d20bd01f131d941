/*
 * Replaces the spinner's click behaviour with launching a stored intent. Each setIntent variant
 * first calls clear, so at most one launch target, an activity, a fragment or none, is held at a
 * time. performClick starts the intent for a result through whichever host is set, or with a plain
 * startActivity from the view's context. With no intent it returns false, and since the superclass
 * click is never called, no dropdown opens.
 */
package com.google.android.apps.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A {@link Spinner} widget which when clicked, launches a given intent.
 */
public class IntentSpinner extends Spinner {

    private Intent mIntent;

    private Activity mActivity;

    private Fragment mFragment;

    private int mRequestCode;

    public IntentSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public IntentSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public IntentSpinner(final Context context) {
        super(context);
    }

    public void setIntent(final Intent intent) {
        clear();
        mIntent = intent;
    }

    public void setIntent(final Activity activity, final Intent intent, final int requestCode) {
        clear();
        mActivity = activity;
        mIntent = intent;
        mRequestCode = requestCode;
    }

    public void setIntent(final Fragment fragment, final Intent intent, final int requestCode) {
        clear();
        mFragment = fragment;
        mIntent = intent;
        mRequestCode = requestCode;
    }

    public void clear() {
        mActivity = null;
        mFragment = null;
        mIntent = null;
        // A request code of 0 only matters again once a new host is set by setIntent.
        mRequestCode = 0;
    }

    @Override
    public boolean performClick() {
        if (mIntent == null) {
            return false;
        } else {
            Intent intent = mIntent;
            if (mActivity != null) {
                mActivity.startActivityForResult(intent, mRequestCode);
            } else if (mFragment != null) {
                mFragment.startActivityForResult(intent, mRequestCode);
            } else {
                Context context = getContext();
                context.startActivity(intent);
            }
            return true;
        }
    }
}
