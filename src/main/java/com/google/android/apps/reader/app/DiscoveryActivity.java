/*
 * Hosts a tabbed discovery screen whose search, social and browse tabs each run their own child
 * activity. It also routes the home action back to the main screen. onCreate builds each tab
 * through newTabSpec, which labels the indicator and attaches an intent from createIntent. Each
 * child intent keeps the launching intent's data URI, and the home handler reads the account back
 * from that same URI.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.MainScreen;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.ReaderWindow;
import com.google.android.apps.reader.widget.TabIndicator;

/**
 * Discovery container activity.  Presents search, social and browse using tabs.
 */
@SuppressWarnings("deprecation")
public class DiscoveryActivity extends TabActivity {
    private static final String TAG = "DiscoveryActivity";

    private static final String TAG_SEARCH = "search";
    private static final String TAG_BROWSE = "browse";
    private static final String TAG_SOCIAL = "social";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReaderWindow.setHomeButtonEnabled(this, true);

        // Each tab is a separate activity launched by its intent. The tag string identifies the
        // tab within the TabHost.
        TabHost.TabSpec tabSearch = newTabSpec(TAG_SEARCH, R.string.title_discovery_search,
                SubscribeActivity.class);

        TabHost.TabSpec tabSocial = newTabSpec(TAG_SOCIAL, R.string.title_discovery_social,
                SocialActivity.class);

        TabHost.TabSpec tabBrowse = newTabSpec(TAG_BROWSE, R.string.title_discovery_browse,
                BundleListActivity.class);

        TabHost tabHost = getTabHost();

        // Tabs appear in the order they are added (search, social, browse), not in the order the
        // tag constants are declared.
        tabHost.addTab(tabSearch);
        tabHost.addTab(tabSocial);
        tabHost.addTab(tabBrowse);
    }

    /**
     * Combines a tag, a text resource and a target class into a spec, so the three tabs in
     * onCreate differ only in these arguments.
     */
    private TabHost.TabSpec newTabSpec(String tag, int textResId, Class<? extends Activity> cls) {
        TabHost tabHost = getTabHost();
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        TabWidget tabWidget = getTabWidget();
        TabIndicator.set(tabWidget, spec, getText(textResId));
        Intent intent = createIntent(cls);
        spec.setContent(intent);
        return spec;
    }

    private Intent createIntent(Class<? extends Activity> cls) {
        Intent intent = getIntent();
        // cloneFilter keeps only the filter-matching parts (action, data, type, component,
        // categories) and drops extras. Every child tab therefore receives this activity's data
        // URI, and setClass then replaces the component with the tab's class.
        intent = intent.cloneFilter();
        intent.setClass(this, cls);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            // Home derives the account from this activity's data URI, the same URI each tab was
            // given. It then opens the main screen for that account.
            case android.R.id.home: {
                final Intent intent = getIntent();
                final Uri uri = intent.getData();
                final Account account = ReaderContract.Accounts.getAccount(uri);
                MainScreen.show(this, account);
                handled = true;
                break;
            }
            default: {
                // Unhandled items, including any a child tab contributes, go to the default
                // handling.
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }
}
