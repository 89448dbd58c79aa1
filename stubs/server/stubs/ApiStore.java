/*
 * Keeps all state in public maps and lists that callers change directly, with the constructor
 * loading the JSON reference arrays once and reset() clearing everything and reloading the seed
 * circles from circles.json. Ids come from one shared counter starting at 1000, and timestamps
 * from now(), which never repeats a value. A sign-in token's text before its first colon picks or
 * creates a user, newSession issues a random cookie for that user, and sessionUser turns the
 * cookie back into the user. Location lookups walk parentId links at most five levels up the
 * loaded locations array.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the ShareCircle app server's data (used by {@link ApiServer}): users and their sessions, items,
 * images, comments, likes, follows, circles, addresses, messages, news, settings and the records of reports,
 * feedback, share callbacks, notification acks and device tokens, all in memory; plus the reference lists
 * (categories, locations, qualities, exchange methods, brands, tags, keywords, seed circles) read from
 * stubs/server/data/*.json. Access it under {@code synchronized (store)} while the server runs.
 */
public class ApiStore {

    public static class User {
        public int id;
        public String key, name, mobile, email, gender, birthday;
        public String avatar, avatarS, avatarL;
        public boolean emailPublic, mobilePublic = true;
        /** Notification preferences by the form keys of POST /user/preferences; absent = true. */
        public final Map<String, Boolean> preferences = new LinkedHashMap<>();
        /** Followed ("private") categories. */
        public final Set<Integer> categories = new LinkedHashSet<>();
        public final Set<Integer> circles = new LinkedHashSet<>();
        public final Set<Integer> followings = new LinkedHashSet<>();
        /** Signed-in users who opened this user's profile. */
        public final Set<Integer> viewedBy = new LinkedHashSet<>();
        /** deviceToken -> deviceType, from POST /user/deviceToken. */
        public final Map<String, String> deviceTokens = new LinkedHashMap<>();
    }

    public static class Item {
        public int itemId, ownerId, categoryId, brandId, qualityId, exchangeMethodId, addressId, locationId;
        public String title, description, status = "active", address = "";
        public float price = -1;
        public double latitude, longitude;
        /** ItemPics objects: originalUrl, thumbnailSmall, thumbnailLarge, thumbnailLarge2x. */
        public List<Map<String, String>> pics = new ArrayList<>();
        public long created;
        /** A vendor's item (null: a user's): the vendor and its page of the item. */
        public Integer vendorId;
        public String vendorName, referer;
        public final Set<Integer> likers = new LinkedHashSet<>();
        public final Set<Integer> reporters = new LinkedHashSet<>();
    }

    public static class Comment {
        public int id, itemId, userId, repliedUserId;
        public String content;
        public long created;
    }

    public static class Circle {
        public int circleId, userId, locationId;
        public String type, name, pinyin, address, description;
        public double lat, longitude;
    }

    public static class Address {
        public int addressId, userId, locationId;
        public String address, zipcode, note;
        public double lat, lng;
        public boolean isPrimary;
    }

    /** A private message. */
    public static class Message {
        public int id, senderId, receiverId, itemId;
        public String content;
        public long created;
        public boolean read;
    }

    /** A comment or like on a user's item, for that user. */
    public static class News {
        /** repliedUserId: the user a comment replies to, 0 for none. */
        public int id, userId, actorId, itemId, repliedUserId;
        public String type, content;
        public long created;
        public boolean read;
    }

    public static class Image {
        public int id, userId;
        public boolean avatar;
        public String fileName, contentType;
        public byte[] bytes;
    }

    /** What the server only keeps: a report, feedback, share callback, notification ack. */
    public static class Record {
        public String kind;
        public int userId;
        public Map<String, String> fields;
        public long created;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Sign-in user key (sign-in token up to its first ':') -> user. */
    public final Map<String, User> usersByKey = new LinkedHashMap<>();
    /** XCIRCLE_TOKEN cookie value -> user id. */
    public final Map<String, Integer> sessions = new LinkedHashMap<>();
    public final Map<Integer, Item> items = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<Integer, Circle> circles = new LinkedHashMap<>();
    public final Map<Integer, Address> addresses = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<News> news = new ArrayList<>();
    public final Map<Integer, Image> images = new LinkedHashMap<>();
    public final List<Record> records = new ArrayList<>();

    public final JsonArray categories, locations, qualities, exchangeMethods, brands, tags, keywords;

    /** GET /os/app/version answers these. */
    public String latestAndroid = "1.0", latestIos = "1.0", latestAndroidDesc = "";
    /** Radius of the showNearby feed filter. */
    public double nearbyKm = 50;
    /** POST /image answers HTTP 500 this many times (storage failing), then stores again. */
    public int failingUploads;

    private int nextId = 1000;
    private long clock;

    public ApiStore() {
        categories = load("categories.json");
        locations = load("locations.json");
        qualities = load("qualities.json");
        exchangeMethods = load("exmethods.json");
        brands = load("brands.json");
        tags = load("tags.json");
        keywords = load("keywords.json");
        reset();
    }

    /** Back to the start: the seed circles and no users, sessions, items, messages, news, images or records. */
    public synchronized void reset() {
        for (Map<?, ?> m : List.of(users, usersByKey, sessions, items, comments, circles, addresses, images)) m.clear();
        messages.clear();
        news.clear();
        records.clear();
        for (JsonElement e : load("circles.json")) {
            Circle c = StubServer.GSON.fromJson(e, Circle.class);
            circles.put(c.circleId, c);
        }
        latestAndroid = "1.0";
        latestIos = "1.0";
        latestAndroidDesc = "";
        failingUploads = 0;
    }

    public synchronized int nextId() {
        return nextId++;
    }

    /** Strictly increasing milliseconds, so that newest-first orders are stable. */
    public synchronized long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** The user of a sign-in token (created on first sign-in), or null for a blank token. */
    public synchronized User signIn(String token) {
        if (token == null || token.trim().isEmpty()) return null;
        int colon = token.indexOf(':');
        String key = colon < 0 ? token : token.substring(0, colon);
        User user = usersByKey.get(key);
        if (user == null) {
            user = new User();
            user.id = nextId();
            user.key = key;
            user.name = key;
            users.put(user.id, user);
            usersByKey.put(key, user);
        }
        return user;
    }

    /** Opens a session for the user; returns its XCIRCLE_TOKEN cookie value. */
    public synchronized String newSession(User user) {
        String cookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(cookie, user.id);
        return cookie;
    }

    public synchronized User user(String key) {
        return usersByKey.get(key);
    }

    public synchronized User sessionUser(String cookie) {
        Integer id = cookie == null ? null : sessions.get(cookie);
        return id == null ? null : users.get(id);
    }

    // ------------------------------------------------------------------ reference data

    public static JsonObject find(JsonArray list, String idField, int id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idField) && o.get(idField).getAsInt() == id) return o;
        }
        return null;
    }

    public static String name(JsonArray list, String idField, int id) {
        JsonObject o = find(list, idField, id);
        return o == null ? null : o.get("name").getAsString();
    }

    public JsonObject location(int id) {
        return find(locations, "locationId", id);
    }

    /** True when location {@code id} is {@code ancestor} or lies under it. */
    public boolean locatedIn(int id, int ancestor) {
        for (int i = 0; i < 5 && id > 0; i++) {
            if (id == ancestor) return true;
            JsonObject l = location(id);
            id = l == null ? 0 : l.get("parentId").getAsInt();
        }
        return false;
    }

    /** "上海 上海市 浦东新区 <text>": the names of the location and its parents, then the text. */
    public String fullAddress(int locationId, String text) {
        StringBuilder names = new StringBuilder();
        for (int i = 0, id = locationId; i < 5 && id > 0; i++) {
            JsonObject l = location(id);
            if (l == null) break;
            String n = l.get("name").getAsString();
            if (names.indexOf(n) < 0) names.insert(0, n);
            id = l.get("parentId").getAsInt();
        }
        return names + (text == null ? "" : text);
    }

    /**
     * The geocoder: the most specific location whose name (or the name without its last character, e.g. 浦东新区 →
     * 浦东新区/浦东新) appears in the address, or else in the region; null when none does.
     */
    public JsonObject geocode(String region, String address) {
        JsonObject best = bestMatch(address, 0);
        JsonObject inRegion = bestMatch(region, 0);
        if (best != null && inRegion != null && !locatedIn(best.get("locationId").getAsInt(),
                inRegion.get("locationId").getAsInt())) {
            JsonObject under = bestMatch(address, inRegion.get("locationId").getAsInt());
            best = under != null ? under : inRegion;
        }
        return best != null ? best : inRegion;
    }

    private JsonObject bestMatch(String text, int ancestor) {
        if (text == null || text.isEmpty()) return null;
        JsonObject best = null;
        for (JsonElement e : locations) {
            JsonObject l = e.getAsJsonObject();
            String n = l.get("name").getAsString();
            boolean hit = text.contains(n) || (n.length() > 2 && text.contains(n.substring(0, n.length() - 1)));
            if (hit && (ancestor == 0 || locatedIn(l.get("locationId").getAsInt(), ancestor))
                    && (best == null || l.get("level").getAsInt() > best.get("level").getAsInt())) {
                best = l;
            }
        }
        return best;
    }

    /** Reads stubs/server/data/NAME from the class path, else from the project directory found above the working
     * directory or above these classes. */
    static JsonArray load(String name) {
        try {
            InputStream in = ApiStore.class.getResourceAsStream("/stubs/server/data/" + name);
            if (in == null) in = ApiStore.class.getResourceAsStream("/data/" + name);
            if (in != null) {
                try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonArray();
                }
            }
            Path[] starts = {Paths.get(System.getProperty("user.dir")),
                    Paths.get(ApiStore.class.getProtectionDomain().getCodeSource().getLocation().toURI())};
            for (Path start : starts) {
                for (Path dir = start.toAbsolutePath(); dir != null; dir = dir.getParent()) {
                    Path file = dir.resolve("stubs/server/data/" + name);
                    if (Files.exists(file)) {
                        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray();
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubs/server/data/" + name, e);
        }
        throw new IllegalStateException("stubs/server/data/" + name + " not found");
    }
}
