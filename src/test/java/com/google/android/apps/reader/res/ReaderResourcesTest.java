/*
 * Checks that the app's service definitions split into search services and all other services.
 * getSearchServices must give only entries marked as search, each with a %1 placeholder in its URL
 * pattern. getServices must give only entries that are not marked as search.
 */
package com.google.android.apps.reader.res;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.google.feedreader.rpc.Storage.SubscriptionBundles.LocaleGroup.ServiceDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderResourcesTest {

    private final Resources mResources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void servicesSplitIntoSearchAndOtherServices() {
        List<ServiceDefinition> search = ReaderResources.getSearchServices(mResources);
        List<ServiceDefinition> other = ReaderResources.getServices(mResources);
        // Both lists must be non-empty, or the loops below would pass without checking anything.
        assertTrue(!search.isEmpty() && !other.isEmpty());
        for (ServiceDefinition service : search) {
            assertTrue(service.getSearch());
            // SubscribeActivity formats the pattern after turning %1 into %s.
            assertTrue(service.getUrlPattern().contains("%1"));
        }
        for (ServiceDefinition service : other) {
            assertTrue(!service.getSearch());
        }
    }
}
