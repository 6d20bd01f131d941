// Replaces com.google.android.imageloader.ImageLoader, an outside library class that can't be had
// here: it loads images off the main thread and binds them to ImageViews.
package com.google.android.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads the images of URIs that a ContentResolver opens (content://, file://), keeps the bitmaps
 * and the failures, and binds them to ImageViews. Used on the main thread; the application hands
 * out its instance under the system service name {@link #IMAGE_LOADER_SERVICE}.
 */
public final class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static final String IMAGE_LOADER_SERVICE = "com.google.android.imageloader";

    /** How many bitmaps are kept. */
    private static final int CACHE_SIZE = 256;

    /** What {@link ImageLoader#bind} did. */
    public enum BindResult {
        /** The image was there and is set on the view. */
        OK,
        /** The image is loading; it is set on the view when it is there. */
        LOADING,
        /** The image could not be loaded. */
        ERROR
    }

    private final ContentResolver mResolver;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LruCache<String, Bitmap> mBitmaps = new LruCache<String, Bitmap>(CACHE_SIZE);

    private final Set<String> mErrors = new HashSet<String>();

    private final Set<String> mLoading = new HashSet<String>();

    /** The URI each view waits for. */
    private final Map<ImageView, String> mBindings = new WeakHashMap<ImageView, String>();

    public ImageLoader(ContentResolver resolver) {
        mResolver = resolver;
    }

    /**
     * The application's ImageLoader.
     */
    public static ImageLoader get(Context context) {
        final ImageLoader loader = (ImageLoader) context.getApplicationContext()
                .getSystemService(IMAGE_LOADER_SERVICE);
        if (loader == null) {
            throw new IllegalStateException("The application has no " + IMAGE_LOADER_SERVICE);
        }
        return loader;
    }

    /**
     * Sets the image of the URI on the view, or starts loading it. When a load ends, the view
     * gets the image (unless it was bound or unbound since) and the adapter is told to redraw.
     */
    public BindResult bind(BaseAdapter adapter, ImageView view, String uri) {
        final Bitmap bitmap = mBitmaps.get(uri);
        if (bitmap != null) {
            mBindings.remove(view);
            view.setImageBitmap(bitmap);
            return BindResult.OK;
        }
        if (mErrors.contains(uri)) {
            mBindings.remove(view);
            return BindResult.ERROR;
        }
        mBindings.put(view, uri);
        if (mLoading.add(uri)) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Load(adapter, uri));
        }
        return BindResult.LOADING;
    }

    /**
     * The view waits for no image any more.
     */
    public void unbind(ImageView view) {
        mBindings.remove(view);
    }

    /** Called on the main thread; bitmap is null when the load failed. */
    private void onLoaded(BaseAdapter adapter, String uri, Bitmap bitmap) {
        mLoading.remove(uri);
        if (bitmap != null) {
            mBitmaps.put(uri, bitmap);
        } else {
            mErrors.add(uri);
        }
        for (Iterator<Map.Entry<ImageView, String>> i = mBindings.entrySet().iterator();
                i.hasNext();) {
            final Map.Entry<ImageView, String> binding = i.next();
            if (uri.equals(binding.getValue())) {
                if (bitmap != null) {
                    binding.getKey().setImageBitmap(bitmap);
                }
                i.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private final class Load implements Runnable {

        private final BaseAdapter mAdapter;

        private final String mUri;

        Load(BaseAdapter adapter, String uri) {
            mAdapter = adapter;
            mUri = uri;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                // ContentResolver opens only content, android.resource and file URIs, so an http
                // URL throws FileNotFoundException here and stays an ERROR. The real loader
                // fetches such URLs over the network.
                final InputStream in = mResolver.openInputStream(Uri.parse(mUri));
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "Failed to load " + mUri, e);
            } catch (RuntimeException e) {
                Log.w(TAG, "Failed to load " + mUri, e);
            }
            final Bitmap result = bitmap;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLoaded(mAdapter, mUri, result);
                }
            });
        }
    }
}
