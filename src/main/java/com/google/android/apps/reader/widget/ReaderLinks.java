/*
 * Turns the links in a string resource into tappable spans that launch app intents instead of
 * opening URLs. linkify loads the resource and replaces each URLSpan whose URL is exactly #add or
 * #pop with an IntentSpan. The #add link gets an insert intent and the #pop link gets a view
 * intent, both for the given account. Every other link is left as it was, and the text is
 * installed with LinkMovementMethod so clicks reach the spans.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;

public final class ReaderLinks {

    private ReaderLinks() {}

    private static final String ADD = "#add";

    private static final String POP = "#pop";

    /**
     * Scans any {@link URLSpan}s and replaces them with intent-launching
     * ones, where possible.
     */
    public static void linkify(TextView view, int id, Account account) {
        final Context context = view.getContext();
        // The text is copied into a SpannableString so its spans can be swapped. getSpans returns
        // an array before the loop starts, so replacing spans inside the loop does not disturb the
        // iteration.
        final SpannableString string = new SpannableString(context.getText(id));
        final URLSpan[] links = string.getSpans(0, string.length(), URLSpan.class);
        for (final URLSpan link : links) {
            final String url = link.getURL();
            if (ADD.equals(url)) {
                final Uri contentUri = ReaderContract.Subscriptions.contentUri(account);
                final Intent intent = new Intent(Intent.ACTION_INSERT, contentUri);
                replaceSpan(string, link, new IntentSpan(intent));
            } else if (POP.equals(url)) {
                // For #pop, the stream id comes from createPopularStreamId with "top" and the
                // device language, for example "fr" on a French locale.
                final String language = getLanguage(context);
                final String streamId = ReaderStream.createPopularStreamId("top", language);
                final Uri uri = ReaderContract.Items.streamUri(account, streamId, true, "auto");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                replaceSpan(string, link, new IntentSpan(intent));
            }
        }
        view.setText(string);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // With saving off, the view does not write or restore instance state of its own.
        view.setSaveEnabled(false);
    }

    /**
     * The old span's start, end and flags are copied so the replacement covers exactly the same
     * characters and behaves the same at its edges.
     */
    private static void replaceSpan(Spannable spannable, Object old, Object replacement) {
        final int start = spannable.getSpanStart(old);
        final int end = spannable.getSpanEnd(old);
        final int flags = spannable.getSpanFlags(old);
        spannable.removeSpan(old);
        spannable.setSpan(replacement, start, end, flags);
    }

    private static class IntentSpan extends ClickableSpan {

        private final Intent mIntent;

        public IntentSpan(Intent intent) {
            mIntent = intent;
        }

        @Override
        public void onClick(View widget) {
            // Uses the clicked view's context, so the intent starts from whatever context hosts
            // the text.
            final Context context = widget.getContext();
            context.startActivity(mIntent);
        }

    }

    /**
     * Falls back to "en" when the configured locale has no language code, so the stream id is
     * never built with an empty language.
     */
    private static String getLanguage(Context context) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        String language = configuration.locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        return language;
    }

}
