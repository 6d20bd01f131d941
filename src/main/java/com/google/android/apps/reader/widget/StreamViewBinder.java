package com.google.android.apps.reader.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.util.Experiment;
import com.google.android.imageloader.ImageLoader;

class StreamViewBinder implements ItemQuery {
    private final ImageLoader mImageLoader;
    private final BaseAdapter mAdapter;
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public StreamViewBinder(Context context, BaseAdapter adapter,
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mImageLoader = ImageLoader.get(context);
        mAdapter = adapter;
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    private void bindBackground(View view, Context context, Cursor cursor) {
        int id;
        boolean isRead = (cursor.getInt(COLUMN_READ) != 0);
        id = isRead ? R.drawable.background_read : R.drawable.background_unread;
        view.setBackgroundResource(id);
    }

    private void bindCheckbox(View view, Context context, Cursor cursor) {
        boolean isChecked = (cursor.getInt(COLUMN_STARRED) != 0);

        CheckBox checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.clearAnimation();
        checkBox.refreshDrawableState();
        checkBox.setChecked(isChecked);
        Integer position = cursor.getPosition();
        checkBox.setTag(position);
        checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private void bindTitle(View view, Context context, Cursor cursor) {
        TextView titleView = (TextView) view.findViewById(android.R.id.text1);

        String title = BaseItemsAdapter.getTitle(context, cursor);
        CharSequence sourceTitle = cursor.getString(COLUMN_SOURCE_TITLE_PLAINTEXT);
        boolean isUnread = (cursor.getInt(COLUMN_READ) == 0);

        SpannableStringBuilder sb = new SpannableStringBuilder(title);
        if (isUnread) {
            StyleSpan style = new StyleSpan(Typeface.BOLD);
            sb.setSpan(style, 0, title.length(), 0);
        }
        if (!TextUtils.isEmpty(sourceTitle)) {
            sb.append(" - ");
            sb.append(sourceTitle);
        }
        if (sb.length() > title.length()) {
            TextAppearanceSpan appearance = new TextAppearanceSpan(context,
                    android.R.style.TextAppearance_Small);
            sb.setSpan(appearance, title.length(), sb.length(), 0);
        }
        titleView.setText(sb);
    }

    private void bindSharedBy(View view, Context context, Cursor cursor) {
        View sharedByView = view.findViewById(R.id.shared_by_container);
        String broadcasterId = cursor.getString(COLUMN_BROADCASTER);
        String sharedBy = cursor.getString(COLUMN_DISPLAY_NAME);
        String sharedByPhotoUri = cursor.getString(COLUMN_PHOTO_URI);

        if (TextUtils.isEmpty(broadcasterId)) {
            // Hide the view if the item is not broadcast.
            sharedByView.setVisibility(View.GONE);
        } else if (Experiment.GOOGLE_PLUS.isEnabled()) {
            // Hide the view while the Google+ experiment is enabled.
            sharedByView.setVisibility(View.GONE);
        } else if (broadcasterId.equals(getStreamId(cursor))) {
            // Hide the view if the item is broadcast by the owner of this stream.
            sharedByView.setVisibility(View.GONE);
        } else {
            TextView displayNameView = (TextView) view.findViewById(R.id.shared_by_display_name);
            ImageView photoView = (ImageView) view.findViewById(R.id.shared_by_photo);

            int isMe = cursor.getInt(COLUMN_IS_ME);
            if (isMe != 0) {
                displayNameView.setText(R.string.shared_by_you);
            } else {
                displayNameView.setText(context.getString(R.string.shared_by, sharedBy));
            }

            if (!TextUtils.isEmpty(sharedByPhotoUri)) {
                switch (mImageLoader.bind(mAdapter, photoView, sharedByPhotoUri)) {
                    case LOADING:
                    case ERROR:
                        photoView.setImageResource(R.drawable.ic_contact_picture);
                        break;
                }
            } else {
                photoView.setImageResource(R.drawable.ic_contact_picture);
            }

            sharedByView.setVisibility(View.VISIBLE);
        }
    }

    public void bindView(View view, Context context, Cursor cursor) {
        bindBackground(view, context, cursor);
        bindCheckbox(view, context, cursor);
        bindTitle(view, context, cursor);
        bindSharedBy(view, context, cursor);
    }

    private static String getStreamId(Cursor cursor) {
        Uri uri = cursor.getExtras().getParcelable("com.google.reader.cursor.extra.URI");
        return ReaderContract.Items.getStreamId(uri);
    }
}
