package com.google.android.apps.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.google.android.imageloader.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {

    @Test
    public void imagesBindThroughTheApplicationsLoader() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader loader = ImageLoader.get(activity);
        assertSame(activity.getApplication().getSystemService("com.google.android.imageloader"),
                loader);

        File file = new File(activity.getCacheDir(), "icon.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String uri = "file://" + file.getPath();
        BaseAdapter adapter = new SimpleAdapter(activity, new ArrayList<Map<String, ?>>(), 0,
                new String[0], new int[0]);
        ImageView view = new ImageView(activity);

        assertEquals(ImageLoader.BindResult.LOADING, loader.bind(adapter, view, uri));
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(ImageLoader.BindResult.OK, loader.bind(adapter, new ImageView(activity), uri));
    }
}
