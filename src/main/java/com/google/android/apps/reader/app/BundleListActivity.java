/*
 * Lists every subscription bundle from the app's resources and checks off those whose feeds the
 * account already subscribes to in full. Typing filters the list by title prefix, and fast scroll
 * jumps by first letter. Tapping a bundle opens BundleActivity for it. onCreate attaches the
 * subscriptions query to the adapter before starting the loader, so each change in loaded
 * subscriptions redraws the rows. The adapter keeps an optional mapping from shown rows to bundle
 * indexes, and its row-position lookups go through that mapping.
 */
package com.google.android.apps.reader.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.Loadable;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.res.ReaderResources;
import com.google.android.apps.reader.widget.SubscriptionsQuery;
import com.google.feedreader.rpc.Storage;

import java.util.ArrayList;
import java.util.List;

public class BundleListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    private static final int LOADER_SUBSCRIPTIONS = 1;
    private BundlesAdapter mAdapter;

    private SubscriptionsQuery mSubscriptionsData;
    private Loadable mSubscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new BundlesAdapter(this);

        setContentView(R.layout.bundle_list);

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // Text filtering calls the adapter's getFilter, and fast scroll uses its SectionIndexer
        // methods.
        list.setTextFilterEnabled(true);
        list.setFastScrollEnabled(true);

        final LoaderManager loaderManager = getSupportLoaderManager();
        mSubscriptions = new Loadable(this, loaderManager, LOADER_SUBSCRIPTIONS, this);
        mSubscriptions.refreshAfterLoading();

        mSubscriptionsData = new SubscriptionsQuery(this);

        // The adapter registers its observer here, before initLoader, so the first cursor the
        // loader delivers already redraws the checkboxes.
        mAdapter.changeSubscriptions(mSubscriptionsData);

        mSubscriptions.initLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        assert LOADER_SUBSCRIPTIONS == id;
        Intent intent = getIntent();
        // The loader queries the URI the activity was launched with. The asserts record the
        // expected launch: ACTION_INSERT on the subscriptions content type, which is how
        // CreateShortcutActivity.addSubscription starts it.
        Uri uri = intent.getData();
        assert Intent.ACTION_INSERT.equals(intent.getAction());
        assert ReaderContract.Subscriptions.CONTENT_TYPE.equals(intent.resolveType(this));
        return mSubscriptionsData.createLoader(uri);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Account account = mSubscriptionsData.getAccount();
        if (account != null) {
            Intent intent = new Intent(this, BundleActivity.class);
            intent.putExtra("authAccount", account.name);
            intent.putExtra("accountType", account.type);
            intent.setData(Uri.parse("bundle:" + id));
            startActivity(intent);
        }
    }

    /**
     * Serves bundles from a list read once from resources. The section tables are built once from
     * that list, and mFilterPositions, when set, maps shown rows to list indexes.
     */
    private static class BundlesAdapter extends BaseAdapter implements Filterable, SectionIndexer {

        public BundlesAdapter(Context context) {
            final Resources res = context.getResources();
            mBundles = ReaderResources.getBundles(res);
            final int bundleCount = mBundles.size();
            final ArrayList<String> sections = new ArrayList<String>();
            mPositionForSection = new ArrayList<Integer>();
            mSectionForPosition = new int[bundleCount];

            // Sections are the upper-cased first letters of consecutive bundle titles.
            for (int ii = 0; ii < bundleCount; ++ii) {
                Storage.SubscriptionBundles.LocaleGroup.Bundle bundle = mBundles.get(ii);
                String title = bundle.getTitle();
                String section = title.length() != 0
                        ? title.substring(0, 1).toUpperCase()
                        : "";
                if (sections.size() == 0 || !sections.get(sections.size() - 1).equals(section)) {
                    sections.add(section);
                    mPositionForSection.add(ii);
                }
                mSectionForPosition[ii] = sections.size() - 1;
            }

            mSections = sections.toArray();
        }

        /**
         * Moves the single observer from the old query to the new one; passing null just detaches
         * it.
         */
        public void changeSubscriptions(SubscriptionsQuery subscriptions) {
            if (mSubscriptions != null) {
                mSubscriptions.unregisterDataSetObserver(mObserver);
            }
            mSubscriptions = subscriptions;
            if (mSubscriptions != null) {
                mSubscriptions.registerDataSetObserver(mObserver);
            }
        }

        public Storage.SubscriptionBundles.LocaleGroup.Bundle getItem(int position) {
            // While filtered, the shown position is looked up in the mapping to get the real index
            // into mBundles.
            final int realPosition = mFilterPositions != null ? mFilterPositions.get(position) : position;
            return mBundles.get(realPosition);
        }

        private List<Storage.SubscriptionBundles.LocaleGroup.Bundle.Data.Subscription> getSubscriptions(int position) {
            final int realPosition = mFilterPositions != null ? mFilterPositions.get(position) : position;
            return mBundles.get(realPosition).getData().getSubscriptionList();
        }

        private String getBundleTitle(int position) {
            final int realPosition = mFilterPositions != null ? mFilterPositions.get(position) : position;
            return mBundles.get(realPosition).getTitle();
        }

        public int getCount() {
            // While filtered, the count is the number of matches, which can be 0.
            return mFilterPositions != null ? mFilterPositions.size() : mBundles.size();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        public long getItemId(int position) {
            // Returns the unfiltered index even while filtered, which is what onItemClick puts in
            // the bundle URI.
            return mFilterPositions != null ? mFilterPositions.get(position) : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Resources res = parent.getResources();
            View view = convertView;
            if (view == null) {
                Context context = parent.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.bundle_list_item, parent, false);
            }

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            TextView text2 = (TextView) view.findViewById(android.R.id.text2);

            String title = getBundleTitle(position);
            text1.setText(title);

            final List<Storage.SubscriptionBundles.LocaleGroup.Bundle.Data.Subscription> subs = getSubscriptions(position);
            final int feedCount = subs.size();
            text2.setText(res.getQuantityString(R.plurals.feed_count, feedCount, feedCount));

            // A row is checked only when a query is attached and its subscriptions contain every
            // feed in the bundle. With no query attached, every box is unchecked.
            boolean subscribed = mSubscriptions != null && mSubscriptions.containsAll(subs);
            CheckBox checkbox = (CheckBox) view.findViewById(android.R.id.checkbox);
            checkbox.setChecked(subscribed);

            return view;
        }

        public int getPositionForSection(int section) {
            // Section indexes come from the unfiltered list. A section past the end throws
            // IndexOutOfBoundsException. While filtered, the first shown row at or after the
            // section's start is returned.
            int position = mPositionForSection.get(section);
            // Example: mapped values [2, 5, 9] and a section starting at 4 give row 1, which shows
            // bundle 5. If every value is below the start, the result is the filtered size, one
            // past the last row.
            if (mFilterPositions != null) {
                int filtered = 0;
                while (filtered < mFilterPositions.size()
                        && mFilterPositions.valueAt(filtered) < position) {
                    ++filtered;
                }
                position = filtered;
            }
            return position;
        }

        public int getSectionForPosition(int position) {
            // Sections are stored by unfiltered index, so the shown position is mapped first.
            final int realPosition = mFilterPositions != null ? mFilterPositions.get(position) : position;
            return mSectionForPosition[realPosition];
        }

        public Object[] getSections() {
            return mSections;
        }

        public Filter getFilter() {
            // Created on first request and reused for later ones.
            if (mFilter == null) {
                mFilter = new BundleFilter();
            }
            return mFilter;
        }

        private class SubscriptionsObserver extends DataSetObserver {

            @Override
            public void onChanged() {
                // A change in the subscriptions only alters the checkboxes, so a redraw is enough.
                BundlesAdapter.this.notifyDataSetChanged();
            }
        }

        private class BundleFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                SparseIntArray positions = null;
                final int bundleCount = mBundles.size();
                if (TextUtils.isEmpty(constraint)) {
                    results.values = null;
                    results.count = bundleCount;
                } else {
                    final String needle = constraint.toString();
                    // Maps each filtered position to the bundle's position in mBundles.
                    positions = new SparseIntArray(bundleCount);
                    for (int ii = 0; ii < bundleCount; ++ii) {
                        Storage.SubscriptionBundles.LocaleGroup.Bundle bundle = mBundles.get(ii);
                        String title = bundle.getTitle();
                        // A case-insensitive prefix match: "bo" matches "Books" but not "Robots".
                        // A title shorter than the typed text never matches.
                        if (title.regionMatches(true, 0, needle, 0, constraint.length())) {
                            final int size = positions.size();
                            // Keys are added in order 0, 1, 2..., so get(row) and valueAt(row)
                            // give the same index; getPositionForSection relies on this.
                            positions.append(size, ii);
                        }
                    }
                    results.values = positions;
                    results.count = positions.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so the mapping changes and the list redraws in the same
                // step.
                mFilterPositions = (SparseIntArray) results.values;
                BundlesAdapter.this.notifyDataSetChanged();
            }
        }

        private final List<Storage.SubscriptionBundles.LocaleGroup.Bundle> mBundles;
        private final ArrayList<Integer> mPositionForSection;
        private final int[] mSectionForPosition;
        private final Object[] mSections;
        private final DataSetObserver mObserver = new SubscriptionsObserver();
        private SubscriptionsQuery mSubscriptions;

        /**
         * null means no filter is applied; otherwise it holds matching indexes in list order.
         */
        private SparseIntArray mFilterPositions;
        private Filter mFilter;
    }
}
