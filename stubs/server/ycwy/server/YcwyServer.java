// Stand-in for the app's REST backend (every placeholder host's /api/ path), its SMS gateway and its file
// storage (Constants.ENDPOINT, an OSS bucket): a JDK HttpServer keeping all state in memory, seeded at start
// from seed.json beside this file. Static pages (/static/...) are the files under static/ beside it. An upload
// (PUT of any non-/api/ path) is kept only when signed with credentials handed out by oss/sign.
// Alone: mvn -q test-compile exec:java -Dexec.mainClass=ycwy.server.YcwyServer -Dexec.classpathScope=test -Dexec.args=8086
// In tests: YcwyServer s = YcwyServer.start(0); System.setProperty("ycwy.server", s.origin());
package ycwy.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class YcwyServer {

    /** One /api/ path: builds the whole answer envelope from the request and the stored state. */
    public interface Api {
        JsonObject run(Req r);
    }

    /** Thrown by an Api to answer success=false with this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static final Gson GSON = new Gson();
    final Map<String, Api> apis = new HashMap<>();
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();//phone + "/" + type -> code
    final Map<String, String> lastSms = new HashMap<>();//phone -> last code sent
    final Map<String, byte[]> files = new HashMap<>();//uploaded files by path
    final Map<String, JsonObject> ossKeys = new HashMap<>();//accessKeyId -> credentials handed out by oss/sign
    final Map<String, String> failNext = new HashMap<>();//api path -> message of its next answer's failure
    final Random random = new Random();
    final File dataDir;
    JsonObject seed;
    HttpServer http;
    Users users;
    Clinics clinics;
    int seq = 10000;

    YcwyServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        seed = new JsonParser().parse(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            for (JsonElement row : e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : new JsonArray()) {
                if (row.isJsonObject()) {
                    t(e.getKey()).add(row.getAsJsonObject());
                }
            }
        }
        core();
        users = new Users(this);
        new Questions(this);
        clinics = new Clinics(this);
        new Shop(this);
    }

    /** Starts a server on the port (0: a free one), its data files found under the working directory. */
    public static YcwyServer start(int port) throws IOException {
        File dir = new File("stubs/server/ycwy/server");
        YcwyServer s = new YcwyServer(dir.isDirectory() ? dir : new File(System.getProperty("ycwy.server.data", ".")));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        log("ycwy stand-in server on " + s.origin());
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code "sent" to this phone (also written to the log). */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The back office passes (authType 1-4, the badge) or refuses (0) the user's verification request. */
    public synchronized void reviewAuth(String userId, int authType) {
        users.review(userId, authType);
    }

    /** The clinic gives the next dose of the booking with this QR code (caseNum). */
    public synchronized void recordVisit(String caseNum) {
        clinics.visit(find("booking", "caseNum", caseNum));
    }

    /** The next call to this /api/ path (e.g. "shop/integralGoods") answers success=false with this message. */
    public synchronized void failNext(String api, String msg) {
        failNext.put(api, msg);
    }

    static void log(String msg) {
        System.err.println("[ycwy-server] " + msg);
    }

    // ------------------------------------------------------------------ http

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String method = x.getRequestMethod();
        byte[] body = read(x.getRequestBody());
        byte[] out;
        int code = 200;
        String type = "application/json;charset=utf-8";
        if (path.startsWith("/api/")) {
            Req r = new Req(this);
            String q = x.getRequestURI().getRawQuery();
            parse(q == null ? null : q.replace("+", "%2B"), r.p);//查询串里的+不是空格
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), r.p);
            }
            JsonObject res;
            synchronized (this) {
                auth(r, x.getRequestHeaders().getFirst("Authorization"));
                Api api = apis.get(path.substring(5));
                try {
                    String down = failNext.remove(path.substring(5));
                    res = down != null ? fail(down) : api == null ? fail("没有这个接口: " + path) : api.run(r);
                } catch (Fail f) {
                    res = fail(f.getMessage());
                } catch (RuntimeException e) {
                    log(path + " " + e);
                    res = fail("服务器错误: " + e);
                }
                if (api == null) {
                    code = 404;
                }
            }
            out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
        } else if (path.contains("..")) {
            code = 400;
            out = new byte[0];
        } else if (method.equals("PUT")) {
            //上传：签名对得上才放到存储里，以路径为名
            synchronized (this) {
                if (signed(x, path)) {
                    files.put(path, body);
                } else {
                    code = 403;
                }
            }
            out = new byte[0];
        } else {
            synchronized (this) {
                out = files.get(path);
            }
            File f = new File(dataDir, path);
            if (out == null && f.isFile()) {
                out = Files.readAllBytes(f.toPath());
            }
            if (out == null) {
                code = 404;
                out = new byte[0];
            }
            type = URLConnection.guessContentTypeFromName(path);
            type = type == null ? "application/octet-stream" : type.startsWith("text/") ? type + ";charset=utf-8" : type;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    /** Checks an upload's OSS signature: Authorization "OSS id:base64(HmacSHA1(secret, PUT\n\ntype\ndate\nx-oss-security-token:t\n/bucket/key))". */
    boolean signed(HttpExchange x, String path) {
        try {
            String[] auth = x.getRequestHeaders().getFirst("Authorization").substring(4).split(":");
            JsonObject key = ossKeys.get(auth[0]);
            String token = x.getRequestHeaders().getFirst("x-oss-security-token");
            if (key == null || !token.equals(s(key, "securityToken")) || key.get("exp").getAsLong() < System.currentTimeMillis()) {
                return false;
            }
            String type = x.getRequestHeaders().getFirst("Content-Type");
            String content = "PUT\n\n" + (type == null ? "" : type) + "\n" + x.getRequestHeaders().getFirst("Date")
                    + "\nx-oss-security-token:" + token + "\n/ycwy-obj" + path;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(s(key, "accessKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8))).equals(auth[1]);
        } catch (Exception e) {
            return false;
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** The user named by the Authorization header JSON {userId, token, version, terminal}, if its token is current. */
    void auth(Req r, String header) {
        try {
            JsonObject h = new JsonParser().parse(header).getAsJsonObject();
            JsonObject u = find("user", "id", r.hid = s(h, "userId"));
            String token = s(h, "token");
            r.user = u != null && token != null && !token.isEmpty() && token.equals(s(u, "token")) ? u : null;
        } catch (RuntimeException e) {
            r.user = null;
        }
    }

    /** One request: its query and form parameters, and the logged-in user (null when none). */
    public static class Req {
        final YcwyServer s;
        final Map<String, String> p = new HashMap<>();
        String hid = "";//the header's userId
        JsonObject user;

        Req(YcwyServer s) {
            this.s = s;
        }

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k, String msg) {
            if (p(k).isEmpty()) {
                throw new Fail(msg);
            }
            return p(k);
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(p(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        JsonObject user() {
            if (user == null) {
                throw new Fail("请先登录");
            }
            return user;
        }

        String uid() {
            return user == null ? "" : s(user, "id");
        }
    }

    // ------------------------------------------------------------------ answers and state

    static JsonObject ok(Object extra) {
        return ok("操作成功", extra);
    }

    static JsonObject ok(String msg, Object extra) {
        JsonObject o = o("success", true, "retmsg", msg);
        if (extra != null) {
            o.add("extra", GSON.toJsonTree(extra));
        }
        return o;
    }

    static JsonObject fail(String msg) {
        return o("success", false, "retmsg", msg);
    }

    /** A page of rows: `start` offset, `limit` rows (10 when not sent), and the total count. */
    static JsonObject page(Req r, List<JsonObject> rows) {
        int start = Math.max(0, r.i("start", 0));
        int end = Math.min(rows.size(), start + Math.max(1, r.i("limit", 10)));
        JsonObject o = ok(start < end ? rows.subList(start, end) : new ArrayList<>());
        o.addProperty("total", rows.size());
        return o;
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    /** A copy of the named fields of a row. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.add(k, src.get(k));
            }
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        try {
            return o.has(k) ? o.get(k).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        try {
            return o.has(k) ? o.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject find(String table, String key, String value) {
        for (JsonObject row : t(table)) {
            if (value != null && value.equals(s(row, key))) {
                return row;
            }
        }
        return null;
    }

    /** Rows whose fields equal the given key/value pairs, newest first. */
    List<JsonObject> all(String table, String... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : t(table)) {
            boolean m = true;
            for (int i = 0; i < kv.length; i += 2) {
                m &= kv[i + 1].equals(s(row, kv[i]));
            }
            if (m) {
                out.add(0, row);
            }
        }
        return out;
    }

    /** Stores a new row with a fresh id and createDate. */
    JsonObject add(String table, JsonObject row) {
        row.addProperty("id", "" + ++seq);
        row.addProperty("createDate", now());
        t(table).add(row);
        return row;
    }

    /** A message in the user's notice list (msgType 2 system, 3 vaccination, 4 question recommendation). */
    JsonObject notice(String userId, int msgType, int contentType, String contentId, String content, String reqUrl) {
        return add("notice", o("userId", userId, "msgType", msgType, "contentType", contentType, "contentId", contentId,
                "content", content, "reqUrl", reqUrl, "read", 0));
    }

    String smsCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + type, code);
        lastSms.put(phone, code);
        log("SMS to " + phone + " (type " + type + "): 验证码 " + code);
        return code;
    }

    void checkSms(String phone, String type, String code, boolean use) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone + "/" + type))) {
            throw new Fail("验证码错误");
        }
        if (use) {
            smsCodes.remove(phone + "/" + type);
        }
    }

    // ------------------------------------------------------------------ core paths

    void core() {
        apis.put("start", r -> ok(o("startImg", seed.get("startImg"))));
        apis.put("version", r -> {
            JsonObject v = seed.getAsJsonObject("version").getAsJsonObject(r.p("type").isEmpty() ? "1" : r.p("type"));
            if (v == null) {
                return fail("没有该终端的版本");
            }
            JsonObject o = ok(null);
            for (Map.Entry<String, JsonElement> e : v.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            return o;
        });
        apis.put("advert/list", r -> ok(rows("advert", r.p("type"))));
        apis.put("menu", r -> ok(rows("menu", r.p("type"))));
        apis.put("oss/sign", r -> {
            r.user();
            long exp = System.currentTimeMillis() + 3600000;
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject key = o("accessKeyId", "STS." + Long.toHexString(random.nextLong()), "accessKeySecret", UUID.randomUUID().toString(),
                    "securityToken", UUID.randomUUID().toString(), "expiration", utc.format(new Date(exp)));
            ossKeys.put(s(key, "accessKeyId"), o("exp", exp, "accessKeySecret", key.get("accessKeySecret"), "securityToken", key.get("securityToken")));
            return ok(key);
        });
    }

    /** Seed rows of a table with this `type`, without the type field. */
    List<JsonObject> rows(String table, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : t(table)) {
            if (type.equals(s(row, "type"))) {
                JsonObject c = row.deepCopy();
                c.remove("type");
                out.add(c);
            }
        }
        return out;
    }

    /** A user as the app's UserData reads it; the private fields only for the user himself. */
    JsonObject userView(JsonObject u, boolean self) {
        JsonObject v = pick(u, "id", "nickName", "headPicUrl", "authType", "sex", "birthday", "havePetTime", "integral");
        v.addProperty("auth", i(u, "authType") != 0);
        v.add("petList", GSON.toJsonTree(pets(s(u, "id"))));
        if (self) {
            for (String k : new String[]{"phone", "invitationCode", "knowledgeRemind", "questionRemind"}) {
                v.add(k, u.get(k));
            }
        }
        return v;
    }

    /** The user's pets as PetData, the breed name looked up. */
    List<JsonObject> pets(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : t("pet")) {
            if (p.get("userId").getAsString().equals(userId)) {
                JsonObject v = pick(p, "id", "name", "headPicUrl", "sex", "birthday", "breedId");
                v.addProperty("breedName", s(find("breed", "id", s(p, "breedId")), "name"));
                out.add(v);
            }
        }
        return out;
    }
}
