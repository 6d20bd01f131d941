package com.google.android.apps.reader.content;

import java.util.ArrayList;

/**
 * Creates a <code>CREATE TABLE (...)</code> statement to pass to
 * {@link SQLiteDatabase#execSQL(String)}.
 *
 */
public class Table {
    private final String mName;
    private final ArrayList<Column> mColumns;
    private final ArrayList<String> mConstraints;

    public Table(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        mName = name;
        mColumns = new ArrayList<Column>();
        mConstraints = new ArrayList<String>();
    }

    public void addColumn(Column column) {
        mColumns.add(column);
    }

    public void addConstraint(String constraint) {
        mConstraints.add(constraint);
    }

    /**
     * Adds a "UNIQUE (...)" constraint.
     *
     * @param columns The column names to be unique.
     */
    public void setUnique(String ... columns) {
        StringBuilder builder = new StringBuilder();
        builder.append("UNIQUE (");
        for (int i = 0; i < columns.length; i++) {
            if (i != 0) {
                builder.append(", ");
            }
            String column = columns[i];
            builder.append(column);
        }
        builder.append(")");
        String constraint = builder.toString();
        addConstraint(constraint);
    }

    public String getCreateTableStatement() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(mName).append(" (");
        for (int i = 0, size = mColumns.size(); i < size; i++) {
            if (i != 0) {
                builder.append(", ");
            }
            Column column = mColumns.get(i);
            builder.append(column.getNameAndType());
        }
        for (String constraint : mConstraints) {
            builder.append(", ").append(constraint);
        }
        builder.append(");");
        return builder.toString();
    }

    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + mName + ";";
    }

    public String getName() {
        return mName;
    }
}
