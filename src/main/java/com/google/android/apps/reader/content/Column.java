/*
 * Holds one column's name and its type text, and joins them with a single space into the
 * definition that a CREATE TABLE statement lists.
 */
package com.google.android.apps.reader.content;

/**
 * One column of a {@link Table}: its name and its SQLite type, with any column constraints
 * written after the type (for example "TEXT NOT NULL").
 */
class Column {
    private final String mName;
    private final String mType;

    public Column(String name, String type) {
        mName = name;
        mType = type;
    }

    /**
     * Returns the column definition as it appears in <code>CREATE TABLE</code>, for example
     * "title TEXT NOT NULL".
     */
    public String getNameAndType() {
        // Nothing is quoted or checked here, so both parts must already be valid SQL text.
        return mName + " " + mType;
    }
}
