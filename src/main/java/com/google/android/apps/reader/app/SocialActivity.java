/*
 * Shows a user-name field and a spinner of service definitions taken from ReaderResources.
 * Pressing the button fills the encoded user name into the chosen service's URL pattern and
 * inserts at the account's quick-add URI on an AsyncTask. The task hands the returned URI back on
 * the main thread. There the URI's MIME type decides between success and failure, the activity
 * result is set on success, and a toast reports the outcome.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract.Accounts;
import com.google.android.apps.reader.provider.ReaderContract.Subscriptions;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.res.ReaderResources;
import com.google.android.apps.reader.util.SoftInput;
import com.google.android.apps.reader.widget.ServiceSpinnerAdapter;
import com.google.feedreader.rpc.Storage.SubscriptionBundles.LocaleGroup.ServiceDefinition;

/**
 * Discovery tab "social": follows a person on another service by subscribing to the feed that the
 * service's URL pattern gives for the user name. The account comes from the data URI of the
 * launching intent, as for SubscribeActivity.
 */
public class SocialActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SocialActivity";

    private EditText mUsername;
    private Spinner mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discovery_social_activity);

        mUsername = (EditText) findViewById(R.id.discovery_edit_username);
        mService = (Spinner) findViewById(R.id.discovery_spinner_service);
        // The adapter items are ServiceDefinition objects, and addServiceFeed casts the selected
        // item back to that type.
        mService.setAdapter(new ServiceSpinnerAdapter(ReaderResources.getServices(getResources())));

        findViewById(R.id.discovery_button_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discovery_button_service:
                addServiceFeed();
                break;
        }
    }

    private void addServiceFeed() {
        SoftInput.hide(mUsername);
        ServiceDefinition service = (ServiceDefinition) mService.getSelectedItem();
        String username = mUsername.getText().toString();
        // The pattern marks the user name with %1, and rewriting that to %s lets String.format
        // fill it in. For example, the pattern "feeds/%1/rss" with the name "a b" gives
        // "feeds/a%20b/rss".
        String template = service.getUrlPattern().replace("%1", "%s");
        // Uri.encode also escapes characters such as '/' and '?', so the name cannot add path
        // segments or a query.
        String url = String.format(template, Uri.encode(username));
        // The account is parsed from the launching intent's data URI, not from the subscription
        // URL.
        Account account = Accounts.getAccount(getIntent().getData());
        // The values are empty because the feed URL has already been passed into the quick-add
        // URI.
        new QuickAddTask(getContentResolver()).execute(Subscriptions.quickAddUri(account, url));
    }

    /**
     * Tells the user whether the feed was subscribed; the caller receives the new subscription
     * URI.
     */
    void onQuickAddResult(Uri result) {
        // Only a URI that the provider reports as a subscription item counts as success. A null
        // URI or any other type is treated as a failure.
        if (result != null
                && Subscriptions.CONTENT_ITEM_TYPE.equals(getContentResolver().getType(result))) {
            // The activity stays open, so the user can add more feeds, and each success replaces
            // the earlier result.
            setResult(Activity.RESULT_OK, new Intent().setData(result));
            // The inserted URI's last segment is used as the subscription id when building the
            // feed URI shown in the toast.
            Uri feedUri = ReaderStream.getSubscriptionUri(result.getLastPathSegment());
            Toast.makeText(this, getString(R.string.toast_subscribe_complete, feedUri),
                    Toast.LENGTH_SHORT).show();
        } else {
            Log.w(TAG, "No feed subscribed: " + result);
            Toast.makeText(this, R.string.subscribe_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts at a quick-add URI off the main thread; the result goes back to the activity unless
     * it is finishing by then.
     */
    private class QuickAddTask extends AsyncTask<Uri, Void, Uri> {
        private final ContentResolver mResolver;

        QuickAddTask(ContentResolver resolver) {
            mResolver = resolver;
        }

        @Override
        protected Uri doInBackground(Uri... uris) {
            return mResolver.insert(uris[0], new ContentValues());
        }

        @Override
        protected void onPostExecute(Uri result) {
            // The insert has already happened by now; only the UI update is skipped when the
            // activity is finishing.
            if (!isFinishing()) {
                onQuickAddResult(result);
            }
        }
    }
}
