/*
 * Asks for a tag label and inserts it into the content URI this activity was started with. On
 * success it returns the new row's URI to the caller. Confirm closes the screen only after a
 * successful insert. Abort closes it without setting a result, so the caller gets the default
 * canceled result.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.apps.reader.R;

public class InsertTagActivity extends Activity implements View.OnClickListener {
    private EditText mEditTagLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.insert_tag);

        mEditTagLabel = (EditText) findViewById(R.id.edit_tag_label);

        final View confirm = findViewById(R.id.button_confirm_create_folder);
        confirm.setOnClickListener(this);

        final View abort = findViewById(R.id.button_abort_create_folder);
        abort.setOnClickListener(this);
    }

    /**
     * Returns false for an empty label or when the insert yields no URI. The screen then stays
     * open for another try. The label is stored as a string under the "label" column.
     */
    private boolean insertTag() {
        final CharSequence label = mEditTagLabel.getText();
        if (!TextUtils.isEmpty(label)) {
            final ContentResolver cr = getContentResolver();
            final Intent intent = getIntent();
            final Uri uri = intent.getData();
            final ContentValues values = new ContentValues();
            values.put("label", String.valueOf(label));
            final Uri tagUri = cr.insert(uri, values);
            if (tagUri != null) {
                final Intent result = new Intent();
                result.setData(tagUri);
                // RESULT_OK carries the new tag's URI as the result data.
                setResult(RESULT_OK, result);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm_create_folder: {
                if (insertTag()) {
                    finish();
                }
                break;
            }
            case R.id.button_abort_create_folder: {
                finish();
                break;
            }
        }
    }
}
