/*
 * Answers HTTP calls from one in-memory ApiStore. handle turns each request into a Req: numeric
 * path segments go into ids and become {} in the route key, a body that is not multipart is read
 * as form pairs, and the cookie gives the session user. route switches on that key under the
 * store's lock, so each call reads and changes the store as one step, and the shape helpers turn
 * store objects into the maps sent as JSON; a Fail thrown in any route becomes the error answer.
 * Image fetches and geocoder lookups bypass the envelope and the session.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.ApiStore.Address;
import stubs.ApiStore.Circle;
import stubs.ApiStore.Comment;
import stubs.ApiStore.Image;
import stubs.ApiStore.Item;
import stubs.ApiStore.Message;
import stubs.ApiStore.News;
import stubs.ApiStore.User;

/**
 * Stands in for the ShareCircle app server (XCircleClient.BASE_URL) and for the Tencent geocoder that
 * APIConnectionManager.geoDecode calls: every endpoint the client calls, answered in its envelope
 * {"status":"SUCCEED","body":...} or {"status":"FAILED","body":{"error":{"code":..,"msg":[..]}}} (HTTP 200, as the
 * client reads errors only from a 200), with the XCIRCLE_TOKEN session cookie; a call that needs a session and has
 * none gets HTTP 401. The data lives in {@link ApiStore}. Uploaded images are served back under /images/.
 */
public class ApiServer extends StubServer {
    public static final String COOKIE = "XCIRCLE_TOKEN";
    private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss yyyy";
    private static final byte[] DEFAULT_AVATAR = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAD0lEQVR4nGOYhwQYiOMAAAKhHaE/VGEGAAAAAElFTkSuQmCC");
    private static final Pattern ID = Pattern.compile("/(-?\\d+)(?=/|$)");
    private static ApiServer shared;

    private final ApiStore store = new ApiStore();

    /** Starts the server once per JVM and points sharecircle.api.url and sharecircle.geocoder.url at it. */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            try {
                shared = (ApiServer) new ApiServer().start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // set on every call: each Robolectric sandbox (e.g. a NATIVE graphics test) loads its own copy of this class
        // and starts its own server, so the setting must point back at this copy's server when the app starts here
        System.setProperty("sharecircle.api.url", shared.url());
        System.setProperty("sharecircle.geocoder.url", shared.url() + "/ws/geocoder/v1/");
        return shared;
    }

    public ApiStore store() {
        return store;
    }

    /** Signs the user of key in (made on first sign-in), as POST /account/login does for a sign-in token's user;
     *  returns the XCIRCLE_TOKEN cookie value, or null for a blank key. */
    public String signIn(String token) {
        synchronized (store) {
            User user = store.signIn(token);
            return user == null ? null : store.newSession(user);
        }
    }

    /** Empties the store: no users, sessions, items, messages...; the reference lists and seed circles stay. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    public void setLatestVersion(String android, String androidDesc) {
        synchronized (store) {
            store.latestAndroid = android;
            store.latestAndroidDesc = androidDesc;
        }
    }

    /** An error answer: the envelope with code and messages, HTTP 200 unless said otherwise. */
    static class Fail extends RuntimeException {
        final int http, code;

        Fail(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }

        Fail(int code, String msg) {
            this(200, code, msg);
        }
    }

    /** One request as the routes read it. */
    private static class Req {
        HttpExchange ex;
        String method, route, tail;
        List<Integer> ids = new ArrayList<>();
        Map<String, String> q;
        List<String[]> form = new ArrayList<>();
        byte[] raw;
        User me;

        int id(int i) {
            return ids.get(i);
        }

        String p(String key) {
            if (q.containsKey(key)) return q.get(key);
            for (String[] pair : form) if (pair[0].equals(key)) return pair[1];
            return null;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        double d(String key) {
            try {
                return Double.parseDouble(p(key).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        User need() {
            if (me == null) throw new Fail(401, 401, "请先登录");
            return me;
        }
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith("/images/")) {
            serveImage(ex, path);
            return;
        }
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.q = query(ex);
        r.raw = bytes(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) r.form = formPairs(new String(r.raw, StandardCharsets.UTF_8));
        if (path.startsWith("/ws/geocoder/v1")) {
            sendJson(ex, 200, geocode(r.p("region"), r.p("address")));
            return;
        }
        Matcher m = ID.matcher(path);
        while (m.find()) r.ids.add(Integer.parseInt(m.group(1)));
        r.route = r.method + " " + ID.matcher(path).replaceAll("/{}");
        if (r.route.startsWith("POST /item/{}/property/status/")) {
            r.tail = r.route.substring("POST /item/{}/property/status/".length());
            r.route = "POST /item/{}/property/status/*";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        int http = 200;
        try {
            synchronized (store) {
                r.me = store.sessionUser(cookie(ex));
                Object body = route(r);
                answer.put("status", "SUCCEED");
                answer.put("body", body);
            }
        } catch (Fail f) {
            http = f.http;
            answer.put("status", "FAILED");
            answer.put("body", map("error", map("code", f.code, "msg", List.of(f.getMessage()))));
        }
        sendJson(ex, http, answer);
    }

    private Object route(Req r) {
        switch (r.route) {
            // ---------------------------------------------------------------- account, device
            case "POST /account/login": {
                // only a token the sign-in service issued; its user is ours under "sc-<uid>", named from screen_name
                Map<String, String> sns = SnsServer.shared().userOf(r.p("token"));
                boolean first = sns != null && store.user("sc-" + sns.get("uid")) == null;
                User user = sns == null ? null : store.signIn("sc-" + sns.get("uid"));
                if (user == null) throw new Fail(401, 401, "登录失败");
                if (first) user.name = sns.get("screen_name");
                r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + store.newSession(user) + "; Path=/; HttpOnly");
                return map("userId", user.id);
            }
            case "GET /j_spring_security_logout":
                store.sessions.remove(cookie(r.ex));
                return map();
            case "POST /user/deviceToken":
                r.need().deviceTokens.put(String.valueOf(r.p("deviceToken")), String.valueOf(r.p("deviceType")));
                return map();
            case "DELETE /user/deviceToken":
                r.need().deviceTokens.clear();
                return new ArrayList<>();
            // ---------------------------------------------------------------- profiles, follows
            case "GET /profile/":
                return profile(r.need(), r.me);
            case "GET /profile/{}": {
                User u = user(r.id(0));
                if (r.me != null && r.me != u) u.viewedBy.add(r.me.id);
                return profile(u, r.me);
            }
            case "POST /profile/{}":
                return editProfile(r);
            case "GET /profiles": {
                List<Object> list = new ArrayList<>();
                for (int id : ids(r.p("userIds"))) {
                    User u = store.users.get(id);
                    if (u != null) list.add(user(u));
                }
                return list;
            }
            case "GET /profiles/viewed": {
                List<Object> list = new ArrayList<>();
                for (int id : r.need().viewedBy) list.add(user(store.users.get(id)));
                return map("list", page(list, r));
            }
            case "GET /followers": {
                int id = r.i("followingId", 0);
                List<Object> list = new ArrayList<>();
                for (User u : store.users.values()) if (u.followings.contains(id)) list.add(simpleUser(u, r.me));
                return map("list", page(list, r));
            }
            case "GET /followings": {
                User u = store.users.get(r.i("followerId", 0));
                List<Object> list = new ArrayList<>();
                if (u != null) for (int id : u.followings) list.add(simpleUser(store.users.get(id), r.me));
                return map("list", page(list, r));
            }
            case "POST /follower": {
                User me = r.need();
                for (int id : ids(r.p("followingIdList"))) {
                    user(id);
                    if (id != me.id) me.followings.add(id);
                }
                return map();
            }
            case "DELETE /follower/{}":
                r.need().followings.remove(r.id(0));
                return map();
            // ---------------------------------------------------------------- preferences
            case "GET /user/preferences/contacts":
                return map("email", r.need().emailPublic, "mobile", r.me.mobilePublic);
            case "POST /user/preferences/contacts":
                r.need();
                if (r.p("isEmailPublic") != null) r.need().emailPublic = Boolean.parseBoolean(r.p("isEmailPublic"));
                if (r.p("isMobilePublic") != null) r.need().mobilePublic = Boolean.parseBoolean(r.p("isMobilePublic"));
                return map();
            case "GET /user/preferences": {
                Map<String, Object> s = new LinkedHashMap<>();
                for (String key : new String[]{"is_notify_item_commented", "is_notify_item_liked",
                        "is_notify_private_message", "is_notify_commented_item_commented", "is_notify_user_follow"}) {
                    s.put(key, r.need().preferences.getOrDefault(key, true));
                }
                return s;
            }
            case "POST /user/preferences":
                r.need();
                for (String[] pair : r.form) {
                    String key = Character.toLowerCase(pair[0].charAt(0)) + pair[0].substring(1);
                    r.need().preferences.put(key.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.US),
                            Boolean.parseBoolean(pair[1]));
                }
                return map();
            case "POST /user/categories":
                r.need().categories.clear();
                for (int id : ids(r.p("category"))) {
                    if (ApiStore.find(store.categories, "categoryId", id) != null) r.me.categories.add(id);
                }
                // fall through: answers the list as it is now
            case "GET /user/categories": {
                List<Object> list = new ArrayList<>();
                for (int id : r.need().categories) list.add(ApiStore.find(store.categories, "categoryId", id));
                return map("list", list);
            }
            // ---------------------------------------------------------------- addresses
            case "GET /user/addresses": {
                List<Address> mine = new ArrayList<>();
                for (Address a : store.addresses.values()) if (a.userId == r.need().id) mine.add(a);
                mine.sort(Comparator.comparing((Address a) -> !a.isPrimary));
                List<Object> list = new ArrayList<>();
                for (Address a : mine) list.add(address(a));
                return map("list", page(list, r));
            }
            case "POST /user/address": {
                Address a = new Address();
                a.addressId = store.nextId();
                a.userId = r.need().id;
                a.isPrimary = store.addresses.values().stream().noneMatch(o -> o.userId == a.userId);
                fillAddress(a, r);
                store.addresses.put(a.addressId, a);
                return map("addressId", a.addressId);
            }
            case "POST /user/address/{}":
                fillAddress(myAddress(r), r);
                return map("addressId", r.id(0));
            case "DELETE /user/address/{}": {
                Address a = myAddress(r);
                store.addresses.remove(a.addressId);
                if (a.isPrimary) {
                    store.addresses.values().stream().filter(o -> o.userId == a.userId).findFirst()
                            .ifPresent(o -> o.isPrimary = true);
                }
                return map();
            }
            case "POST /user/address/{}/primary": {
                Address a = myAddress(r);
                for (Address o : store.addresses.values()) if (o.userId == a.userId) o.isPrimary = o == a;
                return map();
            }
            // ---------------------------------------------------------------- circles
            case "GET /user/circles": {
                int id = r.i("userId", 0);
                User u = id > 0 ? store.users.get(id) : r.need();
                List<Object> list = new ArrayList<>();
                if (u != null) for (int c : u.circles) if (store.circles.containsKey(c)) list.add(circle(store.circles.get(c)));
                return map("list", page(list, r));
            }
            case "GET /user/circle": {
                User me = r.need();
                for (int id : ids(r.p("circleIdList"))) if (store.circles.containsKey(id)) me.circles.add(id);
                List<Object> list = new ArrayList<>();
                for (int c : me.circles) list.add(circle(store.circles.get(c)));
                return map("list", list);
            }
            case "POST /circle": {
                if (blank(r.p("name"))) throw new Fail(400, "请填写名称");
                Circle c = new Circle();
                c.circleId = store.nextId();
                c.userId = r.need().id;
                c.name = r.p("name").trim();
                c.type = r.p("type");
                c.pinyin = c.name.toLowerCase(Locale.US);
                c.locationId = r.i("locationId", 0);
                c.address = r.p("address");
                c.description = r.p("description");
                c.lat = r.d("latitude");
                c.longitude = r.d("longitude");
                store.circles.put(c.circleId, c);
                return map("circleId", c.circleId);
            }
            case "GET /members": {
                int id = r.i("circleId", 0);
                List<Object> list = new ArrayList<>();
                for (User u : store.users.values()) if (u.circles.contains(id)) list.add(simpleUser(u, r.me));
                return map("list", page(list, r));
            }
            case "GET /companies":
                return circles("company", r);
            case "GET /colleges":
                return circles("college", r);
            case "GET /neighbors":
                return circles("neighbor", r);
            // ---------------------------------------------------------------- reference lists
            case "GET /categories":
                return store.categories;
            case "GET /locations":
                return store.locations;
            case "GET /tags":
                return store.tags;
            case "GET /exmethod":
                return store.exchangeMethods;
            case "GET /quality":
                return store.qualities;
            case "GET /keywords":
                return map("list", store.keywords);
            case "GET /brands": {
                int category = r.i("categoryId", 0);
                JsonArray list = new JsonArray();
                for (JsonElement e : store.brands) {
                    if (category <= 0 || e.getAsJsonObject().get("categoryId").getAsInt() == category) list.add(e);
                }
                return map("list", page(list.asList(), r));
            }
            case "GET /os/app/version":
                return map("android", store.latestAndroid, "ios", store.latestIos, "androidDesc", store.latestAndroidDesc);
            // ---------------------------------------------------------------- items
            case "GET /items":
                return map("list", items(r));
            case "GET /item/{}": {
                Item it = store.items.get(r.id(0));
                if (it == null || "deleted".equals(it.status)) return map("itemId", 0, "status", "deleted");
                return item(it, r.me, null);
            }
            case "POST /item": {
                Item it = new Item();
                it.itemId = store.nextId();
                it.ownerId = r.need().id;
                it.created = store.now();
                fillItem(it, r);
                store.items.put(it.itemId, it);
                return map("itemId", it.itemId);
            }
            case "POST /item/{}":
                fillItem(myItem(r), r);
                return map("itemId", r.id(0));
            case "DELETE /item/{}":
                myItem(r).status = "deleted";
                return map();
            case "POST /item/{}/property/status/*":
                myItem(r).status = r.tail;
                return map();
            case "POST /image":
                return upload(r);
            case "DELETE /image": {
                Matcher m = Pattern.compile("/images/(\\d+)").matcher(String.valueOf(r.p("iamges")));
                while (m.find()) {
                    Image img = store.images.get(Integer.parseInt(m.group(1)));
                    if (img != null && img.userId == r.need().id) store.images.remove(img.id);
                }
                return map();
            }
            case "POST /like": {
                User me = r.need();
                for (String[] pair : r.form) {
                    if (!pair[0].equals("itemIdList")) continue;
                    for (int id : ids(pair[1])) {
                        Item it = liveItem(id);
                        if (it.likers.add(me.id)) addNews(it, me, "like", null, 0);
                    }
                }
                return map();
            }
            case "DELETE /like/{}":
                liveItem(r.id(0)).likers.remove(r.need().id);
                return map();
            case "GET /likers": {
                List<Object> list = new ArrayList<>();
                for (int id : liveItem(r.i("itemId", 0)).likers) list.add(simpleUser(store.users.get(id), r.me));
                return map("list", page(list, r));
            }
            case "GET /item/{}/comments": {
                List<Object> list = new ArrayList<>();
                for (Comment c : store.comments.values()) if (c.itemId == r.id(0)) list.add(0, comment(c));
                return map("list", page(list, r));
            }
            case "POST /comment": {
                User me = r.need();
                Item it = liveItem(r.i("itemId", 0));
                if (blank(r.p("content"))) throw new Fail(400, "评论内容不能为空");
                Comment c = new Comment();
                c.id = store.nextId();
                c.itemId = it.itemId;
                c.userId = me.id;
                c.content = r.p("content");
                c.created = store.now();
                Comment replied = store.comments.get(r.i("repliedCommentId", 0));
                if (replied != null) c.repliedUserId = replied.userId;
                store.comments.put(c.id, c);
                addNews(it, me, "comment", c.content, c.repliedUserId);
                return map("commentId", c.id);
            }
            case "DELETE /comment/{}": {
                Comment c = store.comments.get(r.id(0));
                if (c == null) throw new Fail(404, "评论不存在");
                Item it = store.items.get(c.itemId);
                if (c.userId != r.need().id && (it == null || it.ownerId != r.me.id)) throw new Fail(403, "无权删除该评论");
                store.comments.remove(c.id);
                return map();
            }
            case "POST /report": {
                User me = r.need();
                Item it = liveItem(r.i("itemId", 0));
                if (!it.reporters.add(me.id)) throw new Fail(30001, "您已经举报过该物品");
                record("report", r);
                return map();
            }
            case "POST /share/callback":
                record("share", r);
                return map();
            // ---------------------------------------------------------------- messages, news
            case "POST /message": {
                User me = r.need();
                User to = user(r.i("receivedId", 0));
                if (blank(r.p("content"))) throw new Fail(400, "消息内容不能为空");
                Message m = new Message();
                m.id = store.nextId();
                m.senderId = me.id;
                m.receiverId = to.id;
                m.itemId = r.i("itemId", 0);
                m.content = r.p("content");
                m.created = store.now();
                store.messages.add(m);
                return map("messageId", m.id);
            }
            case "GET /messages":
                return conversations(r);
            case "GET /message/history": {
                int me = r.need().id, other = r.i("contacterId", 0);
                List<Message> all = new ArrayList<>();
                for (Message m : store.messages) {
                    if ((m.senderId == me && m.receiverId == other) || (m.senderId == other && m.receiverId == me)) all.add(0, m);
                }
                List<Message> shown = page(all, r);
                List<Object> list = new ArrayList<>();
                // pages count back from the newest; a page lists its messages in the order they were sent
                for (Message m : shown) list.add(0, message(m));
                for (Message m : shown) if (m.receiverId == me) m.read = true;
                return map("list", list);
            }
            case "GET /messages/count": {
                int me = r.need().id;
                return map("count", store.messages.stream().filter(m -> m.receiverId == me && !m.read).count());
            }
            case "GET /news": {
                List<News> all = new ArrayList<>();
                for (News n : store.news) if (n.userId == r.need().id) all.add(0, n);
                List<News> shown = page(all, r);
                List<Object> list = new ArrayList<>();
                for (News n : shown) list.add(news(n));
                for (News n : shown) n.read = true;
                return map("list", list);
            }
            case "GET /news/count": {
                int me = r.need().id;
                long since = parseTime(r.p("created"));
                return map("count", store.news.stream().filter(n -> n.userId == me && n.created > since).count());
            }
            case "POST /notification/ack":
                r.need();
                record("ack", r);
                return map();
            case "POST /feedback":
                r.need();
                record("feedback", r);
                return map();
            default:
                throw new Fail(404, 404, "no such API: " + r.route);
        }
    }

    // -------------------------------------------------------------------- work of the routes

    private Object editProfile(Req r) {
        User me = r.need();
        if (r.id(0) != me.id) throw new Fail(403, "只能修改自己的资料");
        for (String[] pair : r.form) {
            String key = pair[0], value = pair[1];
            switch (key) {
                case "name": me.name = value; break;
                case "mobile": me.mobile = value; break;
                case "email": case "emial": me.email = value; break;
                case "gender": me.gender = value; break;
                case "birthday": me.birthday = value; break;
                case "avatar": {
                    JsonObject a = JsonParser.parseString(value).getAsJsonObject();
                    me.avatar = str(a, "avatar");
                    me.avatarS = str(a, "avatarS");
                    me.avatarL = str(a, "avatarL");
                    break;
                }
                case "companyIds": setCircles(me, "company", value); break;
                case "collegeIds": setCircles(me, "college", value); break;
                case "neighborIds": setCircles(me, "neighbor", value); break;
                default: break;
            }
        }
        return profile(me, me);
    }

    /** The user's circles of that type become the given ones. */
    private void setCircles(User me, String type, String ids) {
        me.circles.removeIf(id -> store.circles.containsKey(id) && type.equals(store.circles.get(id).type));
        for (int id : ids(ids)) if (store.circles.containsKey(id)) me.circles.add(id);
    }

    private Object circles(String type, Req r) {
        String kw = r.p("keyword");
        if (blank(kw) || "null".equals(kw)) kw = null;
        List<Object> list = new ArrayList<>();
        for (Circle c : store.circles.values()) {
            if (type.equals(c.type) && (kw == null || c.name.contains(kw)
                    || (c.pinyin != null && c.pinyin.contains(kw.toLowerCase(Locale.US))))) list.add(circle(c));
        }
        return map("list", page(list, r));
    }

    private void fillAddress(Address a, Req r) {
        a.locationId = r.i("locationId", 0);
        a.address = r.p("address");
        a.zipcode = r.p("zipcode");
        a.note = r.p("note");
        a.lat = r.d("lat");
        a.lng = r.d("lng");
    }

    private Address myAddress(Req r) {
        Address a = store.addresses.get(r.id(0));
        if (a == null || a.userId != r.need().id) throw new Fail(404, "地址不存在");
        return a;
    }

    private Item liveItem(int id) {
        Item it = store.items.get(id);
        if (it == null || "deleted".equals(it.status)) throw new Fail(30000, "该物品不存在");
        return it;
    }

    private Item myItem(Req r) {
        Item it = liveItem(r.id(0));
        if (it.ownerId != r.need().id) throw new Fail(403, "只能修改自己的物品");
        return it;
    }

    private void fillItem(Item it, Req r) {
        if (blank(r.p("title"))) throw new Fail(400, "标题不能为空");
        it.title = r.p("title");
        it.description = r.p("description");
        try {
            it.price = Float.parseFloat(r.p("price"));
        } catch (RuntimeException e) {
            it.price = -1;
        }
        it.categoryId = r.i("categoryId", 0);
        it.brandId = r.i("brandId", 0);
        it.exchangeMethodId = r.i("exchangeMethodId", 0);
        it.qualityId = r.i("qualityId", 0);
        it.addressId = r.i("userAddressId", 0);
        Address a = store.addresses.get(it.addressId);
        if (a != null && a.userId == it.ownerId) {
            it.locationId = a.locationId;
            it.address = store.fullAddress(a.locationId, a.address);
            it.latitude = a.lat;
            it.longitude = a.lng;
        }
        it.pics = new ArrayList<>();
        JsonObject images = blank(r.p("images")) ? new JsonObject() : JsonParser.parseString(r.p("images")).getAsJsonObject();
        if (images.has("images")) {
            // {"images":[{thumbnail_l, image_url, thumbnail_l_2x, thumbnail_s}, ...]}; "{}" when there are none
            for (JsonElement e : images.getAsJsonArray("images")) {
                JsonObject o = e.getAsJsonObject();
                Map<String, String> pic = new LinkedHashMap<>();
                pic.put("originalUrl", str(o, "image_url"));
                pic.put("thumbnailSmall", str(o, "thumbnail_s"));
                pic.put("thumbnailLarge", str(o, "thumbnail_l"));
                pic.put("thumbnailLarge2x", str(o, "thumbnail_l_2x"));
                it.pics.add(pic);
            }
        }
    }

    /** GET /items with its filters; newest first, or nearest first with showNearby. */
    private List<Object> items(Req r) {
        Set<String> statuses = new LinkedHashSet<>(Arrays.asList(
                (blank(r.p("status")) ? "active" : r.p("status")).split(",")));
        Set<Integer> categories = ids(r.p("category")), owners = ids(r.p("owners")), circles = ids(r.p("circles"));
        int location = r.i("location", 0), exchange = r.i("exchangeMethod", 0), liker = r.i("liker", 0);
        String kw = blank(r.p("keyword")) ? null : r.p("keyword").trim().toLowerCase(Locale.US);
        boolean followings = "true".equals(r.p("showFollowings")), nearby = "true".equals(r.p("showNearby"));
        double lng = r.d("longitude"), lat = r.p("lattitude") != null ? r.d("lattitude") : r.d("latitude");
        List<Item> found = new ArrayList<>();
        Map<Item, Double> distance = new LinkedHashMap<>();
        for (Item it : store.items.values()) {
            if ("deleted".equals(it.status) || !statuses.contains(it.status)) continue;
            if (!categories.isEmpty() && !categories.contains(it.categoryId)) continue;
            if (!owners.isEmpty() && !owners.contains(it.ownerId)) continue;
            if (location > 0 && !store.locatedIn(it.locationId, location)) continue;
            if (exchange > 0 && it.exchangeMethodId != exchange) continue;
            if (liker > 0 && !it.likers.contains(liker)) continue;
            if (r.p("vendorId") != null) continue;
            User owner = store.users.get(it.ownerId);
            if (!circles.isEmpty() && (owner == null || owner.circles.stream().noneMatch(circles::contains))) continue;
            if (followings && (r.me == null || !r.me.followings.contains(it.ownerId))) continue;
            if (kw != null && !(contains(it.title, kw) || contains(it.description, kw)
                    || contains(ApiStore.name(store.categories, "categoryId", it.categoryId), kw)
                    || contains(ApiStore.name(store.brands, "brandId", it.brandId), kw))) continue;
            if (nearby) {
                double km = km(lat, lng, it.latitude, it.longitude);
                if ((it.latitude == 0 && it.longitude == 0) || km > store.nearbyKm) continue;
                distance.put(it, km);
            }
            found.add(it);
        }
        found.sort(nearby ? Comparator.comparing(distance::get)
                : Comparator.comparingLong((Item it) -> it.created).reversed());
        List<Object> list = new ArrayList<>();
        for (Item it : page(found, r)) list.add(item(it, r.me, distance.get(it)));
        return list;
    }

    private Object upload(Req r) {
        User me = r.need();
        if (store.failingUploads > 0) {
            store.failingUploads--;
            throw new Fail(500, 500, "存储失败");
        }
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> text = new LinkedHashMap<>();
        Image img = null;
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String all = new String(r.raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) continue;
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    img = new Image();
                    img.fileName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                    img.contentType = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                    img.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    text.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        if (img == null || img.bytes.length == 0) throw new Fail(400, "请选择图片");
        img.id = store.nextId();
        img.userId = me.id;
        img.avatar = "true".equals(text.get("isAvatar"));
        store.images.put(img.id, img);
        String base = url() + "/images/" + img.id;
        String ext = img.fileName != null && img.fileName.contains(".")
                ? img.fileName.substring(img.fileName.lastIndexOf('.')) : ".jpg";
        if (img.avatar) {
            return map("avatar_s", base + "_s" + ext, "avatar_m", base + "_m" + ext, "avatar_l", base + "_l" + ext,
                    "image_url", base + ext);
        }
        return map("thumbnail_l", base + "_l" + ext, "image_url", base + ext, "thumbnail_l_2x", base + "_l2x" + ext,
                "thumbnail_s", base + "_s" + ext);
    }

    private void serveImage(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("^/images/(\\d+)").matcher(path);
        Image img;
        synchronized (store) {
            img = m.find() ? store.images.get(Integer.parseInt(m.group(1))) : null;
        }
        if (img != null) {
            String type = img.contentType.startsWith("image/") ? img.contentType
                    : img.bytes.length > 1 && (img.bytes[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg";
            send(ex, 200, type, img.bytes);
        } else if (path.equals("/images/default.png")) {
            send(ex, 200, "image/png", DEFAULT_AVATAR);
        } else {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET /messages: one entry per person the user exchanged messages with, newest conversation first. */
    private Object conversations(Req r) {
        int me = r.need().id;
        Map<Integer, Message> latest = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new LinkedHashMap<>();
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            Message m = store.messages.get(i);
            if (m.senderId != me && m.receiverId != me) continue;
            int other = m.senderId == me ? m.receiverId : m.senderId;
            latest.putIfAbsent(other, m);
            if (m.receiverId == me && !m.read) unread.merge(other, 1, Integer::sum);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Message> e : latest.entrySet()) {
            Map<String, Object> entry = message(e.getValue());
            // The entry stands for the conversation: its sender is the other person, the one to reply to.
            User other = store.users.get(e.getKey());
            entry.put("senderId", other.id);
            entry.put("sender", user(other));
            int count = unread.getOrDefault(e.getKey(), 0);
            entry.put("isRead", count == 0);
            entry.put("countUnread", count);
            list.add(entry);
        }
        return map("count", list.size(), "list", page(list, r));
    }

    private void addNews(Item it, User actor, String type, String content, int repliedUserId) {
        if (it.ownerId == actor.id) return;
        News n = new News();
        n.id = store.nextId();
        n.userId = it.ownerId;
        n.actorId = actor.id;
        n.itemId = it.itemId;
        n.type = type;
        n.content = content;
        n.repliedUserId = repliedUserId;
        n.created = store.now();
        store.news.add(n);
    }

    private void record(String kind, Req r) {
        ApiStore.Record rec = new ApiStore.Record();
        rec.kind = kind;
        rec.userId = r.me == null ? 0 : r.me.id;
        rec.fields = new LinkedHashMap<>();
        for (String[] pair : r.form) rec.fields.merge(pair[0], pair[1], (a, b) -> a + "," + b);
        rec.created = store.now();
        store.records.add(rec);
    }

    /**
     * No key is read and any method on any path under /ws/geocoder/v1 is answered, whereas
     * Tencent's geocoder refuses calls that lack a valid key.
     */
    private Object geocode(String region, String address) {
        JsonObject l;
        synchronized (store) {
            l = store.geocode(region, address);
        }
        if (l == null) return map("status", 347, "message", "查询无结果");
        List<String> chain = new ArrayList<>();
        for (JsonObject o = l; o != null; o = store.location(o.get("parentId").getAsInt())) {
            chain.add(0, o.get("name").getAsString());
        }
        // Street and street_number are always empty here, and district is empty when the location
        // chain has fewer than three names, where Tencent's geocoder fills these in from the
        // matched address.
        Map<String, Object> components = map("province", chain.get(0),
                "city", chain.size() > 1 ? chain.get(1) : chain.get(0),
                "district", chain.size() > 2 ? chain.get(2) : "", "street", "", "street_number", "");
        // Similarity, deviation and reliability are fixed values in this stub, while Tencent's
        // geocoder works them out for each match.
        return map("status", 0, "message", "query ok", "result", map(
                "location", map("lat", l.get("lat").getAsDouble(), "lng", l.get("longitude").getAsDouble()),
                "address_components", components, "similarity", 0.8, "deviation", 1000, "reliability", 7));
    }

    // -------------------------------------------------------------------- JSON shapes the client reads

    private Map<String, Object> avatar(User u) {
        String d = url() + "/images/default.png";
        return map("avatar", blank(u.avatar) ? d : u.avatar, "avatarL", blank(u.avatarL) ? d : u.avatarL,
                "avatarS", blank(u.avatarS) ? d : u.avatarS);
    }

    /** User, SimpleSender and SimpleProfile. */
    private Map<String, Object> user(User u) {
        return map("id", u.id, "name", u.name, "avatar", avatar(u));
    }

    private Map<String, Object> simpleUser(User u, User viewer) {
        return map("id", u.id, "name", u.name, "status", "active",
                "isFollowing", viewer != null && viewer.followings.contains(u.id), "avatar", avatar(u));
    }

    private Map<String, Object> profile(User u, User viewer) {
        Map<String, Object> p = map("userId", u.id, "name", u.name, "avatar", avatar(u));
        if (viewer == u || u.mobilePublic) p.put("mobile", u.mobile);
        if (viewer == u || u.emailPublic) p.put("emial", u.email);
        p.put("gender", u.gender);
        p.put("birthday", u.birthday);
        p.put("likeCount", store.items.values().stream()
                .filter(it -> !"deleted".equals(it.status) && it.likers.contains(u.id)).count());
        p.put("followerCount", store.users.values().stream().filter(o -> o.followings.contains(u.id)).count());
        p.put("followingCount", u.followings.size());
        p.put("circleCount", u.circles.size());
        for (Address a : store.addresses.values()) {
            if (a.userId == u.id && a.isPrimary) {
                p.put("address", store.fullAddress(a.locationId, a.address));
                p.put("latitude", a.lat);
                p.put("longitude", a.lng);
            }
        }
        for (String[] t : new String[][]{{"neighbors", "neighbor"}, {"colleges", "college"}, {"companies", "company"}}) {
            List<Object> list = new ArrayList<>();
            for (int id : u.circles) {
                Circle c = store.circles.get(id);
                if (c != null && t[1].equals(c.type)) list.add(map("id", c.circleId, "name", c.name));
            }
            p.put(t[0], list);
        }
        p.put("isFollowing", viewer != null && viewer.followings.contains(u.id));
        return p;
    }

    private Map<String, Object> item(Item it, User viewer, Double distance) {
        User owner = store.users.get(it.ownerId);
        boolean contact = owner.mobilePublic || viewer == owner;
        String brand = ApiStore.name(store.brands, "brandId", it.brandId);
        Map<String, Object> m = map("itemId", it.itemId, "title", it.title, "description", it.description,
                "price", it.price, "categoryId", it.categoryId,
                "categoryName", ApiStore.name(store.categories, "categoryId", it.categoryId),
                "brandId", it.brandId, "brandName", brand == null ? "其他" : brand,
                "qualityId", it.qualityId, "qualityName", ApiStore.name(store.qualities, "qualityId", it.qualityId),
                "exchangeMethodId", it.exchangeMethodId,
                "exchangeMethodName", ApiStore.name(store.exchangeMethods, "id", it.exchangeMethodId));
        m.put("addressId", it.addressId);
        m.put("address", it.address);
        m.put("latitude", it.latitude);
        m.put("longitude", it.longitude);
        if (distance != null) m.put("distance", distance);
        m.put("sellerName", owner.name);
        if (contact) m.put("sellerContact", owner.mobile);
        m.put("status", it.status);
        m.put("countLike", it.likers.size());
        m.put("countComment", store.comments.values().stream().filter(c -> c.itemId == it.itemId).count());
        m.put("countReport", it.reporters.size());
        m.put("liked", viewer != null && it.likers.contains(viewer.id));
        m.put("owner", map("ownerId", owner.id, "ownerName", owner.name, "avatar", avatar(owner).get("avatar"),
                "mobile", contact ? owner.mobile : null, "itemsCount", store.items.values().stream()
                        .filter(o -> o.ownerId == owner.id && "active".equals(o.status)).count()));
        m.put("pics", it.pics);
        m.put("created", date(it.created));
        m.put("vendorId", it.vendorId);
        m.put("vendorName", it.vendorName);
        m.put("referer", it.referer);
        return m;
    }

    private Map<String, Object> simpleItem(Item it) {
        return map("itemId", it.itemId, "status", it.status, "title", it.title,
                "picture", it.pics.isEmpty() ? null : it.pics.get(0));
    }

    private Map<String, Object> comment(Comment c) {
        User replied = store.users.get(c.repliedUserId);
        return map("id", c.id, "itemId", c.itemId, "user", user(store.users.get(c.userId)),
                "commentedUser", replied == null ? null : user(replied), "content", c.content, "created", date(c.created));
    }

    private Map<String, Object> circle(Circle c) {
        return map("circleId", c.circleId, "name", c.name, "type", c.type, "address", c.address, "lat", c.lat,
                "longitude", c.longitude, "pinyin", c.pinyin, "description", c.description, "userId", c.userId,
                "locationId", c.locationId);
    }

    private Map<String, Object> address(Address a) {
        boolean inUse = store.items.values().stream()
                .anyMatch(it -> it.addressId == a.addressId && !"deleted".equals(it.status));
        return map("addressId", a.addressId, "locationId", a.locationId, "address", a.address,
                "fullAddress", store.fullAddress(a.locationId, a.address), "lat", a.lat, "lng", a.lng, "note", a.note,
                "isPrimary", a.isPrimary, "inUse", inUse, "zipcode", a.zipcode);
    }

    private Map<String, Object> message(Message m) {
        Item it = store.items.get(m.itemId);
        return map("itemId", m.itemId, "isRead", m.read, "created", date(m.created), "senderId", m.senderId,
                "type", "message", "content", m.content, "sender", user(store.users.get(m.senderId)),
                "item", it == null ? null : simpleItem(it));
    }

    private Map<String, Object> news(News n) {
        Item it = store.items.get(n.itemId);
        User actor = store.users.get(n.actorId), replied = store.users.get(n.repliedUserId);
        return map("itemId", n.itemId, "isRead", n.read, "created", date(n.created), "senderId", n.actorId,
                "type", n.type, "content", n.content, "sender", user(actor), "commentedUser", replied == null ? null : simpleUser(replied, null),
                "item", it == null ? null : simpleItem(it));
    }

    // -------------------------------------------------------------------- helpers

    private User user(int id) {
        User u = store.users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int offset = Math.max(0, r.i("offset", 0)), limit = r.i("limit", Integer.MAX_VALUE);
        if (offset >= all.size() || limit <= 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(offset, (int) Math.min(all.size(), (long) offset + limit)));
    }

    /** "3,7,9" -> {3, 7, 9}; skips what is not a number. */
    static Set<Integer> ids(String text) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (text != null) {
            for (String s : text.split(",")) {
                try {
                    ids.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException ignored) {
                    // not an id
                }
            }
        }
        return ids;
    }

    /** Form pairs in order, repeated keys kept. */
    static List<String[]> formPairs(String text) {
        List<String[]> pairs = new ArrayList<>();
        if (text == null || text.isEmpty()) return pairs;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            pairs.add(new String[]{URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8)});
        }
        return pairs;
    }

    static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
            }
        }
        return null;
    }

    static String date(long ms) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(ms));
    }

    /** "2013-12-06 12:00:00" -> ms; 0 when absent or unreadable. */
    static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean contains(String text, String kw) {
        return text != null && text.toLowerCase(Locale.US).contains(kw);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
