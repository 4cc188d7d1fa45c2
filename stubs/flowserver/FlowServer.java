/*
 * Stand-in for the SDK's own server (the api host SdkUrlApi.BASE_URL and the stats host
 * BASE_TJ_URL), which cannot be reached here. Point both bases at baseUrl() and it answers, on one
 * port, every request the SDK makes, in the form the SDK's parsing code reads, computed from the
 * request and its in-memory state:
 *   POST /index/gsdk/login1, /index/gsdk/user_bind, /index/kalive/check, /index/gsdk/bind_real,
 *        /index/gsdk/volc_detect, /go/index/gsdk/cert, /go/index/gsdk/captcha1,
 *        /go/index/gsdk/captcha1_verify, /go/index/gsdk/seg, /go/index/gsdk/reward_verify
 *        (form bodies signed with md5(sorted params + "&key=" + app_key));
 *   GET  /index/kalive/config, /flow/ad, /flow/event, /flow/start (events), /img[/<name>] (PNG made on the
 *        fly), /file/<name>?size=n (computed bytes, Range support, slow=1 to throttle).
 * Settings come from server.properties beside this class. Each request and answer is logged to
 * stdout with the prefix "[server]".
 */
package flowserver;

import com.ibingniao.bnnative.BnFmdsz;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class FlowServer {

    private static final Set<String> SIGNED_PATHS = Set.of(
            "/index/gsdk/login1", "/index/gsdk/user_bind", "/index/kalive/check",
            "/index/gsdk/bind_real", "/index/gsdk/volc_detect", "/go/index/gsdk/cert",
            "/go/index/gsdk/captcha1", "/go/index/gsdk/captcha1_verify", "/go/index/gsdk/seg",
            "/go/index/gsdk/reward_verify");

    /** 5x7 dot-matrix digits, one int per row, the top bit (0x10) is the left column. */
    private static final int[][] DIGITS = {
            {0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E}, {0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E},
            {0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F}, {0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E},
            {0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02}, {0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E},
            {0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E}, {0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08},
            {0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E}, {0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C}};

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private static final class User {
        final String id;
        String openid, inviter, pushId, idNo;
        boolean adult;
        int logins, rewards;

        User(String id) {
            this.id = id;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Properties settings = new Properties();
    private final SecureRandom random = new SecureRandom();
    private final BnFmdsz codec = new BnFmdsz();

    // State; every access holds the lock of this instance.
    private final List<String> requests = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, User> usersByDid = new HashMap<>();
    private final Map<String, User> usersByOpenid = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByIdNo = new HashMap<>();
    private final Map<String, Integer> certRefreshes = new HashMap<>();
    private final Map<String, String> captchaCodes = new HashMap<>();
    private int nextUserId = 100001;
    private String note; // an aside for the answer's log line, set while routing

    public static void main(String[] args) throws IOException {
        FlowServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("[server] listening on " + server.baseUrl());
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static FlowServer start(int port) throws IOException {
        return new FlowServer(port);
    }

    private FlowServer(int port) throws IOException {
        try (InputStream in = FlowServer.class.getResourceAsStream("server.properties")) {
            if (in == null) {
                throw new IllegalStateException("flowserver/server.properties is not on the classpath");
            }
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "flowserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Paths requested so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Events received so far, each as {"path": "/flow/...", "payload": <decoded x>}. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** Overrides a key of server.properties for this instance. */
    public synchronized void setSetting(String key, String value) {
        if (!settings.containsKey(key)) {
            throw new IllegalArgumentException("unknown setting " + key);
        }
        settings.setProperty(key, value);
    }

    /** The code of the captcha last issued to that device and not yet solved, or null. */
    public synchronized String lastCaptchaCode(String did) {
        return captchaCodes.get(did);
    }

    /** Byte i of the file served at /file/<name>. */
    public static byte fileByte(String name, long i) {
        return (byte) ((i * 31 + name.hashCode()) & 0xff);
    }

    // ---------------------------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, String> form = "POST".equals(method)
                    ? parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : Map.of();
            synchronized (this) {
                requests.add(path);
            }
            log(method + " " + path + (query.isEmpty() ? "" : " query " + shorten(query))
                    + (form.isEmpty() ? "" : " form " + shorten(form)));
            if (path.startsWith("/file/")) {
                serveFile(ex, method, path.substring("/file/".length()), query);
                return;
            }
            if ((path.equals("/img") || path.startsWith("/img/")) && ("GET".equals(method) || "HEAD".equals(method))) {
                serveImage(ex, method, query);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null || !host.matches("[\\w.\\-\\[\\]:]+") ? baseUrl() : "http://" + host;
            JSONObject answer;
            String aside;
            synchronized (this) {
                note = null;
                answer = route(method, path, query, form, base);
                aside = note;
            }
            if (answer == null) {
                sendJson(ex, 404, reply(0, "not found", null), null);
            } else {
                sendJson(ex, 200, answer, aside);
            }
        } catch (Throwable t) {
            try {
                sendJson(ex, 500, reply(0, "server error: " + t.getMessage(), null), t.toString());
            } catch (Throwable ignored) {
                // the answer may already be under way
            }
        } finally {
            ex.close();
        }
    }

    /** The JSON answer of a request, or null when nothing here serves it. */
    private JSONObject route(String method, String path, Map<String, String> q, Map<String, String> f,
                             String base) throws Exception {
        switch (path) {
            case "/flow/ad":
            case "/flow/event":
            case "/flow/start":
                return event(path, q.get("x"));
            case "/index/kalive/config":
                return "GET".equals(method) ? aliveConfig(q, base) : null;
            default:
                break;
        }
        if (!SIGNED_PATHS.contains(path) || !"POST".equals(method)) {
            return null;
        }
        if (!signOk(f)) {
            return reply(0, "sign error", null);
        }
        switch (path) {
            case "/index/gsdk/login1":
                return login(f, base);
            case "/index/gsdk/user_bind":
                return userBind(f);
            case "/index/kalive/check":
                return reply(1, "ok", obj("version", setting("alive_version"),
                        "version_url", base + "/index/kalive/config"));
            case "/index/gsdk/bind_real":
                return bindReal(f);
            case "/index/gsdk/volc_detect":
                return reply(1, "ok", obj("risk_level", intSetting("risk_level"), "service", f.get("service")));
            case "/go/index/gsdk/cert":
                return cert(f);
            case "/go/index/gsdk/captcha1":
                return captcha(f);
            case "/go/index/gsdk/captcha1_verify":
                return captchaVerify(f);
            case "/go/index/gsdk/seg":
                return seg(f);
            default: // "/go/index/gsdk/reward_verify"
                return rewardVerify(q, f);
        }
    }

    // -------------------------------------------------------------------------------- endpoints

    private JSONObject login(Map<String, String> f, String base) throws Exception {
        if (toLong(f.get("appv"), 0) < intSetting("min_appv")) {
            return reply(0, "当前版本过低，请升级到最新版本",
                    obj("upgrade_link", base + "/file/app.apk?size=4096"));
        }
        String type = f.get("type");
        User user;
        if (type == null) {
            String token = f.get("token");
            if (isEmpty(token)) {
                return reply(0, "login type error", null);
            }
            user = usersByToken.get(token);
            if (user == null) {
                return reply(2, "token invalid", null);
            }
        } else if (type.equals("device")) {
            String did = f.get("did");
            if (isEmpty(did)) {
                return reply(0, "did error", null);
            }
            user = usersByDid.computeIfAbsent(did, d -> newUser());
        } else if (type.equals("w")) {
            String openid = openid(f.get("code"));
            if (openid == null) {
                return reply(0, "code invalid", null);
            }
            user = usersByOpenid.get(openid);
            if (user == null) {
                user = newUser();
                user.openid = openid;
                usersByOpenid.put(openid, user);
            }
        } else {
            return reply(0, "login type error", null);
        }
        String token = newToken();
        usersByToken.put(token, user);
        int isReg = user.logins++ == 0 ? 1 : 0;
        return reply(1, "登录成功", obj("token", token, "user_id", user.id, "is_reg", isReg,
                "wechat_bind", user.openid != null ? 1 : 0));
    }

    private JSONObject userBind(Map<String, String> f) throws Exception {
        User user = usersByToken.get(f.get("token"));
        if (user == null) {
            return reply(0, "token invalid", null);
        }
        switch (String.valueOf(f.get("type"))) {
            case "1":
                user.inviter = f.getOrDefault("invite_code", "");
                return reply(1, "绑定成功", obj("user_id", user.id, "invite_code", user.inviter));
            case "2":
                user.pushId = f.getOrDefault("registrationId", "");
                return reply(1, "绑定成功", obj("user_id", user.id, "registrationId", user.pushId));
            case "3":
                String openid = openid(f.get("code"));
                if (openid == null) {
                    return reply(0, "code invalid", null);
                }
                User owner = usersByOpenid.get(openid);
                if (owner != null && owner != user) {
                    return reply(0, "该微信已绑定其他账号", null);
                }
                if (user.openid != null) {
                    usersByOpenid.remove(user.openid);
                }
                user.openid = openid;
                usersByOpenid.put(openid, user);
                return reply(1, "绑定成功", obj("user_id", user.id, "openid", openid, "wechat_bind", 1));
            default:
                return reply(0, "type error", null);
        }
    }

    private JSONObject aliveConfig(Map<String, String> q, String base) throws Exception {
        if (!setting("app_id").equals(q.get("appid"))) {
            return reply(0, "appid error", null);
        }
        String version = String.valueOf(q.get("version"));
        JSONObject lock = obj("status", intSetting("lock_status"),
                "lock_imgurl", base + "/img?w=720&h=1280&c=" + colour("lock" + version),
                "lock_adid", setting("lock_adid"),
                "slidead_chance", intSetting("slidead_chance"),
                "slidead_adid", setting("slidead_adid"),
                "periods", setting("periods"));
        return obj("lock", lock,
                "dpush_imgurl", base + "/img?w=200&h=200&c=" + colour("dpush" + version),
                "dpush_status", setting("dpush_status"));
    }

    private JSONObject bindReal(Map<String, String> f) throws Exception {
        User user = usersByToken.get(f.get("token"));
        if (user == null) {
            return reply(0, "token invalid", null);
        }
        String option = f.get("option");
        if ("1".equals(option)) {
            return user.idNo != null
                    ? reply(1, "已实名", obj("is_adult", user.adult ? "1" : "0"))
                    : reply(0, "未实名", null);
        }
        if (!"0".equals(option)) {
            return reply(0, "option error", null);
        }
        String name = f.getOrDefault("name", "").trim();
        String id = f.getOrDefault("id", "").trim().toUpperCase();
        LocalDate birth = name.isEmpty() ? null : birthOf(id);
        if (birth == null) {
            return reply(0, "身份证号码有误", null);
        }
        boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
        JSONObject content = obj("is_adult", adult ? "1" : "0");
        User owner = usersByIdNo.get(id);
        if (owner != null && owner != user) {
            return reply(0, "该身份证已绑定其他账号", content);
        }
        if (user.idNo != null) {
            usersByIdNo.remove(user.idNo);
        }
        user.idNo = id;
        user.adult = adult;
        usersByIdNo.put(id, user);
        return adult ? reply(1, "实名认证成功", content)
                : reply(0, "未成年人暂时无法进入游戏", content);
    }

    private JSONObject cert(Map<String, String> f) throws Exception {
        String did = f.get("did");
        if (isEmpty(did)) {
            return reply(0, "did error", null);
        }
        int refresh = certRefreshes.merge(did, 1, Integer::sum);
        JSONArray limits = new JSONArray();
        for (String unit : setting("limits").split(",")) {
            if (!unit.trim().isEmpty()) {
                limits.put(unit.trim());
            }
        }
        return reply(1, "ok", obj("cert_time", intSetting("cert_time"), "limits", limits,
                "show_captcha", intSetting("show_captcha"), "captcha_type", intSetting("captcha_type"),
                "refresh", refresh));
    }

    private JSONObject captcha(Map<String, String> f) throws Exception {
        String did = f.get("did");
        if (isEmpty(did)) {
            return reply(0, "did error", null);
        }
        String code = String.format("%04d", random.nextInt(10000));
        captchaCodes.put(did, code);
        note = "code " + code;
        String png = Base64.getEncoder().encodeToString(png(captchaImage(code)));
        return reply(1, "ok", obj("base64img", png));
    }

    private JSONObject captchaVerify(Map<String, String> f) throws Exception {
        String did = String.valueOf(f.get("did"));
        String time = f.getOrDefault("time", "");
        String sent;
        try {
            String plain = codec.textDecode(null, f.get("data"));
            int cut = plain.indexOf("_^");
            sent = (cut < 0 ? plain : plain.substring(0, cut)).trim();
            note = "data " + plain;
        } catch (RuntimeException e) {
            sent = null;
            note = "data unreadable: " + e;
        }
        String expected = captchaCodes.get(did);
        boolean match = expected != null && expected.equals(sent);
        if (match) {
            captchaCodes.remove(did);
        }
        String data = codec.textEncode(null, Base64.getEncoder().encodeToString(
                ((match ? "1," : "0,") + time).getBytes(StandardCharsets.UTF_8)), did);
        String msg = match ? "验证成功" : expected == null ? "验证码已失效，请刷新" : "验证码错误";
        return reply(1, msg, obj("data", data));
    }

    private JSONObject seg(Map<String, String> f) throws Exception {
        User user = usersByToken.get(f.get("token"));
        if (user == null) {
            return reply(0, "token invalid", null);
        }
        return reply(1, "ok", obj("version", setting("seg_version"),
                "info", obj("uid", user.id, "segment", setting("segment"))));
    }

    private JSONObject rewardVerify(Map<String, String> q, Map<String, String> f) throws Exception {
        User user = usersByToken.get(f.get("token"));
        if (user == null) {
            return reply(0, "token invalid", null);
        }
        user.rewards++;
        return reply(1, "奖励发放成功", obj("uid", user.id, "type", q.getOrDefault("type", ""),
                "options", q.getOrDefault("options", ""), "reward_no", user.rewards));
    }

    private JSONObject event(String path, String x) throws Exception {
        Object payload;
        try {
            JSONTokener tokener = new JSONTokener(x.trim());
            payload = tokener.nextValue();
            if (tokener.more()) {
                payload = null;
            }
        } catch (Exception e) {
            payload = null;
        }
        if (!(payload instanceof JSONObject) && !(payload instanceof JSONArray)) {
            return reply(0, "x is not json", null);
        }
        events.add(obj("path", path, "payload", payload));
        note = "event " + payload;
        return reply(1, "ok", null);
    }

    // ------------------------------------------------------------------------------ files, PNGs

    private void serveFile(HttpExchange ex, String method, String name, Map<String, String> q)
            throws IOException {
        long size = toLong(q.get("size"), -1);
        if (name.isEmpty() || size < 0 || !("GET".equals(method) || "HEAD".equals(method))) {
            sendJson(ex, 404, reply(0, "not found", null), null);
            return;
        }
        long from = 0, to = size - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) { // bytes=-n: the last n bytes
                from = Math.max(0, size - toLong(m.group(2), 0));
            } else {
                from = toLong(m.group(1), Long.MAX_VALUE);
                to = m.group(2).isEmpty() ? size - 1 : Math.min(size - 1, toLong(m.group(2), -1));
            }
            if (from >= size || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                log("  -> 416 " + range + " of " + size);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long length = to - from + 1;
        boolean slow = "1".equals(q.get("slow"));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        log("  -> " + status + " " + name + (length == 0 ? " empty" : " bytes " + from + "-" + to + "/" + size)
                + (slow ? " slow" : ""));
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        byte[] buf = new byte[4096];
        long pos = from;
        try (OutputStream out = ex.getResponseBody()) {
            while (pos <= to) {
                int n = (int) Math.min(buf.length, to - pos + 1);
                for (int i = 0; i < n; i++) {
                    buf[i] = fileByte(name, pos + i);
                }
                out.write(buf, 0, n);
                pos += n;
                if (slow) {
                    out.flush();
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            log("  " + name + " stopped at byte " + pos + ": " + e);
        }
    }

    private void serveImage(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        int w = (int) Math.max(1, Math.min(4096, toLong(q.get("w"), 200)));
        int h = (int) Math.max(1, Math.min(4096, toLong(q.get("h"), 200)));
        String c = q.getOrDefault("c", "");
        int rgb = c.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(c, 16) : 0x3366cc;
        int dark = (rgb >> 1) & 0x7f7f7f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, w, h, rgb);
        int t = Math.max(1, Math.min(w, h) / 40);
        fill(img, 0, 0, w, t, dark);
        fill(img, 0, h - t, w, t, dark);
        fill(img, 0, 0, t, h, dark);
        fill(img, w - t, 0, t, h, dark);
        for (int y = 0; y < h; y++) {
            fill(img, (int) ((long) y * w / h), y, t, 1, dark);
        }
        byte[] body = png(img);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        log("  -> 200 image/png " + w + "x" + h + " #" + String.format("%06x", rgb) + " (" + body.length + " bytes)");
        if ("HEAD".equals(method)) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** About 120x40: four dot-matrix digits in dark colours on a light ground, with some noise. */
    private BufferedImage captchaImage(String code) {
        int w = 120, h = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, w, h, 0xe8e8e8 + random.nextInt(0x10) * 0x010101);
        for (int i = 0; i < 120; i++) {
            fill(img, random.nextInt(w), random.nextInt(h), 1, 1, 0x909090 + random.nextInt(0x40) * 0x010101);
        }
        for (int d = 0; d < code.length(); d++) {
            int[] rows = DIGITS[code.charAt(d) - '0'];
            int x0 = 8 + d * 27 + random.nextInt(4), y0 = 4 + random.nextInt(6);
            int colour = (random.nextInt(0x70) << 16) | (random.nextInt(0x70) << 8) | random.nextInt(0x70);
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((rows[row] & (0x10 >> col)) != 0) {
                        fill(img, x0 + col * 4, y0 + row * 4, 3, 3, colour);
                    }
                }
            }
        }
        for (int line = 0; line < 2; line++) { // two thin noise lines across
            int ya = random.nextInt(h), yb = random.nextInt(h), colour = 0x808080 + random.nextInt(0x40) * 0x010101;
            for (int x = 0; x < w; x++) {
                fill(img, x, ya + (yb - ya) * x / w, 1, 1, colour);
            }
        }
        return img;
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int yy = Math.max(0, y); yy < Math.min(img.getHeight(), y + h); yy++) {
            for (int xx = Math.max(0, x); xx < Math.min(img.getWidth(), x + w); xx++) {
                img.setRGB(xx, yy, rgb);
            }
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------- helpers

    private boolean signOk(Map<String, String> f) throws Exception {
        String sign = f.get("sign");
        if (sign == null || !setting("app_id").equals(f.get("appid"))) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        text.append("&key=").append(setting("app_key"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(sign);
    }

    /** The openid of a WeChat code "<openid>-<nonce>", or null. */
    private static String openid(String code) {
        int dash = code == null ? -1 : code.lastIndexOf('-');
        return dash > 0 ? code.substring(0, dash) : null;
    }

    /** The birth date of a valid 18-character resident id number, else null. */
    private static LocalDate birthOf(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) || birth.getYear() < 1900 ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private User newUser() {
        return new User(String.valueOf(nextUserId++));
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String colour(String seed) {
        return String.format("%06x", (seed.hashCode() & 0x7f7f7f) | 0x303030);
    }

    private String setting(String key) {
        return settings.getProperty(key, "").trim();
    }

    private int intSetting(String key) {
        return Integer.parseInt(setting(key));
    }

    private static JSONObject reply(int ret, String msg, JSONObject content) {
        try {
            JSONObject o = obj("ret", ret, "msg", msg);
            return content == null ? o : o.put("content", content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void sendJson(HttpExchange ex, int status, JSONObject answer, String aside) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        log("  -> " + status + " " + shorten(answer) + (aside == null ? "" : "  (" + aside + ")"));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** For the log: long values (a map's each) cut to 200 characters. */
    private static String shorten(Object o) {
        if (o instanceof Map) {
            Map<Object, String> cut = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> cut.put(k, shorten(v)));
            return cut.toString();
        }
        String s = String.valueOf(o);
        return s.length() > 200 ? s.substring(0, 200) + "…(" + s.length() + " chars)" : s;
    }

    private static long toLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }
}
