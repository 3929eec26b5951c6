/*
 * Stand-in for the app's backend, which cannot be had: a small working replacement server on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port and started in-process by the
 * tests and by the start. It serves every "app/<name>/" path the app calls, with answers
 * computed from the request and the stored data of data.json (class path
 * resource /backend/data.json, loaded at start and kept in memory; nothing is written to disk).
 * Dates in the data are day offsets from the server's start, turned into ISO and Persian dates at
 * load. The image/, images/<id>/, AttachFiles/ and update files are placeholders made on request:
 * small solid-colour PNGs for images, a few bytes of text for the other files. Encrypted request
 * fields are read with tools.AESForNodejs. The "SMS" of register and reset prints the message on
 * standard output and keeps its text in sms().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ir.beltera.rasad.tools.AESForNodejs;
import ir.beltera.rasad.tools.FormatHelper;
import ir.beltera.rasad.tools.IranianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    private static final int PAGE = 20;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
    private static final DateTimeFormatter ISO_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // by DayOfWeek, Monday first; the zero-width non-joiner keeps each name one token
    private static final String[] WEEKDAYS = {"دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنج\u200cشنبه", "جمعه",
            "شنبه", "یک\u200cشنبه"};
    private static final int[] COLOURS = {0x5B8DEF, 0xF2A541, 0x4CAF7A, 0xE0607E, 0x8E6CD9, 0x3BB3C3,
            0xC98B5E, 0x9AA83A, 0xD97FCB, 0x7F8C9A};
    private static final Pattern HASHTAG = Pattern.compile("#[\\p{L}\\p{N}_\u200c]+");
    // sync name sent by the app -> editdate column of that table
    private static final String[][] SYNC = {{"maincatecories", "mct_editdate"}, {"subcategories", "sct_editdate"},
            {"site", "sit_editdate"}, {"article", "art_editdate"}, {"tag_groups", "wgr_editdate"},
            {"tag_maingroups", "wcm_editdate"}, {"subcategories_group", "scg_editdate"}};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new Random();
    private final List<String> sms = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final List<News> news = new ArrayList<>();
    private final Map<Integer, News> newsById = new HashMap<>();
    private final Set<String> images = new HashSet<>();
    private final Set<String> attachments = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> failing = new HashMap<>();
    private final Map<String, Long> slow = new HashMap<>();
    private final Map<String, String> dropped = new HashMap<>();
    private JSONObject data;
    private int version;
    private String updateFile;

    /** One stored news row: the fields news2/GetTag* send, and what newsc and the filters use. */
    private static class News {
        JSONObject row;
        int mct, scg;
        String date, text, body, html, video, attach;
        String[] analysis;
        List<String> photos = new ArrayList<>();
        Set<Integer> tags = new HashSet<>();
    }

    private BackendServer() throws Exception {
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("backend data", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String> sms() {
        return new ArrayList<>(sms);
    }

    /** An editor publishes an announcement now, shown until the end of the day days from now. */
    public synchronized void publishArticle(String title, String subtitle, String body, int days) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        List<JSONObject> articles = tables.get("article");
        try {
            articles.add(new JSONObject().put("art_id", articles.size() + 1).put("art_title", title)
                    .put("art_subtitle", subtitle).put("art_body", body).put("art_photo", "").put("art_config", "{}")
                    .put("art_cpdate", persian(now, false))
                    .put("art_edate", ISO_MS.format(now.toLocalDate().plusDays(days).atTime(23, 59, 59)))
                    .put("art_editdate", ISO.format(now)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages that contact received, each "subject: text" as decrypted. */
    public synchronized List<String> messages() {
        List<String> out = new ArrayList<>();
        for (JSONObject m : messages) {
            out.add(m.optString("subject") + ": " + m.optString("text"));
        }
        return out;
    }

    /** Deletes the user with that mobile, as the server's administrator would. */
    public synchronized void removeUser(String mobile) throws Exception {
        users.remove(user("mobile", mobile));
    }

    /** The next times answers to app/<name>/ fail with a server error (500), as an overloaded server's would. */
    public synchronized void fail(String name, int times) {
        failing.put(name, times);
    }

    /** Answers to app/<name>/ come ms late from now on (0: on time), as a busy server's would. */
    public synchronized void slow(String name, long ms) {
        slow.put(name, ms);
    }

    /** The next answer to app/<name>/ lacks that field wherever it stands, as a server missing a column would send. */
    public synchronized void drop(String name, String field) {
        dropped.put(name, field);
    }

    /** The latest version code that getsyncdata3 and getversion announce. */
    public synchronized void setVersion(int v) {
        version = v;
    }

    //region data
    private void load() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
        data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        LocalDateTime edited = now.toLocalDate().minusDays(10).atTime(8, 0);
        // data table, its sync name, its column prefix
        String[][] names = {{"maincategories", "maincatecories", "mct"}, {"subcategories", "subcategories", "sct"},
                {"site", "site", "sit"}, {"tag_groups", "tag_groups", "wgr"}, {"tag_maingroups", "tag_maingroups", "wcm"},
                {"subcategories_group", "subcategories_group", "scg"}};
        for (String[] t : names) {
            List<JSONObject> rows = rows(data.getJSONObject(t[0]));
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put(t[2] + "_editdate", ISO.format(edited.plusMinutes(i)));
                addImage(rows.get(i).optString(t[2] + "_photo"));
                addImage(rows.get(i).optString(t[2] + "_photo2"));
            }
            tables.put(t[1], rows);
        }
        List<JSONObject> articles = new ArrayList<>();
        for (JSONObject a : rows(data.getJSONObject("article"))) {
            LocalDateTime c = at(now, a.getInt("cday"), a.getString("ctime"));
            JSONObject r = new JSONObject();
            for (String k : new String[]{"art_id", "art_title", "art_subtitle", "art_body", "art_photo", "art_config"}) {
                r.put(k, a.get(k));
            }
            r.put("art_cpdate", persian(c, false));
            r.put("art_edate", ISO_MS.format(now.toLocalDate().plusDays(a.getInt("eday")).atTime(23, 59, 59)));
            r.put("art_editdate", ISO.format(c.isAfter(now) ? now : c)); // no edit lies ahead of now
            addImage(r.getString("art_photo"));
            articles.add(r);
        }
        tables.put("article", articles);
        for (JSONObject u : rows(data.getJSONObject("users"))) {
            users.add(u);
        }
        JSONObject v = data.getJSONObject("version");
        version = v.getInt("cnf_value");
        updateFile = v.getString("file");
        loadNews(now);
    }

    /** {"cols":[...],"rows":[[...],...]} to one JSONObject per row. */
    private static List<JSONObject> rows(JSONObject table) throws Exception {
        JSONArray cols = table.getJSONArray("cols");
        JSONArray rows = table.getJSONArray("rows");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = new JSONObject();
            for (int c = 0; c < cols.length(); c++) {
                r.put(cols.getString(c), rows.getJSONArray(i).get(c));
            }
            out.add(r);
        }
        return out;
    }

    private void addImage(String name) {
        if (name != null && name.length() > 0) {
            images.add(name);
        }
    }

    private void loadNews(LocalDateTime now) throws Exception {
        Map<Integer, JSONObject> sct = byId("subcategories", "sct_id");
        Map<Integer, JSONObject> mct = byId("maincatecories", "mct_id");
        Map<Integer, JSONObject> sit = byId("site", "sit_id");
        Set<String> used = new HashSet<>();
        JSONArray list = data.getJSONArray("news");
        LocalDateTime[] when = new LocalDateTime[list.length()];
        List<Integer> today = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            when[i] = (o.has("ago") ? now.minusMinutes(o.getInt("ago")) : at(now, o.getInt("day"), o.getString("time"))).withNano(0);
            if (o.optInt("day") == 0) {
                today.add(i);
            }
        }
        // today's rows keep the afternoon's order at any hour: the "ago" rows newest, by their minutes, then the
        // day-0 rows by their times; each lies before the one ahead of it, none before today nor ahead of now
        today.sort(Comparator.comparing((Integer i) -> !list.optJSONObject(i).has("ago"))
                .thenComparing(i -> when[i], Comparator.reverseOrder()));
        LocalDateTime ahead = now.withNano(0).plusSeconds(1);
        for (int k = 0; k < today.size(); k++) {
            int i = today.get(k);
            LocalDateTime t = when[i].isBefore(ahead) ? when[i] : ahead.minusSeconds(1);
            LocalDateTime first = now.toLocalDate().atStartOfDay().plusSeconds(today.size() - k);
            when[i] = ahead = t.isBefore(first) ? first : t;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            News n = new News();
            JSONObject s = sct.get(o.getInt("sct"));
            JSONObject site = sit.get(o.getInt("sit"));
            n.mct = s.getInt("sct_mct_id");
            n.scg = s.optInt("sct_scg_id");
            LocalDateTime t = when[i];
            while (!used.add(ISO.format(t))) {
                t = t.minusSeconds(1);
            }
            n.date = ISO.format(t);
            n.body = o.getString("body");
            n.html = o.optString("html", "<p>" + n.body + "</p>");
            n.video = o.optString("video");
            n.attach = o.optString("attach");
            n.analysis = new String[7];
            JSONArray an = o.optJSONArray("an");
            for (int k = 0; k < 7; k++) {
                n.analysis[k] = an == null ? "" : an.getString(k);
            }
            JSONArray tags = o.optJSONArray("tags");
            for (int k = 0; tags != null && k < tags.length(); k++) {
                n.tags.add(tags.getInt(k));
            }
            JSONArray photo = new JSONArray();
            JSONArray names = o.optJSONArray("photo");
            for (int k = 0; names != null && k < names.length(); k++) {
                String name = names.getString(k);
                int[] wh = size(name);
                n.photos.add(name);
                photo.put(new JSONObject().put("name", name).put("w", wh[0]).put("h", wh[1])
                        .put("size", name.startsWith("fi_") ? placeholder(name).length : png(name).length)
                        .put("ntype", name.startsWith("fi_") ? (name.endsWith(".mp4") ? "vi" : "au") : "im"));
            }
            JSONObject r = new JSONObject();
            r.put("nws_id", o.getInt("id"));
            r.put("nws_title", o.getString("title"));
            r.put("nws_summary", o.getString("summary"));
            r.put("nws_link", site.getString("sit_link") + "/news/" + o.getInt("id"));
            r.put("nws_date", n.date);
            r.put("nws_pdate", persian(t, true));
            r.put("nws_sit_id", o.getInt("sit"));
            r.put("nws_sct_id", o.getInt("sct"));
            r.put("nws_photo", photo.toString());
            r.put("nws_lang_type", o.optInt("lang", o.getInt("sit") == 69 ? 2 : n.mct == 7 ? 1 : 0));
            r.put("nws_maincat", mct.get(n.mct).getString("mct_title"));
            r.put("nws_subcat", s.getString("sct_title"));
            r.put("nws_site", site.getString("sit_title"));
            r.put("nws_special", o.optBoolean("sp"));
            r.put("nws_special2", o.optBoolean("sp2"));
            r.put("nws_parameter", o.has("param") ? o.getJSONObject("param").toString() : "");
            n.row = r;
            n.text = (o.getString("title") + " " + o.getString("summary") + " " + n.body).toLowerCase(Locale.ROOT);
            if (n.video.length() > 0) {
                attachments.add(n.video);
            }
            if (n.attach.length() > 0) {
                attachments.add(n.attach);
            }
            news.add(n);
            newsById.put(o.getInt("id"), n);
        }
        news.sort((a, b) -> b.date.compareTo(a.date));
    }

    private Map<Integer, JSONObject> byId(String table, String key) throws Exception {
        Map<Integer, JSONObject> m = new HashMap<>();
        for (JSONObject r : tables.get(table)) {
            m.put(r.getInt(key), r);
        }
        return m;
    }

    private static LocalDateTime at(LocalDateTime now, int day, String time) {
        return now.toLocalDate().plusDays(day).atTime(LocalTime.parse(time));
    }
    //endregion

    //region http
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("app/")) {
                String name = path.substring(4).replaceAll("/+$", "");
                if (name.equals("test")) {
                    send(ex, 200, "text/plain; charset=utf-8", "1".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject body = body(ex);
                JSONArray answer;
                long late;
                synchronized (this) {
                    answer = api(name, body);
                    late = slow.getOrDefault(name, 0L);
                    if (answer != null && dropped.containsKey(name)) {
                        answer = new JSONArray(answer.toString()); // a copy: the stored rows keep the field
                        drop(answer, dropped.remove(name));
                    }
                }
                Thread.sleep(late);
                if (answer == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                byte[] file;
                synchronized (this) {
                    file = file(path);
                }
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(path), file);
                }
            }
        } catch (Exception e) {
            System.out.println("backend error: " + e);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void drop(Object json, String field) throws Exception {
        if (json instanceof JSONObject) {
            ((JSONObject) json).remove(field);
            for (String k : ((JSONObject) json).keySet()) drop(((JSONObject) json).get(k), field);
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) drop(((JSONArray) json).get(i), field);
        }
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONArray api(String name, JSONObject b) throws Exception {
        if (failing.getOrDefault(name, 0) > 0) {
            failing.merge(name, -1, Integer::sum);
            throw new IllegalStateException("overloaded");
        }
        switch (name) {
            case "register": return register(b);
            case "login": return login(b);
            case "reset": return reset(b);
            case "contact": return contact(b);
            case "getsyncdata3": return sync(b);
            case "getlastarticle": return new JSONArray().put(since("article", b));
            case "getversion": return new JSONArray().put(new JSONArray().put(versionRow()));
            case "news2": return news2(b);
            case "GetTagA": return tagNews(b, 0);
            case "GetTagB": return tagNews(b, 1);
            case "newsc": return newsc(b);
            case "gettrend": return trend();
            case "getalexa": return alexa(b);
            case "getData": return dataset(b);
            case "getwather": return weather(b);
            case "getPrice": return price(b);
            default: return null;
        }
    }
    //endregion

    //region accounts
    /** The decrypted field, or "" when it is absent or cannot be decrypted. */
    private static String dec(JSONObject b, String key) {
        String v = b.optString(key, "");
        if (v.length() == 0 || v.equals("null")) {
            return "";
        }
        String d = AESForNodejs.decrypt(v);
        return d == null ? "" : d;
    }

    /** Persian and Arabic-Indic digits to ASCII, trimmed. */
    private static String en(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.trim().toCharArray()) {
            sb.append(ch >= '\u06F0' && ch <= '\u06F9' ? (char) ('0' + ch - '\u06F0')
                    : ch >= '\u0660' && ch <= '\u0669' ? (char) ('0' + ch - '\u0660') : ch);
        }
        return sb.toString();
    }

    private JSONObject user(String key, String value) throws Exception {
        for (JSONObject u : users) {
            if (value.length() > 0 && u.getString(key).equals(value)) {
                return u;
            }
        }
        return null;
    }

    private static JSONArray error(String code, boolean nested) throws Exception {
        JSONArray a = new JSONArray().put(new JSONObject().put("error", code));
        return nested ? new JSONArray().put(a) : a;
    }

    private String newPassword(JSONObject u) throws Exception {
        String pass = String.valueOf(100000 + random.nextInt(900000));
        u.put("password", pass);
        return pass;
    }

    private void sendSms(String mobile, String text) {
        sms.add(text);
        System.out.println("SMS to " + mobile + ": " + text);
    }

    private JSONArray register(JSONObject b) throws Exception {
        String mobile = en(dec(b, "mobile"));
        if (mobile.length() == 0 || user("mobile", mobile) != null) {
            return error("ERROR1", false);
        }
        JSONObject u = new JSONObject();
        u.put("mobile", mobile);
        u.put("sen", en(dec(b, "sen")));
        u.put("published", 1);
        u.put("name", dec(b, "name"));
        u.put("semat", dec(b, "semat"));
        u.put("rcode", "rc-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        u.put("share", 0);
        u.put("rol_share", 0);
        u.put("vw", 0);
        for (String k : new String[]{"tahsilat", "moaref", "email", "city", "d"}) {
            u.put(k, dec(b, k));
        }
        String pass = newPassword(u);
        users.add(u);
        sendSms(mobile, "رصد - نام کاربری: " + mobile + " کلمه عبور: " + pass);
        return error("OK", false);
    }

    private JSONArray login(JSONObject b) throws Exception {
        JSONObject u = user("mobile", en(dec(b, "u")));
        if (u == null) {
            return error("USER", true);
        }
        if (!u.getString("password").equals(en(dec(b, "p")))) {
            return error("PASS", true);
        }
        if (u.getInt("published") != 1) {
            return error("PUBLISH", true);
        }
        u.put("d", dec(b, "d"));
        u.put("v", b.optString("v"));
        u.put("ll", ISO.format(LocalDateTime.now()));
        JSONObject r = new JSONObject();
        r.put("usr_rcode", u.getString("rcode"));
        r.put("usr_name", u.getString("name"));
        r.put("usr_semat", u.getString("semat"));
        r.put("usr_published", u.getInt("published"));
        r.put("usr_share", u.getInt("share"));
        r.put("rol_share", u.getInt("rol_share"));
        r.put("vw", u.getInt("vw"));
        return new JSONArray().put(new JSONArray().put(r));
    }

    private JSONArray reset(JSONObject b) throws Exception {
        JSONObject u = user("mobile", en(dec(b, "u")));
        String year = en(dec(b, "bd"));
        if (u == null || year.length() == 0 || !u.getString("sen").equals(year)) {
            return error("ERROR1", false);
        }
        String pass = newPassword(u);
        sendSms(u.getString("mobile"), "رصد - کلمه عبور جدید برای " + u.getString("mobile") + ": " + pass);
        return error("OK", false);
    }

    private JSONArray contact(JSONObject b) throws Exception {
        JSONObject u = user("rcode", dec(b, "d"));
        if (u == null) {
            return error("ERROR1", true);
        }
        messages.add(new JSONObject().put("mobile", u.getString("mobile")).put("subject", dec(b, "s"))
                .put("text", dec(b, "p")).put("date", ISO.format(LocalDateTime.now())));
        return error("OK", true);
    }
    //endregion

    //region sync
    /** The rows of one synced table edited after the date the app sent for it. */
    private JSONArray since(String table, JSONObject b) throws Exception {
        String key = null;
        for (String[] s : SYNC) {
            if (s[0].equals(table)) {
                key = s[1];
            }
        }
        String after = dec(b, table);
        JSONArray out = new JSONArray();
        for (JSONObject r : tables.get(table)) {
            if (r.getString(key).compareTo(after) > 0) {
                out.put(r);
            }
        }
        return out;
    }

    private JSONObject versionRow() throws Exception {
        return new JSONObject().put("cnf_value", version).put("url", url() + "update/" + updateFile);
    }

    /** News counts per category and site: all of them, and today's. */
    private JSONArray robot() throws Exception {
        String today = LocalDate.now().toString();
        Map<String, int[]> counts = new TreeMap<>();
        for (News n : news) {
            int[] c = counts.computeIfAbsent(String.format(Locale.ROOT, "%08d:%08d", n.row.getInt("nws_sct_id"),
                    n.row.getInt("nws_sit_id")), k -> new int[2]);
            c[0]++;
            if (n.date.startsWith(today)) {
                c[1]++;
            }
        }
        JSONArray out = new JSONArray();
        int id = 0;
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            String[] k = e.getKey().split(":");
            out.put(new JSONObject().put("rob_id", ++id).put("rob_sct_id", Integer.parseInt(k[0]))
                    .put("rob_sit_id", Integer.parseInt(k[1])).put("rob_newscount", e.getValue()[0])
                    .put("rbl_newscount", e.getValue()[1]));
        }
        return out;
    }

    private JSONArray sync(JSONObject b) throws Exception {
        JSONArray out = new JSONArray();
        out.put(since("maincatecories", b));
        out.put(since("subcategories", b));
        out.put(since("site", b));
        out.put(robot());
        out.put(since("article", b));
        out.put(new JSONArray().put(versionRow()));
        out.put(since("tag_groups", b));
        out.put(since("tag_maingroups", b));
        out.put(since("subcategories_group", b));
        return out;
    }
    //endregion

    //region news
    private static Set<Integer> ids(String csv) {
        Set<Integer> s = new HashSet<>();
        for (String p : csv.split(",")) {
            try {
                s.add(Integer.parseInt(p.trim()));
            } catch (NumberFormatException e) {
                // empty or not a number: no id
            }
        }
        return s;
    }

    private JSONArray news2(JSONObject b) throws Exception {
        int mc = b.optInt("mc", 0);
        Set<Integer> g = ids(b.optString("g"));
        Set<Integer> c = ids(b.optString("c"));
        List<News> rows = new ArrayList<>();
        for (News n : news) {
            boolean in;
            if (mc == 1) {
                in = n.row.getBoolean("nws_special") || n.row.getBoolean("nws_special2");
            } else if (mc == -1) {
                // the custom feed holds only the sites the user chose
                in = !g.isEmpty();
            } else {
                in = n.mct == mc;
            }
            // for Twitter (9) and the other social networks (14) g holds subcategory groups
            int gid = mc == 9 || mc == 14 ? n.scg : n.row.getInt("nws_sit_id");
            if (in && (g.isEmpty() || g.contains(gid)) && (c.isEmpty() || c.contains(n.row.getInt("nws_sct_id")))) {
                rows.add(n);
            }
        }
        return page(rows, b, -1);
    }

    /** GetTagA serves the tag groups of wgr_type 0, GetTagB those of wgr_type 1. */
    private JSONArray tagNews(JSONObject b, int type) throws Exception {
        int gd = b.optInt("gd", -1);
        boolean found = false;
        for (JSONObject grp : tables.get("tag_groups")) {
            found |= grp.getInt("wgr_id") == gd && grp.getInt("wgr_type") == type;
        }
        Set<Integer> g = ids(b.optString("g"));
        Set<Integer> c = ids(b.optString("c"));
        List<News> rows = new ArrayList<>();
        for (News n : news) {
            if (found && n.tags.contains(gd) && (g.isEmpty() || g.contains(n.row.getInt("nws_sit_id")))
                    && (c.isEmpty() || c.contains(n.row.getInt("nws_sct_id")))) {
                rows.add(n);
            }
        }
        return page(rows, b, gd);
    }

    /** Search, date range and one page (20 rows, newest first) after the cursor l or page p. */
    private JSONArray page(List<News> rows, JSONObject b, int wgr) throws Exception {
        String s = b.optString("s").trim().toLowerCase(Locale.ROOT);
        String ds = b.optString("ds");
        String de = b.optString("de");
        String l = b.optString("l");
        int skip = l.length() > 0 ? 0 : Math.max(0, b.optInt("p", 0)) * PAGE;
        JSONArray list = new JSONArray();
        String ld = "";
        for (News n : rows) {
            if ((s.length() > 0 && !n.text.contains(s)) || (ds.length() > 0 && n.date.compareTo(ds) < 0)
                    || (de.length() > 0 && n.date.compareTo(de) > 0) || (l.length() > 0 && n.date.compareTo(l) >= 0)) {
                continue;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            JSONObject r = new JSONObject(n.row.toString());
            if (wgr >= 0) {
                r.remove("nws_parameter");
                r.put("wrl_wgr_id", wgr);
            }
            list.put(r);
            ld = n.date;
            if (list.length() == PAGE) {
                break;
            }
        }
        return new JSONArray().put(new JSONArray().put(new JSONObject().put("ld", ld))).put(list);
    }

    private JSONArray newsc(JSONObject b) throws Exception {
        News n = newsById.get(b.optInt("id", -1));
        JSONArray out = new JSONArray();
        if (n != null) {
            JSONObject r = new JSONObject();
            r.put("nws_id", n.row.getInt("nws_id"));
            r.put("nws_body", n.body);
            r.put("nws_htmlcontent", n.html);
            String[] keys = {"sehat", "ahamiat_mohtava", "arzesh", "ahamiat_zamani", "nws_nokat", "nws_alert", "nws_analiz"};
            for (int k = 0; k < keys.length; k++) {
                r.put(keys[k], n.analysis[k]);
            }
            r.put("nws_video", n.video);
            r.put("nws_attach", n.attach);
            out.put(r);
        }
        return new JSONArray().put(out);
    }

    /** Hashtags of the Twitter rows, most used first: last 6 hours, today, last 7 and 30 days. */
    private JSONArray trend() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        String[] from = {ISO.format(now.minusHours(6)), LocalDate.now() + "T00:00:00", ISO.format(now.minusDays(7)),
                ISO.format(now.minusDays(30))};
        JSONArray out = new JSONArray().put(new JSONArray().put(new JSONObject().put("cdate", ISO.format(now))));
        for (String f : from) {
            Map<String, Integer> count = new LinkedHashMap<>();
            for (News n : news) {
                if (n.row.getInt("nws_sit_id") == 69 && n.date.compareTo(f) >= 0) {
                    Matcher m = HASHTAG.matcher(n.row.getString("nws_title"));
                    while (m.find()) {
                        count.merge(m.group(), 1, Integer::sum);
                    }
                }
            }
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(count.entrySet());
            ranked.sort((x, y) -> y.getValue() - x.getValue());
            JSONArray section = new JSONArray();
            for (int i = 0; i < ranked.size() && i < 10; i++) {
                section.put(new JSONObject().put("hashtag", ranked.get(i).getKey()));
            }
            out.put(section);
        }
        return out;
    }
    //endregion

    //region misc
    private JSONArray alexa(JSONObject b) throws Exception {
        int id = b.optInt("id", -1);
        JSONArray ranks = data.getJSONArray("alexa");
        JSONObject r = new JSONObject().put("alx_grank", -1).put("alx_irank", -1);
        for (int i = 0; i < ranks.length(); i++) {
            if (ranks.getJSONArray(i).getInt(0) == id) {
                r.put("alx_grank", ranks.getJSONArray(i).getInt(1)).put("alx_irank", ranks.getJSONArray(i).getInt(2));
            }
        }
        return new JSONArray().put(new JSONArray().put(r));
    }

    private static String money(long v) {
        return String.format(Locale.ROOT, "%,d", v);
    }

    /** getData: league tables (1, 4-8), car prices (2) and box office (3). */
    private JSONArray dataset(JSONObject b) throws Exception {
        String id = String.valueOf(b.optInt("id", -1));
        JSONObject d = data.getJSONObject("datasets").optJSONObject(id);
        JSONArray out = new JSONArray();
        if (d != null) {
            JSONArray rows = d.getJSONArray("rows");
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONArray r = rows.getJSONArray(i);
                JSONObject o = new JSONObject();
                if (id.equals("2")) {
                    o.put("title", r.getString(0)).put("cotitle", r.getString(1)).put("nprice", money(r.getLong(2)))
                            .put("bprice", money(r.getLong(3)));
                } else if (id.equals("3")) {
                    o.put("title", r.getString(0)).put("hafte", String.valueOf(r.getInt(1)))
                            .put("salon", String.valueOf(r.getInt(2))).put("hprice", money(r.getLong(3)))
                            .put("kprice", money(r.getLong(4))).put("total", r.getLong(4));
                } else {
                    int won = r.getInt(1), drawn = r.getInt(2), lost = r.getInt(3);
                    o.put("title", r.getString(0)).put("bazi", won + drawn + lost).put("bord", won).put("tasavi", drawn)
                            .put("bakht", lost).put("golezade", r.getInt(4)).put("golekhorde", r.getInt(5))
                            .put("tafazol", r.getInt(4) - r.getInt(5)).put("emtiaz", 3 * won + drawn);
                }
                items.add(o);
            }
            if (id.equals("3")) {
                items.sort((x, y) -> Long.compare(y.optLong("total"), x.optLong("total")));
            } else if (!id.equals("2")) {
                items.sort((x, y) -> x.optInt("emtiaz") != y.optInt("emtiaz") ? y.optInt("emtiaz") - x.optInt("emtiaz")
                        : y.optInt("tafazol") - x.optInt("tafazol"));
            }
            JSONArray value = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                JSONObject o = items.get(i);
                o.remove("total");
                if (!id.equals("2")) {
                    o.put("rank", i + 1);
                }
                value.put(o);
            }
            LocalDateTime t = at(LocalDateTime.now(), d.getInt("day"), d.getString("time"));
            out.put(new JSONObject().put("jsd_pdate", persian(t, true)).put("jsd_jsonvalue", value.toString()));
        }
        return new JSONArray().put(out);
    }

    /** getPrice: one price group; each value of prc_jsonvalue is itself JSON text. */
    private JSONArray price(JSONObject b) throws Exception {
        int id = b.optInt("id", -1);
        JSONObject p = data.getJSONObject("prices").optJSONObject(String.valueOf(id));
        JSONArray out = new JSONArray();
        if (p != null) {
            JSONArray rows = p.getJSONArray("rows");
            JSONObject value = new JSONObject();
            for (int i = 0; i < rows.length(); i++) {
                JSONArray r = rows.getJSONArray(i);
                double change = r.getDouble(2);
                String text = change > 0 ? String.format(Locale.ROOT, "+%.2f%% high", change)
                        : change < 0 ? String.format(Locale.ROOT, "%.2f%% low", change) : "0%";
                value.put(String.valueOf(i + 1), new JSONObject().put("عنوان", r.getString(0))
                        .put(id == 10 ? "ارزش" : "قیمت", r.getString(1)).put("تغییر", text).toString());
            }
            LocalDateTime t = at(LocalDateTime.now(), 0, p.getString("time"));
            out.put(new JSONObject().put("prc_pdate", persian(t, true)).put("prc_jsonvalue", value.toString()));
        }
        return new JSONArray().put(out);
    }

    /** getwather: the stored provincial capital nearest to lat/lon. */
    private JSONArray weather(JSONObject b) throws Exception {
        JSONArray out = new JSONArray();
        double lat, lon;
        try {
            lat = Double.parseDouble(en(b.optString("lat")));
            lon = Double.parseDouble(en(b.optString("lon")));
        } catch (NumberFormatException e) {
            return new JSONArray().put(out);
        }
        JSONArray cities = data.getJSONArray("weather");
        JSONArray best = null;
        double dist = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONArray w = cities.getJSONArray(i);
            double d = Math.pow(w.getDouble(1) - lat, 2) + Math.pow(w.getDouble(2) - lon, 2);
            if (d < dist) {
                dist = d;
                best = w;
            }
        }
        JSONObject r = new JSONObject();
        r.put("city", best.getString(0));
        r.put("pdate", persian(LocalDateTime.now(), true));
        r.put("cdate", LocalDate.now().toString());
        String[] keys = {"temp", "temp_max", "temp_min", "wind_speed", "humidity"};
        for (int k = 0; k < keys.length; k++) {
            r.put(keys[k], best.getInt(3 + k));
        }
        // the current icon turns to its night form at night
        int hour = LocalTime.now().getHour();
        r.put("weather", hour < 6 || hour >= 19 ? best.getString(8).replace('d', 'n') : best.getString(8));
        for (int k = 0; k < 7; k++) {
            r.put("d" + (k + 1) + "_weather", best.getJSONArray(9).getString(k));
            r.put("d" + (k + 1) + "_min", best.getJSONArray(10).getInt(k));
        }
        out.put(r);
        return new JSONArray().put(out);
    }
    //endregion

    //region dates
    /** "سه‌شنبه ۲۵ آذر ۱۴۰۵" and, with time, " ساعت ۱۰:۳۰" after it. */
    static String persian(LocalDateTime t, boolean time) {
        int[] j = IranianCalendar.gregorianToIranian(t.getYear(), t.getMonthValue(), t.getDayOfMonth());
        String s = WEEKDAYS[t.getDayOfWeek().getValue() - 1] + " " + j[2] + " " + MONTHS[j[1] - 1] + " " + j[0];
        if (time) {
            s += String.format(Locale.ROOT, " ساعت %02d:%02d", t.getHour(), t.getMinute());
        }
        return FormatHelper.toPersianNumber(s);
    }
    //endregion

    //region files
    private byte[] file(String path) {
        String[] p = path.split("/");
        String name = p[p.length - 1];
        if (p.length == 2 && p[0].equals("image") && images.contains(name)) {
            return png(name);
        }
        if (p.length == 2 && p[0].equals("AttachFiles") && attachments.contains(name)) {
            return placeholder(name);
        }
        if (p.length == 2 && p[0].equals("update") && name.equals(updateFile)) {
            return placeholder(name);
        }
        if (p.length == 3 && p[0].equals("images")) {
            News n;
            try {
                n = newsById.get(Integer.parseInt(p[1]));
            } catch (NumberFormatException e) {
                return null;
            }
            for (String photo : n == null ? new ArrayList<String>() : n.photos) {
                if (photo.startsWith("fi_") && photo.equals(name)) {
                    return placeholder(name);
                }
                if (!photo.startsWith("fi_") && (photo.equals(name) || ("t_" + photo).equals(name))) {
                    return png(name);
                }
            }
        }
        return null;
    }

    private static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": return "image/png";
            case "mp4": return "video/mp4";
            case "mp3": case "ogg": return "audio/mpeg";
            case "pdf": return "application/pdf";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private byte[] placeholder(String name) {
        return files.computeIfAbsent("f:" + name, k -> ("placeholder " + name + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The size an image entry announces, by its name's prefix. */
    private static int[] size(String name) {
        String n = name.startsWith("t_") ? name.substring(2) : name;
        int[] wh = n.startsWith("s_") ? new int[]{90, 60} : n.startsWith("m_") ? new int[]{320, 180}
                : n.startsWith("x_") || n.startsWith("y_") ? new int[]{800, 450} : n.startsWith("p_") ? new int[]{600, 800}
                : n.startsWith("fi_") ? new int[]{n.endsWith(".mp4") ? 320 : 0, n.endsWith(".mp4") ? 180 : 0}
                : new int[]{640, 360};
        return name.startsWith("t_") ? new int[]{wh[0] / 2, wh[1] / 2} : wh;
    }

    /** A solid-colour PNG, a tenth of the announced size, its colour picked by the name. */
    private byte[] png(String name) {
        return files.computeIfAbsent("i:" + name, k -> {
            int[] wh = size(name);
            int w = Math.max(8, wh[0] / 10), h = Math.max(8, wh[1] / 10);
            int rgb = COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)];
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int o = y * (1 + 3 * w) + 1 + 3 * x;
                    raw[o] = (byte) (rgb >> 16);
                    raw[o + 1] = (byte) (rgb >> 8);
                    raw[o + 2] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            byte[] buf = new byte[raw.length + 64];
            int len = deflater.deflate(buf);
            deflater.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, len));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
    //endregion
}
