/*
 * Lists the streams chosen by a URI and returns the picked one as the hosting activity's result,
 * also covering shortcut creation and app-widget setup. changeUri swaps the query URI, and a
 * single loader fetches rows through StreamPickerAdapter. The URI's filter decides sort order,
 * text filtering and empty text. A click turns the chosen row into a result intent, extended
 * according to the launching intent's action, and then finishes the activity.
 */
package com.google.android.apps.reader.fragment;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.StreamPickerAdapter;

public class StreamPickerFragment extends ListFragment
implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Bundle key for the current URI across recreation.
     */
    private static final String STATE_URI = "reader:uri";

    private static final int LOADER_STREAMS = 1;

    /**
     * Null until changeUri or restored state sets it; no loader runs while it is null.
     */
    private Uri mUri;

    private ListView mListView;
    private TextView mEmpty;

    private StreamPickerAdapter mAdapter;
    private Loadable mStreams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
        final Context context = getActivity();
        final View view = inflater.inflate(R.layout.stream_picker_fragment, root, false /*attachToRoot*/);

        // This fragment serves as both loader callbacks and retry click listener.
        mStreams = new Loadable(context, getLoaderManager(), LOADER_STREAMS,
                ListStateObserver.forFragment(this, view, this, this));
        mStreams.refreshAfterLoading();

        mAdapter = new StreamPickerAdapter(context);

        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mStreams.filterable(mAdapter));

        mEmpty = (TextView) view.findViewById(R.id.empty);
        // Generic empty text until a URI selects a more specific one.
        mEmpty.setText(R.string.stream_picker_empty);

        if (savedState != null) {
            mUri = savedState.getParcelable(STATE_URI);
        }

        mStreams.initLoaderIf(mUri != null);

        return view;
    }

    /**
     * The old loader is destroyed first; a null URI leaves no loader running and restores the
     * generic empty text.
     */
    public void changeUri(Uri uri) {
        mStreams.destroyLoader();

        mUri = uri;

        if (mUri != null) {
            mEmpty.setText(getEmptyText(mUri));
            // Text filtering is enabled only for label-sorted lists, i.e. every filter except
            // ACCOUNT.
            mListView.setTextFilterEnabled(isOrdered(mUri));
            mStreams.restartLoader();
        } else {
            mEmpty.setText(R.string.stream_picker_empty);
            mListView.setTextFilterEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_URI, mUri);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Object item = l.getItemAtPosition(position);
        final Cursor cursor = mAdapter.getCursor();

        // Only a data row matches, because the adapter returns its own cursor positioned at that
        // row.
        if (item != null && item == cursor) {
            // The base result, with no action, carries the chosen stream; for any other launching
            // action it is returned unchanged.
            final Intent data = mAdapter.newIntent(null, cursor);

            final Activity activity = getActivity();
            final Intent intent = activity.getIntent();
            final String action = intent.getAction();

            // For a shortcut the result adds a view intent, a label and an icon resource.
            if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
                final Intent shortcut = mAdapter.newIntent(Intent.ACTION_VIEW, cursor);
                data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);

                final String label = mAdapter.getShortcutLabel(cursor);
                data.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);

                final Parcelable icon = mAdapter.getShortcutIconResource(cursor);
                data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            } else if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(action)) {
                // If the extra is absent the id is INVALID_APPWIDGET_ID and is used as is.
                final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                mAdapter.configureAppWidget(appWidgetId, cursor);

                updateAppWidget(appWidgetId);

                // The widget id is echoed back in the result.
                data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            }

            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The assertions run only when assertions are enabled.
        assert LOADER_STREAMS == id;
        final CharSequence constraint = mListView.getTextFilter();
        // Constraint and sort order are read when the loader is created.
        return mAdapter.createLoader(mUri, constraint, getSortOrder(mUri));
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        assert LOADER_STREAMS == loader.getId();
        mAdapter.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        assert LOADER_STREAMS == loader.getId();
        mAdapter.swapCursor(null);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.retry:
            mStreams.retry();
            break;
        }
    }

    /**
     * Sends the update broadcast only to the widget's own provider so it redraws with the new
     * configuration.
     */
    private void updateAppWidget(int appWidgetId) {
        final Context context = getActivity();
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        final AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
        if (info == null) {
            // No widget is bound to the id, so there is nothing to update.
            return;
        }

        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        final int[] ids = new int[] { appWidgetId };
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.setComponent(info.provider);

        context.sendBroadcast(intent);
    }

    /**
     * ACCOUNT gives null, leaving ordering to the query; every other filter, e.g. FOLDERS, sorts
     * by label case-insensitively ascending.
     */
    private static String getSortOrder(Uri uri) {
        final String sortOrder;

        switch (ReaderContract.Streams.getFilter(uri)) {
        case ACCOUNT:
            sortOrder = null;
            break;
        default:
            sortOrder = "label COLLATE NOCASE ASC";
        }

        return sortOrder;
    }

    private static boolean isOrdered(Uri uri) {
        return getSortOrder(uri) != null;
    }

    /**
     * Any filter not listed gets the generic empty text.
     */
    private static int getEmptyText(Uri uri) {
        final int emptyText;

        switch (ReaderContract.Streams.getFilter(uri)) {
        case SUBSCRIPTIONS:
            emptyText = R.string.subscription_list_empty;
            break;
        case FOLLOWING:
            emptyText = R.string.friend_list_empty;
            break;
        case LABELS:
            emptyText = R.string.label_list_empty;
            break;
        case FOLDERS:
            emptyText = R.string.folder_list_empty;
            break;
        default:
            emptyText = R.string.stream_picker_empty;
        }

        return emptyText;
    }

    public void refresh() {
        mStreams.refresh();
    }
}
