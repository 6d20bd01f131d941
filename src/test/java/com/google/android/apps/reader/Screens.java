package com.google.android.apps.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Test helpers: feeds to serve, and waiting on and working the screens as a user does.
 */
public final class Screens {

    /** An RSS feed of the given title with items "Story 1" to "Story n". */
    public static String rss(String title, int items) {
        StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel><title>" + title
                + "</title><link>https://example.com/</link>");
        for (int i = 1; i <= items; i++) {
            rss.append("<item><title>Story " + i + "</title><guid>" + title + i + "</guid>"
                    + "<description>About story " + i + "</description></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    /** Runs the main looper until the condition holds (background loads finish meanwhile). */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown list row whose text1 is the given text, or null. */
    public static View row(ListView list, String text) {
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
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row and picks the context menu item of the given title. */
    public static void contextMenu(final ListView list, final String text, String item) {
        idleUntil(() -> row(list, text) != null);
        assertTrue(list.showContextMenuForChild(row(list, text)));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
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

    private Screens() {
    }
}
