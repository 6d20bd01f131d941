/*
 * Loads subscription bundles and service definitions from raw protocol buffer resources, and maps
 * reader stream identifiers to shortcut labels and launcher icons. Every public lookup reopens and
 * re-parses its raw resource through getLocaleGroup, so no parsed data is kept between calls. The
 * stream checks run in a fixed order, and the fallback is the stream string itself or the folder
 * icon.
 */
package com.google.android.apps.reader.res;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.feedreader.rpc.Storage.SubscriptionBundles.LocaleGroup;
import com.google.feedreader.rpc.Storage.SubscriptionBundles.LocaleGroup.Bundle;
import com.google.feedreader.rpc.Storage.SubscriptionBundles.LocaleGroup.ServiceDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ReaderResources {

    /**
     * Parses the whole resource into a LocaleGroup. The finally block closes the stream whether
     * parsing succeeds or throws. An IOException is rethrown as an unchecked RuntimeException, so
     * callers never handle checked errors.
     */
    private static LocaleGroup getLocaleGroup(Resources res, int resId) {
        try {
            InputStream in = res.openRawResource(resId);
            try {
                return LocaleGroup.parseFrom(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<Bundle> getBundles(Resources res) {
        LocaleGroup group = getLocaleGroup(res, R.raw.bundles);
        return group.getBundleList();
    }

    /**
     * The id is a position in the bundle list, not a field of a bundle. An id outside 0 to size
     * minus one throws IndexOutOfBoundsException.
     */
    public static Bundle getBundle(Resources res, int id) {
        LocaleGroup group = getLocaleGroup(res, R.raw.bundles);
        return group.getBundleList().get(id);
    }

    /**
     * Keeps only the services whose search flag equals the argument, in resource order. With false
     * the search services are dropped; with true only they remain.
     */
    private static List<ServiceDefinition> getServices(Resources res, boolean search) {
        LocaleGroup group = getLocaleGroup(res, R.raw.services);
        List<ServiceDefinition> list = group.getServiceDefinitionList();
        List<ServiceDefinition> services = new ArrayList<ServiceDefinition>(list.size());
        for (ServiceDefinition service : list) {
            if (search == service.getSearch()) {
                services.add(service);
            }
        }
        return services;
    }

    public static List<ServiceDefinition> getServices(Resources res) {
        return getServices(res, false);
    }

    public static List<ServiceDefinition> getSearchServices(Resources res) {
        return getServices(res, true);
    }

    /**
     * Checks run in this order and the first match wins. A stream that matches none of them is
     * returned unchanged as its own label.
     */
    public static String getShortcutLabel(Context context, String stream) {
        if (ReaderStream.isReadingList(stream)) {
            return context.getString(R.string.shortcut_reading_list);
        }
        if (ReaderStream.isStarred(stream)) {
            return context.getString(R.string.shortcut_starred);
        }
        if (ReaderStream.isMyStuff(stream)) {
            return context.getString(R.string.shortcut_self);
        }
        if (ReaderStream.isBroadcast(stream)) {
            return context.getString(R.string.shortcut_broadcast);
        }
        if (ReaderStream.isNotes(stream)) {
            return context.getString(R.string.shortcut_created);
        }
        if (ReaderStream.isFollowing(stream)) {
            return context.getString(R.string.shortcut_following);
        }
        return stream;
    }

    /**
     * Subscriptions and web feeds are tested first, then starred, then labels. childCount matters
     * only for labels, and any other stream gets the folder icon.
     */
    public static int getShortcutIconResource(String stream, int childCount) {
        if (ReaderStream.isSubscription(stream) || ReaderStream.isWebFeed(stream)) {
            return R.drawable.ic_launcher_shortcut_subscription;
        } else if (ReaderStream.isStarred(stream)) {
            return R.drawable.ic_launcher_shortcut_starred;
        } else if (ReaderStream.isLabel(stream)) {
            // A label without children is shown as a tag, otherwise as a folder.
            return childCount == 0
                    ? R.drawable.ic_launcher_shortcut_tag
                    : R.drawable.ic_launcher_shortcut_folder;
        }

        return R.drawable.ic_launcher_shortcut_folder;
    }

    private ReaderResources() {
    }

}
