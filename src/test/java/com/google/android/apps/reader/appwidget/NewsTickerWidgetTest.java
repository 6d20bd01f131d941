/*
 * Drives the news ticker widget the way a home screen would, with no launcher present.
 * configureWidgetForFeed signs a user in and subscribes them to a served feed. It binds widget 7
 * to whichever receiver the manifest gives for widget updates and runs the activity that answers
 * the configure intent. It then builds the factory of the RemoteViewsService that the stack's
 * adapter intent names. The tests read the factory's rows through row and titles, tap a row
 * through a real StackView, and watch reloads through the Host shadow, which the Config annotation
 * installs for AppWidgetManager. Every test must call configureWidgetForFeed first, since it sets
 * all the shared fields.
 */
package com.google.android.apps.reader.appwidget;

import static com.google.android.apps.reader.Screens.click;
import static com.google.android.apps.reader.Screens.end;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.StackView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.app.ItemActivity;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * The news ticker widget as a home screen hosts it: bound to the provider the manifest declares,
 * configured through its configure activity, its stack filled by its RemoteViewsService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsTickerWidgetTest.Host.class)
public class NewsTickerWidgetTest {

    /** The home screen's side of the widget manager: remembers which widgets must reload. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Widget ids in the order the reload calls arrived. A call for any view other than the
         * stack is kept as -1, so a check for a widget id only matches a reload of the stack.
         */
        final List<Integer> mReloads = new ArrayList<Integer>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            for (int appWidgetId : appWidgetIds) {
                // For example, ids {7} with the stack's view id add 7, while ids {7} with any
                // other view id add -1.
                mReloads.add(viewId == R.id.stack_view ? appWidgetId : -1);
            }
        }
    }

    /**
     * Any id works. The same value binds the widget, goes into the configure intent and must come
     * back in the configure activity's result.
     */
    private static final int WIDGET_ID = 7;

    private final Application mApp = RuntimeEnvironment.getApplication();

    private Account mAccount;

    private AppWidgetManager mManager;

    private StackView mStack;

    /**
     * The intent the stack's remote adapter was given. It names the service that fills the stack,
     * and its data URI is the stream the widget shows; the second test refreshes that URI.
     */
    private Intent mAdapter;

    private RemoteViewsService.RemoteViewsFactory mFactory;

    /**
     * Signs the user in, subscribes them to a feed, binds a widget and configures it for the
     * feed's stream.
     */
    private void configureWidgetForFeed(String user) throws Exception {
        // Clears whatever the StandIn service held from an earlier test, so each test starts from
        // a known feed.
        StandIn.reset();
        mAccount = new Account(user, "com.google");
        SignIn.signIn(mApp, mAccount.name);
        // Serves a feed of three stories. The returned URL is what the subscription is quick-added
        // from.
        String url = StandIn.serve("widget.xml", feed("Daily", stories(3)));
        mApp.getContentResolver().insert(ReaderContract.Subscriptions.quickAddUri(mAccount, url),
                new ContentValues());
        LocalPreferences.setAccount(mApp, mAccount);

        PackageManager pm = mApp.getPackageManager();
        // The provider is found as a launcher would find it, through the receiver in this package
        // that answers widget updates. get(0) takes the first one and throws when the manifest
        // declares none.
        ResolveInfo provider = pm.queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(mApp.getPackageName()),
                0).get(0);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(mApp, provider.activityInfo.name);
        mManager = AppWidgetManager.getInstance(mApp);
        // The widget is bound before the configure activity runs, so that activity can push views
        // to this widget id.
        shadowOf(mManager).addBoundWidget(WIDGET_ID, info);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setPackage(mApp.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        // The configure activity is looked up through the manifest rather than named, so the test
        // follows whichever class declares the configure action.
        String picker = pm.resolveActivity(configure, 0).activityInfo.name;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(picker).asSubclass(Activity.class), configure).setup();
        Activity activity = controller.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("subscriptions");
        final ListView list = (ListView) activity.findViewById(R.id.tab_pick_from_subscriptions)
                .findViewById(android.R.id.list);
        // Robolectric never lays out a list inside a tab (it keeps no child views): the test does,
        // once the list has its rows.
        idleUntil(() -> list.getCount() > 0);
        // The size only has to fit the feed's rows so that each row gets a child view to click.
        list.layout(0, 0, 480, 800);
        click(list, "Daily");
        // RESULT_OK together with the same widget id is what tells a host that the widget may
        // stay.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WIDGET_ID, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The activity finished itself; its loaders must not query after the test.
        end(controller);

        // The home screen binds the service the stack's views name, as a widget host does.
        mStack = (StackView) shadowOf(mManager).getViewFor(WIDGET_ID).findViewById(R.id.stack_view);
        // getViewFor returns the views last set for this widget, so it relies on the configure
        // activity having pushed them. The stack's adapter intent sits in private fields with no
        // getter, so it is read by reflection.
        mAdapter = ReflectionHelpers.getField(
                ReflectionHelpers.getField(mStack, "mRemoteViewsAdapter"), "mIntent");
        ResolveInfo service = pm.resolveService(mAdapter, 0);
        // A RemoteViewsService is declared with this permission so that only the system can bind
        // it; the check keeps the manifest entry honest.
        assertEquals(Manifest.permission.BIND_REMOTEVIEWS, service.serviceInfo.permission);
        mFactory = Robolectric.buildService(
                Class.forName(service.serviceInfo.name).asSubclass(RemoteViewsService.class),
                mAdapter).create().get().onGetViewFactory(mAdapter);
        // onCreate comes before the first onDataSetChanged, the order a host uses; titles reads
        // rows only after onDataSetChanged has run.
        mFactory.onCreate();
        mFactory.onDataSetChanged();
    }

    private View row(int position) {
        RemoteViews views = mFactory.getViewAt(position);
        // Marks the row as a child of a collection, as the platform's remote adapter does with
        // each row it loads, before the row is inflated with the stack as its parent.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(mApp, mStack);
    }

    /**
     * The item title of every row the factory reports, from the top of the stack down.
     */
    private String[] titles() {
        String[] titles = new String[mFactory.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) row(i).findViewById(R.id.item_title)).getText().toString();
        }
        return titles;
    }

    @Test
    public void showsTheStreamsNewestItemsAndATapOpensOne() throws Exception {
        configureWidgetForFeed("ticker@example.com");
        // The widget lists the newest item first, so the third story leads.
        assertArrayEquals(new String[] { "Story 3", "Story 2", "Story 1" }, titles());

        // The home screen shows the factory's rows in the stack; the user taps the top one.
        mStack.setAdapter(new BaseAdapter() {
            // Hands the stack the factory's count, ids and rows, as a host's adapter would.
            public int getCount() {
                return mFactory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return mFactory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return row(position);
            }
        });
        // The stack makes its current view only once it is measured and laid out; 400 by 400 is
        // just a size to lay it out in.
        mStack.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mStack.layout(0, 0, 400, 400);
        // Position 0 with the factory's id for it taps the top row, which is Story 3.
        mStack.performItemClick(mStack.getCurrentView(), 0, mFactory.getItemId(0));
        // Runs the work the click posted, so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(mApp).getNextStartedActivity();
        // The system resolves the intent with the type its provider gives the data.
        open.setDataAndType(open.getData(), open.resolveType(mApp));
        assertEquals(ItemActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The opened item is looked up by its id in the provider, and its title must be that of
        // the tapped top row.
        long itemId = open.getLongExtra("item_id", 0);
        Cursor item = mApp.getContentResolver().query(
                ReaderContract.Items.itemUri(mAccount, itemId),
                new String[] { "title_plaintext" }, null, null, null);
        item.moveToFirst();
        assertEquals("Story 3", item.getString(0));
        item.close();
    }

    @Test
    public void contentChangedElsewhereReloadsTheStack() throws Exception {
        configureWidgetForFeed("reloader@example.com");
        // Same file name, now with four stories, so the next fetch of the feed finds one new item.
        StandIn.serve("widget.xml", feed("Daily", stories(4)));
        Host host = Shadow.extract(mManager);
        // Drops the reloads that configuring caused, so only the refresh below can satisfy the
        // check.
        host.mReloads.clear();

        // The app refreshes the stream (as its stream screen does), which changes the content.
        mApp.getContentResolver().query(ReaderContract.refresh(mAdapter.getData()),
                new String[] { "_id" }, null, null, null).close();
        // Lets the change notifications posted by the refresh reach the widget code before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.mReloads.contains(WIDGET_ID));
        // The cursor the factory showed before reloading. onDataSetChanged must close it when it
        // loads the new one. The cast relies on the service handing out a RemoteCursorAdapter.
        Cursor shown = ((RemoteCursorAdapter) mFactory).getCursor();
        mFactory.onDataSetChanged();
        assertTrue(shown.isClosed());
        assertArrayEquals(new String[] { "Story 4", "Story 3", "Story 2", "Story 1" }, titles());
    }
}
