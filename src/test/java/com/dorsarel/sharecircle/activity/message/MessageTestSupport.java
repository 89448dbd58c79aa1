/*
 * Seeds the shared stub store with items, messages and news rows the way the server would create
 * them, and reads a ListView's rows back as plain text. Every builder takes the store's lock,
 * takes an id from nextId and a time from now, then adds the row. Tests seed rows first, open a
 * screen, and compare rows(...) against the strings they expect.
 */
package com.dorsarel.sharecircle.activity.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import stubs.ApiServer;
import stubs.ApiStore;

/** Steps the messages tests share: store rows made as the server makes them, and the texts a list shows. */
final class MessageTestSupport {
    private MessageTestSupport() {
    }

    /**
     * Only id, owner, title and creation time are set, so every other field keeps the Item
     * default; the row is keyed by its new id in store.items.
     */
    static ApiStore.Item item(ApiStore.User owner, String title) {
        ApiStore store = ApiServer.shared().store();
        // nextId and the insert share one lock hold, so two builders running at once cannot take
        // the same id.
        synchronized (store) {
            ApiStore.Item it = new ApiStore.Item();
            it.itemId = store.nextId();
            it.ownerId = owner.id;
            it.title = title;
            it.created = store.now();
            store.items.put(it.itemId, it);
            return it;
        }
    }

    /**
     * Messages go into a list rather than a map, so their order is the order these calls were
     * made.
     */
    static ApiStore.Message message(ApiStore.User from, ApiStore.User to, String content) {
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            ApiStore.Message m = new ApiStore.Message();
            m.id = store.nextId();
            m.senderId = from.id;
            m.receiverId = to.id;
            m.content = content;
            m.created = store.now();
            store.messages.add(m);
            return m;
        }
    }

    /**
     * The news row belongs to the item's owner (userId comes from it.ownerId, not from actor), and
     * its time is 5000 below store.now(), so it sorts before rows made right after it.
     */
    static void news(ApiStore.User actor, ApiStore.Item it, String type, String content) {
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            ApiStore.News n = new ApiStore.News();
            n.id = store.nextId();
            n.userId = it.ownerId;
            n.actorId = actor.id;
            n.itemId = it.itemId;
            n.type = type;
            n.content = content;
            n.created = store.now() - 5000;
            store.news.add(n);
        }
    }

    /** The texts of each row the list's adapter shows (header and footer rows left out). */
    static List<String> rows(ListView list) {
        // Indices run from the header count to the count minus the footers: with 1 header, 5
        // entries and 1 footer, rows 1 to 3 are read. Each view is built fresh (null convertView),
        // and trim drops the trailing space that texts adds.
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            StringBuilder text = new StringBuilder();
            texts(adapter.getView(i, null, list), text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    /**
     * index counts from the first row after the headers, and the view is a new one, not the one on
     * screen.
     */
    static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /**
     * Depth-first walk that skips any view not VISIBLE along with its children; each TextView
     * (EditText and Button included) adds its text and one space.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
