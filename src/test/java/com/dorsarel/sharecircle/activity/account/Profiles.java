/*
 * Helpers shared by the profile tests: writing addresses and items into the stub server's store,
 * and the pull-up gesture that asks a list for its next page. Every store write happens under the
 * store's lock, and the ids come from the store's own counter.
 */
package com.dorsarel.sharecircle.activity.account;

import android.os.Looper;
import android.widget.ListView;

import com.dorsarel.sharecircle.activity.main.FeedTests;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Map;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.robolectric.Shadows.shadowOf;

/** Store set-up the profile tests share: users, their primary address and items, as the app would have made them. */
final class Profiles {
    private Profiles() {
    }

    static ApiStore store() {
        return ApiServer.shared().store();
    }

    /**
     * Every address made here is primary, and nothing else in the store is changed to match.
     */
    static void address(ApiStore.User u, int locationId, String text, double lat, double lng) {
        ApiStore s = store();
        synchronized (s) {
            ApiStore.Address a = new ApiStore.Address();
            a.addressId = s.nextId();
            a.userId = u.id;
            a.locationId = locationId;
            a.address = text;
            a.lat = lat;
            a.lng = lng;
            a.isPrimary = true;
            s.addresses.put(a.addressId, a);
        }
    }

    static ApiStore.Item item(ApiStore.User owner, String title, String status) {
        ApiStore s = store();
        synchronized (s) {
            ApiStore.Item it = new ApiStore.Item();
            it.itemId = s.nextId();
            it.ownerId = owner.id;
            it.title = title;
            it.status = status;
            // Each item gets the same exchange method, a creation time from the store's clock and
            // exactly one picture entry with all four picture keys.
            it.exchangeMethodId = 2;
            it.created = s.now();
            it.pics.add(Map.of("originalUrl", "", "thumbnailSmall", "", "thumbnailLarge", "", "thumbnailLarge2x", ""));
            s.items.put(it.itemId, it);
            return it;
        }
    }

    /** The user's gesture for the next page: scroll to the end of the list, then drag it up and let go. */
    static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // Selecting two positions from the end moves the list to its end, and the short idle lets
        // it lay out there before the drag starts.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drag runs from 20 pixels above the view's bottom to 620 pixels above it, a 600-pixel
        // pull upward.
        FeedTests.drag(view, view.getHeight() - 20f, view.getHeight() - 620f);
    }
}
