/*
 * Builds and drives the long-press context menu for a WebView that shows an item's HTML.
 * onLongClick opens the menu only over images. onCreateContextMenu inflates one menu resource,
 * then turns on a link group and an image group based on the WebView's hit-test result, and
 * attaches fresh listener objects to their items each time. Link actions fetch the focused link's
 * URL asynchronously through a Handler message. Image actions use the hit-test URL plus the img
 * tag's title and alt, found by re-reading the item's HTML from the "htmlUri" entry that
 * ItemViewBinder keeps in the WebView's tag map.
 */
package com.google.android.apps.reader.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.util.SystemService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class ItemContextMenu implements View.OnCreateContextMenuListener, View.OnLongClickListener {

    /**
     * Tag shared by every log call in this file, including those in the nested classes.
     */
    private static final String TAG = "WebViewContextMenu";
    /**
     * Size in bytes of the buffer wrapped around the HTML stream before it is parsed.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Serves all three link items with one object. A click asks the WebView for the focused link,
     * and the reply arrives later on mHandler carrying the clicked item's id, so handleMessage can
     * pick the action.
     */
    private static class AnchorListener implements Handler.Callback,
            MenuItem.OnMenuItemClickListener {

        /**
         * Message what code for a requestFocusNodeHref reply; any other code is reported as
         * unhandled.
         */
        private static final int HREF = 1;

        private final WebView mWebView;
        private final Handler mHandler;

        public AnchorListener(WebView webView) {
            mWebView = webView;
            // The Handler binds to the Looper of the thread running this constructor, which is
            // where replies are delivered; the constructor runs from onCreateContextMenu.
            mHandler = new Handler(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // arg1 carries the clicked item id; the WebView fills the message's data bundle with
            // "url" and "title" before sending it back.
            mWebView.requestFocusNodeHref(mHandler.obtainMessage(
                    HREF, item.getItemId(), 0, null));
            return true;
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
            case HREF:
                final String url = (String) msg.getData().get("url");
                final String title = (String) msg.getData().get("title");
                // A null or empty url, for example when no link has focus, leaves the message
                // unhandled and runs no action.
                if (url == null || url.length() == 0) {
                    handled = false;
                } else {
                    // An id other than the three link items runs nothing but the message is still
                    // reported as handled.
                    switch (msg.arg1) {
                    case R.id.menu_link_open:
                        open(url);
                        break;
                    case R.id.menu_link_share:
                        share(url, title);
                        break;
                    case R.id.menu_link_copy:
                        copy(url);
                        break;
                    }
                    handled = true;
                }
                break;
            default:
                handled = false;
                break;
            }
            return handled;
        }

        private void open(String url) {
            Context context = mWebView.getContext();
            ItemViewUri.open(context, url);
        }

        private void share(String url, String title) {
            Context context = mWebView.getContext();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // A chooser with no title is shown, so the user picks the target app even when a
            // default handler exists.
            intent = Intent.createChooser(intent, null);
            context.startActivity(intent);
        }

        private void copy(String value) {
            Context context = mWebView.getContext();
            SystemService.getClipboardManager(context).setText(value);
        }
    }

    /**
     * Copies a string fixed when the menu was built (the image URL) to the clipboard, whatever
     * item was clicked.
     */
    private static class CopyListener implements MenuItem.OnMenuItemClickListener {

        private final Context mContext;
        private final String mText;

        public CopyListener(Context context, String text) {
            mContext = context;
            mText = text;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            SystemService.getClipboardManager(mContext).setText(mText);
            return true;
        }
    }

    /**
     * Sets the wallpaper from an image URL off the main thread behind a cancelable progress
     * dialog. The same object is the menu item's click listener, so a click runs execute.
     */
    private static class SetWallpaperTask extends AsyncTask<Void,Void,Void>
            implements DialogInterface.OnCancelListener, MenuItem.OnMenuItemClickListener {

        private final Context mContext;
        private final String mUrl;
        private final ProgressDialog mWallpaperProgress;

        public SetWallpaperTask(Context context, String url) {
            mContext = context;
            mUrl = url;
            CharSequence message = context.getText(R.string.progress_dialog_setting_wallpaper);
            mWallpaperProgress = new ProgressDialog(context);
            mWallpaperProgress.setIndeterminate(true);
            mWallpaperProgress.setMessage(message);
            mWallpaperProgress.setCancelable(true);
            // Cancelling the dialog calls onCancel below, which flags the task as cancelled.
            mWallpaperProgress.setOnCancelListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // An AsyncTask can run only once, so a new task is created each time the menu is built
            // rather than reused.
            execute();
            return true;
        }

        private Drawable getWallpaper() {
            return mContext.getWallpaper();
        }

        private boolean setWallpaper(String url) {
            try {
                // The stream is closed in finally whether or not setting the wallpaper succeeds;
                // any IOException, including from opening or closing, returns false.
                InputStream in = new URL(url).openStream();
                try {
                    mContext.setWallpaper(in);
                } finally {
                    in.close();
                }
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Failed to set wallpaper", e);
                return false;
            }
        }

        // Draws the previous wallpaper into a bitmap and sets it again.
        private boolean restoreWallpaper(Drawable wallpaper) {
            // The intrinsic size becomes the bitmap size and the drawable is drawn into exactly
            // that area, so the whole image is captured.
            int w = wallpaper.getIntrinsicWidth();
            int h = wallpaper.getIntrinsicHeight();
            // RGB_565 uses 2 bytes per pixel and no alpha, so 480x800 takes 768000 bytes.
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bm);
            wallpaper.setBounds(0, 0, w, h);
            wallpaper.draw(canvas);
            try {
                mContext.setWallpaper(bm);
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Failed to restore wallpaper", e);
                return false;
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // false does not interrupt the background work; doInBackground finishes the download
            // and checks isCancelled afterwards.
            cancel(false);
        }

        @Override
        protected void onPreExecute() {
            mWallpaperProgress.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Captured before the new image is applied so it can be put back.
            Drawable wallpaper = getWallpaper();
            // The new wallpaper is always applied first and then undone when setting failed or the
            // user cancelled meanwhile, so a cancel reverts the change rather than stopping it;
            // isCancelled is checked only after a successful set.
            if (!setWallpaper(mUrl) || isCancelled()) {
                restoreWallpaper(wallpaper);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A cancel has already closed the dialog, so it is only dismissed when still showing.
            if (mWallpaperProgress.isShowing()) {
                mWallpaperProgress.dismiss();
            }
        }
    }

    /**
     * Shows the image's title and alt text in a dialog; src is required because it is the fallback
     * dialog title.
     */
    private static class ViewCaptionListener implements MenuItem.OnMenuItemClickListener {

        private final Context mContext;
        private final String mSrc;
        private final String mTitle;
        private final String mAlt;

        public ViewCaptionListener(Context context, String src, String title, String alt) {
            if (context == null) {
                throw new NullPointerException();
            }
            if (src == null) {
                throw new NullPointerException();
            }
            mContext = context;
            mSrc = src;
            mTitle = title;
            mAlt = alt;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled;
            Context context = mContext;
            String src = mSrc;
            String title = mTitle;
            String alt = mAlt;
            boolean hasTitle = !TextUtils.isEmpty(title);
            boolean hasAlt = !TextUtils.isEmpty(alt);
            // Worked cases: title "Sunset" and alt "Beach" give dialog title "Beach" and message
            // "Sunset"; both "Sunset" give title src and message "Sunset"; alt only gives title
            // src and the alt as message; neither returns false with no dialog.
            if (hasTitle || hasAlt) {
                boolean titleShowsAlt = hasAlt && hasTitle && !alt.equals(title);
                String captionTitle = titleShowsAlt ? alt : src;
                String captionText = hasTitle ? title : alt;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(captionTitle);
                builder.setMessage(captionText);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }

    }

    /**
     * SAX handler that remembers the attributes of an element with a given tag name whose given
     * attribute equals a given value; findAttributes is the only entry point.
     */
    private static class AttributesResolver extends DefaultHandler {

        public static Attributes findAttributes(InputStream in, String enc,
                String tagName, String attrName, String attrValue) {
            // Null is returned when the parse throws for any reason, including the parser class
            // being absent at runtime; otherwise the matching element's attributes, or null when
            // nothing matched.
            Attributes attributes;
                try {
                    AttributesResolver handler =
                        new AttributesResolver(tagName, attrName, attrValue);
                    parse(in, enc, handler);
                    attributes = handler.mAttributes;
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse HTML", e);
                    attributes = null;
                }
            return attributes;
        }

        // Runs the TagSoup HTML parser through reflection.
        private static void parse(InputStream in, String enc, ContentHandler handler)
                throws Exception {
            // Loading the class by name means a missing parser library only shows up here as an
            // exception, which findAttributes catches.
            Class<?> clazz = Class.forName("org.ccil.cowan.tagsoup.Parser");
            Method parse = clazz.getMethod("parse", InputSource.class);
            Method setContentHandler = clazz.getMethod("setContentHandler", ContentHandler.class);
            Object parser = clazz.newInstance();
            setContentHandler.invoke(parser, handler);
            // The bytes are decoded with the caller's encoding, and the parser reports each
            // element it reads to handler.startElement.
            parse.invoke(parser, new InputSource(new InputStreamReader(in, enc)));
        }

        private final String mTagName;
        private final String mAttributeName;
        private final String mAttributeValue;
        private Attributes mAttributes;

        private AttributesResolver(String tagName, String attributeName,
                String attributeValue) {
            if (tagName == null) {
                throw new NullPointerException("Tag name is null");
            }
            if (attributeName == null) {
                throw new NullPointerException("Attribute name is null");
            }
            if (attributeValue == null) {
                throw new NullPointerException("Attribute value is null");
            }
            // Names are lowercased so they compare with lowercase qName values; a qName reported
            // in other case does not match. The value is kept as given and must match exactly,
            // case included.
            mTagName = tagName.toLowerCase();
            mAttributeName = attributeName.toLowerCase();
            mAttributeValue = attributeValue;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) {
            // Each match overwrites mAttributes, so when several elements match, the last one in
            // the document wins.
            if (mTagName.equals(qName)) {
                String attrValue = attributes.getValue(mAttributeName);
                if (mAttributeValue.equals(attrValue)) {
                    mAttributes = attributes;
                }
            }
        }
    }

    /**
     * Opens the image URL in whatever activity handles ACTION_VIEW, passing this app's package
     * name in the "com.android.browser.application_id" extra.
     */
    private static class ViewImageListener implements MenuItem.OnMenuItemClickListener {

        private final Context mContext;
        private final String mUrl;

        public ViewImageListener(Context context, String url) {
            if (context == null) {
                throw new NullPointerException();
            }
            if (url == null) {
                throw new NullPointerException();
            }
            mContext = context;
            mUrl = url;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Uri uri = Uri.parse(mUrl);
            String packageName = mContext.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("com.android.browser.application_id", packageName);
            mContext.startActivity(intent);
            return true;
        }
    }

    /**
     * Re-reads the item's HTML from the "htmlUri" entry that ItemViewBinder.bindView puts in the
     * WebView's tag map, and finds the img element whose src equals url exactly. Returns null when
     * opening the stream throws IOException or no element matches.
     */
    private static Attributes findImageAttributes(WebView webView, String url) {
        try {
            Context context = webView.getContext();
            ContentResolver resolver = context.getContentResolver();
            @SuppressWarnings("unchecked")
            Map<String,Object> data = (Map<String,Object>) webView.getTag();
            Uri htmlUri = (Uri) data.get("htmlUri");
            InputStream in = resolver.openInputStream(htmlUri);
            try {
                in = new BufferedInputStream(in, BUFFER_SIZE);
                String enc = "UTF-8";
                String tag = "img";
                String attr = "src";
                String value = url;
                // The HTML is read as UTF-8; the stream is closed in finally after findAttributes
                // returns, and parse errors are already caught inside findAttributes.
                return AttributesResolver.findAttributes(in, enc, tag, attr, value);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "onCreateContextMenu: Failed to read HTML", e);
            return null;
        }
    }

    /**
     * Opens the context menu only for a press on an image whose hit-test extra is non-null; in
     * every other case it returns false so the press is not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean handled;
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            switch (hitTestResult.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                Object data = hitTestResult.getExtra();
                if (data != null) {
                    view.showContextMenu();
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
                break;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            // With no hit-test result nothing is inflated and the menu stays empty.
            if (hitTestResult == null) {
                return;
            }
            Context context = v.getContext();
            MenuInflater inflater = new MenuInflater(context);
            // The whole menu is inflated each time and the two switches below turn groups on
            // independently, so an image inside a link (SRC_IMAGE_ANCHOR_TYPE) gets both the link
            // and the image groups.
            inflater.inflate(R.menu.html_context, menu);
            switch (hitTestResult.getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // A null extra still binds the link actions, because AnchorListener asks the
                // WebView for the link URL itself when an item is clicked.
                String url = hitTestResult.getExtra();
                // Links to local content get no link actions.
                if (url == null || !url.startsWith("content:")) {
                    bindLinkContextMenuGroup(menu, webView);
                }
                break;
            }
            switch (hitTestResult.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                String imageHref = hitTestResult.getExtra();
                // A null extra cannot be matched against img tags, so the image group stays off.
                if (imageHref == null) {
                    Log.e(TAG, "onCreateContextMenu: HitTestResult extra is null");
                    break;
                }
                // Parses the item's HTML on the calling thread every time the menu is built.
                Attributes attributes  = findImageAttributes(webView, imageHref);
                // When the img tag is not found, the whole image group stays off, view and
                // wallpaper items included.
                if (attributes != null) {
                    String title = attributes.getValue("title");
                    String alt = attributes.getValue("alt");
                    bindImageContextMenuGroup(menu, context, imageHref, title, alt);
                } else {
                    Log.e(TAG, "onCreateContextMenu: Attributes not found");
                }
                break;
            }
        }
    }

    /**
     * One AnchorListener serves all three link items and tells them apart by item id.
     */
    private void bindLinkContextMenuGroup(ContextMenu menu, WebView webView) {
        menu.setGroupVisible(R.id.group_link, true);
        MenuItem open = menu.findItem(R.id.menu_link_open);
        MenuItem copy = menu.findItem(R.id.menu_link_copy);
        MenuItem share = menu.findItem(R.id.menu_link_share);
        MenuItem.OnMenuItemClickListener listener = new AnchorListener(webView);
        open.setOnMenuItemClickListener(listener);
        copy.setOnMenuItemClickListener(listener);
        share.setOnMenuItemClickListener(listener);
    }

    /**
     * Turns on the image group, binds fresh listeners for it, and titles the menu with the alt
     * text when that adds something beyond the title, otherwise with the image URL.
     */
    private void bindImageContextMenuGroup(ContextMenu menu, Context context, String imageHref,
            String title, String alt) {
        menu.setGroupVisible(R.id.group_image, true);
        boolean hasTitle = !TextUtils.isEmpty(title);
        boolean hasAlt = !TextUtils.isEmpty(alt);
        // Example: alt "Beach" with no title puts "Beach" in the header, while the caption dialog
        // would use the URL as its title; alt equal to the title puts the URL in the header.
        boolean headerShowsAlt = hasAlt && !alt.equals(title);
        boolean captionEnabled = hasTitle || hasAlt;
        menu.setHeaderTitle(headerShowsAlt ? alt : imageHref);
        MenuItem view = menu.findItem(R.id.menu_image_view);
        MenuItem caption = menu.findItem(R.id.menu_image_caption);
        MenuItem copy = menu.findItem(R.id.menu_image_copy);
        MenuItem wallpaper = menu.findItem(R.id.menu_image_wallpaper);
        view.setOnMenuItemClickListener(new ViewImageListener(context, imageHref));
        caption.setOnMenuItemClickListener(new ViewCaptionListener(context, imageHref, title, alt));
        // Hidden when neither title nor alt has text, the same case in which ViewCaptionListener
        // shows nothing and returns false.
        caption.setVisible(captionEnabled);
        copy.setOnMenuItemClickListener(new CopyListener(context, imageHref));
        wallpaper.setOnMenuItemClickListener(new SetWallpaperTask(context, imageHref));
    }
}
