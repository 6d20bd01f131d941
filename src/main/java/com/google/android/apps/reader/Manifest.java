package com.google.android.apps.reader;

public final class Manifest {
    /**
     * Permission name strings, one for read access and one for write access.
     */
    public static final class permission {
        public static final String WRITE = "com.google.android.apps.reader.WRITE";

        public static final String READ = "com.google.android.apps.reader.READ";
    }
}
