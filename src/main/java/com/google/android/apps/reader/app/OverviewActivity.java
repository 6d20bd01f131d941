package com.google.android.apps.reader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.OverviewFragment;

public class OverviewActivity extends FragmentActivity {

    private OverviewFragment mOverview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.overview_activity);

        final FragmentManager fragments = getSupportFragmentManager();
        mOverview = (OverviewFragment) fragments.findFragmentById(R.id.fragment_stream_list);
    }

    /**
     * The intent URI is passed to the fragment after onCreate, and only on a fresh start. On
     * recreation it is not reapplied.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final Uri dataUri = intent.getData();
            mOverview.changeUri(dataUri);
        }
    }
}
