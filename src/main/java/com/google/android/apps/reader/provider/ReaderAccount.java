/*
 * Holds constants naming an account type, two services and a deprecated feature list.
 */
package com.google.android.apps.reader.provider;

interface ReaderAccount {
    String ACCOUNT_TYPE = "com.google";

    String SERVICE_READER = "reader";
    String SERVICE_CONTACTS = "cp";

    @Deprecated
    String[] ACCOUNT_FEATURES = { "google" };
}
