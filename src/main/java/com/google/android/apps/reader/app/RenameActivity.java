/*
 * Presents a small dialog for renaming either a tag or a subscription through the content
 * provider. The intent's resolved MIME type picks the column: "label" for a tag item, "title" for
 * a subscription item. On first creation, onCreate fills the edit box from the ContentValues in
 * EXTRA_TEMPLATE. When the rename button is pressed, the trimmed text is written back to the
 * intent's data URI. The activity finishes with RESULT_OK only when at least one row was updated.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;

public class RenameActivity extends Activity implements View.OnClickListener {

    private EditText mEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.rename);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_info);

        mEditText = (EditText) findViewById(R.id.edit_rename);
        findViewById(R.id.button_rename).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);

        // Prefilling happens only on first creation, because a recreated EditText restores its own
        // saved text and overwriting it would lose the user's edits.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final ContentValues values =
                    intent.getParcelableExtra(Intent.EXTRA_TEMPLATE);
            if (values != null) {
                final String type = intent.resolveType(this);
                if (ReaderContract.Tags.CONTENT_ITEM_TYPE.equals(type)) {
                    String label = values.getAsString("label");
                    mEditText.setText(label);
                } else if (ReaderContract.Subscriptions.CONTENT_ITEM_TYPE.equals(type)) {
                    String title = values.getAsString("title");
                    mEditText.setText(title);
                } else {
                    // Any type other than a tag item or a subscription item fails here at startup,
                    // since rename() accepts the same two types.
                    throw new IllegalStateException("Unexpected type: " + type);
                }
            }

            // The whole prefilled name is selected so that typing replaces it instead of appending
            // to it.
            mEditText.selectAll();

            final CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (text != null) {
                TextView prompt = (TextView) findViewById(R.id.prompt_rename);
                prompt.setText(text);
            }
        }
    }

    private boolean rename() {
        final Intent intent = getIntent();
        final Uri uri = intent.getData();
        final String type = intent.resolveType(this);
        final String title = mEditText.getText().toString().trim();

        final ContentValues values = new ContentValues();
        if (ReaderContract.Tags.CONTENT_ITEM_TYPE.equals(type)) {
            values.put("label", title);
        } else if (ReaderContract.Subscriptions.CONTENT_ITEM_TYPE.equals(type)) {
            values.put("title", title);
        } else {
            throw new IllegalStateException("Unexpected type: " + type);
        }

        final ContentResolver cr = getContentResolver();
        // update returns the number of affected rows, so zero rows counts as a failed rename.
        return cr.update(uri, values, null, null) != 0;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_rename:
            // When rename() returns false, no result is set and the dialog stays open so the user
            // can retry or cancel.
            if (rename()) {
                setResult(RESULT_OK);
                finish();
            }
            break;

        case R.id.button_cancel:
            finish();
            break;
        }
    }
}
