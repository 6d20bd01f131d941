/*
 * Lists a feed's enclosures, each row showing an icon chosen from the enclosure's MIME type next
 * to its href, and builds intents to open them. changeUri points the adapter's query at a URI or
 * empties it. bindView and newIntent read href and type by column index from that query's
 * projection. newIntent then passes the intent through three rewrites that ask the package manager
 * whether any activity can handle it.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.reader.R;
import com.google.android.feeds.widget.BaseFeedAdapter;

import java.util.List;

public class EnclosuresAdapter extends BaseFeedAdapter {

    private static final String TAG = "EnclosuresAdapter";

    /**
     * Column order must match COLUMN_HREF and COLUMN_TYPE below; changing it breaks both bindView
     * and newIntent.
     */
    private static final String[] PROJECTION = {
            "_id",
            "href",
            "type"
    };

    private static final int COLUMN_HREF = 1;
    private static final int COLUMN_TYPE = 2;

    /**
     * Null or unmatched types get the generic icon, so "video/mp4" and
     * "application/x-shockwave-flash" both map to the video icon, while "text/html" maps to the
     * other icon.
     */
    private static int getImageResource(String mtype) {
        final int image_id;
        if (mtype != null && mtype.startsWith("audio/")) {
            image_id = R.drawable.enclosure_audio;
        } else if (mtype != null && mtype.startsWith("image/")) {
            image_id = R.drawable.enclosure_picture;
        } else if (mtype != null && mtype.startsWith("video/") ||
                "application/x-shockwave-flash".equals(mtype)) {
            image_id = R.drawable.enclosure_video;
        } else {
            image_id = R.drawable.enclosure_other;
        }
        return image_id;
    }

    public EnclosuresAdapter(Context context, int queryId) {
        super(context, queryId);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.enclosure, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String href = cursor.getString(COLUMN_HREF);
        String type = cursor.getString(COLUMN_TYPE);
        final ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
        iconView.setImageResource(getImageResource(type));
        final TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(href);
    }

    /**
     * A null URI empties the adapter instead of running a query.
     */
    public void changeUri(Uri uri) {
        if (uri != null) {
            changeQuery(uri, PROJECTION, null, null, null);
        } else {
            clear();
        }
    }

    /**
     * Returns null when the href is empty. Otherwise the intent carries the href, plus the type
     * when one is present, and the caller must handle the null case.
     */
    public Intent newIntent(String action, Cursor cursor) {
        final Intent intent;
        final String href = cursor.getString(COLUMN_HREF);
        final String type = cursor.getString(COLUMN_TYPE);
        if (TextUtils.isEmpty(href)) {
            Log.e(TAG, "Cannot open link with null href");
            intent = null;
        } else {
            Uri data = Uri.parse(href);
            intent = new Intent(action);
            if (!TextUtils.isEmpty(type)) {
                intent.setDataAndType(data, type);
            } else {
                intent.setData(data);
            }

            // Order matters here: the YouTube rewrite runs before the flash check, and setData
            // clears the type, so a rewritten YouTube intent no longer matches the flash
            // conditions.
            processImageIntent(intent);
            processYouTubeIntent(intent);
            processFlashIntent(intent);
        }
        return intent;
    }

    /**
     * Resets the data of an image view intent when no activity is
     * available to handle it.
     */
    private void processImageIntent(Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        final String type = intent.getType();
        if (Intent.ACTION_VIEW.equals(action) &&
                data != null &&
                type != null &&
                type.startsWith("image/") &&
                !hasActivityForIntent(intent)) {
            // Intent.setData clears the type set earlier, so the URI stays but resolution no
            // longer needs an image handler.
            intent.setData(data);
        }
    }

    /**
     * Resets the data of a flash view intent when no activity is available
     * to handle it but a flash plugin is installed.
     */
    private void processFlashIntent(Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        final String type = intent.getType();
        if (Intent.ACTION_VIEW.equals(action) &&
                data != null &&
                type != null &&
                type.equals("application/x-shockwave-flash") &&
                !hasActivityForIntent(intent) &&
                isFlashPluginInstalled()) {
            // As with images, setData drops the flash type so the intent resolves on the URI
            // alone.
            intent.setData(data);
        }
    }

    /**
     * Rewrites an unhandled YouTube flash link to open in a YouTube player,
     * if one is installed. Otherwise, rewrites it to the YouTube watch page.
     */
    private void processYouTubeIntent(Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        final String type = intent.getType();
        if (Intent.ACTION_VIEW.equals(action) && data != null && type != null) {
            final String authority = data.getAuthority();
            final String path = data.getPath();
            if (type.equals("application/x-shockwave-flash") &&
                    authority != null && authority.equals("www.youtube.com") &&
                    path != null && path.startsWith("/v/") &&
                    !hasActivityForIntent(intent)) {
                List<String> segments = data.getPathSegments();
                if (segments.size() >= 2) {
                    String videoId = segments.get(1);
                    int index = videoId.indexOf('&');
                    if (index != -1) {
                        videoId = videoId.substring(0, index);
                    }
                    // setData also clears the flash type, so the check below asks only whether
                    // some activity handles the vnd.youtube URI.
                    intent.setData(Uri.parse("vnd.youtube:" + videoId));
                    if (!hasActivityForIntent(intent)) {
                        intent.setData(Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                    }
                }
            }
        }
    }

    private boolean hasActivityForIntent(Intent intent) {
        final Context context = getContext();
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, which
        // startActivity needs.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    private boolean isPackageInstalled(String packagename) {
        final Context context = getContext();
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Flags of 0 only test that the package exists; a missing package throws
            // NameNotFoundException, which maps to false.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True if either of the two listed packages is present.
     */
    private boolean isFlashPluginInstalled() {
        return isPackageInstalled("com.adobe.flashplayer") ||
            isPackageInstalled("com.google.tv.chrome");
    }

}
