/*
 * Asks the user to confirm unsubscribing and, if confirmed, deletes the subscription URI in the
 * background, then shows a toast saying whether it worked. The subscription URI and its title are
 * kept in the arguments bundle. The title doubles as the delete cookie so the completion callback
 * can name the subscription. Unlike the other confirmation dialogs here, it reports no result to a
 * target fragment.
 */
package com.google.android.apps.reader.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.google.android.apps.reader.R;

public class UnsubscribeConfirmationDialog extends DialogFragment
        implements DialogInterface.OnClickListener {
    private static final String ARG_URI = "reader:uri";
    private static final String ARG_TITLE = "reader:title";

    /**
     * Created in onCreate with the activity context, which it keeps for the completion toast.
     */
    private QueryHandler mQueryHandler;

    private static class QueryHandler extends AsyncQueryHandler {
        private final Context mContext;

        private QueryHandler(Context context) {
            super(context.getContentResolver());
            mContext = context;
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            CharSequence title = (CharSequence)cookie;
            // result is the deleted row count, and zero is reported as a failure.
            String message = (result > 0) ?
                mContext.getString(R.string.unsubscribe_complete, title) :
                mContext.getString(R.string.unsubscribe_failed, title);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All state goes into the arguments so that the no-argument constructor can serve framework
     * re-creation.
     */
    public UnsubscribeConfirmationDialog(Uri subscription, CharSequence title) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_URI, subscription);
        arguments.putCharSequence(ARG_TITLE, title);
        setArguments(arguments);
    }

    public UnsubscribeConfirmationDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueryHandler = new QueryHandler(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle arguments = getArguments();
        CharSequence title = arguments.getCharSequence(ARG_TITLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.unsubscribe_title);
        builder.setMessage(context.getString(R.string.unsubscribe_confirmation, title));
        builder.setPositiveButton(R.string.unsubscribe_confirm, this);
        builder.setNegativeButton(R.string.unsubscribe_abort, this);

        return builder.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only the positive button acts, and the negative button just lets the dialog close.
            case DialogInterface.BUTTON_POSITIVE:
                unsubscribe();
                break;
        }
    }

    private void unsubscribe() {
        Bundle arguments = getArguments();
        Uri subscription = arguments.getParcelable(ARG_URI); 
        CharSequence title = arguments.getCharSequence(ARG_TITLE);
        // Token 0 is not read by the handler, and the title rides along as the cookie.
        mQueryHandler.startDelete(0, title, subscription, null, null);
    }
}
