/*
 * Callbacks for an item's image context-menu actions, each returning a boolean result.
 */
package com.google.android.apps.reader.widget;

public interface ItemContextMenuListener {
    public boolean onViewImageMenuItemClick(String uri);
    public boolean onViewImageCaptionMenuItemClick(String uri, String mimetype, String itemLink);
}
