/*
 * Hosts the overview fragment declared in its layout and, on first creation, hands it the launch
 * intent's data URI. Before inflating the layout it creates a ReaderWindow, returned from
 * getSystemService under ReaderWindow.SERVICE_NAME; every other name goes to the platform.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.OverviewFragment;
import com.google.android.apps.reader.widget.ReaderWindow;

public class OverviewActivity extends FragmentActivity {

    private ReaderWindow mReaderWindow;
    private OverviewFragment mOverview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // OverviewFragment finds the window through getSystemService when its view is created.
        mReaderWindow = new ReaderWindow(this);
        setContentView(R.layout.overview_activity);

        final FragmentManager fragments = getSupportFragmentManager();
        mOverview = (OverviewFragment) fragments.findFragmentById(R.id.fragment_overview);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // On recreation the URI is not passed again. onPostCreate runs after onCreate has found
        // the fragment.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final Uri dataUri = intent.getData();
            mOverview.changeUri(dataUri);
        }
    }

    @Override
    public Object getSystemService(String name) {
        return ReaderWindow.SERVICE_NAME.equals(name) ? mReaderWindow
                : super.getSystemService(name);
    }
}
