/*
 * Test helpers that build RSS feed text, send form writes over HTTP, and drive Robolectric screens
 * the way a user would. Every wait goes through idleUntil, which polls a condition while sleeping
 * and idling the main looper, so work from background threads gets to post its results. The list
 * helpers wait for a row to appear before they act on it. The dialog helpers act on whatever
 * dialog was shown last. end tears a screen down and then waits for the loader thread pool to
 * drain, so no load from one test runs on into the next.
 */
package com.google.android.apps.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: feeds to serve and writes to the service, and waiting on and working the screens
 * as a user does.
 */
public final class Screens {

    /** How long a wait may last before the test fails: enough for a slow CI machine. */
    private static final long TIMEOUT_MILLIS = 20000;

    /**
     * An RSS feed of the given title and item titles, the last item the newest; item i links to
     * https://example.com/i and its description shows the image https://example.com/i.png (alt
     * "Picture i").
     */
    public static String feed(String title, String... items) {
        // The title goes into the XML as given, unescaped, so it must already be valid XML text.
        StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel><title>" + title
                + "</title><link>https://example.com/</link>");
        for (int i = 0; i < items.length; i++) {
            rss.append(String.format("<item><title>%s</title><guid>%s-%d</guid>"
                    + "<link>https://example.com/%d</link>"
                    + "<pubDate>Mon, 01 Jan 2024 10:%02d:00 GMT</pubDate>"
                    + "<description>About %s &lt;img src=\"https://example.com/%d.png\""
                    + " alt=\"Picture %d\"&gt;</description></item>",
                    items[i], title, i, i, i, items[i], i, i));
        }
        return rss.append("</channel></rss>").toString();
    }

    /** The item titles "Story 1" to "Story n". */
    public static String[] stories(int n) {
        String[] stories = new String[n];
        for (int i = 0; i < n; i++) {
            // Numbering starts at 1: stories(3) gives Story 1, Story 2, Story 3, and stories(0)
            // gives an empty array.
            stories[i] = "Story " + (i + 1);
        }
        return stories;
    }

    /** Sends a write to the service as the user's other device would. */
    public static void post(String user, String endpoint, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        // form alternates names and values, and an odd count throws at form[i + 1]. Only values
        // are URL-encoded, so post(u, "edit", "a", "x y") sends a=x+y.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // If the system property is unset, the string becomes "null/…" and the URL constructor
        // throws MalformedURLException.
        URL url = new URL(System.getProperty("reader.service.base") + "/" + endpoint);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The user string is sent as the auth token itself, matching SignIn, where the token is
        // the account name.
        connection.setRequestProperty("Authorization", "GoogleLogin auth=" + user);
        // Asking for output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // Reading the status completes the request, and any status other than 200 fails the test.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Runs the main looper until the condition holds (background loads finish meanwhile), and
     * fails the test if it still doesn't after {@link #TIMEOUT_MILLIS}.
     */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!done.getAsBoolean()) {
            // The condition is checked before each sleep, so one that already holds returns at
            // once without idling the looper.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Waited " + TIMEOUT_MILLIS / 1000
                        + " s for a condition that never held (the line that waits is below)");
            }
            try {
                // The sleep gives background threads time to work, and the idle below then runs
                // whatever they posted to the main thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown list row whose text1 is the given text, or null. */
    public static View row(ListView list, String text) {
        // Only attached children are searched, so a row scrolled out of view counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text1 = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            if (text1 != null && text.equals(text1.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the row, then taps it. */
    public static void click(final ListView list, final String text) {
        idleUntil(() -> row(list, text) != null);
        View row = row(list, text);
        // The position comes from the view itself rather than the loop index, so it is an adapter
        // position.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Runs what the click posted, so the caller sees its effect as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the row, long-presses it, picks the context menu item of the given title and lets
     * the main looper run what the pick posted.
     */
    public static void contextMenu(final ListView list, final String text, CharSequence item) {
        idleUntil(() -> row(list, text) != null);
        // Fails the test if the list shows no context menu for that row.
        assertTrue(list.showContextMenuForChild(row(list, text)));
        // Lets the menu dialog be created before choose reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        choose(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the entry of the given title in the latest menu or list dialog. What the pick posts
     * to the main looper is left to the caller, so the caller sees what the pick does at once.
     */
    public static void choose(CharSequence item) {
        // Throws ClassCastException if the latest dialog is not an AlertDialog, and a
        // NullPointerException if no dialog has been shown.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Entries are matched by the toString of each adapter item, so the title must match
            // exactly.
            if (item.toString().equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("No menu item " + item);
    }

    /** Presses the latest dialog's positive button. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ends the screen as the system ends one that is left or finished, which stops its loaders.
     * A load already running still queries, so this waits for it: a provider made after the test
     * would be bound to this test's application.
     */
    public static void end(ActivityController<?> screen) throws ClassNotFoundException {
        // The lifecycle steps run in the same order the system uses to end an activity.
        screen.pause().stop().destroy();
        // The loader pool is read by reflection; this throws ClassNotFoundException if that class
        // is not on the classpath.
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(Class.forName(
                "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // getActiveCount is an estimate, so this waits until no worker thread reports a running
        // task.
        idleUntil(() -> loads.getActiveCount() == 0);
    }

    /**
     * The private constructor means the class holds static helpers only and is never instantiated.
     */
    private Screens() {
    }
}
