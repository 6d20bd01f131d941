/*
 * Shows a panel offering to subscribe to the current stream, hidden while the stream's
 * subscription state is loading or has an error, or when it is already subscribed or was declined.
 * changeStreamId builds a subscription item URI for subscription or web-feed stream ids and
 * restarts a Loadable-wrapped loader, whose cursor is handed to a SubscribedQuery. That query's
 * data-set observer recomputes the panel's visibility and the one-entry account list, and the
 * list's own observer enables the subscribe button only while it holds a name. The URI and the
 * decline flag survive recreation, and the loader is reattached from the saved URI.
 */
package com.google.android.apps.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.app.AccountListActivity;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.widget.IntentSpinner;
import com.google.android.apps.reader.widget.SubscribedQuery;

public final class NotSubscribedFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final String TAG = "NotSubscribedFragment";

    /**
     * The single loader id; every callback here asserts that it receives this id.
     */
    private static final int QUERY_SUBSCRIBED = 1;

    /**
     * Keys under which mDeclined and mUri are saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_DECLINED = "reader:declined";
    private static final String STATE_URI = "reader:uri";

    /**
     * Read from the host activity's intent; wasPreviouslyDeclined compares its stream id with the
     * current one.
     */
    public static final String EXTRA_DECLINED = "com.google.reader.intent.extra.SUBSCRIBE_DECLINED";

    /**
     * The same request code is given to the spinner's intent and to pickAccount, and
     * onActivityResult matches on it.
     */
    private static final int REQUEST_PICK_ACCOUNT = 1;

    /** The data loader. */
    private Loadable mSubscribed;
    /**
     * Holds the subscription cursor; its observer drives updateVisibility and updateAccounts.
     */
    private SubscribedQuery mSubscriptionData;

    /** The subscribe panel. */
    private View mSubscribePanel;

    /** The subscribe accounts spinner. */
    private IntentSpinner mAccountSpinner;
    private ArrayAdapter<CharSequence> mAccountAdapter;
    /**
     * Null when the host activity does not implement AccountSelection, in which case the account
     * field is hidden.
     */
    private AccountSelection mAccountSelection;

    /** The subscribe button. */
    private View mSubscribeButton;

    /** The user's action state. */
    private boolean mDeclined;

    /** The stream content URI. */
    private Uri mUri;

    /** The stream title. */
    private String mTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAccountSelection = activity instanceof AccountSelection ?
                (AccountSelection) activity : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getActivity();
        // The Loadable wraps this fragment's own callbacks, so the loader callbacks below are
        // reached through it.
        mSubscribed = new Loadable(context, getLoaderManager(), QUERY_SUBSCRIBED, this);
        mSubscriptionData = new SubscribedQuery(context);
        mSubscriptionData.registerDataSetObserver(new SubscribedDataSetObserver());

        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable(STATE_URI);
            mDeclined = savedInstanceState.getBoolean(STATE_DECLINED);
            // With a saved URI the loader is reattached; without one, any loader under the id is
            // destroyed.
            mSubscribed.initLoaderIf(mUri != null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_subscribed, container, false);
        this.mSubscribePanel = view.findViewById(R.id.panel_subscribe);
        this.mAccountSpinner = (IntentSpinner) view.findViewById(R.id.spinner_account);
        this.mSubscribeButton = view.findViewById(R.id.button_subscribe);

        view.findViewById(R.id.button_subscribe).setOnClickListener(this);
        view.findViewById(R.id.button_decline).setOnClickListener(this);

        View accountField = view.findViewById(R.id.field_account);
        accountField.setVisibility(mAccountSelection != null ? View.VISIBLE : View.GONE);

        Context context = getActivity();
        mAccountAdapter = new ArrayAdapter<CharSequence>(
                context, android.R.layout.simple_spinner_item);
        // Keeps the subscribe button's enabled state in step with whether an account name is
        // listed.
        mAccountAdapter.registerDataSetObserver(new AccountDataSetObserver());
        mAccountSpinner.setAdapter(mAccountAdapter);
        mAccountSpinner.setIntent(this, new Intent(context, AccountListActivity.class),
                REQUEST_PICK_ACCOUNT);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_URI, mUri);
        outState.putBoolean(STATE_DECLINED, mDeclined);
    }

    /**
     * Forgets a decline made in this fragment and drops the stream; a decline passed in the
     * activity's intent extra still hides the panel.
     */
    public void reset() {
        this.mDeclined = false;
        clear();
    }

    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.button_subscribe:
                subscribe();
                break;
            case R.id.spinner_account:
                pickAccount();
                break;
            case R.id.button_decline:
                decline();
                break;
        }
    }

    protected void subscribe() {
        mSubscriptionData.subscribe(mTitle);
    }

    private void decline() {
        // Declining only hides the panel; getDeclined then reports the current stream id.
        mDeclined = true;
        updateVisibility();
    }

    public void changeStreamId(Account account, String streamId, String title) {
        // Other stream ids cannot be subscribed to, so the URI is dropped and the loader
        // destroyed.
        if (!ReaderStream.isSubscription(streamId)
                && !ReaderStream.isWebFeed(streamId)) {
            clear();
        } else {
            this.mUri = ReaderContract.Subscriptions.itemUri(account, streamId);
            this.mTitle = title;

            // The old loader is destroyed first; refreshBeforeLoading then sets the staleness
            // limit that Loadable adds to the new loader's URI in onCreateLoader.
            mSubscribed.destroyLoader();
            mSubscribed.refreshBeforeLoading();
            mSubscribed.restartLoader();
        }
    }

    public void clear() {
        this.mUri = null;
        mSubscribed.destroyLoader();
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        assert QUERY_SUBSCRIBED == id;
        // Asserts run only when enabled; mUri must already come from changeStreamId or the saved
        // state.
        assert mUri != null;

        return mSubscriptionData.createLoader(mUri);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        assert QUERY_SUBSCRIBED == loader.getId();
        // Reached through Loadable, which forwards the cursor here before it reads the error and
        // paging extras.
        mSubscriptionData.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        assert QUERY_SUBSCRIBED == loader.getId();
        mSubscriptionData.swapCursor(null);
    }

    private void pickAccount() {
        Context context = getActivity();
        Intent intent = new Intent(context, AccountListActivity.class);
        startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_ACCOUNT:
                if (resultCode == Activity.RESULT_OK) {
                    // The account type is fixed to com.google; a result without a name is logged
                    // and leaves the selection unchanged.
                    String name = data.getStringExtra("authAccount");
                    if (name == null) {
                        Log.e(TAG, "Account name is not set");
                        return;
                    }

                    Account account = new Account(
                            name, "com.google");
                    // mAccountSelection is non-null only when the host implements
                    // AccountSelection.
                    mAccountSelection.setAccount(account);
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is recomputed on every resume, not only on data-set changes.
        updateVisibility();
    }

    void updateSubscribeButton() {
        mSubscribeButton.setEnabled(!mAccountAdapter.isEmpty());
    }

    void updateVisibility() {
        // A null cursor counts as still loading. For example, with the cursor loaded, no error,
        // not subscribed and not declined, all four flags are false and the panel is shown; any
        // true flag hides it.
        boolean loading = mSubscriptionData.getCursor() == null;
        boolean error = mSubscriptionData.hasError();
        boolean subscribed = mSubscriptionData.isSubscribed();
        boolean declined = mDeclined || wasPreviouslyDeclined();
        // Despite its name, this flag is true when the panel should be hidden.
        boolean visible = loading || error || subscribed || declined;
        mSubscribePanel.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    void updateAccounts() {
        // Rebuilt from scratch, so the adapter holds at most one name, the query's account;
        // ArrayAdapter's clear and add notify its observers by default, which updates the button.
        mAccountAdapter.clear();
        Account account = mSubscriptionData.getAccount();
        if (account != null) {
            mAccountAdapter.add(account.name);
        }
    }

    private class SubscribedDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateVisibility();
            updateAccounts();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled the same way as a change.
            onChanged();
        }
    }

    private class AccountDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateSubscribeButton();
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mSubscriptionData.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mSubscriptionData.unregisterDataSetObserver(observer);
    }

    public boolean isPanelVisible() {
        // Reflects the last result of updateVisibility.
        return mSubscribePanel.getVisibility() == View.VISIBLE;
    }

    private boolean wasPreviouslyDeclined() {
        String streamId = mSubscriptionData.getStreamId();
        String declined = getActivity().getIntent().getStringExtra(EXTRA_DECLINED);
        // TextUtils.equals treats two nulls as equal, so with no stream id and no extra this
        // returns true.
        return TextUtils.equals(streamId, declined);
    }

    public String getDeclined() {
        // Null unless the stream was declined in this fragment since the last reset.
        return mDeclined ? mSubscriptionData.getStreamId() : null;
    }
}
