/*
 * Lets the user subscribe either to the text typed in the search field or to a topic search built
 * from a chosen search service's URL pattern. Both paths insert into a quick-add subscriptions URI
 * on a background QuickAddTask while an indeterminate progress dialog is shown. When the insert
 * finishes the task calls run() on this activity, which opens a feed search for the returned
 * query, records the new subscription as the activity result, or shows an error. The task outlives
 * configuration changes as the non-configuration instance, detaching and reattaching its callback
 * so that its result is handled at most once by a live activity.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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

import java.util.List;

public class SubscribeActivity extends Activity
                               implements View.OnClickListener, TextView.OnEditorActionListener,
                                          Runnable {
  private static final String TAG = "SubscribeActivity";

  private static final int DIALOG_PROGRESS = 1;
  private static final int DIALOG_ERROR = 2;
  private static final int DIALOG_WEBFEED_CONFIRMATION = 3;

  private static final Uri WEBFEED_HELP_URI =
      Uri.parse("http://www.google.com/support/reader/bin/answer.py?answer=172963");

  private EditText mSearch;
  private EditText mTopic;
  private Spinner mService;

  /**
   * The pending quick-add task, or null; cleared when its result is handled, when it is cancelled,
   * and when it is handed over on a configuration change.
   */
  private QuickAddTask mTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.discovery_search_activity);

    mSearch = (EditText) findViewById(R.id.discovery_edit_search);
    mTopic = (EditText) findViewById(R.id.discovery_edit_topic);
    mService = (Spinner) findViewById(R.id.discovery_spinner_search_service);

    mSearch.setOnEditorActionListener(this);
    mTopic.setOnEditorActionListener(this);

    Resources res = getResources();
    // The spinner lists the search services from app resources; addSearchFeed reads the selected
    // entry's URL pattern.
    List<ServiceDefinition> services = ReaderResources.getSearchServices(res);
    ServiceSpinnerAdapter serviceAdapter = new ServiceSpinnerAdapter(services);
    mService.setAdapter(serviceAdapter);

    findViewById(R.id.discovery_button_search).setOnClickListener(this);
    findViewById(R.id.discovery_button_search_service).setOnClickListener(this);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Picks up the task handed over by onRetainNonConfigurationInstance. Reattaching the callback
    // runs run() at once if the task finished in between; otherwise the progress dialog is shown
    // while it keeps running.
    mTask = (QuickAddTask) getLastNonConfigurationInstance();
    if (mTask != null) {
      // Register for the progress dialog to be dismissed when the task is finished.
      mTask.setCallback(this);
      if (!mTask.isDone()) {
        showDialog(DIALOG_PROGRESS);
      }
    }
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Hands the task to the next instance and detaches it from this one: the callback is cleared
    // so the old activity is never called, and mTask is nulled so onDestroy does not cancel it.
    QuickAddTask task = null;
    if (mTask != null) {
      task = mTask;
      mTask.setCallback(null);
      mTask = null;
    }
    return task;
  }

  @Override
  protected void onDestroy() {
    // mTask is still set here only when no handover took place, so the task is cancelled along
    // with the activity.
    if (mTask != null) {
      // Unregister for the progress dialog to be dismissed when the task is finished.
      removeDialog(DIALOG_PROGRESS);
      cancelTask();
    }
    super.onDestroy();
  }

  @Override
  public boolean onSearchRequested() {
    // The search key just moves focus to the subscribe field instead of opening a search UI.
    mSearch.requestFocus();
    return true;
  }

  private void showToast(CharSequence text) {
    Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
    toast.show();
  }

  private void addSubscription() {
    SoftInput.hide(mTopic);
    // The raw field text is quick-added as is.
    String query = mSearch.getText().toString();
    startQuickAdd(query);
  }

  private void addSearchFeed() {
    SoftInput.hide(mTopic);
    String topic = mTopic.getText().toString();
    ServiceDefinition service = (ServiceDefinition) mService.getSelectedItem();
    // Each "%1" in the service pattern becomes a format specifier that receives the URL-encoded
    // topic. For example, pattern "find?q=%1" with topic "red wine" gives "find?q=red%20wine",
    // which is then quick-added like typed text.
    String template = service.getUrlPattern().replace("%1", "%s");
    String query = String.format(template, Uri.encode(topic));
    startQuickAdd(query);
  }

  private void startQuickAdd(String query) {
    // The launching intent's data URI identifies the account; the quick-add URI combines that
    // account with the query.
    Uri myUserUri = getIntent().getData();
    Account account = Accounts.getAccount(myUserUri);
    Uri uri = Subscriptions.quickAddUri(account, query);

    ContentResolver resolver = getContentResolver();
    mTask = new QuickAddTask(resolver);
    mTask.setCallback(this);
    mTask.execute(uri);
    // Dismissing this dialog cancels the task, so it stays up until run() removes it.
    showDialog(DIALOG_PROGRESS);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.discovery_button_search:
        addSubscription();
        break;
      case R.id.discovery_button_search_service:
        addSearchFeed();
        break;
    }
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    boolean handled = false;
    // The editor action on the search field submits it; on the topic field it only moves focus to
    // the service spinner so a service is picked before submitting. Any other view returns false
    // and keeps its default handling.
    if (view == mSearch) {
      addSubscription();
      handled = true;
    } else if (view == mTopic) {
      SoftInput.hide(mTopic);
      mService.requestFocus();
      handled = true;
    }
    return handled;
  }

  @Override
  public void run() {
    // Called by QuickAddTask on the main thread once its insert has finished and a callback is
    // attached. The isFinishing and null checks skip the work for an activity that is going away
    // or has already dropped the task.
    if (!isFinishing() && mTask != null) {
      removeDialog(DIALOG_PROGRESS);
      Uri result = mTask.getResult();
      // A null result means the insert failed, which shows the error dialog.
      if (result != null) {
        // The result is either a feed search or a single subscription.
        ContentResolver resolver = getContentResolver();
        // The provider's MIME type for the returned URI tells the two outcomes apart; any other
        // type is thrown as a runtime exception.
        String type = resolver.getType(result);
        if (Subscriptions.CONTENT_TYPE.equals(type)) {
          String query = Subscriptions.getQuery(result);
          Account account = Accounts.getAccount(result);

          // The search activity gets the query and account name through the SearchManager extras a
          // platform search intent carries; this activity is not finished.
          Bundle appSearchData = new Bundle(1);
          appSearchData.putString("authAccount", account.name);

          Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
          searchIntent.putExtra(SearchManager.QUERY, query);
          searchIntent.putExtra(SearchManager.APP_DATA, appSearchData);
          searchIntent.setClass(this, FeedSearchActivity.class);
          startActivity(searchIntent);
        } else if (Subscriptions.CONTENT_ITEM_TYPE.equals(type)) {
          // The subscription URI becomes RESULT_OK data for the caller; the activity is not
          // finished here.
          String streamId = result.getLastPathSegment();
          Intent data = new Intent();
          data.setData(result);
          setResult(Activity.RESULT_OK, data);

          // Web feeds get a confirmation dialog that offers help; other streams get a toast naming
          // the subscribed feed URI.
          if (ReaderStream.isWebFeed(streamId)) {
            showDialog(DIALOG_WEBFEED_CONFIRMATION);
          } else {
            Uri feedUri = ReaderStream.getSubscriptionUri(streamId);
            showToast(getString(R.string.toast_subscribe_complete, feedUri));
          }
        } else {
          throw new RuntimeException("Unexpected result type: " + type);
        }
      } else {
        showDialog(DIALOG_ERROR);
      }
      // Clearing the field marks the result as handled, so onDestroy and later dismissals no
      // longer cancel anything.
      mTask = null;
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_PROGRESS:
        dialog = createProgressDialog();
        break;
      case DIALOG_ERROR:
        dialog = createErrorDialog();
        break;
      case DIALOG_WEBFEED_CONFIRMATION:
        dialog = createWebfeedConfirmationDialog();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  private Dialog createProgressDialog() {
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage(getText(R.string.subscribe_progress));
    dialog.setIndeterminate(true);
    // Backing out of the dialog cancels the task, which also drops its callback so no result is
    // delivered.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        cancelTask();
      }
    });
    return dialog;
  }

  private Dialog createErrorDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.subscribe_title_error);
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setMessage(R.string.subscribe_error);
    builder.setPositiveButton(R.string.button_ok, null);
    return builder.create();
  }

  private Dialog createWebfeedConfirmationDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.webfeed_confirmation);
    builder.setPositiveButton(R.string.button_ok, null);
    // The neutral button opens the web-feed help page in a browser; the positive button just
    // closes the dialog.
    builder.setNeutralButton(R.string.button_learn_more, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        showWebfeedHelp();
      }
    });
    return builder.create();
  }

  private void showWebfeedHelp() {
    Intent webfeedHelpIntent = new Intent(Intent.ACTION_VIEW, WEBFEED_HELP_URI);
    // Tags the browser request with this package so the browser can reuse a window opened for the
    // same application.
    webfeedHelpIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
    startActivity(webfeedHelpIntent);
  }

  private void cancelTask() {
    if (mTask != null) {
      // The callback is cleared before cancelling so nothing runs against this activity;
      // cancel(true) may also interrupt the background insert.
      mTask.setCallback(null);
      mTask.cancel(true);
      mTask = null;
    }
  }

  /**
   * Runs the quick-add insert off the main thread and keeps the resulting URI, so a new activity
   * instance can read it after a configuration change. The callback fires at most once, when both
   * a result and a callback are present, from whichever of onPostExecute and setCallback comes
   * second. Being static, it refers to the activity only through that callback.
   */
  private static class QuickAddTask extends AsyncTask<Uri, Void, Uri> {
    private final ContentResolver mResolver;
    private Runnable mCallback;
    private boolean mSentCallback;
    private boolean mDone;
    private Uri mResult;

    public QuickAddTask(ContentResolver resolver) {
      mResolver = resolver;
    }

    @Override
    protected Uri doInBackground(Uri... uris) {
      // Exactly one URI is accepted. The insert uses empty values, so the URI alone carries the
      // account and query; the URI the provider returns, or null, becomes the result.
      if (uris.length!= 1) {
        throw new IllegalArgumentException();
      }
      Uri uri = uris[0];
      ContentValues values = new ContentValues();
      return mResolver.insert(uri, values);
    }

    /**
     * Set a callback to be run when the insert is complete. The callback is run at most once
     * for the duration of the task.
     */
    public void setCallback(Runnable callback) {
      mCallback = callback;
      if (shouldSendCallback()) {
        sendCallback();
      }
    }

    @Override
    protected void onPostExecute(Uri uri) {
      mResult = uri;
      mDone = true;
      if (shouldSendCallback()) {
        sendCallback();
      }
    }

    private boolean shouldSendCallback() {
      // All four must hold: finished, not yet sent, a callback attached, and not cancelled. For
      // example, if the task finishes while detached during a rotation, onPostExecute skips the
      // call and the next setCallback sends it.
      return mDone && !mSentCallback && mCallback != null && !isCancelled();
    }

    private void sendCallback() {
      mCallback.run();
      mSentCallback = true;
    }

    public Uri getResult() {
      return mResult;
    }

    public boolean isDone() {
      return mDone;
    }
  }
}
