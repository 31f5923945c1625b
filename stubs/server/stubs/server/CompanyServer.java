/*
 * Stand-in for the company server that the RFID-lock app (com.beltezo.rfidlock) talks to. The real
 * server cannot be had here, so this small plain-JDK HTTP server (com.sun.net.httpserver + fastjson)
 * answers every request the app makes, as read from its RemoteApi/ApiClient code: the form-encoded
 * POSTs under index.php/Api/ with the {code,error,data} envelope, the plain GETs (version white list,
 * region list, announcement, share page) and the uploaded photos.
 *
 * All answers are computed from state kept in memory: sessions (one live key per user), orders
 * (logistics), locks and their bindings, records with their photos, check rounds, exception reports,
 * quick-logistics entries and feedback. The starting data (company, users, registered locks, white
 * list, regions, announcement, ad) comes from a small JSON file, stubs/server/data.json by default.
 *
 * It listens on loopback only. Run alone: java -cp <classes>:fastjson.jar stubs.server.CompanyServer
 * PORT [DATA_FILE] (port 0 = any free port); from tests: CompanyServer.start(port, dataFile), then
 * getPort() and stop().
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CompanyServer {

    // Error codes; each has a code_NNNN text in the app (texts not in the repo, meanings chosen to match).
    static final int INVALID_KEY = 1001, KEY_ENDED = 1002;
    static final int NO_COMPANY = 1101, BAD_LOGIN = 1102, BAD_EMAIL_LOGIN = 1103, LOGISTIC_EXISTS = 1104,
            NO_LOGISTIC = 1105, LOCK_NOT_BOUND = 1106, LOCK_BOUND_ELSEWHERE = 1107, LOCK_LIMIT = 1108,
            RFID_UNKNOWN = 1109, LOCK_TYPE_MISMATCH = 1110, WRONG_STATUS = 1111, NO_RECORD = 1112,
            RECORD_NOT_FOUND = 1113, NO_QUICK_LOGISTIC = 1114, ROUND_LIMIT = 1115, BAD_PARAMS = 1116,
            BAD_IMAGE = 1117, ALREADY_UPLOADED = 1118;

    /** A business error: answered with HTTP 200 and code != 0. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static final class Session {
        String key; JSONObject company; JSONObject user;
        int cid() { return company.getIntValue("cid"); }
        int userid() { return user.getIntValue("userid"); }
    }

    static final class Lock {
        int id, cid; String number, rfid, type, status = "0"; boolean registered;
    }

    static final class Logistic {
        int id, cid, status = 1, round = 0, process = 1, maxRfid, maxOrdinary, creator;
        boolean exception, roundClosed;
        String number, createdAt, sealDate = "", openDate = "";
        long createdMillis;
        JSONObject details = new JSONObject(true);      // shipper, consignee, dates as sent
        final List<Integer> lockIds = new ArrayList<>(); // bindings, in bind order
    }

    static final class Record {
        int id, cid, lockId, logisticId, round, userid;
        String process, lockStatus, address, note, exceptionNote, uploadDate, lockNumber, lockRfid, logisticNumber, fingerprint;
        double lat, lon; long millis;
        final List<String> photos = new ArrayList<>();
    }

    /** Every action the app calls below index.php/Api/; anything else is answered 404. */
    static final Set<String> ACTIONS = new LinkedHashSet<>(java.util.Arrays.asList(
            "user/androidwhitelist", "user/login", "user/emaillogin", "user/checkonline", "user/feedback", "user/adconfig",
            "logistic/create", "logistic/index", "logistic/find", "logistic/locklist", "logistic/changestatus",
            "logistic/firstcheck", "logistic/reportexception", "lock/getnumber", "lock/bindtologistic",
            "lock/getlockandlogistic", "lock/lastrecord", "record/upload", "record/index", "record/detail",
            "quicklogistic/create", "quicklogistic/query"));

    private final JSONObject data;
    private final HttpServer http;
    private final ExecutorService pool;
    private boolean verbose;

    // state, guarded by "this"
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> ended = new HashMap<>();   // ended key -> user
    private final Map<String, String> liveKey = new HashMap<>(); // "cid:userid" -> key
    private final List<Lock> locks = new ArrayList<>();
    private final List<Logistic> logistics = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final List<JSONObject> quick = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextLockId = 1, nextLogisticId = 1, nextRecordId = 1, nextOtherId = 1;

    private CompanyServer(int port, JSONObject data) throws IOException {
        this.data = data;
        for (Object c : arr(data, "companies")) {
            JSONObject company = (JSONObject) c;
            for (Object o : arr(company, "locks")) {
                JSONObject l = (JSONObject) o;
                Lock lock = new Lock();
                lock.id = nextLockId++;
                lock.cid = company.getIntValue("cid");
                lock.number = l.getString("number");
                lock.rfid = l.getString("rfid").trim().toUpperCase();
                lock.type = l.getString("type");
                lock.registered = true;
                locks.add(lock);
            }
        }
        if (data.getJSONObject("ad") != null) images.put("uploads/ad.jpg", adImage());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "company-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the given data file (null = stubs/server/data.json). */
    public static CompanyServer start(int port, Path dataFile) throws IOException {
        String text;
        Path file = dataFile != null ? dataFile : Paths.get("stubs", "server", "data.json");
        if (Files.exists(file) || dataFile != null) {
            text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = CompanyServer.class.getResourceAsStream("/data.json")) {
                if (in == null) throw new IOException("data file not found: " + file.toAbsolutePath());
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new CompanyServer(port, JSON.parseObject(text));
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CompanyServer s = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        s.verbose = true;
        System.out.println("Company server stand-in listening on http://127.0.0.1:" + s.getPort() + "/");
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("/+", "/");
            if (path.startsWith("/")) path = path.substring(1);
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String self = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] body;
            if (path.startsWith("index.php/Api/") && ACTIONS.contains(action(path.substring("index.php/Api/".length())))) {
                body = api(path.substring("index.php/Api/".length()), params, self).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("region_list")) {
                body = regions(self).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("announcements/newest")) {
                body = JSON.toJSONString(data.getJSONObject("announcement")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("index.php/Login/share")) {
                type = "text/html; charset=utf-8";
                body = sharePage(path).getBytes(StandardCharsets.UTF_8);
            } else {
                byte[] image;
                synchronized (this) { image = images.get(path); }
                if (image != null) {
                    type = "image/jpeg";
                    body = image;
                } else {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (verbose) System.out.println(ex.getRequestMethod() + " /" + path + " -> " + status + " "
                    + (type.startsWith("application/json") && body.length < 200 ? new String(body, StandardCharsets.UTF_8) : body.length + " bytes"));
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] b = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String envelope(int code, String error, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("error", error);
        if (data != null) o.put("data", data);
        return o.toJSONString();
    }

    /** Controller/action of a path below index.php/Api/, lower-cased ("logistic/reportexception"). */
    private static String action(String route) {
        String[] parts = route.split("/");
        return parts.length >= 2 ? (parts[0] + "/" + parts[1]).toLowerCase() : route.toLowerCase();
    }

    private String api(String route, Map<String, String> p, String self) {
        String[] parts = route.split("/");
        String action = action(route);
        try {
            Object result;
            synchronized (this) { result = dispatch(action, parts, p, self); }
            return envelope(0, "", result);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    private Object dispatch(String action, String[] parts, Map<String, String> p, String self) {
        switch (action) {
            case "user/androidwhitelist": return arr(data, "white_list");
            case "user/login": return login(p);
            case "user/emaillogin": return emailLogin(p);
            case "quicklogistic/query": return quickQuery(p);
            case "user/adconfig": return adConfig(self); // asked by the splash screen, before any login
            default: break;
        }
        Session s = auth(p);
        switch (action) {
            case "user/checkonline": return checkOnline(s);
            case "user/feedback": return feedback(s, p);
            case "logistic/create": return createLogistic(s, p);
            case "logistic/index": return logisticIndex(s, p);
            case "logistic/find": return logisticJson(findLogisticByNumber(s, req(p, "number")));
            case "logistic/locklist": return lockList(s, p);
            case "logistic/changestatus": return changeStatus(s, p);
            case "logistic/firstcheck": return firstCheck(s, p);
            case "logistic/reportexception": return reportException(s, p, parts);
            case "lock/getnumber": return getNumber(s, p);
            case "lock/bindtologistic": return bind(s, p);
            case "lock/getlockandlogistic": return lockAndLogistic(s, p);
            case "lock/lastrecord": return lastRecord(s, p);
            case "record/upload": return upload(s, p);
            case "record/index": return recordIndex(s, p);
            case "record/detail": return recordJson(findRecord(s, intParam(p, "id", -1)));
            case "quicklogistic/create": return quickCreate(s, p);
            default: throw new ApiError(BAD_PARAMS, "unknown action: " + action);
        }
    }

    // ------------------------------------------------------------------ users and sessions

    private Object login(Map<String, String> p) {
        String cnum = p.getOrDefault("company_name", "").trim();
        JSONObject company = null;
        for (Object c : arr(data, "companies")) {
            if (((JSONObject) c).getString("cnum").equalsIgnoreCase(cnum)) company = (JSONObject) c;
        }
        if (company == null) throw new ApiError(NO_COMPANY, "company not found");
        String username = p.getOrDefault("username", "").trim(), password = p.getOrDefault("password", "");
        for (Object o : arr(company, "users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("username").equals(username) && u.getString("password").equals(password)) {
                return newSession(company, u);
            }
        }
        throw new ApiError(BAD_LOGIN, "wrong username or password");
    }

    private Object emailLogin(Map<String, String> p) {
        String who = p.getOrDefault("email_phone", "").trim(), password = p.getOrDefault("password", "");
        for (Object c : arr(data, "companies")) {
            for (Object o : arr((JSONObject) c, "users")) {
                JSONObject u = (JSONObject) o;
                boolean match = !who.isEmpty() && (who.equalsIgnoreCase(u.getString("email")) || who.equals(u.getString("tel")));
                if (match && u.getString("password").equals(password)) return newSession((JSONObject) c, u);
            }
        }
        throw new ApiError(BAD_EMAIL_LOGIN, "wrong e-mail/phone or password");
    }

    /** Issues a fresh key and ends the user's previous one. */
    private Object newSession(JSONObject company, JSONObject user) {
        String who = company.getIntValue("cid") + ":" + user.getIntValue("userid");
        String old = liveKey.get(who);
        if (old != null) {
            sessions.remove(old);
            ended.put(old, who);
        }
        Session s = new Session();
        s.key = UUID.randomUUID().toString().replace("-", "");
        s.company = company;
        s.user = user;
        sessions.put(s.key, s);
        liveKey.put(who, s.key);

        JSONObject u = new JSONObject(true);
        for (String k : new String[]{"userid", "username", "userxm", "tel", "email", "roleid", "describe", "isadmin"}) u.put(k, user.get(k));
        u.put("cid", company.getIntValue("cid"));
        u.put("userkey", s.key);
        u.put("key", s.key);
        JSONArray features = new JSONArray();
        int fid = 1;
        for (String parent : new String[]{"seal", "check", "open"}) {
            JSONObject f = new JSONObject(true);
            f.put("id", fid++);
            f.put("app_id", parent);
            JSONArray children = new JSONArray();
            for (Object name : arr(user, "features")) {
                if (name.toString().startsWith(parent + "_")) {
                    JSONObject child = new JSONObject(true);
                    child.put("id", fid++);
                    child.put("app_id", name.toString());
                    children.add(child);
                }
            }
            f.put("child_feature", children);
            features.add(f);
        }
        JSONArray permissions = new JSONArray();
        int pid = 1;
        for (Object name : arr(user, "permissions")) {
            JSONObject perm = new JSONObject(true);
            perm.put("id", pid++);
            perm.put("name", name.toString());
            permissions.add(perm);
        }
        JSONObject out = new JSONObject(true);
        out.put("user", u);
        out.put("company", companyJson(company));
        out.put("feature_list", features);
        out.put("permission_list", permissions);
        return out;
    }

    private static JSONObject companyJson(JSONObject company) {
        JSONObject c = new JSONObject(true);
        for (Map.Entry<String, Object> e : company.entrySet()) {
            if (!e.getKey().equals("users") && !e.getKey().equals("locks")) c.put(e.getKey(), e.getValue());
        }
        return c;
    }

    private Session auth(Map<String, String> p) {
        String key = p.getOrDefault("key", "");
        Session s = sessions.get(key);
        if (s != null) return s;
        if (ended.containsKey(key)) throw new ApiError(KEY_ENDED, "this account has logged in elsewhere");
        throw new ApiError(INVALID_KEY, "invalid or missing key");
    }

    private Object checkOnline(Session s) {
        JSONObject o = new JSONObject(true);
        o.put("userid", s.userid());
        o.put("online", true);
        return o;
    }

    private Object feedback(Session s, Map<String, String> p) {
        JSONObject f = new JSONObject(true);
        f.put("id", nextOtherId++);
        f.put("userid", s.userid());
        for (String k : new String[]{"contact", "tel", "email"}) f.put(k, p.getOrDefault(k, ""));
        f.put("content", req(p, "content"));
        f.put("time", now());
        feedback.add(f);
        return f;
    }

    private Object adConfig(String self) {
        JSONObject ad = data.getJSONObject("ad");
        if (ad == null) throw new ApiError(RECORD_NOT_FOUND, "no ad configured");
        JSONObject o = new JSONObject(true);
        o.put("token", ad.getString("token"));
        o.put("image", self + "/uploads/ad.jpg");
        o.put("url", ad.getString("url"));
        o.put("time", ad.getIntValue("time"));
        return o;
    }

    // ------------------------------------------------------------------ logistics

    private Object createLogistic(Session s, Map<String, String> p) {
        String number = req(p, "number").trim();
        int maxRfid = intParam(p, "max_rfid", 0), maxOrdinary = intParam(p, "max_ordinary", 0);
        if (maxRfid < 0 || maxOrdinary < 0) throw new ApiError(BAD_PARAMS, "negative lock limit");
        JSONObject details = new JSONObject(true);
        for (String k : new String[]{"shipper", "shipper_tel", "shipper_add", "shipping_date", "consignee",
                "consignee_tel", "consignee_email", "consignee_add", "delivery_date"}) {
            details.put(k, p.getOrDefault(k, ""));
        }
        for (String k : new String[]{"shipping_date", "delivery_date"}) {
            if (!details.getString(k).isEmpty()) checkDate(details.getString(k));
        }
        for (Logistic l : logistics) {
            if (l.cid == s.cid() && l.number.equals(number)) {
                // A Volley retry of the same request within a minute gets the same answer.
                boolean retry = l.creator == s.userid() && l.maxRfid == maxRfid && l.maxOrdinary == maxOrdinary
                        && l.details.equals(details) && System.currentTimeMillis() - l.createdMillis < 60_000;
                if (retry) return logisticJson(l);
                throw new ApiError(LOGISTIC_EXISTS, "logistic number already exists");
            }
        }
        Logistic l = new Logistic();
        l.id = nextLogisticId++;
        l.cid = s.cid();
        l.number = number;
        l.maxRfid = maxRfid;
        l.maxOrdinary = maxOrdinary;
        l.creator = s.userid();
        l.details = details;
        l.createdAt = now();
        l.createdMillis = System.currentTimeMillis();
        logistics.add(l);
        return logisticJson(l);
    }

    private Object logisticIndex(Session s, Map<String, String> p) {
        int page = intParam(p, "page", 1), size = intParam(p, "size", 50);
        if (page < 1 || size < 1) throw new ApiError(BAD_PARAMS, "bad page or size");
        Integer status = p.containsKey("status") && !p.get("status").isEmpty() ? intParam(p, "status", -1) : null;
        if (status != null && (status < 0 || status > 3)) throw new ApiError(BAD_PARAMS, "bad status");
        String from = p.getOrDefault("seal_date_start", ""), to = p.getOrDefault("seal_date_end", "");
        if (!from.isEmpty()) checkDate(from);
        if (!to.isEmpty()) checkDate(to);
        List<Logistic> hits = new ArrayList<>();
        for (int i = logistics.size() - 1; i >= 0; i--) { // newest first
            Logistic l = logistics.get(i);
            if (l.cid != s.cid()) continue;
            if (status != null && shownStatus(l) != status) continue;
            String date = l.sealDate.isEmpty() ? l.createdAt : l.sealDate;
            if (!from.isEmpty() && date.compareTo(from) < 0) continue;
            if (!to.isEmpty() && date.compareTo(to) > 0) continue;
            hits.add(l);
        }
        JSONArray out = new JSONArray();
        long start = (long) (page - 1) * size;
        for (long i = start; i < hits.size() && i < start + size; i++) out.add(logisticJson(hits.get((int) i)));
        return out;
    }

    private Object lockList(Session s, Map<String, String> p) {
        Logistic l = findLogistic(s, intParam(p, "logistic_id", -1));
        JSONArray out = new JSONArray();
        for (int id : l.lockIds) out.add(lockJson(lockById(id), l));
        return out;
    }

    private Object changeStatus(Session s, Map<String, String> p) {
        Logistic l = findLogistic(s, intParam(p, "logistic_id", -1));
        int to = intParam(p, "status", -1);
        if (to == 2) {
            if (l.status == 3) throw new ApiError(WRONG_STATUS, "logistic already opened");
            if (l.status == 1) {            // sealing done
                l.status = 2;
                l.sealDate = now();
                l.process = 2;
            } else if (inProgress(l)) {     // an unfinished check round is left: the next check starts a new one
                l.roundClosed = true;
            }
        } else if (to == 3) {
            if (l.status == 1) throw new ApiError(WRONG_STATUS, "logistic not sealed yet");
            if (l.status == 2) {
                l.status = 3;
                l.openDate = now();
                l.process = 3;
            }
        } else {
            throw new ApiError(BAD_PARAMS, "status must be 2 or 3");
        }
        return logisticJson(l);
    }

    private Object firstCheck(Session s, Map<String, String> p) {
        String process = req(p, "process");
        String type = req(p, "type");
        if (!process.equals("2") && !process.equals("3")) throw new ApiError(BAD_PARAMS, "process must be 2 or 3");
        Lock lock = lockByRfid(s, req(p, "rfid"));
        if (lock == null) throw new ApiError(RFID_UNKNOWN, "lock not registered");
        if (!lock.type.equals(type)) throw new ApiError(LOCK_TYPE_MISMATCH, "lock type mismatch");
        Logistic l = activeLogistic(lock);
        if (l == null) throw new ApiError(LOCK_NOT_BOUND, "lock is not bound to an order");
        if (l.status == 1) throw new ApiError(WRONG_STATUS, "order not sealed yet");
        int limit = intParam(p, "round_limit", 0);
        if (limit < 1) limit = companyLimit(s);
        boolean newRound;
        if (process.equals("2")) {
            newRound = !inProgress(l);
            if (newRound) startRoundIfNeeded(l, limit);
            l.process = 2;
        } else {
            newRound = !inProgress(l);
            l.process = 3;
        }
        JSONObject o = new JSONObject(true);
        o.put("lock", lockJson(lock, l));
        o.put("logistic", logisticJson(l));
        o.put("new_round", newRound);
        return o;
    }

    private Object reportException(Session s, Map<String, String> p, String[] parts) {
        Logistic l = findLogistic(s, intParam(p, "logistic_id", -1));
        if (l.status != 2) throw new ApiError(WRONG_STATUS, "order is not sealed or already opened");
        int round = intParam(p, "round", l.round);
        String lang = parts.length >= 4 && parts[2].equals("l") ? parts[3] : "en-us";
        JSONObject r = new JSONObject(true);
        r.put("id", nextOtherId++);
        r.put("logistic_id", l.id);
        r.put("round", round);
        r.put("lang", lang);
        r.put("userid", s.userid());
        r.put("time", now());
        reports.add(r);
        l.exception = true;
        if (l.round >= 1) l.roundClosed = true;
        return r;
    }

    // ------------------------------------------------------------------ locks

    private Object getNumber(Session s, Map<String, String> p) {
        Lock lock = lockByRfid(s, req(p, "rfid"));
        if (lock == null) throw new ApiError(RFID_UNKNOWN, "RFID not registered");
        return lockJson(lock, activeLogistic(lock));
    }

    private Object bind(Session s, Map<String, String> p) {
        Logistic l = findLogistic(s, intParam(p, "logistic_id", -1));
        String type = req(p, "type"), rfid = req(p, "rfid").trim();
        if (!type.equals("1") && !type.equals("2")) throw new ApiError(BAD_PARAMS, "type must be 1 or 2");
        if (rfid.isEmpty()) throw new ApiError(BAD_PARAMS, "rfid missing");
        if (l.status != 1) throw new ApiError(WRONG_STATUS, "order already sealed");
        Lock lock = lockByRfid(s, rfid);
        if (lock == null && type.equals("2")) lock = lockByNumber(s, rfid);
        if (lock != null && !lock.type.equals(type)) throw new ApiError(LOCK_TYPE_MISMATCH, "lock type mismatch");
        if (lock != null && l.lockIds.contains(lock.id)) return lockJson(lock, l);
        if (lock != null) {
            Logistic other = activeLogistic(lock);
            if (other != null) throw new ApiError(LOCK_BOUND_ELSEWHERE, "lock is bound to order " + other.number);
        }
        int max = type.equals("1") ? l.maxRfid : l.maxOrdinary;
        if (l.maxRfid + l.maxOrdinary > 0) {
            int bound = 0;
            for (int id : l.lockIds) if (lockById(id).type.equals(type)) bound++;
            if (bound >= max) throw new ApiError(LOCK_LIMIT, "lock limit of this order reached");
        }
        if (lock == null) { // an unregistered tag or number becomes a lock of its own
            lock = new Lock();
            lock.id = nextLockId++;
            lock.cid = s.cid();
            lock.rfid = rfid.toUpperCase();
            lock.number = type.equals("1") ? lock.rfid : rfid;
            lock.type = type;
            locks.add(lock);
        }
        l.lockIds.add(lock.id);
        return lockJson(lock, l);
    }

    private Object lockAndLogistic(Session s, Map<String, String> p) {
        String rfid = p.getOrDefault("rfid", "").trim(), number = p.getOrDefault("lock_number", "").trim();
        if (rfid.isEmpty() && number.isEmpty()) throw new ApiError(BAD_PARAMS, "lock_number or rfid needed");
        Lock lock = !rfid.isEmpty() ? lockByRfid(s, rfid) : lockByNumber(s, number);
        if (lock == null) throw new ApiError(RFID_UNKNOWN, "lock not registered");
        Logistic l = activeLogistic(lock);
        if (l == null) throw new ApiError(LOCK_NOT_BOUND, "lock is not bound to an order");
        if (l.status == 1) throw new ApiError(WRONG_STATUS, "order not sealed yet");
        JSONObject o = new JSONObject(true);
        o.put("lock", lockJson(lock, l));
        o.put("logistic", logisticJson(l));
        return o;
    }

    private Object lastRecord(Session s, Map<String, String> p) {
        Lock lock = lockByRfid(s, req(p, "rfid"));
        if (lock == null) throw new ApiError(RFID_UNKNOWN, "lock not registered");
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).lockId == lock.id) return recordJson(records.get(i));
        }
        throw new ApiError(NO_RECORD, "no record for this lock");
    }

    // ------------------------------------------------------------------ records

    private Object upload(Session s, Map<String, String> p) {
        Lock lock = lockByRfid(s, req(p, "lock_rfid"));
        if (lock == null) throw new ApiError(RFID_UNKNOWN, "lock not registered");
        String process = req(p, "process");
        if (!process.equals("1") && !process.equals("2") && !process.equals("3")) throw new ApiError(BAD_PARAMS, "bad process");
        String lockStatus = p.getOrDefault("lock_status", "0");
        if (!lockStatus.equals("0") && !lockStatus.equals("1")) throw new ApiError(BAD_PARAMS, "bad lock_status");
        Logistic l;
        String lid = p.getOrDefault("logistic_id", "").trim();
        if (lid.matches("-?\\d+")) {
            l = findLogistic(s, Integer.parseInt(lid));
            if (!l.lockIds.contains(lock.id)) throw new ApiError(LOCK_NOT_BOUND, "lock is not bound to this order");
        } else {
            l = activeLogistic(lock);
            if (l == null) throw new ApiError(LOCK_NOT_BOUND, "lock is not bound to an order");
        }
        int want = process.equals("1") ? 1 : 2;
        if (l.status != want) throw new ApiError(WRONG_STATUS, want == 1 ? "order already sealed" : "order not sealed or already opened");
        String photoList = p.get("photo_list");
        String fingerprint = lock.id + "|" + l.id + "|" + process + "|" + lockStatus + "|" + p.get("latitude") + "|"
                + p.get("longitude") + "|" + p.get("address") + "|" + p.get("note") + "|" + p.get("exception_note")
                + "|" + (photoList == null ? 0 : photoList.hashCode());
        Record last = null; // a Volley retry of the same upload (same lock, same round) gets the same answer
        for (Record r : records) if (r.lockId == lock.id) last = r;
        if (last != null && last.fingerprint.equals(fingerprint) && System.currentTimeMillis() - last.millis < 60_000
                && (!process.equals("2") || (last.round == l.round && !l.roundClosed))) {
            return recordJson(last);
        }
        boolean broken = lockStatus.equals("1");
        if (process.equals("2")) {
            if (!broken || (needNewRound(l) && l.round < companyLimit(s))) startRoundIfNeeded(l, companyLimit(s));
        }
        if (!broken && uploaded(lock, l, Integer.parseInt(process))) throw new ApiError(ALREADY_UPLOADED, "lock already uploaded");

        List<byte[]> photos = new ArrayList<>();
        if (photoList != null && !photoList.trim().isEmpty()) {
            try {
                for (Object o : JSON.parseArray(photoList)) {
                    String b64 = ((JSONObject) o).getString("pic_base64");
                    if (b64 == null || b64.isEmpty()) throw new IllegalArgumentException("empty picture");
                    int comma = b64.indexOf("base64,");
                    if (comma >= 0) b64 = b64.substring(comma + 7);
                    byte[] bytes = Base64.getDecoder().decode(b64.replaceAll("\\s", "").replace(' ', '+'));
                    if (bytes.length == 0) throw new IllegalArgumentException("empty picture");
                    photos.add(bytes);
                }
            } catch (RuntimeException e) {
                throw new ApiError(BAD_IMAGE, "could not read photo_list: " + e.getMessage());
            }
        }
        Record r = new Record();
        r.id = nextRecordId++;
        r.cid = s.cid();
        r.lockId = lock.id;
        r.logisticId = l.id;
        r.round = process.equals("2") ? l.round : 0;
        r.userid = s.userid();
        r.process = process;
        r.lockStatus = lockStatus;
        r.address = p.getOrDefault("address", "");
        r.note = p.getOrDefault("note", "");
        r.exceptionNote = p.getOrDefault("exception_note", "");
        r.lat = parseDouble(p.get("latitude"));
        r.lon = parseDouble(p.get("longitude"));
        r.uploadDate = now();
        r.millis = System.currentTimeMillis();
        r.lockNumber = lock.number;
        r.lockRfid = lock.rfid;
        r.logisticNumber = l.number;
        r.fingerprint = fingerprint;
        for (int i = 0; i < photos.size(); i++) {
            String path = "uploads/r" + r.id + "_" + (i + 1) + ".jpg";
            images.put(path, photos.get(i));
            r.photos.add(path);
        }
        records.add(r);
        lock.status = lockStatus;
        if (broken) l.exception = true;
        l.process = Integer.parseInt(process);
        return recordJson(r);
    }

    private Object recordIndex(Session s, Map<String, String> p) {
        int page = intParam(p, "page", 1), size = intParam(p, "size", 50);
        if (page < 1 || size < 1) throw new ApiError(BAD_PARAMS, "bad page or size");
        Logistic l = null;
        if (p.containsKey("logistic_id") && !p.get("logistic_id").isEmpty()) l = findLogistic(s, intParam(p, "logistic_id", -1));
        String number = p.getOrDefault("logistic_number", "").trim();
        if (!number.isEmpty()) {
            Logistic byNumber = findLogisticByNumber(s, number);
            if (l != null && l.id != byNumber.id) throw new ApiError(BAD_PARAMS, "logistic_id and logistic_number differ");
            l = byNumber;
        }
        Lock lock = null;
        String lockNumber = p.getOrDefault("lock_number", "").trim();
        if (!lockNumber.isEmpty()) {
            lock = lockByNumber(s, lockNumber);
            if (lock == null) lock = lockByRfid(s, lockNumber);
            if (lock == null) throw new ApiError(RFID_UNKNOWN, "lock not found");
        }
        List<Record> hits = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) { // newest first
            Record r = records.get(i);
            if (r.cid != s.cid() || (l != null && r.logisticId != l.id) || (lock != null && r.lockId != lock.id)) continue;
            hits.add(r);
        }
        JSONArray list = new JSONArray();
        long start = (long) (page - 1) * size;
        for (long i = start; i < hits.size() && i < start + size; i++) list.add(recordJson(hits.get((int) i)));
        JSONObject o = new JSONObject(true);
        if (l != null) o.put("logistic", logisticJson(l)); // a lock-only query names no order
        o.put("record_list", list);
        return o;
    }

    private Record findRecord(Session s, int id) {
        for (Record r : records) if (r.id == id && r.cid == s.cid()) return r;
        throw new ApiError(RECORD_NOT_FOUND, "record not found");
    }

    // ------------------------------------------------------------------ quick logistics

    private Object quickCreate(Session s, Map<String, String> p) {
        String rfid = req(p, "rfid").trim().toUpperCase();
        if (rfid.isEmpty()) throw new ApiError(BAD_PARAMS, "rfid missing");
        JSONObject q = new JSONObject(true);
        q.put("id", nextOtherId++);
        q.put("rfid", rfid);
        q.put("sender", p.getOrDefault("sender", ""));
        q.put("note", p.getOrDefault("note", ""));
        q.put("cid", s.cid());
        q.put("userid", s.userid());
        q.put("time", now());
        quick.add(q);
        return q;
    }

    /** Works without a valid key: the app also reads tags from the login screen. */
    private Object quickQuery(Map<String, String> p) {
        String rfid = req(p, "rfid").trim().toUpperCase();
        for (int i = quick.size() - 1; i >= 0; i--) {
            JSONObject q = quick.get(i);
            if (q.getString("rfid").equals(rfid)) {
                JSONObject o = new JSONObject(true);
                o.put("rfid", rfid);
                o.put("sender", q.getString("sender"));
                o.put("note", q.getString("note"));
                o.put("time", q.getString("time"));
                return o;
            }
        }
        throw new ApiError(NO_QUICK_LOGISTIC, "nothing written for this RFID");
    }

    // ------------------------------------------------------------------ state helpers

    private Logistic findLogistic(Session s, int id) {
        for (Logistic l : logistics) if (l.id == id && l.cid == s.cid()) return l;
        throw new ApiError(NO_LOGISTIC, "logistic not found");
    }

    private Logistic findLogisticByNumber(Session s, String number) {
        for (int i = logistics.size() - 1; i >= 0; i--) {
            Logistic l = logistics.get(i);
            if (l.cid == s.cid() && l.number.equals(number.trim())) return l;
        }
        throw new ApiError(NO_LOGISTIC, "logistic not found");
    }

    private Lock lockById(int id) {
        for (Lock k : locks) if (k.id == id) return k;
        throw new IllegalStateException("no lock " + id);
    }

    private Lock lockByRfid(Session s, String rfid) {
        String u = rfid.trim();
        for (Lock k : locks) if (k.cid == s.cid() && k.rfid.equalsIgnoreCase(u)) return k;
        return null;
    }

    private Lock lockByNumber(Session s, String number) {
        String n = number.trim();
        for (Lock k : locks) if (k.cid == s.cid() && k.number.equalsIgnoreCase(n)) return k;
        return null;
    }

    /** The not-yet-opened order the lock is bound to, or null. */
    private Logistic activeLogistic(Lock lock) {
        for (int i = logistics.size() - 1; i >= 0; i--) {
            Logistic l = logistics.get(i);
            if (l.status != 3 && l.lockIds.contains(lock.id)) return l;
        }
        return null;
    }

    /** Uploaded for the order's current step: sealed (1), checked in the current round (2) or opened (3). */
    private boolean uploaded(Lock lock, Logistic l, int process) {
        for (Record r : records) {
            if (r.lockId == lock.id && r.logisticId == l.id && r.process.equals(String.valueOf(process))
                    && (process != 2 || r.round == l.round)) return true;
        }
        return false;
    }

    private int checkedInRound(Logistic l) {
        Set<Integer> checked = new LinkedHashSet<>();
        for (Record r : records) {
            if (r.logisticId == l.id && r.process.equals("2") && r.round == l.round) checked.add(r.lockId);
        }
        return checked.size();
    }

    private boolean roundComplete(Logistic l) {
        return l.round >= 1 && checkedInRound(l) >= l.lockIds.size();
    }

    /** A check round has begun (some locks checked) but not all locks are checked and it was not left. */
    private boolean inProgress(Logistic l) {
        return l.round >= 1 && !l.roundClosed && checkedInRound(l) > 0 && !roundComplete(l);
    }

    private boolean needNewRound(Logistic l) {
        return l.round == 0 || l.roundClosed || roundComplete(l);
    }

    private void startRoundIfNeeded(Logistic l, int limit) {
        if (!needNewRound(l)) return;
        if (l.round >= limit) throw new ApiError(ROUND_LIMIT, "check-round limit reached");
        l.round++;
        l.roundClosed = false;
    }

    private static int companyLimit(Session s) {
        return Math.max(1, s.company.getIntValue("number_of_check"));
    }

    /** 0 = exception reported (until opened), else the stored step: 1 created, 2 sealed, 3 opened. */
    private static int shownStatus(Logistic l) {
        return l.status != 3 && l.exception ? 0 : l.status;
    }

    private JSONObject logisticJson(Logistic l) {
        int totalRfid = 0, totalOrdinary = 0, upRfid = 0, upOrdinary = 0;
        for (int id : l.lockIds) {
            Lock k = lockById(id);
            boolean up = uploaded(k, l, l.process);
            if (k.type.equals("1")) { totalRfid++; if (up) upRfid++; } else { totalOrdinary++; if (up) upOrdinary++; }
        }
        JSONObject o = new JSONObject(true);
        o.put("id", l.id);
        o.put("number", l.number);
        o.put("status", shownStatus(l));
        o.put("round", l.round);
        o.put("maxRFIDLock", l.maxRfid);
        o.put("maxOrdinaryLock", l.maxOrdinary);
        o.put("uploadedRFIDLock", upRfid);
        o.put("totalRFIDLock", totalRfid);
        o.put("uploadedOrdinaryLock", upOrdinary);
        o.put("totalOrdinaryLock", totalOrdinary);
        o.putAll(l.details);
        o.put("created_at", l.createdAt);
        o.put("seal_date", l.sealDate);
        o.put("open_date", l.openDate);
        return o;
    }

    private JSONObject lockJson(Lock k, Logistic l) {
        JSONObject o = new JSONObject(true);
        o.put("id", k.id);
        o.put("logistic_id", l == null ? 0 : l.id);
        o.put("number", k.number);
        o.put("rfid", k.rfid);
        o.put("status", k.status);
        o.put("type", k.type);
        o.put("uploaded", l != null && uploaded(k, l, l.process));
        return o;
    }

    private static JSONObject recordJson(Record r) {
        JSONObject o = new JSONObject(true);
        o.put("id", r.id);
        o.put("logistic_id", r.logisticId);
        o.put("logistic_number", r.logisticNumber);
        o.put("lock_number", r.lockNumber);
        o.put("lock_rfid", r.lockRfid);
        o.put("latitude", r.lat);
        o.put("longitude", r.lon);
        o.put("address", r.address);
        o.put("note", r.note);
        o.put("process", r.process);
        o.put("round", r.round);
        o.put("lock_status", r.lockStatus);
        o.put("exception_note", r.exceptionNote);
        o.put("upload_date", r.uploadDate);
        JSONArray photos = new JSONArray();
        for (String path : r.photos) {
            JSONObject ph = new JSONObject(true);
            ph.put("pic_path", path);
            ph.put("pic_small_path", path);
            photos.add(ph);
        }
        o.put("photo_list", photos);
        return o;
    }

    // ------------------------------------------------------------------ GET pages

    private String regions(String self) {
        JSONArray out = new JSONArray();
        for (Object o : arr(data, "regions")) {
            JSONObject r = new JSONObject(true);
            r.putAll((JSONObject) o);
            r.put("url", r.getString("url").replace("{self}", self));
            out.add(r);
        }
        return out.toJSONString();
    }

    private String sharePage(String path) {
        boolean zh = path.toLowerCase().endsWith("zh-cn");
        JSONObject company = (JSONObject) arr(data, "companies").get(0);
        String title = zh ? "注册与分享" : "Register and share";
        String text = zh ? "请联系公司管理员开通账号：" : "Ask your company administrator for an account: ";
        return "<!DOCTYPE html><html lang=\"" + (zh ? "zh-CN" : "en") + "\"><head><meta charset=\"utf-8\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + esc(company.getString("cname")) + ", " + esc(company.getString("tel")) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] adImage() throws IOException {
        BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E5AA8));
        g.fillRect(0, 0, 360, 640);
        g.setColor(new Color(0xF2B705));
        g.fillOval(80, 220, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ small helpers

    private static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new ApiError(BAD_PARAMS, key + " missing");
        return v;
    }

    private static int intParam(Map<String, String> p, String key, int dflt) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) return dflt;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new ApiError(BAD_PARAMS, key + " is not a number"); }
    }

    private static double parseDouble(String v) {
        try { return v == null ? 0 : Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static void checkDate(String v) {
        if (!v.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) throw new ApiError(BAD_PARAMS, "date must be yyyy-MM-dd HH:mm:ss");
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
