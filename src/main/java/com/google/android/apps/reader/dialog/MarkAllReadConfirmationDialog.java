/*
 * Confirms marking all items under the data URI as read, with a checkbox that turns the
 * confirmation off for the account. On confirm it marks everything read with a cutoff of zero.
 * Either button then dismisses the dialog and reports RESULT_OK or RESULT_CANCELED to the target
 * fragment, if one is set. Checking the box stores the inverse in the CONFIRM_MARK_AS_READ
 * preference straight away, whatever button is pressed afterwards.
 */
package com.google.android.apps.reader.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.provider.ReaderContract;

public class MarkAllReadConfirmationDialog extends MarkAllAsReadDialog
        implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String ARG_TITLE = "reader:title";

    private CharSequence mTitle;

    /**
     * Builds a throwaway AlertDialog only to borrow its context, so the inflated view takes the
     * dialog's theme rather than the activity's; the builder argument is not used.
     */
    private Context getContext(AlertDialog.Builder b) {
        return new AlertDialog.Builder(getActivity()).create().getContext();
    }

    public MarkAllReadConfirmationDialog() {
    }

    public MarkAllReadConfirmationDialog(Uri data, CharSequence title) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_DATA, data);
        arguments.putCharSequence(ARG_TITLE, title);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title may be null or empty, and that's ok.
        Bundle arguments = getArguments();
        mTitle = arguments.getCharSequence(ARG_TITLE);
    }

    private CharSequence getPrompt() {
        // A null or empty title falls back to the untitled prompt; otherwise the title is
        // formatted into the prompt string.
        return TextUtils.isEmpty(mTitle) ?
                getText(R.string.mark_all_as_read_prompt_untitled) :
                getString(R.string.mark_all_as_read_prompt, mTitle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(getContext(builder));
        // The layout must contain views with android.R.id.message and android.R.id.checkbox, or
        // the setText and listener calls below fail on a null view.
        View confirmationView = inflater.inflate(R.layout.mark_all_as_read_confirmation, null);
        TextView messageView = (TextView)confirmationView.findViewById(android.R.id.message);
        CheckBox doNotAskCheckBox = (CheckBox)confirmationView.findViewById(android.R.id.checkbox);
        messageView.setText(getPrompt());
        doNotAskCheckBox.setOnCheckedChangeListener(this);
        
        builder.setTitle(R.string.title_mark_all_as_read);
        builder.setView(confirmationView);
        builder.setPositiveButton(R.string.mark_all_as_read_confirm, this);
        builder.setNegativeButton(R.string.mark_all_as_read_abort, this);
        
        return builder.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        // No result data is sent, so the target gets only the request and result codes.
        Intent data = null;
        int resultCode = Activity.RESULT_CANCELED;

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                resultCode = Activity.RESULT_OK;
                markAllAsRead(0);
                break;
        }
        
        dialog.dismiss();

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            int requestCode = getTargetRequestCode(); 
            targetFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Context context = getActivity();

        // The account is taken from the data URI, so the preference is stored per account.
        Account account = ReaderContract.Accounts.getAccount(mData);
        // Stored inverted: a checked box means do not ask, so the preference becomes false.
        ReaderPreference.CONFIRM_MARK_AS_READ.putBoolean(context, account, !isChecked);
    }
}
