/*
 * Exercises the stream screen against served feeds through Reading. It covers paging and ranking
 * of a feed's items, mark all as read with and without its confirmation, and search over titles
 * along with the provider's suggestions. Each test makes its own Reading user, and waits with
 * idleUntil on the list's titles because loads are asynchronous. Uploads the screen asks for are
 * run through runRequestedUpload before the service's unread counts are read.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stream screen: a stream's items, mark all as read and search.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {

    @Test
    public void streamListsAllOrNewItemsRankedAndLoadsMoreAsItScrolls() {
        Reading reading = new Reading(RuntimeEnvironment.getApplication(), "lister");
        // Twenty-five stories are more than one page of 20, so the scroll step has rows left to
        // load.
        String feedId = reading.subscribe("daily.xml", feed("Daily", stories(25)));
        // Story 25 is the newest. Marked read on the service, it should leave the new-items view.
        reading.markRead(feedId, "Story 25");

        // A feed opens with all items, newest first, one page of them.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ReaderContract.Subscriptions.itemUri(reading.mAccount, feedId));
        intent.putExtra(Intent.EXTRA_TITLE, "Daily");
        StreamActivity activity = Reading.open(intent);
        assertEquals("Daily", activity.getTitle().toString());
        List<String> titles = Reading.titles(activity);
        // A full page of 20, headed by the newest item Story 25 even though it is read.
        assertEquals(20, titles.size());
        assertEquals("Story 25", titles.get(0));

        // New items only: the read one goes.
        shadowOf(activity).clickMenuItem(R.id.menu_new_items);
        idleUntil(() -> Reading.titles(activity).indexOf("Story 24") == 0);
        titles = Reading.titles(activity);
        // Twenty-four unread items remain, still shown as a page of 20, now headed by Story 24.
        assertEquals(20, titles.size());
        assertEquals("Story 24", titles.get(0));

        // Scrolled to its end, the list loads the rest.
        ListView list = Reading.list(activity);
        // Selecting the last row reaches the end of the list, which loads the remaining 4 unread
        // items, ending with the oldest, Story 1.
        list.setSelection(list.getAdapter().getCount() - 1);
        idleUntil(() -> Reading.titles(activity).size() == 24);
        titles = Reading.titles(activity);
        assertEquals(24, titles.size());
        assertEquals("Story 1", titles.get(23));

        shadowOf(activity).clickMenuItem(R.id.menu_change_ranking);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Choice 1 of the ranking dialog puts Story 1 first. The view still shows new items only,
        // so the read Story 25 stays out.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleUntil(() -> Reading.titles(activity).indexOf("Story 1") == 0);
        titles = Reading.titles(activity);
        assertEquals("Story 1", titles.get(0));
        assertFalse(titles.contains("Story 25"));
    }

    @Test
    public void markAllAsReadAsksUnlessToldNotToAndEmptiesTheNewItems() {
        Reading reading = new Reading(RuntimeEnvironment.getApplication(), "marker");
        // stream(news, true) shows new items only, so all three unread items are listed before
        // marking.
        String news = reading.subscribe("news.xml", feed("News", "One", "Two", "Three"));
        String blog = reading.subscribe("blog.xml", feed("Blog", "Four", "Five"));

        StreamActivity activity = Reading.open(
                new Intent(Intent.ACTION_VIEW, reading.stream(news, true)));
        assertEquals(3, Reading.titles(activity).size());
        shadowOf(activity).clickMenuItem(R.id.menu_mark_all_as_read);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the dialog's checkbox before confirming. The second stream relies on this to be
        // marked without a dialog.
        confirmation.findViewById(android.R.id.checkbox).performClick();
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> Reading.titles(activity).isEmpty());
        assertEquals(List.of(), Reading.titles(activity));
        // An emptied list shows the empty_stream text.
        assertEquals(activity.getText(R.string.empty_stream),
                ((TextView) activity.findViewById(R.id.empty)).getText());
        // Marking reaches the service only when the requested sync runs. After it, the service
        // counts no unread items.
        reading.runRequestedUpload();
        assertEquals(0, reading.unreadCount(news));

        // Told not to ask again, the next stream is marked at once.
        StreamActivity next = Reading.open(
                new Intent(Intent.ACTION_VIEW, reading.stream(blog, true)));
        shadowOf(next).clickMenuItem(R.id.menu_mark_all_as_read);
        idleUntil(() -> Reading.titles(next).isEmpty());
        assertEquals(List.of(), Reading.titles(next));
        // The latest dialog is still the first one, so no confirmation was shown this time.
        assertSame(confirmation, ShadowAlertDialog.getLatestAlertDialog());
        reading.runRequestedUpload();
        assertEquals(0, reading.unreadCount(blog));
    }

    /**
     * Builds a search intent with the query and an APP_DATA bundle carrying the account and an
     * optional stream id.
     */
    private static Intent search(String query, String authAccount, String streamId) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        Bundle appData = new Bundle();
        appData.putString("authAccount", authAccount);
        if (streamId != null) {
            appData.putString("stream_id", streamId);
        }
        intent.putExtra(SearchManager.APP_DATA, appData);
        return intent;
    }

    /** Opens the stream screen with the intent and waits for its empty text to show. */
    private static String emptyText(Intent intent) {
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class, intent).setup()
                .get();
        TextView empty = (TextView) activity.findViewById(R.id.empty);
        // Waits on the empty view rather than on titles, since a search with no hits never fills
        // the list.
        idleUntil(() -> empty.isShown());
        return empty.getText().toString();
    }

    @Test
    public void searchFindsItemsByAWordOfTheirTitleAndSuggestsThem() {
        Reading reading = new Reading(RuntimeEnvironment.getApplication(), "searcher");
        String news = reading.subscribe("news.xml",
                feed("News", "Alpha rises", "Gamma returns", "Beta falls"));
        reading.subscribe("blog.xml", feed("Blog", "Gamma rays", "Delta"));
        String name = reading.mAccount.name;

        // With no stream id the search covers every stream of the account, and "gamma" matches a
        // title in both feeds.
        StreamActivity everywhere = Reading.open(search("gamma", name, null));
        assertEquals("Search: gamma", everywhere.getTitle().toString());
        // Sorted, because the hits come from two feeds and their order is not what is checked.
        assertEquals(List.of("Gamma rays", "Gamma returns"), sorted(Reading.titles(everywhere)));

        StreamActivity inNews = Reading.open(search("gamma", name, news));
        assertEquals(List.of("Gamma returns"), Reading.titles(inNews));

        // A search that finds nothing ends on the empty text, in all streams or one.
        assertEquals("No items match zeppelin.", emptyText(search("zeppelin", name, null)));
        assertFalse(emptyText(search("zeppelin", name, news)).isEmpty());

        // The search box asks the provider for suggestions of the app's account.
        Context context = RuntimeEnvironment.getApplication();
        // The suggestion query has no account in its URI, so the test user is made the app's
        // account first.
        LocalPreferences.setAccount(context, reading.mAccount);
        Cursor suggestions = context.getContentResolver().query(Uri.parse(
                "content://com.google.android.apps.reader/suggest_items/search_suggest_query/ray"),
                null, null, null, null);
        // Of the five titles, "ray" matches only Gamma rays.
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Gamma rays",
                suggestions.getString(suggestions.getColumnIndex("suggest_text_1")));
        Uri item = Uri.parse(
                suggestions.getString(suggestions.getColumnIndex("suggest_intent_data")));
        suggestions.close();

        // A picked suggestion comes to the searchable screen as a view of the item, which hands
        // it on to the item screen.
        StreamActivity searchable = Robolectric.buildActivity(StreamActivity.class,
                new Intent(Intent.ACTION_VIEW, item)).setup().get();
        // Given an item URI, the searchable screen hands it on and finishes instead of listing.
        assertTrue(searchable.isFinishing());
        Intent view = shadowOf(searchable).getNextStartedActivity();
        assertEquals(item, view.getData());
        // The system resolves it by its type, which the provider tells.
        view.setDataAndType(item, view.resolveType(context));
        assertEquals(ItemActivity.class.getName(), view.resolveActivity(
                context.getPackageManager()).getClassName());
    }

    /**
     * Sorts a copy, leaving the list passed in unchanged.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        Collections.sort(copy);
        return copy;
    }
}
