/*
 * Shows a subscription list and, in layouts that also declare a stream fragment, the selected
 * stream beside it, with a custom title bar from a ReaderWindow. syncFragments keeps the two panes
 * in agreement: it runs when the intent is applied, after state restore, whenever the list's data
 * changes and whenever the stream reports a change. In the two-pane layout, stream view requests
 * from fragments are shown in the stream pane instead of starting a new activity. Refresh, search
 * and the home action go to the list fragment, which also holds the account and the current tag.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.StreamFragment;
import com.google.android.apps.reader.fragment.SubscriptionListFragment;
import com.google.android.apps.reader.widget.ReaderWindow;

public class SubscriptionListActivity extends FragmentActivity
                                      implements View.OnClickListener, StreamFragment.Observer {
  private static final String TAG = "SubscriptionList";

  private ReaderWindow mReaderWindow;
  private SubscriptionListFragment mSubscriptionList;
  /**
   * Null when the layout lacks a stream pane; two-pane behaviour also requires isInLayout, so a
   * stream fragment not declared in this layout is not driven as a pane.
   */
  private StreamFragment mStream;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mReaderWindow = new ReaderWindow(this);
    mReaderWindow.requestCustomTitle();
    mReaderWindow.setHomeButtonEnabled(true);

    setContentView(R.layout.subscription_list_activity);
    mReaderWindow.setCustomTitleLayout(R.layout.subscription_list_title);

    mSubscriptionList = findFragmentById(R.id.fragment_subscription_list);
    // Each change to the list's data reruns syncFragments, which lets an empty stream pane pick up
    // the list's stream once it is known.
    mSubscriptionList.registerDataSetObserver(new SubscriptionListObserver());

    mStream = findFragmentById(R.id.fragment_stream);
    // Only a stream fragment declared in this layout reports back through the
    // StreamFragment.Observer callbacks.
    if (mStream != null && mStream.isInLayout()) {
      mStream.setObserver(this);
    }

    // Applied only on first creation; on recreation onRestoreInstanceState resyncs the restored
    // fragments instead.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      changeIntent(intent);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Synchronize contents on rotation change etc.
    syncFragments();
  }

  private void changeIntent(Intent intent) {
    // The intent's data URI and optional title choose what the list shows, then the stream pane is
    // brought in line.
    Uri uri = intent.getData();
    CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
    mSubscriptionList.changeUri(uri, title);
    syncFragments();
  }

  void syncFragments() {
    // The stream pane wins when it already shows a stream, and the list only highlights it. An
    // empty pane is filled with a VIEW intent for the list's stream URI and title, if the list has
    // one. With no stream pane nothing happens.
    if (mStream != null && mStream.isInLayout()) {
      // Let the stream drive the sync; otherwise show the list's stream in it.
      String streamId = mStream.getStreamId();
      if (streamId != null) {
        mSubscriptionList.highlight(streamId);
      } else {
        Uri uri = mSubscriptionList.getStreamUri();
        if (uri != null) {
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          CharSequence title = mSubscriptionList.getTitle();
          if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
          }
          mStream.changeIntent(intent);
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private <T extends Fragment> T findFragmentById(int id) {
    FragmentManager manager = getSupportFragmentManager();
    return (T) manager.findFragmentById(id);
  }

  @Override
  protected void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    mReaderWindow.setTitle(title);
  }

  @Override
  public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
    // In two-pane mode a VIEW intent whose resolved MIME type the stream fragment supports is
    // shown in the pane; every other intent, and every intent in single-pane mode, launches
    // normally with its request code.
    boolean streamHandled = false;
    String type = intent.resolveType(this);
    if (mStream != null && mStream.isInLayout()) {
      if (Intent.ACTION_VIEW.equals(intent.getAction()) &&
          StreamFragment.SUPPORTED_CONTENT_TYPES.contains(type)) {
        mStream.changeIntent(intent);
        streamHandled = true;
      }
    }

    if (!streamHandled) {
      super.startActivityFromFragment(fragment, intent, requestCode);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_title_refresh:
        refresh();
        break;
      case R.id.btn_title_home:
        mSubscriptionList.showMainScreen();
        break;
    }
  }

  private void refresh() {
    mSubscriptionList.refresh();
    // The stream fragment is refreshed whenever it exists, even when it is not in the layout.
    if (mStream != null) {
      mStream.refresh();
    }
  }

  @Override
  public boolean onSearchRequested() {
    // Without an account the search is refused with a warning and false. The search data carries
    // the account name and, when a tag is set, that tag id under "stream_id".
    boolean handled = false;
    Account account = mSubscriptionList.getAccount();
    if (account == null) {
      Log.w(TAG, "Cannot search without an account");
    } else {
      Bundle appSearchData = new Bundle();
      appSearchData.putString("authAccount", account.name);

      // Keep the current tag as the scope of the search.
      String tagId = mSubscriptionList.getTagId();
      if (tagId != null) {
        appSearchData.putString("stream_id", tagId);
      }

      startSearch(null, true, appSearchData, false);
      handled = true;
    }
    return handled;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.search_refresh_options, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_refresh:
        refresh();
        return true;

      case R.id.menu_search:
        onSearchRequested();
        return true;

      // The action-bar home item and the title-bar home button both return the list to its main
      // screen.
      case android.R.id.home:
        mSubscriptionList.showMainScreen();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public Object getSystemService(String name) {
    // Fragments and views using this activity as their Context can fetch the title bar under this
    // name; every other name goes to the platform.
    if (ReaderWindow.SERVICE_NAME.equals(name)) {
      return mReaderWindow;
    }
    return super.getSystemService(name);
  }

  @Override
  public void onStreamLoaded() {
    // Nothing to sync; see onStreamChanged.
  }

  @Override
  public void onStreamChanged() {
    // A change inside the stream pane is reflected by highlighting its stream in the list.
    syncFragments();
  }

  @Override
  public void onStreamUnloaded() {
    // Nothing to sync.
  }

  /**
   * Registered on the list fragment in onCreate; each data change reruns syncFragments.
   */
  private class SubscriptionListObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      syncFragments();
    }
  }
}
