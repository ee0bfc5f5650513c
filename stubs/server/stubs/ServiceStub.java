/*
 * Stand-in for the service's HTTP API, used by the tests and the local run: NOT the real server.
 * It speaks the app's protocol (body = Base64 of RC4(key, JSON), key = R.string.key read from
 * src/main/res/values/strings.xml) on 127.0.0.1 and keeps its state in memory for one run, seeded
 * from stubs/data (settings.json, lines.json, packages.json, countries.json). Every reply is worked
 * out from the request and that state. A language object in the data files ({"US":..}) is sent as
 * a JSON string holding all seven language keys; keys it lacks take the US text.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServiceStub {
    static final String[] LANGS = {"US", "CN", "HK", "ID", "IR", "PH", "PK"};
    static final String[] MODELS = {"geturl", "getcountry", "login", "ulogin", "reg", "userinfo",
            "line1", "line2", "line3", "route", "yuyanbao", "update", "heartbeat", "changewords",
            "log_login", "log_reg", "log_getfree", "binduser", "receive", "package", "addorder",
            "paypal_cheack", "view_detail", "pay_records"};

    static class User { String id, name, pass, mac, session; int type; long until; boolean received; }
    static class Order { String id, user, pack; boolean paid; long paidAt; }

    /** A refusal: status other than 200 and a msg text key from settings "texts". */
    static class Refused extends RuntimeException {
        final int status; final String text;
        Refused(int status, String text) { super(status + " " + text); this.status = status; this.text = text; }
    }

    private final File base;
    private final String key;
    private final JSONObject settings, lines, packages;
    private final JSONArray countries;
    private final Map<String, List<JSONObject>> log = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String langBuilt;
    private int nextUser = 1001, nextOrder = 1;
    private HttpServer server;

    public ServiceStub(File baseDir) {
        base = baseDir == null ? new File(".") : baseDir;
        try {
            String xml = Files.readString(new File(base, "src/main/res/values/strings.xml").toPath());
            var m = Pattern.compile("<string\\s+name=\"key\"\\s*>([^<]*)</string>").matcher(xml);
            if (!m.find()) throw new IllegalStateException("no key in strings.xml");
            key = m.group(1).trim();
            settings = new JSONObject(data("settings.json"));
            lines = new JSONObject(data("lines.json"));
            packages = new JSONObject(data("packages.json"));
            countries = new JSONArray(data("countries.json"));
            Map<String, byte[]> route = new LinkedHashMap<>();
            for (File f : rawFiles()) {
                String n = f.getName();
                if (n.startsWith("route_")) route.put(n.substring(6, n.indexOf('.') > 6 ? n.indexOf('.') : n.length()).toLowerCase() + ".txt", Files.readAllBytes(f.toPath()));
            }
            files.put("route.zip", zip(route));
            // update.apk is 4096 generated filler bytes, not a ZIP archive, so unlike a real APK,
            // Android could not install it.
            byte[] apk = new byte[4096];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
            files.put("update.apk", apk);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public ServiceStub start(int port) throws IOException {
        // Unlike a server reachable over the network, this binds only to the loopback address, so
        // only the same machine can connect. A port of 0 lets the system pick any free port, which
        // url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "service-stub"); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String url(String model) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + model;
    }

    /** The live settings; read again on every request. */
    public JSONObject settings() { return settings; }

    /** The decoded requests received for a model (or GET path, with its query), in order. */
    public synchronized List<JSONObject> requests(String model) {
        return new ArrayList<>(log.getOrDefault(model, new ArrayList<>()));
    }

    /** A ulogin as the app sends it (not recorded); returns the new session id, throws if refused. */
    public String login(String username, String password) {
        try {
            return answer("ulogin", new JSONObject().put("username", username).put("password", password)).getString("sessionid");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] a) throws IOException {
        ServiceStub s = new ServiceStub(new File(".")).start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println(s.url("geturl"));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            JSONObject query = new JSONObject();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
            }
            if ("GET".equals(ex.getRequestMethod())) {
                record(path, query);
                get(ex, path, query);
                return;
            }
            JSONObject reply;
            try {
                JSONObject req;
                try {
                    String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
                    req = new JSONObject(new String(rc4(Base64.getMimeDecoder().decode(body)), UTF_8));
                } catch (Exception e) {
                    throw new Refused(400, "badrequest");
                }
                if (query.length() > 0) req.put("query", query);
                record(path, req);
                reply = answer(path, req);
            } catch (Refused r) {
                reply = refusal(r);
            }
            send(ex, 200, "text/plain", seal(reply));
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private synchronized void record(String model, JSONObject req) {
        log.computeIfAbsent(model, k -> new ArrayList<>()).add(req);
    }

    private void get(HttpExchange ex, String path, JSONObject q) throws IOException, JSONException {
        String lang = q.optString("lang", "US").toUpperCase();
        if (!Arrays.asList(LANGS).contains(lang)) lang = "US";
        if (path.equals("files/lang.zip")) langZip();
        byte[] file;
        synchronized (this) { file = path.startsWith("files/") ? files.get(path.substring(6)) : null; }
        String title = "", body = "";
        if (path.equals("view_detail")) body = "<p>" + esc(lang("detail").getString(lang)) + "</p>";
        if (path.equals("pay_records")) synchronized (this) {
            title = lang("records").getString(lang);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (Order o : orders.values()) if (o.paid && o.user.equals(q.optString("userid"))) {
                JSONObject p = pack(o.pack);
                body += "<li>" + esc(fill(p.getJSONObject("name")).getString(lang) + " - " + p.optString("money") + " - " + f.format(new Date(o.paidAt))) + "</li>";
            }
            body = body.isEmpty() ? "<p>" + esc(lang("norecords").getString(lang)) + "</p>" : "<ul>" + body + "</ul>";
        }
        if (file != null) {
            send(ex, 200, "application/octet-stream", file);
        } else if (!body.isEmpty()) {
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                    + "</title></head><body>" + (title.isEmpty() ? "" : "<h3>" + esc(title) + "</h3>") + body + "</body></html>").getBytes(UTF_8));
        } else {
            send(ex, 404, "text/plain", seal(refusal(new Refused(404, "notfound"))));
        }
    }

    private JSONObject refusal(Refused r) throws JSONException {
        return new JSONObject().put("status", r.status).put("msg", lang(r.text).toString());
    }

    /** Reply body: Base64 of RC4(key, JSON) on one line. */
    private byte[] seal(JSONObject reply) {
        return Base64.getEncoder().encode(rc4(reply.toString().getBytes(UTF_8)));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    // ---- models ----

    private synchronized JSONObject answer(String model, JSONObject req) throws JSONException {
        int app = req.optInt("appversion", 0);
        switch (model) {
            case "geturl": {
                String v = settings.optString("urlversion", "1");
                JSONObject ms = settings.getJSONObject("models"), d = ms.getJSONObject("default"), list = new JSONObject();
                for (String m : MODELS) {
                    JSONObject own = ms.optJSONObject(m), t = new JSONObject().put("url", url(m));
                    for (String k : new String[]{"timeout", "refreshtime", "maxretry", "intervaltime"})
                        t.put(k, own != null && own.has(k) ? own.getInt(k) : d.getInt(k));
                    list.put(m, t);
                }
                return ok().put("up", v.equals(req.optString("version")) ? 0 : 1).put("version", v).put("list", list);
            }
            case "getcountry": {
                String c = settings.optString("defaultcountry", "CN");
                double lon = req.optDouble("longitude"), lat = req.optDouble("latitude"); // NaN when not given
                for (int i = countries.length() - 1; i >= 0; i--) {
                    JSONObject b = countries.getJSONObject(i);
                    JSONArray la = b.getJSONArray("lat"), lo = b.getJSONArray("lon");
                    if (lat >= la.getDouble(0) && lat <= la.getDouble(1) && lon >= lo.getDouble(0) && lon <= lo.getDouble(1)) c = b.getString("code");
                }
                return ok().put("country", c);
            }
            case "login": {
                String mac = req.optString("macid");
                User u = null;
                for (User x : users.values()) if (mac.equals(x.mac)) u = x;
                boolean first = u == null;
                if (first) {
                    u = newUser(0, null, String.format("%06d", random.nextInt(1000000)));
                    u.name = lang("guest", u.id).toString();
                    u.mac = mac;
                }
                return session(u, app).put("first", first ? 1 : 0);
            }
            case "ulogin": {
                User u = named(req.optString("username"));
                if (u == null || !u.pass.equals(req.optString("password"))) throw new Refused(403, "badlogin");
                return session(u, app);
            }
            case "reg": {
                String name = need(req, "username"), pass = need(req, "password");
                if (named(name) != null) throw new Refused(409, "taken");
                User u = newUser(1, name, pass);
                return ok().put("userid", u.id).put("username", u.name).put("password", u.pass).put("usertype", 1);
            }
            case "userinfo": {
                User u = user(req);
                return ok().put("viptime", u.until == 0 ? "" : lang("expires", new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.until))).toString())
                        .put("receive", u.received ? "1" : "0").put("usertype", u.type).put("username", u.name).put("password", u.pass);
            }
            case "line1": case "line2": case "line3": {
                JSONArray fail = settings.optJSONArray("faillines");
                for (int i = 0; fail != null && i < fail.length(); i++) if (model.equals(fail.optString(i))) throw new Refused(503, "nolines");
                return ((JSONObject) langify(lines)).put("status", 200);
            }
            case "route":
                return ok().put("inlandmd5", md5(files.get("route.zip"))).put("inlandurl", url("files/route.zip"));
            case "yuyanbao":
                langZip();
                return ok().put("md5", md5(files.get("lang.zip"))).put("url", url("files/lang.zip"));
            case "update": {
                int latest = settings.optInt("latestversion", 0), min = settings.optInt("minversion", 0);
                int type = app < min ? 2 : app < latest ? 1 : 0;
                JSONObject tips = type == 0 ? lang("noupdate") : lang("update", String.valueOf(latest));
                return ok().put("type", type).put("tips", tips.toString()).put("url", url("files/update.apk"));
            }
            case "heartbeat": {
                User u = user(req);
                boolean close = u.session != null && !u.session.equals(req.optString("sessionid"));
                JSONObject r = ok().put("close", close ? 1 : 0);
                return close ? r.put("msg", lang("offline").toString()) : r;
            }
            case "changewords": case "log_login": case "log_reg": case "log_getfree":
                return ok();
            case "binduser": {
                User u = user(req);
                String name = need(req, "username"), pass = need(req, "password");
                User other = named(name);
                if (other != null && other != u) throw new Refused(409, "taken");
                u.type = 1; u.name = name; u.pass = pass;
                return ok().put("userid", u.id).put("username", name).put("password", pass).put("usertype", 1);
            }
            case "receive": {
                User u = user(req);
                if (u.received) throw new Refused(409, "claimed");
                u.received = true;
                addDays(u, settings.optInt("freedays", 3));
                return ok().put("receive", "1");
            }
            case "package":
                return ((JSONObject) langify(packages)).put("status", 200);
            case "addorder": {
                User u = user(req);
                JSONObject p = pack(req.optString("packageid"));
                if (p == null) throw new Refused(404, "nopack");
                Order o = new Order();
                o.id = "GB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
                o.user = u.id; o.pack = p.getString("id");
                orders.put(o.id, o);
                String subject = req.optString("packagename", "");
                if (subject.isEmpty()) subject = fill(p.getJSONObject("name")).getString("US");
                return ok().put("ordersid", o.id).put("words", "orderid=" + o.id + "&amount=" + p.optString("money")
                        + "&subject=" + URLEncoder.encode(subject, UTF_8) + "&days=" + p.optString("time"));
            }
            case "paypal_cheack": {
                Order o = orders.get(req.optString("ordersid"));
                if (o == null) throw new Refused(404, "noorder");
                if (o.paid) throw new Refused(409, "noorder");
                o.paid = true;
                o.paidAt = System.currentTimeMillis();
                addDays(users.get(o.user), Integer.parseInt(pack(o.pack).optString("time", "0")));
                return ok().put("ordersid", o.id);
            }
            default:
                throw new Refused(404, "notfound");
        }
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("status", 200); }

    private static String need(JSONObject req, String k) {
        String v = req.optString(k, "").trim();
        if (v.isEmpty()) throw new Refused(400, "badrequest");
        return v;
    }

    private User newUser(int type, String name, String pass) {
        User u = new User();
        u.id = String.valueOf(nextUser++); u.type = type; u.name = name; u.pass = pass;
        users.put(u.id, u);
        return u;
    }

    private User named(String name) {
        for (User u : users.values()) if (u.type == 1 && u.name.equals(name)) return u;
        return null;
    }

    private User user(JSONObject req) {
        User u = users.get(req.optString("userid"));
        if (u == null) throw new Refused(401, "nouser");
        return u;
    }

    /** A new session becomes the user's latest; the pass notice joins when the app is too old. */
    private JSONObject session(User u, int appversion) throws JSONException {
        byte[] b = new byte[16];
        random.nextBytes(b);
        u.session = HexFormat.of().formatHex(b);
        JSONObject r = ok().put("userid", u.id).put("username", u.name).put("password", u.pass).put("sessionid", u.session);
        if (appversion < settings.optInt("minappversion", 0))
            r.put("pass", settings.optInt("pass", 1)).put("passmsg", lang("passmsg").toString());
        return r;
    }

    private static void addDays(User u, int days) {
        u.until = Math.max(u.until, System.currentTimeMillis()) + days * 86400000L;
    }

    private JSONObject pack(String id) throws JSONException {
        JSONArray list = packages.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).optString("id").equals(id)) return list.getJSONObject(i);
        return null;
    }

    // ---- languages ----

    /** A settings text in all seven languages, each formatted with args. */
    private JSONObject lang(String text, Object... args) throws JSONException {
        JSONObject t = fill(settings.getJSONObject("texts").getJSONObject(text)), r = new JSONObject();
        for (String l : LANGS) r.put(l, String.format(t.getString(l), args));
        return r;
    }

    private static JSONObject fill(JSONObject o) throws JSONException {
        JSONObject r = new JSONObject();
        for (String l : LANGS) r.put(l, o.optString(l, o.optString("US")));
        return r;
    }

    /** A copy where each language object ({"US":..}) becomes its seven-language JSON string. */
    private static Object langify(Object o) throws JSONException {
        if (o instanceof JSONObject j) {
            if (j.has("US")) return fill(j).toString();
            JSONObject r = new JSONObject();
            for (Iterator<String> it = j.keys(); it.hasNext(); ) { String k = it.next(); r.put(k, langify(j.get(k))); }
            return r;
        }
        if (o instanceof JSONArray a) {
            JSONArray r = new JSONArray();
            for (int i = 0; i < a.length(); i++) r.put(langify(a.get(i)));
            return r;
        }
        return o;
    }

    // ---- files ----

    /** Builds lang.zip again whenever settings "langversion" differs from the one it was built with. */
    private synchronized void langZip() {
        String version = settings.optString("langversion", "1");
        if (version.equals(langBuilt)) return;
        try {
            Map<String, byte[]> e = new LinkedHashMap<>();
            byte[] config = raw("langconfig");
            e.put("langconfig.txt", config == null ? "[]".getBytes(UTF_8) : config);
            byte[] country = raw("all_country");
            if (country != null) e.put("country.txt", country);
            JSONArray keys = new JSONArray(new String(e.get("langconfig.txt"), UTF_8));
            for (int i = 0; i < keys.length(); i++) {
                String k = keys.getJSONObject(i).getString("langkey").toLowerCase();
                byte[] b = raw("lang_" + k);
                if (b == null) continue;
                e.put(k + "/", null);
                e.put(k + "/" + k + ".txt", b);
            }
            e.put("version.txt", version.getBytes(UTF_8));
            files.put("lang.zip", zip(e));
            langBuilt = version;
        } catch (IOException | JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private File[] rawFiles() {
        File[] f = new File(base, "src/main/res/raw").listFiles();
        if (f == null) return new File[0];
        Arrays.sort(f);
        return f;
    }

    private byte[] raw(String name) throws IOException {
        for (File f : rawFiles()) if (f.getName().startsWith(name + ".")) return Files.readAllBytes(f.toPath());
        return null;
    }

    /** Entries in order; a null value is a directory entry. Fixed times keep the md5 stable. */
    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry en = new ZipEntry(e.getKey());
                en.setTime(1700000000000L);
                z.putNextEntry(en);
                if (e.getValue() != null) z.write(e.getValue());
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private String data(String name) throws IOException { return Files.readString(new File(base, "stubs/data/" + name).toPath()); }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(byte[] b) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RC4 with the protocol key: KSA over key bytes, then PRGA xor; the same call decrypts. */
    private byte[] rc4(byte[] data) {
        byte[] k = key.getBytes(UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
