/*
 * Hosts the stream list screen: a stream list fragment plus, in layouts that include one, an
 * overview fragment, with a custom title bar supplied by a ReaderWindow. On first creation it
 * attaches menu fragments that have no view and picks an account from the launch intent; intents
 * delivered later through onNewIntent take the same path. The stream list fragment holds the
 * current account, and setAccount pushes each change to both fragments, so refresh, search and
 * account lookups all go through it. The ReaderWindow is handed out through getSystemService so
 * code using this activity as its Context can reach the title bar.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.AboutMenuFragment;
import com.google.android.apps.reader.fragment.AccountMenuFragment;
import com.google.android.apps.reader.fragment.AccountSelection;
import com.google.android.apps.reader.fragment.OverviewFragment;
import com.google.android.apps.reader.fragment.SettingsMenuFragment;
import com.google.android.apps.reader.fragment.StreamListFragment;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.ReaderWindow;

public class StreamListActivity extends FragmentActivity
                                implements View.OnClickListener, AccountSelection {
  private static final boolean HELP_ENABLED = false;

  private static final String FRAGMENT_ABOUT_MENU = "reader:about_menu";
  private static final String FRAGMENT_ACCOUNT_MENU = "reader:account_menu";
  private static final String FRAGMENT_SETTINGS_MENU = "reader:settings_menu";
  private static final String FRAGMENT_HELP_MENU = "reader:help_menu";

  /**
   * Created in onCreate before setContentView, and returned from getSystemService for
   * ReaderWindow.SERVICE_NAME.
   */
  private ReaderWindow mReaderWindow;
  private StreamListFragment mStreamList;
  /**
   * Null when the current layout has no fragment_overview, which is why every use of it is
   * guarded.
   */
  private OverviewFragment mOverview;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mReaderWindow = new ReaderWindow(this);
    mReaderWindow.requestCustomTitle();

    setContentView(R.layout.stream_list_activity);
    mReaderWindow.setCustomTitleLayout(R.layout.stream_list_title);

    FragmentManager manager = getSupportFragmentManager();
    mStreamList = (StreamListFragment) manager.findFragmentById(R.id.fragment_stream_list);
    mOverview = (OverviewFragment) manager.findFragmentById(R.id.fragment_overview);

    // On recreation the fragment manager restores the fragments added earlier, so adding the menu
    // fragments again would duplicate them; the intent is likewise applied only on first creation.
    if (savedInstanceState == null) {
      addMenuFragments();

      // If the activity is being freshly created then detect and handle any incoming intents.
      Intent intent = getIntent();
      changeIntent(intent);
    }
  }

  /**
   * Each menu fragment is added by tag only, with no container view id, so none of them is placed
   * in the layout.
   */
  private void addMenuFragments() {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();

    transaction.add(new SettingsMenuFragment(), FRAGMENT_SETTINGS_MENU);
    transaction.add(new AccountMenuFragment(), FRAGMENT_ACCOUNT_MENU);
    transaction.add(new AboutMenuFragment(), FRAGMENT_ABOUT_MENU);

    transaction.commit();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // A new intent delivered to the running instance re-selects the account exactly as onCreate
    // does.
    super.onNewIntent(intent);
    changeIntent(intent);
  }

  @Override
  protected void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    // Mirrors the activity title into the custom title bar, which stands in place of the standard
    // one.
    mReaderWindow.setTitle(title);
  }

  @Override
  public boolean onSearchRequested() {
    // Search needs an account: with none, this returns false and no search UI opens. The account
    // name travels in the app search data under "authAccount" so the search activity receives it;
    // no initial query is set and global search is off.
    boolean handled = false;
    Account account = getAccount();
    if (account != null) {
      Bundle appSearchData = new Bundle();
      appSearchData.putString("authAccount", account.name);
      startSearch(null, false, appSearchData, false);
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
    // Refresh and search share their handlers with the title-bar buttons in onClick; any other
    // item falls through to the superclass.
    switch (item.getItemId()) {
      case R.id.menu_refresh:
        refresh();
        return true;

      case R.id.menu_search:
        onSearchRequested();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Extract any supported settings from the intent and set them on the various fragments.
   */
  private void changeIntent(Intent intent) {
    // Search intents leave the account unchanged. A VIEW intent names the account through its data
    // URI; any other action uses the "authAccount" and "accountType" extras, falling back to the
    // account saved in local preferences when either extra is missing.
    String action = intent.getAction();
    if (!Intent.ACTION_SEARCH.equals(action)) {
      if (Intent.ACTION_VIEW.equals(action)) {
        Uri accountUri = intent.getData();
        Account account = ReaderContract.Accounts.getAccount(accountUri);
        setAccount(account);
      } else {
        Account account = getAccountFromIntent(intent);
        if (account == null) {
          account = LocalPreferences.getAccount(this);
        }
        setAccount(account);
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Handles clicks from the title-bar buttons; any other view id is ignored.
    int viewId = view.getId();
    switch (viewId) {
      case R.id.btn_title_refresh:
        refresh();
        break;
      case R.id.btn_title_add:
        addSubscription();
        break;
      case R.id.btn_title_search:
        onSearchRequested();
        break;
    }
  }

  private void refresh() {
    // The overview is refreshed too when it exists, so both panes reload together.
    mStreamList.refresh();
    if (mOverview != null) {
      mOverview.refresh();
    }
  }

  private void addSubscription() {
    mStreamList.addSubscription();
  }

  @Override
  public void setAccount(Account account) {
    // The stream list fragment is told first, and getAccount reads back from it, so it is where
    // the current account is kept.
    mStreamList.changeAccount(account);
    if (mOverview != null) {
      mOverview.changeAccount(account);
    }
  }

  @Override
  public Account getAccount() {
    return mStreamList.getAccount();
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

  private static Account getAccountFromIntent(Intent intent) {
    // An account is built only when both name and type extras are present; if either is missing
    // the result is null and changeIntent falls back to preferences.
    Account account = null;
    String accountName = intent.getStringExtra("authAccount");
    String accountType = intent.getStringExtra("accountType");
    if (accountName != null && accountType != null) {
      account = new Account(accountName, accountType);
    }
    return account;
  }
}
