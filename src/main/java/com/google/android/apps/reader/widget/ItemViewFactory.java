package com.google.android.apps.reader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.apps.reader.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the view of one item page: the WebView of layout item_content. Its tag is the map that
 * ItemViewBinder fills; once a page has loaded, the page's script puts the map's parts into it.
 * Links open through {@link ItemViewUri}, long presses show {@link ItemContextMenu}, and load
 * progress goes to the activity when it is an {@link OnProgressChangeListener}.
 */
public final class ItemViewFactory {

    /**
     * Told of the load progress (0 to 100) of the item pages of an activity.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(WebView view, int newProgress);
    }

    /** Keys of the view's data and the ids of the page parts they fill (see raw/item_js). */
    private static final String[][] PARTS = {
            { "titleHtml", "title" },
            { "subtitleHtml", "subtitle" },
            { "likedByHtml", "liked" },
            { "sharedByHtml", "shared" },
            { "annotationHtml", "annotation" },
    };

    private ItemViewFactory() {
    }

    static WebView createView(LayoutInflater inflater, ViewGroup parent) {
        WebView view = (WebView) inflater.inflate(R.layout.item_content, parent, false);
        view.setTag(new HashMap<String, Object>());
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new ItemClient());
        view.setWebChromeClient(new ProgressClient());
        ItemContextMenu contextMenu = new ItemContextMenu();
        view.setOnCreateContextMenuListener(contextMenu);
        view.setOnLongClickListener(contextMenu);
        return view;
    }

    private static final class ItemClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ItemViewUri.open(view.getContext(), url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) view.getTag();
            for (String[] part : PARTS) {
                Object html = data.get(part[0]);
                if (html != null) {
                    view.loadUrl("javascript:setItemHtml('" + part[1] + "', "
                            + JSONObject.quote(html.toString()) + ")");
                }
            }
        }
    }

    private static final class ProgressClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Context context = view.getContext();
            if (context instanceof OnProgressChangeListener) {
                ((OnProgressChangeListener) context).onProgressChanged(view, newProgress);
            }
        }
    }
}
