// Stand-in for the app's backend: a small in-memory HTTP server (JDK HttpServer + Gson) that answers the app's API under /oven.ifserver-0.0.1-SNAPSHOT/ and serves the files uploaded to it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Wire format (see /work/shared/ref/server.md): every API reply is HTTP 200 with a JSON object
 * holding retCode, retInfo and the payload. Params are read from the query string, a JSON body
 * or a form body (merged, body wins); the session token is the param "accessToken" (or the last
 * path segment of a DELETE). Files live under CONTEXT/files/: PUT (Content-Range "bytes a-b/*"
 * writes at offset a) to an assigned uri, GET/HEAD with a single Range, MKCOL.
 */
public class BackendServer implements HttpHandler {

    public static final String CONTEXT = "/oven.ifserver-0.0.1-SNAPSHOT";
    /** Host put into the file URLs this server hands out; tests map it to 127.0.0.1. */
    static final String FILE_HOST = "recipes.example";
    static final long TOKEN_TTL_MS = 30L * 24 * 3600 * 1000;
    static final long QUOTA_BYTES = 100L * 1024 * 1024;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static HttpServer sServer;
    private static BackendServer sBackend;
    private static ExecutorService sExecutor;

    // All state below is guarded by "this".
    private final String mBase;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, Recipe> mRecipes = new LinkedHashMap<>();
    private final List<Tag> mTags = new ArrayList<>();
    private final Map<String, Blog> mBlogs = new LinkedHashMap<>();
    private final List<Follow> mFollows = new ArrayList<>();
    private final Map<String, Resource> mResources = new HashMap<>();
    private final Map<String, Resource> mResourcesByPath = new HashMap<>();
    private final Map<String, StoredFile> mFiles = new HashMap<>();
    private final List<JsonObject> mFeedbacks = new ArrayList<>();
    private final Map<String, JsonObject> mDeviceBindings = new LinkedHashMap<>();
    private final List<Advert> mAdverts = new ArrayList<>();
    private final java.util.Set<Long> mUsedTimes = new java.util.HashSet<>();
    private long mFileVersion;

    // ------------------------------------------------------------------ lifecycle

    /**
     * Starts a fresh server (state reloaded from the seed) on port, at the loopback address given by
     * -Dbackend.address (127.0.0.1 by default); restarts if running.
     */
    public static synchronized void start(int port) throws IOException {
        stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), port), 0);
        int bound = server.getAddress().getPort();
        BackendServer backend = new BackendServer("http://" + FILE_HOST + ":" + bound + CONTEXT);
        backend.loadSeed(findSeed());
        server.createContext("/", backend);
        sExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(sExecutor);
        server.start();
        sServer = server;
        sBackend = backend;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }

    /** Port from the first argument, else the system property backend.port, else 8080. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        start(port);
        System.out.println("backend listening on http://127.0.0.1:" + port + CONTEXT + "/");
        new CountDownLatch(1).await();
    }

    BackendServer(String base) {
        mBase = base;
    }

    // ------------------------------------------------------------------ model

    static class User {
        String id, loginId, password, nickname, username, desc, gender, email, mobile, avatarUri;
        Map<String, String> settings = new LinkedHashMap<>();
        Map<String, String> thirdLogin = new LinkedHashMap<>();
        long points;
        int checkinCount, streak;
        LocalDate lastCheckin;
        String lastCheckinDateTime;
    }

    static class Session {
        String userId;
        long expires;
    }

    static class Recipe {
        String id, name, mainPhoto, creatorId, createDateTime, desc, material, archiveUrl, voice, recipeUrl;
        String status = "P";
        long createMs, orderMs;
        Map<String, String> tags = new LinkedHashMap<>();
        JsonArray steps = new JsonArray();
        JsonArray photos;
        Map<String, Long> favorites = new LinkedHashMap<>();
        Map<String, Integer> stars = new LinkedHashMap<>();
        int shareCount;
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, content, mainPhoto, creatorId, creatorName, creatorAvator, createDateTime;
        long ms;
    }

    static class Blog {
        String id, recipeId, name, content, mainPhoto, voice, creatorId, avatar, createDateTime, status, viewStatus;
        long ms;
        List<Comment> comments = new ArrayList<>();
    }

    static class Tag {
        String id, name;
        boolean hot;
    }

    static class Follow {
        String from, to;
        long ms;
    }

    static class Resource {
        String resId, ownerId, type, path, uri;
    }

    static class StoredFile {
        byte[] data = new byte[0];
        int length;
        long version;

        void write(int at, byte[] bytes) {
            int end = at + bytes.length;
            if (end > data.length) {
                data = Arrays.copyOf(data, Math.max(end, data.length * 2));
            }
            System.arraycopy(bytes, 0, data, at, bytes.length);
            length = Math.max(length, end);
        }

        byte[] bytes() {
            return Arrays.copyOf(data, length);
        }
    }

    static class Advert {
        String id, photoUrl, link;
        long count, openCount, showDuration;
    }

    /** One API request: method, decoded path segments after CONTEXT, merged params, token. */
    static class Req {
        String method;
        String[] seg;
        JsonObject p = new JsonObject();
        String token;
        boolean badBody;

        boolean isGet() {
            return "GET".equals(method) || "HEAD".equals(method);
        }
    }

    // ------------------------------------------------------------------ HTTP entry

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (!raw.startsWith(CONTEXT + "/")) {
                sendText(ex, 404, "not found");
                return;
            }
            String rest = raw.substring(CONTEXT.length());
            if (rest.startsWith("/files/")) {
                handleFile(ex, ex.getRequestURI().getPath().substring(CONTEXT.length()));
                return;
            }
            Req r = readRequest(ex, rest);
            JsonObject reply;
            synchronized (this) {
                reply = r.badBody ? err(2, "unreadable body") : route(r);
            }
            if (reply == null) {
                sendJson(ex, 404, err(404, "no such endpoint"));
            } else {
                sendJson(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, err(1, "system error"));
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private Req readRequest(HttpExchange ex, String rest) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        List<String> segs = new ArrayList<>();
        for (String s : rest.split("/")) {
            if (!s.isEmpty()) {
                segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        r.seg = segs.toArray(new String[0]);
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (text.startsWith("{") || (ct != null && ct.toLowerCase(Locale.ROOT).contains("json"))) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                            r.p.add(m.getKey(), m.getValue());
                        }
                    }
                } catch (RuntimeException e) {
                    r.badBody = true;
                }
            } else {
                parseForm(text, r.p);
            }
        }
        r.token = str(r.p, "accessToken");
        if (isEmpty(r.token)) {
            r.token = ex.getRequestHeaders().getFirst("accessToken");
        }
        return r;
    }

    /** key=value pairs; "a.b" or "a[b]" keys nest; values that are JSON objects/arrays are parsed. */
    private static void parseForm(String s, JsonObject into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            JsonElement v = new JsonPrimitive(value);
            String t = value.trim();
            if (t.startsWith("{") || t.startsWith("[")) {
                try {
                    v = JsonParser.parseString(t);
                } catch (RuntimeException ignored) {
                    // keep it as text
                }
            }
            String[] path = key.replace("]", "").replace('[', '.').split("\\.");
            JsonObject target = into;
            for (int i = 0; i < path.length - 1; i++) {
                JsonElement child = target.get(path[i]);
                if (child == null || !child.isJsonObject()) {
                    child = new JsonObject();
                    target.add(path[i], child);
                }
                target = child.getAsJsonObject();
            }
            target.add(path[path.length - 1], v);
        }
    }

    private void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        byte[] b = mGson.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ------------------------------------------------------------------ routing

    private JsonObject route(Req r) throws IOException {
        String[] s = r.seg;
        int n = s.length;
        if (n == 0) {
            return null;
        }
        String last = s[n - 1];
        if (last.equals("advert") || last.equals("adverts")) {
            return advert(r);
        }
        if (s[0].equals("api") && n >= 2) {
            if (n == 2 && s[1].equals("login")) return login(r);
            if (n == 2 && s[1].equals("logout")) return logout(r);
            if (n == 3 && s[1].equals("device") && s[2].equals("deviceBound")) return deviceBound(r);
            if (s[1].equals("users")) {
                if (n == 2) return r.isGet() ? listUsers(r) : register(r, false);
                if (n == 4 && s[2].equals("register") && s[3].equals("registerByPhone")) return register(r, true);
                if (n == 4 && s[2].equals("kitChener") && s[3].equals("list")) return kitcheners(r);
                String uid = s[2];
                if (n == 3) return r.isGet() ? userInfo(r, uid) : updateUser(r, uid);
                if (n == 4) {
                    switch (s[3]) {
                        case "resetPass": return resetPass(r);
                        case "uploadAvatar": return uploadAvatar(r, uid);
                        case "follow": return follow(r, true);
                        case "unfollow": return follow(r, false);
                        case "funs": return followList(r, uid, true);
                        case "links": return followList(r, uid, false);
                        case "checkin": return checkIn(r);
                        case "checkinfo": case "checkInfo": return checkInfo(r);
                        case "feedback": return feedback(r, uid);
                        case "changePass": case "changePasswd": case "changePassword": return changePass(r);
                        default: return null;
                    }
                }
            }
            return null;
        }
        if (s[0].equals("app") && n >= 3) {
            if (n == 4 && s[1].equals("resources") && s[2].equals("uri") && s[3].equals("assign")) return assign(r);
            if (!s[1].equals("oven")) return null;
            if (n == 3 && s[2].equals("recipeTags")) return tags(r);
            if (s[2].equals("recipes")) {
                if (n == 3) return recipeList(r);
                String rid = s[3];
                if (n == 4) return recipeDetail(r, rid);
                if (n == 5) {
                    switch (s[4]) {
                        case "comments": return recipeComments(r, rid);
                        case "comment": return addRecipeComment(r, rid);
                        case "addFavorite": return favorite(r, rid, true);
                        case "removeFavorite": return favorite(r, rid, false);
                        case "share": return share(r, rid);
                        case "star": return star(r, rid);
                        default: return null;
                    }
                }
                return null;
            }
            if (s[2].equals("users") && n >= 4) {
                String uid = s[3];
                if (n == 4) return ovenUser(r, uid);
                if (s[4].equals("recipes")) {
                    if (n == 5) return r.isGet() ? userRecipes(r, uid) : saveRecipe(r, null);
                    String rid = s[5];
                    if ("DELETE".equals(r.method)) {
                        if (n == 7) r.token = s[6];
                        return n <= 7 ? deleteRecipe(r, rid) : null;
                    }
                    if (n == 6) return r.isGet() ? recipeDetail(r, rid) : saveRecipe(r, rid);
                    if (n == 7 && s[6].equals("save_as")) return saveAs(r, rid);
                    return null;
                }
                if (s[4].equals("blogs")) {
                    if (n == 5) return r.isGet() ? userBlogs(r, uid) : createBlog(r);
                    String bid = s[5];
                    if ("DELETE".equals(r.method)) {
                        if (n == 7) r.token = s[6];
                        return n <= 7 ? deleteBlog(r, bid) : null;
                    }
                    if (n == 7 && s[6].equals("comments")) return blogComments(r, bid);
                    if (n == 7 && s[6].equals("comment")) return addBlogComment(r, bid);
                    return null;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ users and sessions

    private JsonObject login(Req r) {
        int type = intOf(r.p, "type", 0);
        String loginId = trim(str(r.p, "loginId"));
        if (isEmpty(loginId)) return err(2, "loginId missing");
        User u = null;
        if (type == 0) {
            String pw = str(r.p, "password");
            if (isEmpty(pw)) return err(2, "password missing");
            u = findByLogin(loginId);
            if (u == null) return err(101, "user not exist");
            if (u.password == null || !u.password.equalsIgnoreCase(pw)) return err(102, "wrong password");
        } else if (type >= 1 && type <= 4) {
            if (isEmpty(r.token)) return err(2, "third-party token missing");
            String key = String.valueOf(type);
            for (User x : mUsers.values()) {
                if (loginId.equals(x.thirdLogin.get(key))) {
                    u = x;
                }
            }
            if (u == null) {
                u = newUser();
                u.loginId = loginId;
                u.nickname = "user" + (loginId.length() > 6 ? loginId.substring(loginId.length() - 6) : loginId);
                u.thirdLogin.put(key, loginId);
            }
        } else {
            return err(2, "unknown login type");
        }
        String token = hex(16);
        Session session = new Session();
        session.userId = u.id;
        session.expires = System.currentTimeMillis() + TOKEN_TTL_MS;
        mSessions.put(token, session);
        JsonObject o = ok();
        o.addProperty("accessToken", token);
        o.add("user", userJson(u, u));
        return o;
    }

    private JsonObject logout(Req r) {
        if (!isEmpty(r.token)) {
            mSessions.remove(r.token);
        }
        return ok();
    }

    private JsonObject register(Req r, boolean byPhone) {
        JsonObject user = objOr(r.p, "user");
        String loginId = trim(first(str(user, "loginId"), str(r.p, "loginId")));
        String nickname = trim(first(str(user, "nickname"), str(r.p, "nickname")));
        String pw = first(str(r.p, "password"), str(user, "password"));
        if (isEmpty(loginId) || isEmpty(pw)) return err(2, "loginId and password required");
        if (findByLogin(loginId) != null) return err(103, "user already exists");
        User u = newUser();
        u.loginId = loginId;
        u.password = pw;
        u.nickname = !isEmpty(nickname) ? nickname : loginId.split("@")[0];
        if (byPhone) {
            u.mobile = loginId;
        } else {
            u.email = loginId;
        }
        return ok();
    }

    private JsonObject resetPass(Req r) {
        String id = trim(first(str(r.p, "email"), str(r.p, "loginId")));
        if (isEmpty(id)) return err(2, "email missing");
        if (findByLogin(id) == null) return err(101, "user not exist");
        return ok();
    }

    private JsonObject changePass(Req r) {
        User me = auth(r);
        if (me == null) return tokenError();
        String old = first(str(r.p, "oldPassword"), str(r.p, "oldPass"), str(r.p, "oldPasswd"));
        String neu = first(str(r.p, "newPassword"), str(r.p, "newPass"), str(r.p, "newPasswd"));
        if (isEmpty(old) || isEmpty(neu)) return err(2, "passwords required");
        if (me.password == null || !me.password.equalsIgnoreCase(old)) return err(102, "wrong password");
        me.password = neu;
        return ok();
    }

    private JsonObject userInfo(Req r, String uid) {
        User u = mUsers.get(uid);
        if (u == null) return err(101, "user not exist");
        JsonObject o = ok();
        o.add("user", userJson(u, viewer(r)));
        return o;
    }

    private JsonObject updateUser(Req r, String uid) {
        User me = auth(r);
        if (me == null) return tokenError();
        if (!me.id.equals(uid)) return err(2, "not your account");
        JsonObject src = objOr(r.p, "user");
        if (src.size() == 0) src = r.p;
        String v;
        if ((v = str(src, "nickname")) != null) me.nickname = v;
        if ((v = str(src, "username")) != null) me.username = v;
        if ((v = str(src, "desc")) != null) me.desc = v;
        if ((v = str(src, "gender")) != null) me.gender = v;
        if ((v = str(src, "email")) != null) me.email = v;
        if ((v = str(src, "mobile")) != null) me.mobile = v;
        if ((v = str(src, "avatarUri")) != null) me.avatarUri = v;
        JsonElement settings = src.get("settings");
        if (settings != null && settings.isJsonObject()) {
            me.settings = toMap(settings.getAsJsonObject());
        }
        JsonObject o = ok();
        o.add("user", userJson(me, me));
        return o;
    }

    private JsonObject uploadAvatar(Req r, String uid) {
        User me = auth(r);
        if (me == null) return tokenError();
        String avatar = str(r.p, "avatar");
        if (isEmpty(avatar)) return err(2, "avatar missing");
        if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
            me.avatarUri = avatar;
        } else {
            Resource res = mResources.get(avatar);
            if (res == null || !res.ownerId.equals(me.id)) return err(2, "unknown resource");
            me.avatarUri = res.uri;
        }
        JsonObject o = ok();
        o.addProperty("avatarUri", me.avatarUri);
        return o;
    }

    private JsonObject listUsers(Req r) {
        String q = searchText(str(r.p, "q"));
        List<User> all = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (q == null || contains(u.nickname, q) || contains(u.loginId, q)) {
                all.add(u);
            }
        }
        User viewer = viewer(r);
        JsonArray arr = new JsonArray();
        for (User u : slice(all, str(r.p, "offset"), intOf(r.p, "max", 10))) {
            arr.add(userJson(u, viewer));
        }
        JsonObject o = ok();
        o.add("users", arr);
        return o;
    }

    private JsonObject kitcheners(Req r) {
        String q = searchText(str(r.p, "q"));
        List<User> all = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (q == null || contains(u.nickname, q)) {
                all.add(u);
            }
        }
        all.sort(Comparator.comparingInt((User u) -> publishedCount(u.id)).thenComparingInt(u -> followerCount(u.id))
                .thenComparingLong(u -> u.points).reversed());
        User viewer = viewer(r);
        JsonArray arr = new JsonArray();
        for (int i = 0; i < all.size() && i < 50; i++) {
            JsonObject k = new JsonObject();
            k.add("user", userJson(all.get(i), viewer));
            k.addProperty("order", i + 1);
            arr.add(k);
        }
        JsonObject o = ok();
        o.add("kitchenerVOs", arr);
        return o;
    }

    private JsonObject follow(Req r, boolean add) {
        User me = auth(r);
        if (me == null) return tokenError();
        String target = str(r.p, "userId");
        if (isEmpty(target)) return err(2, "userId missing");
        if (!mUsers.containsKey(target)) return err(101, "user not exist");
        if (target.equals(me.id)) return err(2, "cannot follow yourself");
        boolean exists = isFollowing(me.id, target);
        if (add && !exists) {
            Follow f = new Follow();
            f.from = me.id;
            f.to = target;
            f.ms = nextTime();
            mFollows.add(f);
        } else if (!add) {
            mFollows.removeIf(f -> f.from.equals(me.id) && f.to.equals(target));
        }
        return ok();
    }

    /** followees == true: users {uid} follows (/funs); else users following {uid} (/links). */
    private JsonObject followList(Req r, String uid, boolean followees) {
        if (!mUsers.containsKey(uid)) return err(101, "user not exist");
        List<Follow> list = new ArrayList<>();
        for (Follow f : mFollows) {
            if ((followees ? f.from : f.to).equals(uid)) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparingLong((Follow f) -> f.ms).reversed());
        List<Follow> page = page(list, f -> f.ms, str(r.p, "offset"), intOf(r.p, "max", 10));
        User viewer = viewer(r);
        JsonArray arr = new JsonArray();
        for (Follow f : page) {
            JsonObject item = new JsonObject();
            item.add("user", userJson(mUsers.get(followees ? f.to : f.from), viewer));
            arr.add(item);
        }
        JsonObject o = ok();
        o.add("follows", arr);
        put(o, "offset", page.isEmpty() ? str(r.p, "offset") : String.valueOf(page.get(page.size() - 1).ms));
        return o;
    }

    private JsonObject checkIn(Req r) {
        User me = auth(r);
        if (me == null) return tokenError();
        LocalDate today = LocalDate.now();
        if (today.equals(me.lastCheckin)) return err(2, "already checked in today");
        me.streak = today.minusDays(1).equals(me.lastCheckin) ? me.streak + 1 : 1;
        me.lastCheckin = today;
        me.lastCheckinDateTime = LocalDateTime.now().format(TIME);
        me.checkinCount++;
        int gained = pointsForDay((me.streak - 1) % 7 + 1);
        me.points += gained;
        JsonObject o = ok();
        o.addProperty("checkinCount", me.checkinCount);
        o.addProperty("continuousCheckinCount", me.streak);
        o.addProperty("lastCheckinDateTime", me.lastCheckinDateTime);
        o.addProperty("points", gained);
        o.addProperty("info", "+" + gained);
        return o;
    }

    private JsonObject checkInfo(Req r) {
        User me = auth(r);
        if (me == null) return tokenError();
        LocalDate today = LocalDate.now();
        boolean checked = today.equals(me.lastCheckin);
        int streak = checked || today.minusDays(1).equals(me.lastCheckin) ? me.streak : 0;
        int done = checked ? (streak - 1) % 7 + 1 : streak % 7;
        JsonArray days = new JsonArray();
        for (int d = 1; d <= 7; d++) {
            JsonObject e = new JsonObject();
            e.addProperty("recivePoint", pointsForDay(d));
            e.addProperty("day", d);
            e.addProperty("isRecive", d <= done ? 1 : 0);
            days.add(e);
        }
        JsonObject o = ok();
        o.addProperty("todayChecked", checked);
        o.addProperty("days", streak);
        o.addProperty("points", pointsForDay(checked ? done : done + 1));
        o.add("checkinfos", days);
        return o;
    }

    private static int pointsForDay(int day) {
        return 5 * day;
    }

    private JsonObject feedback(Req r, String uid) {
        JsonObject fb = objOr(r.p, "feedback");
        if (fb.size() == 0) fb = r.p;
        String content = str(fb, "content");
        if (isEmpty(content) || content.trim().isEmpty()) return err(2, "content missing");
        JsonObject stored = new JsonObject();
        stored.addProperty("userId", uid);
        stored.addProperty("content", content);
        put(stored, "creatorName", str(fb, "creatorName"));
        stored.addProperty("createDateTime", LocalDateTime.now().format(TIME));
        mFeedbacks.add(stored);
        return ok();
    }

    /** For tests: the binding last reported for an oven's MAC (deviceMac, userId, ...), or null. */
    public static JsonObject deviceBinding(String mac) {
        synchronized (sBackend) {
            return sBackend.mDeviceBindings.get(mac);
        }
    }

    private JsonObject deviceBound(Req r) {
        JsonObject d = objOr(r.p, "deviceBound");
        if (d.size() == 0) d = r.p;
        String mac = str(d, "deviceMac");
        if (isEmpty(mac)) return err(2, "deviceMac missing");
        JsonObject b = new JsonObject();
        for (String k : new String[] {"deviceMac", "userId", "mobileImei", "mobileSys", "boundDate"}) {
            put(b, k, str(d, k));
        }
        mDeviceBindings.put(mac, b);
        return ok();
    }

    private JsonObject advert(Req r) {
        JsonObject stats = objOr(r.p, "advert");
        if (stats.size() == 0) stats = r.p;
        String id = str(stats, "id");
        for (Advert a : mAdverts) {
            if (a.id.equals(id)) {
                a.count += intOf(stats, "count", 0);
                a.openCount += intOf(stats, "openCount", 0);
                a.showDuration += longOf(stats, "showDuration", 0);
            }
        }
        JsonObject o = ok();
        if (!mAdverts.isEmpty()) {
            Advert a = mAdverts.get(mAdverts.size() - 1);
            JsonObject j = new JsonObject();
            j.addProperty("id", a.id);
            put(j, "photoUrl", a.photoUrl);
            put(j, "link", a.link);
            o.add("advert", j);
        }
        return o;
    }

    private JsonObject ovenUser(Req r, String uid) {
        if (!mUsers.containsKey(uid)) return err(101, "user not exist");
        User viewer = viewer(r);
        boolean own = viewer != null && viewer.id.equals(uid);
        int recipes = 0;
        for (Recipe rc : mRecipes.values()) {
            if (rc.creatorId.equals(uid) && (own ? !"D".equals(rc.status) : "P".equals(rc.status))) {
                recipes++;
            }
        }
        int blogs = 0;
        for (Blog b : mBlogs.values()) {
            if (uid.equals(b.creatorId)) {
                blogs++;
            }
        }
        JsonObject u = new JsonObject();
        u.addProperty("recipeCount", recipes);
        u.addProperty("blogCount", blogs);
        JsonObject o = ok();
        o.add("user", u);
        return o;
    }

    // ------------------------------------------------------------------ resources

    private JsonObject assign(Req r) {
        User me = auth(r);
        if (me == null) return tokenError();
        String type = first(str(r.p, "type"), "bin");
        String ext = type.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (ext.equals("img") || ext.equals("jpeg")) ext = "jpg";
        if (ext.isEmpty() || ext.length() > 8) ext = "bin";
        Resource res = new Resource();
        res.resId = hex(12);
        res.ownerId = me.id;
        res.type = type;
        res.path = "/files/" + me.id + "/" + res.resId + "." + ext;
        res.uri = mBase + res.path;
        mResources.put(res.resId, res);
        mResourcesByPath.put(res.path, res);
        long used = 0;
        for (Resource x : mResources.values()) {
            StoredFile f = mFiles.get(x.path);
            if (f != null && x.ownerId.equals(me.id)) {
                used += f.length;
            }
        }
        JsonObject o = ok();
        o.addProperty("resId", res.resId);
        o.addProperty("uri", res.uri);
        o.addProperty("quota", Math.max(0, QUOTA_BYTES - used));
        return o;
    }

    // ------------------------------------------------------------------ recipes

    private JsonObject tags(Req r) {
        boolean hotOnly = "hot".equals(str(r.p, "q"));
        List<Tag> list = new ArrayList<>();
        for (Tag t : mTags) {
            if (!hotOnly || t.hot) {
                list.add(t);
            }
        }
        JsonArray arr = new JsonArray();
        for (Tag t : slice(list, str(r.p, "offset"), intOf(r.p, "max", 20))) {
            JsonObject j = new JsonObject();
            j.addProperty("id", t.id);
            j.addProperty("name", t.name);
            j.addProperty("hot", t.hot);
            arr.add(j);
        }
        JsonObject o = ok();
        o.add("tags", arr);
        return o;
    }

    private JsonObject recipeList(Req r) {
        User viewer = viewer(r);
        String q = str(r.p, "q");
        String field = null;
        String value = null;
        if (!isEmpty(q)) {
            String[] parts = q.split(":", 3);
            if (parts.length == 3 && parts[1].equals("eq")) {
                field = parts[0];
                value = parts[2];
            }
        }
        List<Recipe> matches = new ArrayList<>();
        for (Recipe rc : mRecipes.values()) {
            if (!"P".equals(rc.status)) continue;
            if ("tagId".equals(field) && !rc.tags.containsKey(value)) continue;
            if ("search".equals(field) && !(contains(rc.name, value) || contains(rc.desc, value)
                    || contains(rc.material, value))) continue;
            if ("userId".equals(field)) {
                String uid = "self".equals(value) ? (viewer == null ? "" : viewer.id) : value;
                if (!rc.creatorId.equals(uid)) continue;
            }
            matches.add(rc);
        }
        JsonObject o = ok();
        String offset = str(r.p, "offset");
        if ("count".equals(str(r.p, "type"))) {
            long since = parseLong(offset, 0);
            int count = 0;
            for (Recipe rc : matches) {
                if (rc.createMs > since) count++;
            }
            o.add("recipes", new JsonArray());
            o.addProperty("count", count);
            put(o, "offset", offset);
            return o;
        }
        matches.sort(Comparator.comparingLong((Recipe rc) -> rc.orderMs).reversed());
        List<Recipe> page = page(matches, rc -> rc.orderMs, offset, intOf(r.p, "max", 10));
        JsonArray arr = new JsonArray();
        for (Recipe rc : page) {
            arr.add(recipeJson(rc, false, rc.orderMs));
        }
        o.add("recipes", arr);
        put(o, "offset", page.isEmpty() ? offset : String.valueOf(page.get(page.size() - 1).orderMs));
        o.addProperty("count", matches.size());
        return o;
    }

    private JsonObject recipeDetail(Req r, String rid) {
        Recipe rc = mRecipes.get(rid);
        if (rc == null || "D".equals(rc.status)) {
            JsonObject o = err(306, "recipe deleted");
            JsonObject gone = rc == null ? new JsonObject() : recipeJson(rc, false, rc.orderMs);
            gone.addProperty("id", rid);
            gone.addProperty("status", "D");
            o.add("recipe", gone);
            return o;
        }
        JsonObject o = ok();
        o.add("recipe", recipeJson(rc, true, rc.orderMs));
        return o;
    }

    private JsonObject recipeComments(Req r, String rid) {
        Recipe rc = mRecipes.get(rid);
        if (rc == null || "D".equals(rc.status)) {
            JsonObject o = err(306, "recipe deleted");
            o.add("comments", new JsonArray());
            return o;
        }
        return commentPage(r, rc.comments, "comments");
    }

    private JsonObject commentPage(Req r, List<Comment> comments, String key) {
        List<Comment> list = new ArrayList<>(comments);
        list.sort(Comparator.comparingLong((Comment c) -> c.ms).reversed());
        String offset = str(r.p, "offset");
        List<Comment> page = page(list, c -> c.ms, offset, intOf(r.p, "max", 10));
        JsonArray arr = new JsonArray();
        for (Comment c : page) {
            arr.add(commentJson(c));
        }
        JsonObject o = ok();
        o.add(key, arr);
        put(o, "offset", page.isEmpty() ? offset : String.valueOf(page.get(page.size() - 1).ms));
        o.addProperty("count", list.size());
        return o;
    }

    private JsonObject addRecipeComment(Req r, String rid) {
        User me = auth(r);
        if (me == null) return tokenError();
        Recipe rc = mRecipes.get(rid);
        if (rc == null || "D".equals(rc.status)) return err(306, "recipe deleted");
        Comment c = commentFrom(r, me);
        if (c == null) return err(2, "content missing");
        rc.comments.add(c);
        JsonObject o = ok();
        o.addProperty("id", c.id);
        return o;
    }

    private Comment commentFrom(Req r, User me) {
        JsonObject src = objOr(r.p, "comment");
        if (src.size() == 0) src = r.p;
        String content = str(src, "content");
        if (isEmpty(content) || content.trim().isEmpty()) return null;
        Comment c = new Comment();
        c.id = hex(12);
        c.content = content;
        c.mainPhoto = str(src, "mainPhoto");
        c.creatorId = me.id;
        c.creatorName = me.nickname;
        c.creatorAvator = me.avatarUri;
        c.ms = nextTime();
        c.createDateTime = format(c.ms);
        return c;
    }

    private JsonObject favorite(Req r, String rid, boolean add) {
        User me = auth(r);
        if (me == null) return tokenError();
        Recipe rc = mRecipes.get(rid);
        if (rc == null || "D".equals(rc.status)) return err(306, "recipe deleted");
        if (add) {
            if (!rc.favorites.containsKey(me.id)) rc.favorites.put(me.id, nextTime());
        } else {
            rc.favorites.remove(me.id);
        }
        return ok();
    }

    private JsonObject share(Req r, String rid) {
        if (!isEmpty(r.token) && auth(r) == null) return tokenError();
        Recipe rc = mRecipes.get(rid);
        if (rc == null || "D".equals(rc.status)) return err(306, "recipe deleted");
        rc.shareCount++;
        return ok();
    }

    private JsonObject star(Req r, String rid) {
        User me = auth(r);
        if (me == null) return tokenError();
        Recipe rc = mRecipes.get(rid);
        if (rc == null || "D".equals(rc.status)) return err(306, "recipe deleted");
        int star = intOf(r.p, "star", 0);
        if (star < 1 || star > 5) return err(2, "star must be 1-5");
        if (rc.stars.containsKey(me.id)) return err(307, "already rated");
        rc.stars.put(me.id, star);
        return ok();
    }

    /** rid == null: create (#30); else replace recipe rid from the new archive (#31). */
    private JsonObject saveRecipe(Req r, String rid) throws IOException {
        User me = auth(r);
        if (me == null) return tokenError();
        Recipe rc = null;
        if (rid != null) {
            rc = mRecipes.get(rid);
            if (rc == null || "D".equals(rc.status)) return err(306, "recipe deleted");
            if (!rc.creatorId.equals(me.id)) return err(2, "not your recipe");
        }
        String ref = str(r.p, "recipeArchiveUrl");
        Resource res = ref == null ? null : mResources.get(ref);
        if (res == null && ref != null) {
            for (Resource x : mResources.values()) {
                if (x.uri.equals(ref)) res = x;
            }
        }
        if (res == null || !res.ownerId.equals(me.id)) return err(2, "unknown resource");
        StoredFile file = mFiles.get(res.path);
        if (file == null) return err(2, "archive not uploaded");
        JsonObject json = null;
        Map<String, byte[]> media = new LinkedHashMap<>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(file.bytes()))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                if (e.isDirectory()) continue;
                String name = baseName(e.getName());
                byte[] bytes = zin.readAllBytes();
                if (name.equals("recipe.json")) {
                    JsonElement parsed = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                    if (parsed.isJsonObject()) json = parsed.getAsJsonObject();
                } else if (!name.isEmpty()) {
                    media.put(name, bytes);
                }
            }
        } catch (IOException | RuntimeException e) {
            return err(2, "invalid recipe archive");
        }
        if (json == null) return err(2, "recipe.json missing");
        if (rc == null) {
            rc = new Recipe();
            rc.id = hex(12);
            rc.creatorId = me.id;
            rc.createMs = nextTime();
            rc.orderMs = rc.createMs;
            rc.createDateTime = format(rc.createMs);
            mRecipes.put(rc.id, rc);
        }
        applyDetail(rc, json, media);
        rc.status = "P";
        rc.archiveUrl = res.uri;
        JsonObject o = ok();
        o.addProperty("recipeId", rc.id);
        return o;
    }

    /** Copies the fields of a recipe.json into rc, publishing the media it names under the recipe. */
    private void applyDetail(Recipe rc, JsonObject json, Map<String, byte[]> media) {
        rc.name = str(json, "name");
        rc.desc = str(json, "desc");
        rc.material = str(json, "material");
        JsonElement tags = json.get("tags");
        rc.tags = tags != null && tags.isJsonObject() ? toMap(tags.getAsJsonObject()) : new LinkedHashMap<>();
        rc.mainPhoto = publish(rc, str(json, "mainPhoto"), media);
        rc.voice = publish(rc, str(json, "voice"), media);
        rc.photos = publishAll(rc, json.get("photos"), media);
        rc.steps = new JsonArray();
        JsonElement steps = json.get("steps");
        if (steps != null && steps.isJsonArray()) {
            for (JsonElement s : steps.getAsJsonArray()) {
                if (!s.isJsonObject()) continue;
                JsonObject step = s.getAsJsonObject().deepCopy();
                put(step, "mainPhoto", publish(rc, str(step, "mainPhoto"), media));
                put(step, "voice", publish(rc, str(step, "voice"), media));
                JsonArray photos = publishAll(rc, step.get("photos"), media);
                if (photos != null) step.add("photos", photos);
                rc.steps.add(step);
            }
        }
    }

    private String publish(Recipe rc, String name, Map<String, byte[]> media) {
        if (isEmpty(name) || name.startsWith("http://") || name.startsWith("https://")) return name;
        String base = baseName(name);
        byte[] bytes = media.get(base);
        if (bytes == null) return name;
        String path = "/files/recipes/" + rc.id + "/" + base;
        StoredFile f = new StoredFile();
        f.write(0, bytes);
        f.version = ++mFileVersion;
        mFiles.put(path, f);
        return mBase + "/files/recipes/" + rc.id + "/" + URLEncoder.encode(base, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private JsonArray publishAll(Recipe rc, JsonElement arr, Map<String, byte[]> media) {
        if (arr == null || !arr.isJsonArray()) return null;
        JsonArray out = new JsonArray();
        for (JsonElement e : arr.getAsJsonArray()) {
            out.add(e.isJsonPrimitive() ? publish(rc, e.getAsString(), media) : null);
        }
        return out;
    }

    private JsonObject saveAs(Req r, String rid) {
        User me = auth(r);
        if (me == null) return tokenError();
        Recipe src = mRecipes.get(rid);
        if (src == null || "D".equals(src.status)) return err(306, "recipe deleted");
        Recipe rc = new Recipe();
        rc.id = hex(12);
        rc.creatorId = me.id;
        rc.createMs = nextTime();
        rc.orderMs = rc.createMs;
        rc.createDateTime = format(rc.createMs);
        rc.name = src.name;
        rc.mainPhoto = src.mainPhoto;
        rc.desc = src.desc;
        rc.material = src.material;
        rc.archiveUrl = src.archiveUrl;
        rc.voice = src.voice;
        rc.photos = src.photos == null ? null : src.photos.deepCopy();
        rc.tags = new LinkedHashMap<>(src.tags);
        rc.steps = src.steps.deepCopy();
        mRecipes.put(rc.id, rc);
        JsonObject o = ok();
        o.addProperty("recipeId", rc.id);
        return o;
    }

    private JsonObject deleteRecipe(Req r, String rid) {
        User me = auth(r);
        if (me == null) return tokenError();
        Recipe rc = mRecipes.get(rid);
        if (rc == null || "D".equals(rc.status)) return err(306, "recipe deleted");
        if (!rc.creatorId.equals(me.id)) return err(2, "not your recipe");
        rc.status = "D";
        return ok();
    }

    /** The owner sees all non-deleted own recipes plus favourites (by favourite time); others see published ones. */
    private JsonObject userRecipes(Req r, String uid) {
        if (!mUsers.containsKey(uid)) return err(101, "user not exist");
        User viewer = viewer(r);
        boolean own = viewer != null && viewer.id.equals(uid);
        Map<String, long[]> order = new LinkedHashMap<>();
        List<Recipe> list = new ArrayList<>();
        for (Recipe rc : mRecipes.values()) {
            if ("D".equals(rc.status)) continue;
            if (rc.creatorId.equals(uid) && (own || "P".equals(rc.status))) {
                list.add(rc);
                order.put(rc.id, new long[] {rc.orderMs});
            } else if (own && rc.favorites.containsKey(uid)) {
                list.add(rc);
                order.put(rc.id, new long[] {rc.favorites.get(uid)});
            }
        }
        list.sort(Comparator.comparingLong((Recipe rc) -> order.get(rc.id)[0]).reversed());
        String offset = str(r.p, "offset");
        List<Recipe> page = page(list, rc -> order.get(rc.id)[0], offset, intOf(r.p, "max", 10));
        JsonArray arr = new JsonArray();
        for (Recipe rc : page) {
            arr.add(recipeJson(rc, false, order.get(rc.id)[0]));
        }
        JsonObject o = ok();
        o.add("recipes", arr);
        put(o, "offset", page.isEmpty() ? offset : String.valueOf(order.get(page.get(page.size() - 1).id)[0]));
        o.addProperty("count", list.size());
        return o;
    }

    // ------------------------------------------------------------------ blogs

    private JsonObject userBlogs(Req r, String uid) {
        if (!mUsers.containsKey(uid)) return err(101, "user not exist");
        int commentMax = 5;
        String q = str(r.p, "q");
        if (q != null && q.startsWith("commentMax:eq:")) {
            commentMax = (int) parseLong(q.substring("commentMax:eq:".length()), 5);
        }
        // One comment beyond commentMax tells the row that it holds more than it shows.
        commentMax++;
        List<Blog> list = new ArrayList<>();
        for (Blog b : mBlogs.values()) {
            if (uid.equals(b.creatorId)) list.add(b);
        }
        list.sort(Comparator.comparingLong((Blog b) -> b.ms).reversed());
        String offset = str(r.p, "offset");
        List<Blog> page = page(list, b -> b.ms, offset, intOf(r.p, "max", 10));
        JsonArray arr = new JsonArray();
        for (Blog b : page) {
            arr.add(blogJson(b, commentMax));
        }
        JsonObject o = ok();
        o.add("blogs", arr);
        put(o, "offset", page.isEmpty() ? offset : String.valueOf(page.get(page.size() - 1).ms));
        return o;
    }

    private JsonObject createBlog(Req r) {
        User me = auth(r);
        if (me == null) return tokenError();
        JsonObject src = objOr(r.p, "blog");
        if (src.size() == 0) src = r.p;
        Blog b = new Blog();
        b.name = str(src, "name");
        b.content = str(src, "content");
        b.mainPhoto = str(src, "mainPhoto");
        if (isEmpty(b.name) && isEmpty(b.content) && isEmpty(b.mainPhoto)) return err(2, "empty blog");
        String id = str(src, "id");
        b.id = !isEmpty(id) && id.matches("[A-Za-z0-9_-]+") && !mBlogs.containsKey(id) ? id : hex(12);
        String recipeId = str(src, "recipeId");
        b.recipeId = !isEmpty(recipeId) && mRecipes.containsKey(recipeId) ? recipeId : "";
        b.voice = str(src, "voice");
        b.creatorId = me.id;
        b.avatar = str(src, "avatar");
        b.ms = nextTime();
        b.createDateTime = first(str(src, "createDateTime"), String.valueOf(b.ms));
        b.status = str(src, "status");
        b.viewStatus = str(src, "viewStatus");
        mBlogs.put(b.id, b);
        JsonObject o = ok();
        o.addProperty("id", b.id);
        return o;
    }

    private JsonObject deleteBlog(Req r, String bid) {
        User me = auth(r);
        if (me == null) return tokenError();
        Blog b = mBlogs.get(bid);
        if (b == null) return err(2, "blog not found");
        if (!me.id.equals(b.creatorId)) return err(2, "not your blog");
        mBlogs.remove(bid);
        return ok();
    }

    private JsonObject blogComments(Req r, String bid) {
        Blog b = mBlogs.get(bid);
        if (b == null) {
            JsonObject o = err(2, "blog not found");
            o.add("blogComments", new JsonArray());
            return o;
        }
        return commentPage(r, b.comments, "blogComments");
    }

    private JsonObject addBlogComment(Req r, String bid) {
        User me = auth(r);
        if (me == null) return tokenError();
        Blog b = mBlogs.get(bid);
        if (b == null) return err(2, "blog not found");
        Comment c = commentFrom(r, me);
        if (c == null) return err(2, "content missing");
        b.comments.add(c);
        JsonObject o = ok();
        o.addProperty("id", c.id);
        return o;
    }

    // ------------------------------------------------------------------ JSON views

    private JsonObject userJson(User u, User viewer) {
        JsonObject o = new JsonObject();
        put(o, "id", u.id);
        put(o, "loginId", u.loginId);
        put(o, "nickname", u.nickname);
        put(o, "username", u.username);
        put(o, "desc", u.desc);
        put(o, "gender", u.gender);
        put(o, "email", u.email);
        put(o, "mobile", u.mobile);
        put(o, "avatarUri", u.avatarUri);
        o.add("settings", mGson.toJsonTree(u.settings));
        o.add("thirdLoginMap", mGson.toJsonTree(u.thirdLogin));
        o.addProperty("points", u.points);
        int focus = 0;
        for (Follow f : mFollows) {
            if (f.from.equals(u.id)) focus++;
        }
        o.addProperty("focusCount", focus);
        o.addProperty("followCount", followerCount(u.id));
        o.addProperty("beFollow", viewer != null && isFollowing(viewer.id, u.id));
        return o;
    }

    private JsonObject recipeJson(Recipe rc, boolean detail, long orderMs) {
        JsonObject o = new JsonObject();
        User creator = mUsers.get(rc.creatorId);
        put(o, "id", rc.id);
        put(o, "name", rc.name);
        put(o, "mainPhoto", rc.mainPhoto);
        double sum = 0;
        for (int s : rc.stars.values()) sum += s;
        o.addProperty("star", rc.stars.isEmpty() ? 0f : (float) (sum / rc.stars.size()));
        o.addProperty("starCount", rc.stars.size());
        o.add("tags", mGson.toJsonTree(rc.tags));
        o.addProperty("favoriteCount", rc.favorites.size());
        o.addProperty("commentCount", rc.comments.size());
        o.addProperty("shareCount", rc.shareCount);
        put(o, "creatorId", rc.creatorId);
        put(o, "creatorName", creator == null ? null : creator.nickname);
        put(o, "creatorAvator", creator == null ? null : creator.avatarUri);
        put(o, "createDateTime", rc.createDateTime);
        put(o, "desc", rc.desc);
        put(o, "material", rc.material);
        put(o, "recipeUrl", rc.recipeUrl);
        put(o, "archiveUrl", rc.archiveUrl);
        put(o, "status", rc.status);
        o.addProperty("orderDate", String.valueOf(orderMs));
        if (detail) {
            o.add("steps", rc.steps.deepCopy());
            put(o, "voice", rc.voice);
            if (rc.photos != null) o.add("photos", rc.photos.deepCopy());
            List<Blog> blogs = new ArrayList<>();
            for (Blog b : mBlogs.values()) {
                if (rc.id.equals(b.recipeId)) blogs.add(b);
            }
            blogs.sort(Comparator.comparingLong((Blog b) -> b.ms).reversed());
            JsonArray barr = new JsonArray();
            for (Blog b : blogs) barr.add(blogJson(b, 5));
            o.add("blogs", barr);
            JsonArray links = new JsonArray();
            for (Recipe other : mRecipes.values()) {
                if (links.size() >= 5) break;
                if (other == rc || !"P".equals(other.status)) continue;
                for (String tag : rc.tags.keySet()) {
                    if (other.tags.containsKey(tag)) {
                        links.add(recipeJson(other, false, other.orderMs));
                        break;
                    }
                }
            }
            o.add("links", links);
        }
        return o;
    }

    private JsonObject blogJson(Blog b, int commentMax) {
        JsonObject o = new JsonObject();
        User creator = mUsers.get(b.creatorId);
        put(o, "id", b.id);
        put(o, "recipeId", b.recipeId);
        put(o, "name", b.name);
        put(o, "content", b.content);
        put(o, "mainPhoto", b.mainPhoto);
        put(o, "voice", b.voice);
        put(o, "creatorId", b.creatorId);
        put(o, "creatorName", creator == null ? null : creator.nickname);
        put(o, "avatar", b.avatar);
        put(o, "avatarUri", creator == null ? null : creator.avatarUri);
        put(o, "createDateTime", b.createDateTime);
        put(o, "status", b.status);
        put(o, "viewStatus", b.viewStatus);
        o.addProperty("commonOffset", String.valueOf(b.ms));
        List<Comment> list = new ArrayList<>(b.comments);
        list.sort(Comparator.comparingLong((Comment c) -> c.ms).reversed());
        JsonArray arr = new JsonArray();
        for (int i = 0; i < list.size() && i < commentMax; i++) {
            arr.add(commentJson(list.get(i)));
        }
        o.add("blogComments", arr);
        return o;
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        User creator = mUsers.get(c.creatorId);
        put(o, "id", c.id);
        put(o, "content", c.content);
        put(o, "mainPhoto", c.mainPhoto);
        put(o, "creatorId", c.creatorId);
        put(o, "creatorName", creator != null ? creator.nickname : c.creatorName);
        put(o, "creatorAvator", creator != null ? creator.avatarUri : c.creatorAvator);
        put(o, "createDateTime", c.createDateTime);
        return o;
    }

    // ------------------------------------------------------------------ files

    private void handleFile(HttpExchange ex, String path) throws IOException {
        String m = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (m.equals("PUT")) {
            putFile(ex, path);
        } else if (m.equals("GET") || m.equals("HEAD")) {
            getFile(ex, path, m.equals("HEAD"));
        } else if (m.equals("MKCOL")) {
            boolean exists;
            synchronized (this) {
                exists = mFiles.containsKey(path);
            }
            sendText(ex, exists ? 405 : 201, exists ? "exists" : "created");
        } else {
            sendText(ex, 405, "method not allowed");
        }
    }

    private void putFile(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        int start = 0;
        if (range != null) {
            String spec = range.trim();
            if (spec.startsWith("bytes")) spec = spec.substring(5).trim();
            int dash = spec.indexOf('-');
            try {
                start = Integer.parseInt(dash < 0 ? spec : spec.substring(0, dash).trim());
            } catch (NumberFormatException e) {
                sendText(ex, 400, "bad Content-Range");
                return;
            }
        }
        boolean created;
        String etag;
        synchronized (this) {
            if (!mResourcesByPath.containsKey(path)) {
                sendText(ex, 403, "not an assigned uri");
                return;
            }
            StoredFile f = mFiles.get(path);
            created = f == null;
            if (created) f = new StoredFile();
            if (start == 0) {
                f.length = 0;
            } else if (start > f.length) {
                sendText(ex, 416, "offset " + start + " beyond stored length " + f.length);
                return;
            }
            f.write(start, body);
            f.version = ++mFileVersion;
            mFiles.put(path, f);
            etag = etag(f);
        }
        ex.getResponseHeaders().set("ETag", etag);
        ex.sendResponseHeaders(created ? 201 : 204, -1);
    }

    private void getFile(HttpExchange ex, String path, boolean head) throws IOException {
        byte[] data;
        String etag;
        synchronized (this) {
            StoredFile f = mFiles.get(path);
            if (f == null) {
                sendText(ex, 404, "not found");
                return;
            }
            data = f.bytes();
            etag = etag(f);
        }
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        if (ifMatch != null && !ifMatch.trim().equals("*") && !ifMatch.contains(etag)) {
            sendText(ex, 412, "precondition failed");
            return;
        }
        int len = data.length;
        int from = 0;
        int to = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().startsWith("bytes=") && !range.contains(",")) {
            String spec = range.trim().substring(6).trim();
            int dash = spec.indexOf('-');
            if (dash >= 0) {
                try {
                    String a = spec.substring(0, dash).trim();
                    String b = spec.substring(dash + 1).trim();
                    if (a.isEmpty()) {
                        from = (int) Math.max(0, len - Long.parseLong(b));
                    } else {
                        from = (int) Math.min(Long.parseLong(a), Integer.MAX_VALUE);
                        if (!b.isEmpty()) to = (int) Math.min(Long.parseLong(b), len - 1L);
                    }
                    if (from >= len || to < from) {
                        ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                        sendText(ex, 416, "range not satisfiable");
                        return;
                    }
                    status = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
                } catch (NumberFormatException ignored) {
                    from = 0;
                    to = len - 1;
                }
            }
        }
        int n = Math.max(0, to - from + 1);
        ex.getResponseHeaders().set("Content-Type", contentType(path));
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head || n == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, n);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, from, n);
        }
    }

    private static String etag(StoredFile f) {
        return "\"" + Long.toHexString(f.version) + "-" + f.length + "\"";
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".zip")) return "application/zip";
        if (p.endsWith(".json")) return "application/json";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".amr")) return "audio/amr";
        if (p.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ seed

    /** System property backend.seed, else stubs/server/seed.json in the working directory or a parent. */
    private static File findSeed() {
        String prop = System.getProperty("backend.seed");
        if (prop != null) return new File(prop);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) return f;
        }
        return null;
    }

    /**
     * Loads users, tags, recipes (with steps and comments), blogs, follows and adverts. A value
     * "seed/NAME.png" becomes the URL of a small generated PNG served under /files/seed/; each
     * seeded recipe also gets a generated archive (its media plus recipe.json) as archiveUrl.
     */
    synchronized void loadSeed(File file) throws IOException {
        if (file == null || !file.isFile()) {
            System.err.println("backend: no seed file found, starting empty");
            return;
        }
        JsonObject seed = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.id = str(j, "id");
            u.loginId = str(j, "loginId");
            u.password = str(j, "password");
            u.nickname = str(j, "nickname");
            u.username = str(j, "username");
            u.desc = str(j, "desc");
            u.gender = str(j, "gender");
            u.email = str(j, "email");
            u.mobile = str(j, "mobile");
            u.avatarUri = seedUrl(str(j, "avatarUri"));
            u.points = longOf(j, "points", 0);
            mUsers.put(u.id, u);
        }
        for (JsonElement e : arr(seed, "tags")) {
            JsonObject j = e.getAsJsonObject();
            Tag t = new Tag();
            t.id = str(j, "id");
            t.name = str(j, "name");
            t.hot = j.has("hot") && j.get("hot").getAsBoolean();
            mTags.add(t);
        }
        for (JsonElement e : arr(seed, "recipes")) {
            JsonObject j = e.getAsJsonObject();
            Recipe rc = new Recipe();
            rc.id = str(j, "id");
            rc.creatorId = str(j, "creatorId");
            rc.createMs = uniqueTime(parseTime(str(j, "createDateTime")));
            rc.orderMs = rc.createMs;
            rc.createDateTime = format(rc.createMs);
            rc.name = str(j, "name");
            rc.desc = str(j, "desc");
            rc.material = str(j, "material");
            rc.recipeUrl = str(j, "recipeUrl");
            rc.mainPhoto = seedUrl(str(j, "mainPhoto"));
            JsonElement tags = j.get("tags");
            if (tags != null && tags.isJsonObject()) rc.tags = toMap(tags.getAsJsonObject());
            for (JsonElement s : arr(j, "steps")) {
                JsonObject step = s.getAsJsonObject().deepCopy();
                put(step, "mainPhoto", seedUrl(str(step, "mainPhoto")));
                put(step, "voice", seedUrl(str(step, "voice")));
                rc.steps.add(step);
            }
            for (JsonElement c : arr(j, "comments")) {
                rc.comments.add(seedComment(c.getAsJsonObject()));
            }
            mRecipes.put(rc.id, rc);
            rc.archiveUrl = buildArchive(rc);
        }
        for (JsonElement e : arr(seed, "blogs")) {
            JsonObject j = e.getAsJsonObject();
            Blog b = new Blog();
            b.id = str(j, "id");
            b.recipeId = first(str(j, "recipeId"), "");
            b.name = str(j, "name");
            b.content = str(j, "content");
            b.mainPhoto = seedUrl(str(j, "mainPhoto"));
            b.creatorId = str(j, "creatorId");
            b.ms = uniqueTime(parseTime(str(j, "createDateTime")));
            b.createDateTime = String.valueOf(b.ms);
            b.status = str(j, "status");
            for (JsonElement c : arr(j, "comments")) {
                b.comments.add(seedComment(c.getAsJsonObject()));
            }
            mBlogs.put(b.id, b);
        }
        for (JsonElement e : arr(seed, "follows")) {
            JsonObject j = e.getAsJsonObject();
            Follow f = new Follow();
            f.from = str(j, "from");
            f.to = str(j, "to");
            f.ms = nextTime();
            mFollows.add(f);
        }
        for (JsonElement e : arr(seed, "adverts")) {
            JsonObject j = e.getAsJsonObject();
            Advert a = new Advert();
            a.id = str(j, "id");
            a.photoUrl = seedUrl(str(j, "photoUrl"));
            a.link = str(j, "link");
            mAdverts.add(a);
        }
    }

    private Comment seedComment(JsonObject j) {
        Comment c = new Comment();
        c.id = hex(12);
        c.content = str(j, "content");
        c.creatorId = str(j, "creatorId");
        c.ms = uniqueTime(parseTime(str(j, "createDateTime")));
        c.createDateTime = format(c.ms);
        return c;
    }

    /** "seed/x.png" (or "seed/x.mp3") → URL of a generated PNG (silent MP3), created once; any other value is returned as is. */
    private String seedUrl(String value) {
        if (value == null || !value.startsWith("seed/")) return value;
        String path = "/files/" + value;
        if (!mFiles.containsKey(path)) {
            StoredFile f = new StoredFile();
            f.write(0, value.endsWith(".mp3") ? mp3() : png(value));
            f.version = ++mFileVersion;
            mFiles.put(path, f);
        }
        return mBase + path;
    }

    /** Zip of the recipe's published media plus recipe.json naming them by bare file name. */
    private String buildArchive(Recipe rc) throws IOException {
        JsonObject json = recipeJson(rc, true, rc.orderMs);
        json.remove("archiveUrl");
        json.remove("blogs");
        json.remove("links");
        Map<String, byte[]> media = new LinkedHashMap<>();
        put(json, "mainPhoto", archiveName(rc.mainPhoto, media));
        for (JsonElement s : json.getAsJsonArray("steps")) {
            JsonObject step = s.getAsJsonObject();
            put(step, "mainPhoto", archiveName(str(step, "mainPhoto"), media));
            put(step, "voice", archiveName(str(step, "voice"), media));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (Map.Entry<String, byte[]> m : media.entrySet()) {
                zos.putNextEntry(new ZipEntry(m.getKey()));
                zos.write(m.getValue());
                zos.closeEntry();
            }
            zos.putNextEntry(new ZipEntry("recipe.json"));
            zos.write(mGson.toJson(json).getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        String path = "/files/recipes/" + rc.id + "/archive.zip";
        StoredFile f = new StoredFile();
        f.write(0, bos.toByteArray());
        f.version = ++mFileVersion;
        mFiles.put(path, f);
        return mBase + path;
    }

    private String archiveName(String url, Map<String, byte[]> media) {
        if (url == null || !url.startsWith(mBase + "/files/")) return url;
        StoredFile f = mFiles.get(url.substring(mBase.length()));
        if (f == null) return url;
        String name = baseName(url);
        media.put(name, f.bytes());
        return name;
    }

    /** About a second of silent MPEG-1 Layer III, 128 kbit/s mono 44.1 kHz: frames of a header and zeroed side info. */
    static byte[] mp3() {
        byte[] out = new byte[417 * 38];
        for (int i = 0; i < out.length; i += 417) {
            out[i] = (byte) 0xff;
            out[i + 1] = (byte) 0xfb;
            out[i + 2] = (byte) 0x90;
            out[i + 3] = (byte) 0xc4;
        }
        return out;
    }

    /** A 32x32 RGB PNG whose colour is derived from the name: enough for image views to decode. */
    static byte[] png(String name) {
        int w = 32;
        int h = 32;
        int c = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean stripe = ((x + y) / 8) % 2 == 0;
                raw.write(stripe ? (c >> 16) & 0xff : 0xf0);
                raw.write(stripe ? (c >> 8) & 0xff : 0xf0);
                raw.write(stripe ? c & 0xff : 0xf0);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        pngChunk(out, "IHDR", ihdr);
        pngChunk(out, "IDAT", z.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ------------------------------------------------------------------ helpers

    private User newUser() {
        User u = new User();
        u.id = hex(16);
        mUsers.put(u.id, u);
        return u;
    }

    private User findByLogin(String id) {
        for (User u : mUsers.values()) {
            if (id.equals(u.loginId) || id.equalsIgnoreCase(u.email) || id.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The token's user, or null when the token is missing, unknown or expired (the caller answers 106). */
    private User auth(Req r) {
        if (isEmpty(r.token)) return null;
        Session s = mSessions.get(r.token);
        if (s == null) return null;
        long now = System.currentTimeMillis();
        if (s.expires < now || !mUsers.containsKey(s.userId)) {
            mSessions.remove(r.token);
            return null;
        }
        s.expires = now + TOKEN_TTL_MS;
        return mUsers.get(s.userId);
    }

    /** Like auth, for reads: an invalid token just means an anonymous viewer. */
    private User viewer(Req r) {
        return auth(r);
    }

    private boolean isFollowing(String from, String to) {
        for (Follow f : mFollows) {
            if (f.from.equals(from) && f.to.equals(to)) return true;
        }
        return false;
    }

    private int followerCount(String uid) {
        int n = 0;
        for (Follow f : mFollows) {
            if (f.to.equals(uid)) n++;
        }
        return n;
    }

    private int publishedCount(String uid) {
        int n = 0;
        for (Recipe rc : mRecipes.values()) {
            if (rc.creatorId.equals(uid) && "P".equals(rc.status)) n++;
        }
        return n;
    }

    /** Milliseconds now, unique across the store, so they work as paging cursors. */
    private long nextTime() {
        return uniqueTime(System.currentTimeMillis());
    }

    private long uniqueTime(long wanted) {
        long t = wanted;
        while (!mUsedTimes.add(t)) {
            t++;
        }
        return t;
    }

    private static long parseTime(String s) {
        if (isEmpty(s)) return System.currentTimeMillis();
        if (s.matches("\\d{10,}")) return Long.parseLong(s);
        return LocalDateTime.parse(s, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String format(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(TIME);
    }

    /** Items (sorted newest first) whose key is below the cursor, at most max of them. */
    private static <T> List<T> page(List<T> sorted, java.util.function.ToLongFunction<T> key, String offset, int max) {
        long below = parseLong(offset, Long.MAX_VALUE);
        if (max <= 0) max = 10;
        List<T> out = new ArrayList<>();
        for (T t : sorted) {
            if (out.size() >= max) break;
            if (key.applyAsLong(t) < below) out.add(t);
        }
        return out;
    }

    /** Index-based paging for lists without a time cursor. */
    private static <T> List<T> slice(List<T> all, String offset, int max) {
        int from = (int) Math.min(Math.max(0, parseLong(offset, 0)), all.size());
        if (max <= 0) max = all.size();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + max)));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String searchText(String q) {
        if (isEmpty(q)) return null;
        return q.startsWith("search:eq:") ? q.substring("search:eq:".length()) : q;
    }

    private static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    private static String baseName(String name) {
        int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return i < 0 ? name : name.substring(i + 1);
    }

    private static JsonObject ok() {
        return err(0, "success");
    }

    private static JsonObject err(int code, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("retInfo", info);
        return o;
    }

    private static JsonObject tokenError() {
        return err(106, "access token invalid or expired");
    }

    private static void put(JsonObject o, String k, String v) {
        if (v != null) {
            o.addProperty(k, v);
        } else {
            o.remove(k);
        }
    }

    private static String str(JsonObject o, String k) {
        if (o == null) return null;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The member k as an object (parsing a JSON text if needed), else an empty object. */
    private static JsonObject objOr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        if (e != null && e.isJsonPrimitive() && e.getAsString().trim().startsWith("{")) {
            try {
                return JsonParser.parseString(e.getAsString()).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON after all
            }
        }
        return new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static Map<String, String> toMap(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue() != null && e.getValue().isJsonPrimitive()) {
                m.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return m;
    }

    private static int intOf(JsonObject o, String k, int def) {
        return (int) longOf(o, k, def);
    }

    private static long longOf(JsonObject o, String k, long def) {
        String s = str(o, k);
        if (isEmpty(s)) return def;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long parseLong(String s, long def) {
        if (isEmpty(s)) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String first(String... values) {
        for (String v : values) {
            if (!isEmpty(v)) return v;
        }
        return null;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
