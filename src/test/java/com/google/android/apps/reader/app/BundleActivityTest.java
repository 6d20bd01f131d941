/*
 * Opens the bundle list with an insert intent on the account's subscriptions, clicks a bundle's
 * title and follows the "bundle:<index>" intent to that bundle's screen, where one button
 * subscribes every feed in the bundle. The subscriptions are then read back from the provider
 * under a label named after the bundle. Back on the list, that bundle must be the only one with a
 * ticked checkbox.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.click;
import static com.google.android.apps.reader.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.res.ReaderResources;
import com.google.android.apps.reader.widget.SubscriptionsQuery;
import com.google.feedreader.rpc.Storage.SubscriptionBundles.LocaleGroup.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * The discovery screen's browse tab: a bundle picked from the list is subscribed as a whole.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleActivityTest {

    /**
     * Application context shared by the activities, the resources and the provider queries.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aBundleIsSubscribedUnderItsOwnLabel() {
        StandIn.reset();
        SignIn.signIn(mApp, "bundler@example.com");
        Account account = new Account("bundler@example.com", "com.google");
        // cloneFilter keeps only the intent's filter parts, and setClass then aims the intent at
        // BundleListActivity.
        Intent insert = new Intent(Intent.ACTION_INSERT,
                ReaderContract.Subscriptions.contentUri(account)).cloneFilter();
        Activity bundles = Robolectric.buildActivity(BundleListActivity.class,
                insert.setClass(mApp, BundleListActivity.class)).setup().get();
        final ListView list = (ListView) bundles.findViewById(android.R.id.list);
        List<Bundle> all = ReaderResources.getBundles(mApp.getResources());
        // Uses the last bundle in the resources. Its position is also what the started intent must
        // carry.
        int index = all.size() - 1;
        final Bundle bundle = all.get(index);
        // A click does nothing until the subscriptions, and with them the account, are loaded.
        idleUntil(() -> ReflectionHelpers.<SubscriptionsQuery>getField(bundles,
                "mSubscriptionsData").getAccount() != null);
        click(list, bundle.getTitle());
        Intent open = shadowOf(bundles).getNextStartedActivity();
        // For example, with five bundles the index is 4 and the data string is "bundle:4".
        assertEquals("bundle:" + index, open.getDataString());

        final Activity screen = Robolectric.buildActivity(BundleActivity.class, open).setup().get();
        final Button subscribe = (Button) screen.findViewById(android.R.id.button1);
        // The subscribe button becomes enabled once the screen has loaded. After the click it
        // becomes disabled and shows the subscribed text.
        idleUntil(() -> subscribe.isEnabled());
        subscribe.performClick();
        idleUntil(() -> !subscribe.isEnabled());
        assertEquals(mApp.getString(R.string.button_subscribed), subscribe.getText().toString());

        List<String> expected = new ArrayList<String>();
        for (Bundle.Data.Subscription feed : bundle.getData().getSubscriptionList()) {
            expected.add(feed.getStreamId());
        }
        // Reads the ids of the subscriptions filed under the label named after the bundle, sorted
        // by id. The expected stream ids are sorted in natural order below so the two lists line
        // up.
        Cursor cursor = mApp.getContentResolver().query(ReaderContract.requery(
                ReaderContract.Subscriptions.taggedUri(account, "user/-/label/" + bundle.getTitle())),
                new String[] { "id" }, null, null, "id");
        List<String> filed = new ArrayList<String>();
        while (cursor.moveToNext()) {
            filed.add(cursor.getString(0));
        }
        cursor.close();
        expected.sort(null);
        assertEquals(expected, filed);

        // Back on the list, the bundle is ticked as subscribed, and no other is.
        idleUntil(() -> ((CheckBox) list.getAdapter().getView(index, null, list)
                .findViewById(android.R.id.checkbox)).isChecked());
        // getView is called without a recycled view for every row, so each checkbox reflects only
        // its own bundle.
        for (int i = 0; i < all.size(); i++) {
            CheckBox box = (CheckBox) list.getAdapter().getView(i, null, list)
                    .findViewById(android.R.id.checkbox);
            assertEquals(i == index, box.isChecked());
        }
    }
}
