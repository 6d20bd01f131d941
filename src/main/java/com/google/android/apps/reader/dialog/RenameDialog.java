/*
 * Base for rename dialogs: shows a text field prefilled with the current name and, on confirm,
 * writes the trimmed text back to the item's content URI in the background. The arguments bundle
 * carries the URI, the title and prompt string resource ids, and the initial value. The content
 * type reported by the resolver picks the column: label for tags and title for subscriptions. On
 * dismiss the target fragment, if any, receives RESULT_OK only when rename was pressed.
 */
package com.google.android.apps.reader.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;

abstract class RenameDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String ARG_URI = "reader:uri";
    private static final String ARG_TITLE = "reader:title";
    private static final String ARG_MESSAGE = "reader:message";
    private static final String ARG_INITIAL_VALUE = "reader:initial_value";

    /**
     * Stays RESULT_CANCELED unless the rename button sets it, and is reported in onDismiss.
     */
    private int mResultCode = Activity.RESULT_CANCELED;

    /**
     * Assigned in onCreateDialog and read in rename, which runs only from a button of that dialog.
     */
    private EditText mEditText;

    /**
     * Overrides no callbacks, so the update runs in the background with no completion handling.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private QueryHandler(ContentResolver cr) {
            super(cr);
        }
    }

    public RenameDialog() {
    }

    public RenameDialog(Uri uri, int title, int message, CharSequence initialValue) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_URI, uri);
        arguments.putInt(ARG_TITLE, title);
        arguments.putInt(ARG_MESSAGE, message);
        arguments.putCharSequence(ARG_INITIAL_VALUE, initialValue);
        setArguments(arguments);
    }

    /**
     * Borrows the context of a throwaway AlertDialog so the inflated layout takes the dialog
     * theme; the builder argument is not used.
     */
    private Context getContext(AlertDialog.Builder b) {
        return new AlertDialog.Builder(getActivity()).create().getContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle arguments = getArguments();
        int titleResource = arguments.getInt(ARG_TITLE);
        int messageResource = arguments.getInt(ARG_MESSAGE);
        CharSequence initialValue = arguments.getCharSequence(ARG_INITIAL_VALUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(getContext(builder));

        View renameView = inflater.inflate(R.layout.rename, null);
        mEditText = (EditText)renameView.findViewById(R.id.edit_rename);
        mEditText.setText(initialValue);
        // Selects the prefilled text so that typing replaces it whole.
        mEditText.selectAll();
        TextView promptView = (TextView)renameView.findViewById(R.id.prompt_rename);
        promptView.setText(messageResource);
        
        builder.setTitle(titleResource);
        builder.setView(renameView);
        builder.setPositiveButton(R.string.button_rename, this);
        builder.setNegativeButton(R.string.button_cancel, this);

        return builder.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                setResult(Activity.RESULT_OK);
                rename();
                break;
        }
    }

    private void rename() {
        Activity activity = getActivity();
        ContentResolver cr = activity.getContentResolver();
        
        Bundle arguments = getArguments();
        Uri uri = arguments.getParcelable(ARG_URI);
        String type = cr.getType(uri);
        // Whitespace is trimmed at both ends, so "  News " is stored as "News".
        String title = mEditText.getText().toString().trim();
        
        ContentValues values = new ContentValues();
        if (ReaderContract.Tags.CONTENT_ITEM_TYPE.equals(type)) {
            values.put("label", title);
        } else if (ReaderContract.Subscriptions.CONTENT_ITEM_TYPE.equals(type)) {
            values.put("title", title);
        } else {
            // Any URI that is neither a tag item nor a subscription item ends here, including one
            // the resolver reports no type for.
            throw new IllegalStateException("Unexpected type: " + type);
        }
        
        QueryHandler qh = new QueryHandler(cr);
        // Token and cookie are unused, and no selection is passed, so the URI alone names what to
        // update.
        qh.startUpdate(0, null, uri, values, null, null);
    }

    public void setResult(int resultCode) {
        mResultCode = resultCode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            int requestCode = getTargetRequestCode(); 
            targetFragment.onActivityResult(requestCode, mResultCode, null);
        }
    }
}
