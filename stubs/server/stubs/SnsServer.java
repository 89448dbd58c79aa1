package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the social sign-in services (QQ zone, Weibo, Renren, Tencent Weibo, Douban, WeChat's token exchange)
 * and the TalviRex social server the socialengine's APIConnectionManager calls. Plain: it grants.
 * - POST /oauth/authorize (platform): grants the platform's one user an access token
 *   {access_token, refresh_token, openid, expires_in}.
 * - GET /sns/oauth2/access_token (appid, secret, code, grant_type): WeChat's code exchange, the same fields;
 *   {errcode, errmsg} without a code.
 * - POST /connect (provider, openid, access_token, expires_at, refresh_token[, sc_token]): connects the account to a
 *   TalviRex user (the one of sc_token when given, else the account's own, new on first sight) and answers its
 *   UserInfo {uid, provider, screen_name, avatar, token}. token is "sc-<uid>-<random>", one per user.
 * - POST /share (platform, openid, access_token, title, link, content, image): keeps the post, answers {id}.
 * The sign-in token (token) is what the app sends to the app server's POST /account/login; userOf(token) tells
 * which user it stands for.
 */
public class SnsServer extends StubServer {
    public static final String PROPERTY = "talvirex.sns.url";
    private static SnsServer shared;

    /** access_token -> "provider:openid" of the account it was granted to */
    private final Map<String, String> grants = new HashMap<>();
    /** "provider:openid" -> user */
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    /** token -> user */
    private final Map<String, Map<String, String>> users = new HashMap<>();
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());

    public static synchronized SnsServer shared() {
        if (shared == null) {
            try {
                shared = (SnsServer) new SnsServer().start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // on every call: each Robolectric sandbox has its own copy of this class and its own server
        System.setProperty(PROPERTY, shared.url());
        return shared;
    }

    /** The user a token was issued to (uid, provider, screen_name, avatar, token), or null. */
    public synchronized Map<String, String> userOf(String token) {
        return token == null ? null : users.get(token);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = "POST".equals(exchange.getRequestMethod()) ? parseForm(body(exchange)) : query(exchange);
        switch (path) {
            case "/oauth/authorize":
                if (form.get("platform") == null) {
                    sendJson(exchange, 400, Map.of("errcode", 400, "errmsg", "no platform"));
                } else {
                    sendJson(exchange, 200, grant(form.get("platform"), form.get("platform") + "-openid"));
                }
                break;
            case "/sns/oauth2/access_token":
                // Only the presence of a code is checked here: any non-empty code succeeds, appid,
                // secret and grant_type are ignored, and every exchange grants the same openid.
                // WeChat instead checks the app's id and secret and accepts a code only once and
                // only before it expires.
                if (form.get("code") == null || form.get("code").isEmpty()) {
                    sendJson(exchange, 200, Map.of("errcode", 40029, "errmsg", "invalid code"));
                } else {
                    sendJson(exchange, 200, grant("wechatmobile", "wechat-openid"));
                }
                break;
            case "/connect":
                connect(exchange, form);
                break;
            case "/share":
                if (!(form.get("platform") + ":" + form.get("openid")).equals(grants.get(form.get("access_token")))) {
                    sendJson(exchange, 401, Map.of("errcode", 401, "errmsg", "invalid access_token"));
                } else {
                    form.put("id", String.valueOf(posts.size() + 1));
                    posts.add(form);
                    sendJson(exchange, 200, Map.of("id", form.get("id")));
                }
                break;
            default:
                sendJson(exchange, 404, Map.of("errcode", 404, "errmsg", "not found"));
        }
    }

    private Map<String, Object> grant(String provider, String openid) {
        String accessToken = UUID.randomUUID().toString();
        grants.put(accessToken, provider + ":" + openid);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", accessToken);
        token.put("refresh_token", UUID.randomUUID().toString());
        token.put("openid", openid);
        token.put("expires_in", 7200);
        return token;
    }

    private void connect(HttpExchange exchange, Map<String, String> form) throws IOException {
        String account = form.get("provider") + ":" + form.get("openid");
        if (!account.equals(grants.get(form.get("access_token")))) {
            sendJson(exchange, 401, Map.of("errcode", 401, "errmsg", "invalid access_token"));
            return;
        }
        Map<String, String> user = form.get("sc_token") == null ? accounts.get(account) : users.get(form.get("sc_token"));
        if (user == null) {
            user = new LinkedHashMap<>();
            String uid = String.valueOf(10000 + users.size() + 1);
            user.put("uid", uid);
            user.put("provider", form.get("provider"));
            user.put("screen_name", form.get("provider") + "用户" + uid);
            user.put("avatar", "");
            user.put("token", "sc-" + uid + "-" + UUID.randomUUID().toString().substring(0, 8));
            users.put(user.get("token"), user);
        }
        accounts.put(account, user);
        sendJson(exchange, 200, user);
    }
}
