/*
 * Tests the home list's long-press menus and the screens they open by performing each edit, then
 * checking it either through the home rows or through provider queries. subscribeAndOpenHome must
 * run first because it sets mAccount, mHome and mList, which the other helpers read. rename and
 * confirm act on the latest dialog, so each edit must be confirmed before the next menu is opened.
 * The feeds are served under their titles with spaces turned into hyphens, and later tests serve
 * the same name again to rebuild a feed's id.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.confirm;
import static com.google.android.apps.reader.Screens.contextMenu;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.row;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.fragment.MainScreen;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * Renaming, unsubscribing and filing feeds, and making, renaming and deleting folders, from the
 * home list's long-press menus.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionEditingTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private Account mAccount;

    private Activity mHome;

    private ListView mList;

    /** Signs the user in, subscribes them to two feeds and opens the home list. */
    private void subscribeAndOpenHome(String user) {
        StandIn.reset();
        SignIn.signIn(mApp, user);
        mAccount = new Account(user, "com.google");
        for (String title : new String[] { "Daily News", "Tech Daily" }) {
            // For example, "Daily News" is served as "Daily-News.xml" with two stories.
            String url = StandIn.serve(title.replace(' ', '-') + ".xml", feed(title, stories(2)));
            // Subscribing through the provider's quick-add URI sets up the subscriptions without
            // posting anything to the service.
            mApp.getContentResolver().insert(
                    ReaderContract.Subscriptions.quickAddUri(mAccount, url), new ContentValues());
        }
        mHome = Robolectric.buildActivity(StreamListActivity.class,
                MainScreen.intent(mApp, mAccount)).setup().get();
        mList = (ListView) mHome.findViewById(android.R.id.list);
    }

    /** Types the name into the latest rename dialog and confirms it. */
    private static void rename(String name) {
        // Assumes the rename dialog is the latest dialog shown, so this must run right after the
        // rename menu item is picked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_rename)).setText(name);
        confirm();
    }

    /** The titles of the feeds in the folder of the given label. */
    private List<String> folder(String label) {
        // Queries the feeds tagged with the label's stream id; sorting by title keeps the order
        // stable for the list comparisons.
        Uri uri = ReaderContract.requery(ReaderContract.Subscriptions.taggedUri(mAccount,
                "user/-/label/" + label));
        Cursor cursor = mApp.getContentResolver().query(uri, new String[] { "title" }, null,
                null, "title");
        List<String> titles = new ArrayList<String>();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        return titles;
    }

    /** Opens "Change folders" for the feed, as the system resolves the menu's TAG intent. */
    private Activity changeFolders(String feed) {
        contextMenu(mList, feed, mApp.getString(R.string.menu_change_folders));
        Intent tag = shadowOf(mHome).getNextStartedActivity();
        // Filling in the MIME type lets the package manager match the intent on its type, as the
        // system would when the menu starts it.
        tag.setDataAndType(tag.getData(), tag.resolveType(mApp));
        assertEquals(SubscriptionTagEditorActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(tag, 0).activityInfo.name);
        // The editor is built directly from the resolved intent, since the started intent is only
        // recorded by the shadow.
        return Robolectric.buildActivity(SubscriptionTagEditorActivity.class, tag).setup().get();
    }

    @Test
    public void aFeedIsRenamedAndUnsubscribed() {
        subscribeAndOpenHome("renamer@example.com");
        contextMenu(mList, "Daily News", mApp.getString(R.string.menu_rename_subscription));
        rename("Morning News");
        idleUntil(() -> row(mList, "Morning News") != null && row(mList, "Daily News") == null);

        contextMenu(mList, "Morning News", mApp.getString(R.string.menu_unsubscribe));
        confirm();
        idleUntil(() -> row(mList, "Morning News") == null);
        assertTrue(row(mList, "Tech Daily") != null);
    }

    @Test
    public void feedsAreFiledInANewFolderAndAnOtherOne() {
        subscribeAndOpenHome("filer@example.com");
        Activity editor = changeFolders("Daily News");
        // button1 on the editor starts the new-folder screen instead of editing any tags.
        editor.findViewById(android.R.id.button1).performClick();
        Intent insert = shadowOf(editor).getNextStartedActivity();
        Activity newFolder = Robolectric.buildActivity(InsertTagActivity.class, insert)
                .setup().get();
        ((EditText) newFolder.findViewById(R.id.edit_tag_label)).setText("Reading");
        newFolder.findViewById(R.id.button_confirm_create_folder).performClick();
        // Creating the folder finishes the new-folder screen and files the feed whose editor
        // started it.
        assertTrue(newFolder.isFinishing());
        assertEquals(List.of("Daily News"), folder("Reading"));

        // The other feed's editor lists the folder unticked; a tap files the feed, another takes
        // it out again.
        editor = changeFolders("Tech Daily");
        final ListView labels = (ListView) editor.findViewById(android.R.id.list);
        idleUntil(() -> row(labels, "Reading") != null);
        // "Reading" is the only folder, so it sits at position 0 and starts out unticked for this
        // feed.
        assertFalse(labels.isItemChecked(0));
        // Each item click toggles the feed's membership; the count under "Reading" goes from 1 to
        // 2 and, after the second click, back to 1.
        labels.performItemClick(row(labels, "Reading"), 0, labels.getItemIdAtPosition(0));
        idleUntil(() -> folder("Reading").size() == 2);
        assertTrue(labels.isItemChecked(0));
        labels.performItemClick(row(labels, "Reading"), 0, labels.getItemIdAtPosition(0));
        idleUntil(() -> folder("Reading").size() == 1);
    }

    @Test
    public void aFolderIsRenamedAndDeleted() {
        subscribeAndOpenHome("folderer@example.com");
        // Serving the same name again returns the feed's address, from which its id is rebuilt to
        // file it.
        Uri tags = ReaderContract.Tags.forSubscription(mAccount, "feed/" + StandIn.serve(
                "Daily-News.xml", feed("Daily News", stories(2))));
        ContentValues label = new ContentValues();
        label.put("label", "Reading");
        // Inserting the label tags the feed, which makes "Reading" appear as a folder row in the
        // home list.
        mApp.getContentResolver().insert(tags, label);

        contextMenu(mList, "Reading", mApp.getString(R.string.menu_rename_folder));
        rename("Later");
        idleUntil(() -> row(mList, "Later") != null && row(mList, "Reading") == null);
        // Renaming the folder keeps its feed, which is now listed under the new label.
        assertEquals(List.of("Daily News"), folder("Later"));

        contextMenu(mList, "Later", mApp.getString(R.string.menu_delete_folder));
        confirm();
        idleUntil(() -> row(mList, "Later") == null);
        // Deleting the folder leaves no feeds tagged with its label.
        assertEquals(List.of(), folder("Later"));
    }

    @Test
    public void theRenameScreenRenamesAFeed() {
        subscribeAndOpenHome("retitler@example.com");
        String feedId = "feed/" + StandIn.serve("Daily-News.xml", feed("Daily News", stories(2)));
        ContentValues template = new ContentValues();
        template.put("title", "Daily News");
        Intent edit = new Intent(Intent.ACTION_EDIT,
                ReaderContract.Subscriptions.itemUri(mAccount, feedId));
        // The resolved type lets the edit intent match the rename screen through the package
        // manager.
        edit.setDataAndType(edit.getData(), edit.resolveType(mApp));
        edit.putExtra(Intent.EXTRA_TEMPLATE, template);
        assertEquals(RenameActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(edit, 0).activityInfo.name);

        Activity screen = Robolectric.buildActivity(RenameActivity.class, edit).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.edit_rename);
        assertEquals("Daily News", name.getText().toString());
        name.setText("Evening News");
        screen.findViewById(R.id.button_rename).performClick();
        assertTrue(screen.isFinishing());
        // The rename lands in the home list that is still open from the setup.
        idleUntil(() -> row(mList, "Evening News") != null);
    }
}
