/*
 * Reads items in ItemActivity opened from StreamActivity, with Reading subscribing the account,
 * opening screens and running the uploads that a screen asks for. Each test serves a feed, opens
 * its stream and an item in it, acts through buttons, keys and menus, and then checks the
 * service's copy after an upload: unread counts and the titles under a label. Robolectric's web
 * view has no content, so a pressed image or link is simulated by setting the hit test result.
 * Page hands that result back to the app's message.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.choose;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.google.android.apps.reader.R;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The item screen: reading items, the item actions, and the menu of a pressed image or link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ItemActivityTest.Page.class)
public class ItemActivityTest {

    /** The web view's side of a pressed link: it hands the link's address to the app's message. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * The app asks for a pressed link's href with a message. This implementation puts the hit
         * test result's extra under "url" and sends the message straight to its target.
         */
        @Implementation
        protected void requestFocusNodeHref(Message message) {
            message.getData().putString("url", getHitTestResult().getExtra());
            message.sendToTarget();
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    /** The id of the item the item screen shows, as it reports it to the stream screen. */
    private static long itemId(ItemActivity activity) {
        // The item screen's result intent carries the URI of the item it shows, and parseId reads
        // the id from that URI's last segment.
        return ContentUris.parseId(shadowOf(activity).getResultIntent().getData());
    }

    /** The page of the pager that shows the given HTML. */
    private static WebView page(ItemActivity activity, Uri html) {
        // Searches the pager's children for a web view whose last loaded URL is the HTML URI
        // followed by "?text/html". If no page matches, the test fails.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.item_container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView page = (WebView) pager.getChildAt(i).findViewById(R.id.content);
            if ((html + "?text/html").equals(shadowOf(page).getLastLoadedUrl())) {
                return page;
            }
        }
        throw new AssertionError("No page of " + html);
    }

    @Test
    public void readingItemsMarksThemReadPagingThroughTheStream() {
        Reading reading = new Reading(mContext, "pager");
        String feed = reading.subscribe("daily.xml", feed("Daily", "Old", "Middle", "New"));
        Intent intent = new Intent(Intent.ACTION_VIEW, reading.stream(feed, true));
        intent.putExtra(Intent.EXTRA_TITLE, "Daily");
        StreamActivity stream = Reading.open(intent);
        // The stream lists items newest first.
        assertEquals(List.of("New", "Middle", "Old"), Reading.titles(stream));

        // Position 1 holds "Middle". The item screen takes its title from the intent's
        // EXTRA_TITLE.
        ActivityController<ItemActivity> controller = Reading.openItem(stream, 1);
        ItemActivity item = controller.get();
        assertEquals("Daily", item.getTitle().toString());
        assertEquals("Middle", Reading.title(item));
        // Its page is the item's HTML, which the provider serves.
        page(item, ReaderContract.Items.htmlUri(reading.mAccount, itemId(item)));
        // The provider's HTML for the item must contain the item's title.
        assertTrue(ReaderContract.Items.getHtmlAsString(mContext.getContentResolver(),
                reading.mAccount, itemId(item)).contains("Middle"));

        // The next button moves to the older item, "Old", and the K key moves back to the newer
        // one.
        item.findViewById(R.id.btn_next).performClick();
        assertEquals("Old", Reading.title(item));
        item.onKeyDown(KeyEvent.KEYCODE_K, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
        assertEquals("Middle", Reading.title(item));
        // V opens the original page in the browser.
        item.onKeyDown(KeyEvent.KEYCODE_V, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V));
        // The V key starts a VIEW of the shown item's link.
        assertEquals(Intent.ACTION_VIEW + " https://example.com/1", started(item));

        // Leaving the screen uploads what was read.
        controller.pause();
        // Pausing asks for an upload. After it, only "New" is unread on the service, because
        // "Middle" and "Old" were both shown.
        reading.runRequestedUpload();
        assertEquals(1, reading.unreadCount(feed));
    }

    @Test
    public void itemActionsReachTheService() {
        Reading reading = new Reading(mContext, "actor");
        String feed = reading.subscribe("daily.xml", feed("Daily", "One", "Two", "Three"));
        StreamActivity stream = Reading.open(
                new Intent(Intent.ACTION_VIEW, reading.stream(feed, false)));
        assertEquals(List.of("Three", "Two", "One"), Reading.titles(stream));

        // The items above a row and the row itself are marked read, which the rows show at once
        // (before the main looper runs again).
        ListView list = Reading.list(stream);
        // Waits until the row is shown before opening its context menu.
        idleUntil(() -> row(list, "Two - Daily") != null);
        assertTrue(list.showContextMenuForChild(row(list, "Two - Daily")));
        choose(mContext.getText(R.string.menu_mark_previous_as_read));
        ListAdapter rows = list.getAdapter();
        // Rows are newest first, so "Three" and "Two" at positions 0 and 1 must be read and "One"
        // at position 2 must not. The values are read from the adapter's cursor without idling the
        // looper.
        for (int i = 0; i < 3; i++) {
            Cursor row = (Cursor) rows.getItem(i);
            assertEquals(i < 2 ? 1 : 0, row.getInt(row.getColumnIndex("read")));
        }
        reading.runRequestedUpload();
        // After the upload, only "One" is unread on the service.
        assertEquals(1, reading.unreadCount(feed));

        ActivityController<ItemActivity> controller = Reading.openItem(stream, 0);
        ItemActivity item = controller.get();
        assertEquals("Three", Reading.title(item));

        // Tagging opens the tag editor on the item.
        shadowOf(item).clickMenuItem(R.id.menu_tag);
        Intent tag = shadowOf(item).getNextStartedActivity();
        // The provider's type is filled in so the tag intent resolves, through the package
        // manager, to ItemTagEditorActivity.
        tag.setDataAndType(tag.getData(), tag.resolveType(mContext));
        assertEquals(ItemTagEditorActivity.class.getName(),
                tag.resolveActivity(mContext.getPackageManager()).getClassName());
        ItemTagEditorActivity editor = Robolectric.buildActivity(ItemTagEditorActivity.class, tag)
                .setup().get();
        EditText tags = (EditText) editor.findViewById(R.id.tag_editor);
        // Confirm does nothing until the item's labels, which the change is made against, are in.
        idleUntil(() -> ReflectionHelpers.getField(editor, "mInitial") != null);
        // Appends "Later" and confirms, which finishes the editor. After the upload the service
        // lists "Three" under that label.
        tags.append("Later");
        editor.findViewById(R.id.button_tag_confirm).performClick();
        assertTrue(editor.isFinishing());
        reading.runRequestedUpload();
        assertEquals(List.of("Three"), reading.serviceTitles("user/-/label/Later"));
        // Editing again starts from the item's labels, and suggests labels as they are typed.
        ItemTagEditorActivity again = Robolectric.buildActivity(ItemTagEditorActivity.class, tag)
                .setup().get();
        MultiAutoCompleteTextView edit = (MultiAutoCompleteTextView) again.findViewById(
                R.id.tag_editor);
        // A second editor on the same intent starts filled with "Later, ". Typing "La" offers one
        // completion, which converts back to "Later".
        idleUntil(() -> edit.getText().toString().equals("Later, "));
        edit.append("La");
        idleUntil(() -> edit.getAdapter().getCount() == 1);
        assertEquals("Later", ((CursorAdapter) edit.getAdapter()).convertToString(
                (Cursor) edit.getAdapter().getItem(0)));

        // Starring and marking unread are uploaded when the screen pauses. The unread count goes
        // from 1 to 2, and the starred state holds "Three".
        shadowOf(item).clickMenuItem(R.id.menu_add_star);
        shadowOf(item).clickMenuItem(R.id.menu_mark_unread);
        controller.pause();
        reading.runRequestedUpload();
        assertEquals(2, reading.unreadCount(feed));
        assertEquals(List.of("Three"), reading.serviceTitles("user/-/state/com.google/starred"));

        // Sending hands the item's link to the app the user picks.
        shadowOf(item).clickMenuItem(R.id.menu_send);
        // Sending starts a chooser that wraps an ACTION_SEND with the item's link as text and its
        // title as subject.
        Intent chooser = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.com/2", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Three", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pressingAnImageOrALinkOffersItsActions() {
        Reading reading = new Reading(mContext, "presser");
        String feed = reading.subscribe("daily.xml", feed("Daily", "Sunset"));
        StreamActivity stream = Reading.open(
                new Intent(Intent.ACTION_VIEW, reading.stream(feed, false)));
        ItemActivity item = Reading.openItem(stream, 0).get();
        WebView page = page(item, ReaderContract.Items.htmlUri(reading.mAccount, itemId(item)));
        ClipboardManager clipboard = (ClipboardManager) item.getSystemService(
                Context.CLIPBOARD_SERVICE);

        // The image's menu is titled with its alt text, which the item's HTML holds.
        String image = "https://example.com/0.png";
        // Sets the hit test result by hand, so the page reports that an image was pressed.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, image));
        // Each choice closes the menu, so the menu is shown again before every choice.
        assertTrue(page.showContextMenu());
        choose(mContext.getText(R.string.menu_image_view));
        assertEquals(Intent.ACTION_VIEW + " " + image, started(item));
        assertTrue(page.showContextMenu());
        choose(mContext.getText(R.string.menu_image_copy));
        assertEquals(image, clipboard.getText().toString());
        assertTrue(page.showContextMenu());
        choose(mContext.getText(R.string.menu_image_caption));
        AlertDialog caption = ShadowAlertDialog.getLatestAlertDialog();
        // The caption dialog's message is the image's alt text from the item's HTML, "Picture 0".
        assertEquals("Picture 0", shadowOf(caption).getMessage().toString());

        String link = "https://example.com/more";
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(page.showContextMenu());
        choose(mContext.getText(R.string.menu_link_open));
        // Link actions wait for the href message that Page sends, so the main looper is idled
        // before each result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW + " " + link, started(item));
        assertTrue(page.showContextMenu());
        choose(mContext.getText(R.string.menu_link_copy));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, clipboard.getText().toString());
        assertTrue(page.showContextMenu());
        choose(mContext.getText(R.string.menu_link_share));
        shadowOf(Looper.getMainLooper()).idle();
        // Sharing a link starts an intent whose EXTRA_INTENT carries the link as its text.
        Intent share = shadowOf(item).getNextStartedActivity();
        assertEquals(link, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
    }
}
