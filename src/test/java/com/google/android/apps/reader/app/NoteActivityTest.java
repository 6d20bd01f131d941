/*
 * Drives the note screen the way another app's plain-text share would start it. It then follows
 * the note through upload to the service, and back out through the stream and item screens to its
 * deletion. The shared page is served through StandIn, and the screen fills its fields from that
 * page once loading settles. Reading supplies the signed-in user, runs the requested uploads and
 * reads the service's side. The deletion half depends on the first half having uploaded the note,
 * because the stream it opens is the created-notes stream.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.LocalPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.StandIn;

/**
 * Noting a web page that another app shares, and deleting the note.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    /**
     * Stream id of the notes the user has created. Both the upload check and the stream opened for
     * deletion read it.
     */
    private static final String NOTES = "user/-/state/com.google/created";

    private static String text(NoteActivity note, int id) {
        return ((EditText) note.findViewById(id)).getText().toString();
    }

    @Test
    public void aSharedPageIsNotedWithItsTitleAndDescriptionAndTheNoteCanBeDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        Reading reading = new Reading(context, "noter");
        // Makes the test user the app's chosen account, so the note screen and the later service
        // reads through reading.mAccount concern the same account.
        LocalPreferences.setAccount(context, reading.mAccount);
        // The title has leading spaces and a line break, and the check below expects them
        // collapsed: "  A fine\n page " becomes "A fine page".
        String page = StandIn.serve("page.html", "<html><head><title>  A fine\n page </title>"
                + "<meta name=\"description\" content=\"About fine things\"></head>"
                + "<body>Text</body></html>");

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, page);
        // Confirms that the manifest routes a plain-text share to the note screen before the test
        // builds that screen directly.
        assertEquals(NoteActivity.class.getName(),
                send.resolveActivity(context.getPackageManager()).getClassName());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, send).setup().get();
        // The fields are filled after the page loads, so the checks wait until the title is
        // non-empty.
        idleUntil(() -> !text(note, R.id.edit_title).isEmpty());
        assertEquals(page, text(note, R.id.edit_url));
        assertEquals("A fine page", text(note, R.id.edit_title));
        assertEquals("About fine things", text(note, R.id.edit_snippet));
        ((EditText) note.findViewById(R.id.edit_annotation)).setText("Worth reading");
        ((EditText) note.findViewById(R.id.edit_tags)).setText("Keep, Later");
        note.findViewById(R.id.button_post).performClick();
        // Posting closes the screen. Nothing reaches the service until the requested sync is run.
        assertTrue(note.isFinishing());
        reading.runRequestedUpload();
        assertEquals(List.of("A fine page"), reading.serviceTitles(NOTES));
        // The tag "Later" from "Keep, Later" becomes a label stream that holds the note.
        assertEquals(List.of("A fine page"), reading.serviceTitles("user/-/label/Later"));

        // The note can be deleted from the item screen.
        StreamActivity stream = Reading.open(
                new Intent(Intent.ACTION_VIEW, reading.stream(NOTES, false)));
        ActivityController<ItemActivity> controller = Reading.openItem(stream, 0);
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.menu_delete));
        assertTrue(controller.get().isFinishing());
        // Pauses the finishing item screen, as leaving it would, before waiting for the sync
        // request that the deletion makes.
        controller.pause();
        reading.runRequestedUpload();
        assertEquals(List.of(), reading.serviceTitles(NOTES));
    }

    @Test
    public void aSnippetGivenAtLaunchIsNotOfferedForEditing() {
        // Launched directly with EXTRA_SNIPPET, the screen hides both the snippet field and its
        // label.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
                .putExtra(NoteActivity.EXTRA_SNIPPET, "Quoted words");
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        assertEquals(View.GONE, note.findViewById(R.id.edit_snippet).getVisibility());
        assertEquals(View.GONE, note.findViewById(R.id.label_snippet).getVisibility());
    }
}
