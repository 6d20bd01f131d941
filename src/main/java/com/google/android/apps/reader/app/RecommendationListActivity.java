/*
 * Inflates a layout that declares a RecommendationListFragment. On first creation only, it gives
 * the fragment the launch intent's data URI and its optional EXTRA_STREAM URI.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.RecommendationListFragment;

/**
 * Hosts the recommended feeds: the data URI lists them, the EXTRA_STREAM URI is the stream of
 * recommended items that the list's header opens.
 */
public class RecommendationListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommendation_list_activity);

        // On recreation the fragment restores its own URIs.
        if (savedInstanceState == null) {
            // The fragment is declared in the layout, so it can be found as soon as setContentView
            // has run.
            final RecommendationListFragment recommendations = (RecommendationListFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_recommendation_list);
            final Intent intent = getIntent();
            // When the extra is absent this is null, and the fragment receives a null stream URI.
            final Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            recommendations.changeUri(intent.getData(), streamUri);
        }
    }
}
