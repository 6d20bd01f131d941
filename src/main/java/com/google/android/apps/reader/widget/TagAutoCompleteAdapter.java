/*
 * Supplies label suggestions from the account's tags to an auto-complete field. The platform
 * filter calls runQueryOnBackgroundThread with the typed text, and the query returns the labels
 * that begin with it, sorted without regard to case. Each row shows its label, and convertToString
 * makes that label the text put into the field. changeAccount switches the account and empties the
 * current suggestions.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;

/**
 * Suggests an account's labels that start with the text typed so far, for tag fields.
 */
public class TagAutoCompleteAdapter extends CursorAdapter {

    private static final String[] PROJECTION = {
            "_id", "label"
    };

    /**
     * Position of "label" in PROJECTION.
     */
    private static final int COLUMN_LABEL = 1;

    private Account mAccount;

    public TagAutoCompleteAdapter(Context context) {
        super(context, null, 0 /* flags */);
    }

    /**
     * Suggests the labels of the given account from now on; none while it is null.
     */
    public void changeAccount(Account account) {
        mAccount = account;
        // Drops the old account's rows at once and closes their cursor; the next filter run
        // queries the new account.
        changeCursor(null);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Copied once so that a concurrent changeAccount cannot switch accounts in the middle of
        // this query.
        Account account = mAccount;
        if (account == null) {
            return null;
        }
        // A null constraint becomes an empty prefix, so the pattern is just "%" and every label
        // matches.
        String prefix = constraint != null ? constraint.toString() : "";
        // The provider lists labels only.
        String where = "label LIKE ?";
        // Passed as an argument, so quotes in the prefix stay literal, while a typed "%" or "_"
        // still acts as a LIKE wildcard. Typing "ne" yields the pattern "ne%".
        String[] whereArgs = {
                prefix + "%"
        };
        return mContext.getContentResolver().query(ReaderContract.Tags.contentUri(account),
                PROJECTION, where, whereArgs, "label COLLATE NOCASE ASC");
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(COLUMN_LABEL);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The platform one-line drop-down row is a bare TextView, which bindView relies on when it
        // casts.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line,
                parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(COLUMN_LABEL));
    }
}
