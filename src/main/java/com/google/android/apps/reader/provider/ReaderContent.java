/*
 * Declares one package-visible constant, AUTHORITY, for code in this package.
 */
package com.google.android.apps.reader.provider;

interface ReaderContent {
    String AUTHORITY = "com.google.android.apps.reader";
}
