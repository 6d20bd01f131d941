/*
 * Shows the feeds in one subscription bundle and lets the user subscribe to all of them at once.
 * The bundle is picked by the number in the intent's data URI, and the account comes from intent
 * extras. onCreate starts a loader for the account's current subscriptions and gives the bundle to
 * an adapter that lists its feeds. Whenever the subscriptions query reports a change, updateViews
 * checks whether every feed in the bundle is already subscribed and sets the button to match. A
 * click builds one row per feed and bulk-inserts them on a background task, under a tag made from
 * the bundle title.
 */
package com.google.android.apps.reader.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.Loadable;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.res.ReaderResources;
import com.google.android.apps.reader.widget.SubscriptionsQuery;
import com.google.feedreader.rpc.Storage;

import java.util.List;

public class BundleActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private static final String TAG = "BundleActivity";

    /**
     * Loader id for the account's subscriptions; each loader callback asserts it was called with
     * this id.
     */
    private static final int LOADER_SUBSCRIPTIONS = 1;

    private BundleSubscriptionsAdapter mAdapter;
    private SubscriptionsQuery mSubscriptionsData;

    private Loadable mSubscriptions;
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, or Android throws; the icon
        // can only be set once the content exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.bundle_activity);

        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_bundle);

        final Intent intent = getIntent();
        final String type = intent.getStringExtra("accountType");
        final String name = intent.getStringExtra("authAccount");
        // These extra keys are the ones BundleListActivity.onItemClick fills in when it opens this
        // screen.
        mAccount = new Account(name, type);

        final LoaderManager loaderManager = getSupportLoaderManager();
        mSubscriptions = new Loadable(this, loaderManager, LOADER_SUBSCRIPTIONS, this);
        mSubscriptions.refreshAfterLoading();

        mSubscriptionsData = new SubscriptionsQuery(this);
        // The observer is registered before the loader starts, so updateViews runs for changes the
        // query reports from the first cursor on.
        mSubscriptionsData.registerDataSetObserver(new SubscriptionsDataSetObserver());
        mSubscriptions.initLoader();

        mAdapter = new BundleSubscriptionsAdapter();

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(mAdapter);

        final Resources res = getResources();
        // For a URI such as "bundle:3", the scheme-specific part is "3" and bundleId is 3. Only an
        // out-of-range index is caught below; a part that is not a number throws
        // NumberFormatException out of onCreate.
        final String schemeSpecificPart = intent.getData().getSchemeSpecificPart();
        final int bundleId = Integer.parseInt(schemeSpecificPart);
        try {
            Storage.SubscriptionBundles.LocaleGroup.Bundle bundle = ReaderResources.getBundle(res, bundleId);
            mAdapter.changeBundle(bundle);
        } catch (IndexOutOfBoundsException ex) {
            // finish() does not end onCreate. updateViews still runs with no bundle in the
            // adapter, so it blanks the title and text and disables the button.
            Log.w(TAG, "Bundle does not exist: " + bundleId);
            finish();
        }

        updateViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Java assertions are checked only when they are enabled at run time; otherwise these
        // lines do nothing.
        assert LOADER_SUBSCRIPTIONS == id;
        assert mAccount != null;
        // The loader reads the subscriptions of the account built from the intent extras.
        Uri subscriptionsUri = ReaderContract.Subscriptions.contentUri(mAccount);
        return mSubscriptionsData.createLoader(subscriptionsUri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        assert LOADER_SUBSCRIPTIONS == loader.getId();
        mSubscriptionsData.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        assert LOADER_SUBSCRIPTIONS == loader.getId();
        mSubscriptionsData.swapCursor(null);
    }

    /**
     * Sets the title, the feed count and the subscribe button from the adapter's bundle. The
     * button state comes from whether the loaded subscriptions contain every feed in the bundle.
     */
    private void updateViews() {
        TextView text1 = (TextView) findViewById(android.R.id.text1);
        Button button1 = (Button) findViewById(android.R.id.button1);

        Storage.SubscriptionBundles.LocaleGroup.Bundle bundle = mAdapter.getBundle();
        if (bundle != null) {
            setTitle(bundle.getTitle());
            int count = mAdapter.getCount();
            text1.setText(getFeedQuantityString(count));
            // getSubscriptions dereferences the bundle, so it is only called inside this non-null
            // branch.
            if (mSubscriptionsData.containsAll(mAdapter.getSubscriptions())) {
                button1.setText(R.string.button_subscribed);
                button1.setEnabled(false);
                button1.setOnClickListener(null);
            } else {
                button1.setText(R.string.button_subscribe);
                button1.setEnabled(true);
                button1.setOnClickListener(this);
            }
        } else {
            // The button's text is left as it was; only its enabled state and listener are
            // cleared.
            setTitle("");
            text1.setText("");
            button1.setEnabled(false);
            button1.setOnClickListener(null);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.button1:
                subscribe();
                break;
        }
    }

    /**
     * Reachable only while the button is enabled, which updateViews allows only when there is a
     * bundle, so the bundle here is non-null. Each feed becomes a row with its stream id and
     * title, and all rows are posted to the account's subscriptions URI for a tag derived from the
     * bundle title.
     */
    private void subscribe() {
        Storage.SubscriptionBundles.LocaleGroup.Bundle bundle = mAdapter.getBundle();
        ContentResolver contentResolver = getContentResolver();
        String tag = ReaderStream.createTagId(bundle.getTitle());
        Uri uri = ReaderContract.Subscriptions.taggedUri(mAccount, tag);
        // One row per feed: a bundle of 3 subscriptions gives an array of length 3, filled in
        // adapter order.
        ContentValues[] values = new ContentValues[mAdapter.getCount()];
        for (int ii = 0; ii < values.length; ++ii) {
            ContentValues vals = new ContentValues();
            Storage.SubscriptionBundles.LocaleGroup.Bundle.Data.Subscription sub = mAdapter.getItem(ii);
            vals.put("id", sub.getStreamId());
            vals.put("title", sub.getTitle());
            values[ii] = vals;
        }

        BulkInsertTask task = new BulkInsertTask(contentResolver, uri);
        // execute() runs bulkInsert off the main thread. The task has no onPostExecute, so the
        // returned row count is dropped.
        task.execute(values);
    }

    private String getFeedQuantityString(int feeds) {
        Resources resources = getResources();
        // The count picks the plural form and is also the format argument: for example, 1 selects
        // the "one" form and fills in 1.
        return resources.getQuantityString(R.plurals.feed_count, feeds, feeds);
    }

    /**
     * Connects the subscriptions query to updateViews, so the subscribe button follows each change
     * in loaded data.
     */
    private class SubscriptionsDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            updateViews();
        }
    }

    /**
     * Lists the subscriptions of one bundle, or nothing while no bundle is set. Each row shows
     * only the feed title.
     */
    private static class BundleSubscriptionsAdapter extends BaseAdapter {

        /**
         * A null bundle invalidates the data set; a non-null one tells the list to redraw from the
         * new bundle.
         */
        public void changeBundle(Storage.SubscriptionBundles.LocaleGroup.Bundle bundle) {
            mBundle = bundle;
            if (mBundle != null) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        public Storage.SubscriptionBundles.LocaleGroup.Bundle getBundle() {
            return mBundle;
        }

        /**
         * Throws NullPointerException if no bundle is set; updateViews checks for a bundle before
         * calling it.
         */
        public List<Storage.SubscriptionBundles.LocaleGroup.Bundle.Data.Subscription> getSubscriptions() {
            return mBundle.getData().getSubscriptionList();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row reports as disabled, so the list's entries cannot be selected or clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as is, and only its title text is replaced.
            if (view == null) {
                Context context = parent.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.bundle_item, parent, false);
            }

            Storage.SubscriptionBundles.LocaleGroup.Bundle.Data.Subscription sub = getItem(position);

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(sub.getTitle());

            return view;
        }

        @Override
        public int getCount() {
            // With no bundle the count is 0, so getItem and getView are never asked for a row.
            return mBundle != null ? mBundle.getData().getSubscriptionCount() : 0;
        }

        @Override
        public Storage.SubscriptionBundles.LocaleGroup.Bundle.Data.Subscription getItem(int position) {
            return mBundle.getData().getSubscription(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position within the bundle's subscription list.
            return position;
        }

        private Storage.SubscriptionBundles.LocaleGroup.Bundle mBundle;
    }

    /**
     * Declared static so the background work holds no reference to the activity. The resolver and
     * URI are fixed when it is created, and the rows arrive as the execute() arguments.
     */
    private static class BulkInsertTask extends AsyncTask<ContentValues, Void, Integer> {

        public BulkInsertTask(ContentResolver contentResolver, Uri uri) {
            mContentResolver = contentResolver;
            mUri = uri;
        }

        @Override
        protected Integer doInBackground(ContentValues... params) {
            return mContentResolver.bulkInsert(mUri, params);
        }

        private final ContentResolver mContentResolver;
        private final Uri mUri;
    }
}
