package com.google.android.apps.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.fragment.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start harness, not a test (its name keeps it out of the test command): starts the
 * stand-in service, gives the host its signed-in account, starts the launcher activity through
 * its MAIN/LAUNCHER intent for that account, lets the main looper finish the loads and prints
 * the screen's visible text. Run: {@code mvn -q test -Dtest=Start
 * -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.accounts.Account hostAccount =
                SignIn.signIn(app, "reader@example.com");
        // Converts the platform account into the app's own Account type, which is what
        // MainScreen.intent takes.
        Account account = new Account(hostAccount.name, hostAccount.type);

        Intent intent = MainScreen.intent(app, account);
        // The activity class is found by resolving the intent, not named directly, so this follows
        // whichever activity the manifest declares for it.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();

        // The loads run on other threads and post to the main looper: run it until the screen
        // has not changed for a second (at most thirty).
        String text = "";
        // Ten unchanged readings in a row, each 100 ms apart, count as settled. At most 300 rounds
        // are run, about thirty seconds.
        for (int quiet = 0, i = 0; quiet < 10 && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            String next = visibleText(activity.getWindow().getDecorView());
            // Any change in the text resets the quiet count, so a screen that keeps updating runs
            // until the 300-round limit.
            quiet = next.equals(text) ? quiet + 1 : 0;
            text = next;
        }
        System.out.println(text);
    }

    /**
     * Walks the view tree depth first and collects the text of each visible TextView, one per
     * line.
     */
    private static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        // An invisible or gone view hides its whole subtree, because its children are only visited
        // inside this check.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    text.append(visibleText(group.getChildAt(i)));
                }
            }
        }
        return text.toString();
    }
}
