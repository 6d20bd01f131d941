/*
 * Shows ranking choices for the stream in the data URI as a single-choice list and preselects the
 * one the URI currently carries. The tapped choice is saved as a per-account, per-stream
 * preference through StreamPreferences.
 */
package com.google.android.apps.reader.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;

public class RankingDialog extends DataDialog implements DialogInterface.OnClickListener {
    protected static final String ARG_TITLE = "reader:title";

    /**
     * Parallel to R.array.ranking_labels, so list position i shows label i and stores key i.
     */
    private String[] mRankingKeys;

    public RankingDialog() {
    }

    public RankingDialog(Uri data, CharSequence title) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_DATA, data);
        arguments.putCharSequence(ARG_TITLE, title);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRankingKeys = getResources().getStringArray(R.array.ranking_keys);
    }

    /**
     * Linear search for the URI's ranking key. It returns -1 when the URI has none or the key is
     * not in the array, which leaves no item checked.
     */
    private int getRankingKeyIndex() {
        String rankingKey = (mData != null) ? ReaderContract.Items.getRanking(mData) : null;
        for (int i = 0; i < mRankingKeys.length; i++) {
            if (mRankingKeys[i].equals(rankingKey)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getCharSequence(ARG_TITLE));
        int selection = getRankingKeyIndex();
        builder.setSingleChoiceItems(R.array.ranking_labels, selection, this);
        return builder.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped list position, used directly as an index into mRankingKeys.
        String ranking = mRankingKeys[which];
        setRankingPreference(ranking);
        dialog.dismiss();
    }

    private boolean setRankingPreference(String ranking) {
        Context context = getActivity();
        // Account and stream id both come from mData, so the setting applies only to this stream
        // for this account.
        Account account = ReaderContract.Accounts.getAccount(mData);
        String streamId = ReaderContract.Items.getStreamId(mData);
        return StreamPreferences.setRanking(context, account, streamId, ranking);
    }
}
