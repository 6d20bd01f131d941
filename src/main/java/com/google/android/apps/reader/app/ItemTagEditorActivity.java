/*
 * Edits the tags of a single item whose URI arrives as the intent data. On start an
 * AsyncQueryHandler loads the item's current labels; the completion callback stores them in
 * mInitial and puts them in the comma-separated editor. On confirm, updateTags compares the edited
 * text with mInitial and issues an async insert for each added label and an async delete for each
 * removed one. mTarget and mInitial survive recreation, and confirming does nothing until mInitial
 * has arrived.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.util.SoftInput;
import com.google.android.apps.reader.widget.TagAutoCompleteAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ItemTagEditorActivity extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private static final String TAG = "ItemTagEditor";

    private static final String STATE_TARGET = "reader:target";
    private static final String STATE_INITIAL = "reader:initial";

    /**
     * Suggestions appear after a single typed character.
     */
    private static final int THRESHOLD = 1;

    /**
     * Only TOKEN_INITIAL queries are handled in onQueryComplete; TOKEN_UPDATE tags inserts and
     * deletes, whose completions are not overridden.
     */
    private static final int TOKEN_INITIAL = 1;
    private static final int TOKEN_UPDATE = 2;

    private MultiAutoCompleteTextView mTagEditor;
    private TagAutoCompleteAdapter mAdapter;

    private AsyncQueryHandler mQueryHandler;

    /**
     * The item URI; both the account and the item id are parsed from it.
     */
    private Uri mTarget;
    /**
     * Null until the initial query completes, which is how updateTags knows the tags have not
     * loaded.
     */
    private ArrayList<String> mInitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mQueryHandler = new TagQueryHandler();

        setContentView(R.layout.item_tag_editor);

        mTagEditor = (MultiAutoCompleteTextView)findViewById(R.id.tag_editor);
        mTagEditor.setOnEditorActionListener(this);
        mAdapter = new TagAutoCompleteAdapter(this);
        mTagEditor.setAdapter(mAdapter);
        mTagEditor.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        mTagEditor.setThreshold(THRESHOLD);

        findViewById(R.id.button_tag_confirm).setOnClickListener(this);
        findViewById(R.id.button_tag_abort).setOnClickListener(this);

        // On recreation the target and initial list come from the saved state in
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mTarget = intent.getData();
            Account account = ReaderContract.Accounts.getAccount(mTarget);
            mAdapter.changeAccount(account);
            startInitialTagsQuery();
        }
    }

    /**
     * The target URI is the cookie, so a completion for an earlier target can be recognised as
     * stale; the selection keeps only tag ids containing "/label/", sorted case-insensitively.
     */
    private void startInitialTagsQuery() {
        if (mTarget == null) {
            throw new IllegalStateException();
        }

        // Retrieve the current tags
        Object cookie = mTarget;
        Account account = ReaderContract.Accounts.getAccount(mTarget);
        long itemId = ContentUris.parseId(mTarget);
        Uri uri = ReaderContract.Tags.forItem(account, itemId);
        String[] projection = { "label" };
        String where = "id LIKE ?";
        String[] whereArgs = new String[] {
                "%/label/%"
        };
        String orderBy = "label COLLATE NOCASE ASC";
        mQueryHandler.startQuery(TOKEN_INITIAL, cookie, uri, projection, where, whereArgs,
                orderBy);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_TARGET, mTarget);
        outState.putStringArrayList(STATE_INITIAL, mInitial);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mTarget = savedInstanceState.getParcelable(STATE_TARGET);
        mInitial = savedInstanceState.getStringArrayList(STATE_INITIAL);

        Account account = ReaderContract.Accounts.getAccount(mTarget);
        mAdapter.changeAccount(account);

        // State was saved before the first query finished, so it is issued again.
        if (mInitial == null) {
            startInitialTagsQuery();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_tag_confirm:
                // The screen stays open when updateTags returns false because the initial tags
                // have not loaded yet.
                if (updateTags()) {
                    finish();
                }
                break;

            case R.id.button_tag_abort:
                finish();
                break;
        }
    }

    /**
     * Done closes the suggestion list and the keyboard and consumes the action; any other action
     * returns false, leaving it to the default handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result;

        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                mTagEditor.dismissDropDown();
                SoftInput.hide(mTagEditor);
                result = true;
                break;

            default:
                result = false;
        }

        return result;
    }

    /**
     * Diffs the edited list against mInitial, for example initial [a, b] and text " a ,c" give [a,
     * c], so c is inserted and b deleted; returns true once the requests are queued, without
     * waiting for them to finish.
     */
    private boolean updateTags() {
        Object cookie = mTarget;
        final Collection<String> initial = mInitial;
        if (initial == null) {
            return false;
        }

        Account account = ReaderContract.Accounts.getAccount(mTarget);
        long itemId = ContentUris.parseId(mTarget);
        Uri tags = ReaderContract.Tags.forItem(account, itemId);

        String text = mTagEditor.getText().toString();
        // Arrays.asList gives a fixed-size list backed by the split array, so set works in place;
        // text "a, " splits into "a" and " ", and the blank token becomes "" after trimming.
        List<String> updated = Arrays.asList(text.split(","));
        for (int i = 0; i < updated.size(); i++) {
            String tag = updated.get(i);
            tag = tag.trim();
            updated.set(i, tag);
        }

        // Insert the new ones
        for (String tag : updated) {
            // Blank tokens are skipped, and labels already present are not inserted again.
            if (!TextUtils.isEmpty(tag) && !initial.contains(tag)) {
                ContentValues values = new ContentValues();
                values.put("label", tag);
                mQueryHandler.startInsert(TOKEN_UPDATE, cookie, tags, values);
            }
        }

        // Delete the old ones
        for (String tag : initial) {
            if (!updated.contains(tag)) {
                // Removed labels are deleted by URI: the tag id built from the label is encoded
                // and appended as a path segment.
                String tagId = ReaderStream.createTagId(tag);
                Uri tagUri = Uri.withAppendedPath(tags, Uri.encode(tagId));
                String where = null;
                String[] whereArgs = null;
                mQueryHandler.startDelete(TOKEN_UPDATE, cookie, tagUri, where, whereArgs);
            }
        }

        return true;
    }

    private class TagQueryHandler extends AsyncQueryHandler {

        public TagQueryHandler() {
            super(getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                // Results that arrive after the screen started finishing are dropped; the finally
                // block still closes the cursor.
                if (isFinishing()) {
                    return;
                }

                switch (token) {
                    case TOKEN_INITIAL:
                        if (!cookie.equals(mTarget)) {
                            // This query is stale
                            return;
                        }

                        if (cursor == null) {
                            Log.e(TAG, "Query result is null");
                            return;
                        }

                        // Prepare the initial list
                        int initialSize = cursor.getCount();
                        // The field and the local refer to the same list, so the labels appended
                        // below land in mInitial.
                        ArrayList<String> initial = mInitial = new ArrayList<String>(initialSize);
                        Editable editable = mTagEditor.getEditableText();
                        String wip = editable.toString();
                        editable.clear();

                        // Loops until moveToPosition fails past the last row, so an empty cursor
                        // leaves the list empty.
                        for (int i = 0; cursor.moveToPosition(i); i++) {
                            String label = cursor.getString(0);
                            initial.add(label);
                            editable.append(label);
                            editable.append(", ");
                        }

                        // Restore the partial text if necessary
                        editable.append(wip);
                        break;

                    default:
                        throw new IllegalArgumentException("Unexpected token: " + token);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

}
