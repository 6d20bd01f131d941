/*
 * Declares one blocking load step keyed by a content URI. Failures surface as IOException, and no
 * result comes back to the caller.
 */
package com.google.android.apps.reader.content;

import android.net.Uri;

import java.io.IOException;

/**
 * Runs the network or cache load behind a content URI for its side effects only: afterwards the
 * local tables hold what a query of that URI would have loaded.
 */
interface ContentLoader {
    void loadContent(Uri uri) throws IOException;
}
