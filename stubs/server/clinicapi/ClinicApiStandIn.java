// Stand-in for the clinic API server, which can't be had here: a small in-memory HTTP server that
// answers the calls the doctors' app makes (tokens, login, profile, reserves, comments, free times,
// registration, ads, pages, holidays). Every answer is computed from the state below and the request.
package clinicapi;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@SuppressWarnings("deprecation") // ICU marks PersianCalendar deprecated; it is still the supported way here
public class ClinicApiStandIn {

    // ---------------------------------------------------------------- state classes

    public static class Doctor {
        public long id;
        public String code, password, name, family, mobile, email, avatar, active;
        /** education, profiency, fellowship, board_certifaction. */
        public final Map<String, String> meta = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        /** the languages_spoken meta field: names. */
        public final List<String> languagesSpoken = new CopyOnWriteArrayList<String>();
        /** speciality names of the doctor. */
        public final List<String> specialities = new CopyOnWriteArrayList<String>();
    }

    public static class Clinic {
        public final long id;
        public final String typeCaption, nodeTitle;
        public Clinic(long id, String typeCaption, String nodeTitle) {
            this.id = id; this.typeCaption = typeCaption; this.nodeTitle = nodeTitle;
        }
    }

    public static class Reservation {
        public String clientName, clientFamily, nationalId, mobile, insuranceNumber, insuranceName;
        public long amountPaid;
        /** "Reserved", "Canceled" or "CanceledByAdmin". */
        public String status;
        public Reservation(String clientName, String clientFamily, String nationalId, String mobile,
                           String insuranceNumber, String insuranceName, long amountPaid, String status) {
            this.clientName = clientName; this.clientFamily = clientFamily; this.nationalId = nationalId;
            this.mobile = mobile; this.insuranceNumber = insuranceNumber; this.insuranceName = insuranceName;
            this.amountPaid = amountPaid; this.status = status;
        }
    }

    public static class FreeTime {
        public long id, clinicId;
        public LocalDate date;
        /** "HH:mm". */
        public String from, to;
        public int capacity;
        public boolean status;
        public String description;
        public final List<Reservation> reservations = new CopyOnWriteArrayList<Reservation>();
        public FreeTime(long id, long clinicId, LocalDate date, String from, String to, int capacity,
                        boolean status, String description) {
            this.id = id; this.clinicId = clinicId; this.date = date; this.from = from; this.to = to;
            this.capacity = capacity; this.status = status; this.description = description;
        }
        public int reservedCount() {
            int n = 0;
            for (Reservation r : reservations) if (RESERVED.equals(r.status)) n++;
            return n;
        }
    }

    public static class Comment {
        public long id;
        public String clientName, clientFamily, date, msg;
        public boolean status;
        public final List<Comment> replies = new CopyOnWriteArrayList<Comment>();
        public Comment(long id, String clientName, String clientFamily, String date, String msg, boolean status) {
            this.id = id; this.clientName = clientName; this.clientFamily = clientFamily;
            this.date = date; this.msg = msg; this.status = status;
        }
    }

    public static class Registration {
        public final String code, email, name, family, mobile;
        public final long specialityId;
        public Registration(String code, String email, String name, String family, String mobile, long specialityId) {
            this.code = code; this.email = email; this.name = name; this.family = family;
            this.mobile = mobile; this.specialityId = specialityId;
        }
    }

    public static final String RESERVED = "Reserved", CANCELED = "Canceled", CANCELED_BY_ADMIN = "CanceledByAdmin";
    public static final String DELETE_REFUSED = "این زمان دارای رزرو است و حذف نمی‌شود";
    public static final String ABOUT_PAGE = "<p>این نرم‌افزار برای مدیریت نوبت‌ها و زمان‌های آزاد پزشکان ساخته شده است.</p>";
    public static final String AD_TITLE = "چکاپ سالانه", AD_CONTENT = "<p>تخفیف ویژه <b>چکاپ</b> برای پزشکان</p>",
            AD_LINK = "https://example.com/ad";

    // ---------------------------------------------------------------- public state

    public final Doctor doctor = new Doctor();
    /** all specialities, id → name, in the order served by getSpecialites. */
    public final Map<Long, String> specialities = Collections.synchronizedMap(new LinkedHashMap<Long, String>());
    public final List<Clinic> clinics = new CopyOnWriteArrayList<Clinic>();
    public final List<FreeTime> freeTimes = new CopyOnWriteArrayList<FreeTime>();
    public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
    public final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();
    /** Iranian "y/m/d" strings. */
    public final List<String> holidays = new CopyOnWriteArrayList<String>();
    /** tokens issued by Token. */
    public final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private boolean maintenance;
    private LocalDate todayOverride;
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();
    private static byte[] adPng;

    // ---------------------------------------------------------------- lifecycle

    public static ClinicApiStandIn start(LocalDate today) {
        ClinicApiStandIn s = new ClinicApiStandIn();
        s.todayOverride = today;
        s.seed(today == null ? LocalDate.now() : today);
        try {
            adPng();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "clinic-api-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        final ClinicApiStandIn self = s;
        s.server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { self.handle(ex); }
        });
        s.server.start();
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
        return s;
    }

    public String apiBaseUrl() { return base + "api/"; }
    public String holidaysUrl() { return base + "Content/files/holidays.json"; }
    public String adImageUrl() { return base + "Content/images/ads/1.png"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void setMaintenance(boolean on) { maintenance = on; }
    public synchronized void setToday(LocalDate d) { todayOverride = d; }
    public synchronized LocalDate today() { return todayOverride != null ? todayOverride : LocalDate.now(); }

    public synchronized List<FreeTime> freeTimesOn(LocalDate date, long clinicId) {
        List<FreeTime> out = new ArrayList<FreeTime>();
        for (FreeTime f : freeTimes) if (f.clinicId == clinicId && f.date.equals(date)) out.add(f);
        sortFreeTimes(out);
        return out;
    }

    public synchronized FreeTime freeTime(long id) {
        for (FreeTime f : freeTimes) if (f.id == id) return f;
        return null;
    }

    public synchronized boolean isHoliday(LocalDate d) {
        int[] ir = toIranian(d);
        for (String h : holidays) {
            String[] p = h.trim().split("/");
            if (p.length == 3 && Integer.parseInt(p[0].trim()) == ir[0] && Integer.parseInt(p[1].trim()) == ir[1]
                    && Integer.parseInt(p[2].trim()) == ir[2]) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- Iranian calendar

    private static Calendar persian() { return new com.ibm.icu.util.PersianCalendar(TimeZone.GMT_ZONE); }

    /** {year, month 1-12, day}. */
    public static int[] toIranian(LocalDate d) {
        Calendar c = persian();
        c.setTimeInMillis(d.toEpochDay() * 86400000L + 12 * 3600000L);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    public static LocalDate fromIranian(int y, int m, int d) {
        Calendar c = persian();
        c.clear();
        c.set(y, m - 1, d, 12, 0, 0);
        return LocalDate.ofEpochDay(Math.floorDiv(c.getTimeInMillis(), 86400000L));
    }

    public static int iranianMonthLength(int y, int m) {
        Calendar c = persian();
        c.clear();
        c.set(y, m - 1, 1, 12, 0, 0);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** "1404/01/05". */
    public static String iranianPadded(LocalDate d) {
        int[] ir = toIranian(d);
        return String.format("%04d/%02d/%02d", ir[0], ir[1], ir[2]);
    }

    /** "1404/1/5". */
    public static String iranianPlain(LocalDate d) {
        int[] ir = toIranian(d);
        return ir[0] + "/" + ir[1] + "/" + ir[2];
    }

    /** Parses the Gregorian dates the app sends: "2025/3/21", "2025-03-21", "21-3-2025". */
    static LocalDate parseDate(String s) {
        String[] p = s.trim().split("[-/T ]");
        int a = Integer.parseInt(p[0].trim()), b = Integer.parseInt(p[1].trim()), c = Integer.parseInt(p[2].trim());
        int y = a, m = b, d = c;
        if (a <= 31) { y = c; d = a; }
        return LocalDate.of(y, m, d);
    }

    /** 0 = Saturday ... 6 = Friday. */
    static int weekIndex(LocalDate d) { return (d.getDayOfWeek().getValue() + 1) % 7; }

    // ---------------------------------------------------------------- seed

    private void seed(LocalDate today) {
        doctor.id = 7; doctor.code = "12345"; doctor.password = "secret1";
        doctor.name = "محمد"; doctor.family = "رستمی"; doctor.mobile = "09120000000";
        doctor.email = "doc@example.com"; doctor.avatar = "doc7.jpg"; doctor.active = "1";
        doctor.meta.put("education", "دکترای حرفه‌ای پزشکی، دانشگاه تهران");
        doctor.meta.put("profiency", "بیماری‌های قلب و عروق و فشار خون");
        doctor.meta.put("fellowship", "فلوشیپ اکوکاردیوگرافی");
        doctor.meta.put("board_certifaction", "بورد تخصصی قلب و عروق");
        doctor.languagesSpoken.add("فارسی"); doctor.languagesSpoken.add("English");
        doctor.specialities.add("قلب و عروق");
        specialities.put(3L, "قلب و عروق"); specialities.put(1L, "اطفال");
        specialities.put(2L, "داخلی"); specialities.put(4L, "پوست");
        clinics.add(new Clinic(11, "مطب", "شفا"));
        clinics.add(new Clinic(12, "درمانگاه", "مهر"));

        int[] ti = toIranian(today);
        int y = ti[0], m = ti[1];
        LocalDate mStart = fromIranian(y, m, 1), mEnd = fromIranian(y, m, iranianMonthLength(y, m));
        int ny = m == 12 ? y + 1 : y, nm = m == 12 ? 1 : m + 1;
        LocalDate nStart = fromIranian(ny, nm, 1), nEnd = fromIranian(ny, nm, iranianMonthLength(ny, nm));
        LocalDate newYear = fromIranian(y, 1, 1);

        Set<LocalDate> used = new HashSet<LocalDate>();
        used.add(today); used.add(newYear);
        LocalDate past = ti[2] > 1 ? pick(today.minusDays(1), mStart, -1, used) : null;
        if (past == null) past = today.minusDays(1);
        used.add(past);
        LocalDate two = pick(today.plusDays(1), mEnd, 1, used);
        if (two == null) two = pick(today.minusDays(1), mStart, -1, used);
        used.add(two);
        LocalDate hol = pick(mEnd, mStart, -1, used);
        used.add(hol);
        LocalDate next1 = nStart.plusDays(2), next2 = nStart.plusDays(3);
        used.add(next1); used.add(next2);
        LocalDate nextHol = pick(nStart.plusDays(9), nEnd, 1, used);

        FreeTime f = addFt(11, today, "08:00", "12:00", 10, true, "");
        f.reservations.add(new Reservation("علی", "احمدی", "0012345678", "09121111111", "1001", "تامین اجتماعی", 500000, RESERVED));
        f.reservations.add(new Reservation("رضا", "کریمی", "0023456789", "09122222222", "1002", "خدمات درمانی", 450000, CANCELED));
        f.reservations.add(new Reservation("سارا", "محمدی", "0034567890", "09123333333", "1003", "آزاد", 300000, CANCELED_BY_ADMIN));
        addFt(12, today, "16:00", "20:00", 6, true, "ویزیت فقط با هماهنگی قبلی");
        f = addFt(11, two, "08:00", "12:00", 8, true, "");
        f.reservations.add(new Reservation("مریم", "حسینی", "0045678901", "09124444444", "1004", "تامین اجتماعی", 520000, RESERVED));
        addFt(11, two, "16:00", "20:00", 8, true, "");
        f = addFt(11, past, "16:00", "20:00", 5, true, "");
        f.reservations.add(new Reservation("حسن", "رضایی", "0056789012", "09125555555", "1005", "نیروهای مسلح", 400000, RESERVED));
        f = addFt(11, next1, "08:00", "12:00", 10, true, "");
        f.reservations.add(new Reservation("زهرا", "موسوی", "0067890123", "09126666666", "1006", "آزاد", 600000, RESERVED));
        addFt(12, next2, "16:00", "20:00", 4, false, "");

        List<LocalDate> hs = new ArrayList<LocalDate>();
        hs.add(newYear); hs.add(hol); if (nextHol != null) hs.add(nextHol);
        Collections.sort(hs);
        for (LocalDate d : hs) holidays.add(iranianPlain(d));

        Comment c = new Comment(1, "نرگس", "صادقی", today.minusDays(2) + "T10:15:30.123456", "دکتر بسیار دقیق و صبور هستند.", true);
        c.replies.add(new Comment(4, doctor.name, doctor.family, today.minusDays(1) + "T08:05:12.555001", "سپاس از لطف شما.", true));
        c.replies.add(new Comment(5, "نرگس", "صادقی", today.minusDays(1) + "T19:40:03.000002", "خواهش می‌کنم، موفق باشید.", false));
        comments.add(c);
        comments.add(new Comment(2, "امیر", "جعفری", today.minusDays(5) + "T14:22:07.987654", "زمان انتظار در مطب زیاد بود.", false));
        comments.add(new Comment(3, "لیلا", "نوری", today.minusDays(9) + "T21:03:44.100000", "از درمان راضی بودم.", true));
    }

    /** First date from 'from' toward 'to' (step ±1) that is not a Friday and not in 'avoid'. */
    private static LocalDate pick(LocalDate from, LocalDate to, int step, Set<LocalDate> avoid) {
        for (LocalDate d = from; step > 0 ? !d.isAfter(to) : !d.isBefore(to); d = d.plusDays(step)) {
            if (d.getDayOfWeek() != DayOfWeek.FRIDAY && !avoid.contains(d)) return d;
        }
        return null;
    }

    private FreeTime addFt(long clinic, LocalDate d, String from, String to, int cap, boolean status, String desc) {
        FreeTime f = new FreeTime(nextId++, clinic, d, from, to, cap, status, desc);
        freeTimes.add(f);
        return f;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Answer {
        final int status; final String type; final byte[] body;
        Answer(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** org.json writes "/" as "\\/"; plain slashes read better and decode the same. */
    private static Answer json(String text) {
        text = text.replace("\\/", "/");
        return new Answer(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer json(boolean b) { return json(b ? "true" : "false"); }

    private static Answer jsonString(String s) { return json(JSONObject.quote(s)); }

    private static final Answer NOT_FOUND = new Answer(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    private static final Answer UNAUTHORIZED = new Answer(401, "application/json; charset=utf-8",
            "{\"Message\":\"Authorization has been denied for this request.\"}".getBytes(StandardCharsets.UTF_8));

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            String path = ex.getRequestURI().getPath().toLowerCase();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                a = route(path, params, auth);
            }
        } catch (JSONException | NumberFormatException | java.time.DateTimeException | ArrayIndexOutOfBoundsException e) {
            a = json(false); // a malformed Data or date
        } catch (Exception e) {
            a = new Answer(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(a.body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private Answer route(String path, Map<String, String> p, String auth) throws Exception {
        String func = p.get("Func") == null ? "" : p.get("Func");
        String data = p.get("Data") == null ? "" : p.get("Data");
        String value = p.get("value") == null ? "" : p.get("value");
        if (path.equals("/api/docapp/token")) return token(value);
        if (path.equals("/api/docapp")) return docApp(func, data, p.get("token"), auth);
        if (path.equals("/api/front") && func.equals("RegisterDoctor")) return register(new JSONObject(data));
        if (path.equals("/api/utiliti/getdatetime"))
            return jsonString(today() + "T" + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        if (path.equals("/api/utiliti/getspecialites")) {
            JSONArray arr = new JSONArray();
            for (Map.Entry<Long, String> e : new ArrayList<Map.Entry<Long, String>>(specialities.entrySet()))
                arr.put(new JSONObject().put("id", e.getKey()).put("sp_name", e.getValue()));
            return json(arr.toString());
        }
        if (path.equals("/api/utiliti/getads")) {
            JSONArray arr = new JSONArray();
            if (value.equalsIgnoreCase("doctor"))
                arr.put(new JSONObject().put("ads_title", AD_TITLE).put("ads_content", AD_CONTENT)
                        .put("ads_link", AD_LINK).put("ads_img_address", adImageUrl()));
            return json(arr.toString());
        }
        if (path.equals("/api/utiliti/getpagecontent"))
            return value.equals("about-us-for-mobile") ? json(new JSONObject().put("page_content", ABOUT_PAGE).toString()) : json(false);
        if (path.equals("/api/utiliti")) return utiliti(func, data, auth);
        if (path.equals("/content/files/holidays.json")) return json(new JSONArray(holidays).toString());
        if (path.equals("/content/images/ads/1.png")) return new Answer(200, "image/png", adPng());
        return NOT_FOUND;
    }

    private boolean authOk(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        try {
            String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return s.equals(doctor.code + ";doc:" + doctor.password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- /api/DocApp

    private Answer token(String value) throws Exception {
        int i = value.indexOf(':');
        if (i < 0 || !value.substring(0, i).equals(doctor.code) || !value.substring(i + 1).equalsIgnoreCase(md5(doctor.password)))
            return json(false);
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.add(sb.toString());
        return jsonString(sb.toString());
    }

    public static String md5(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : h) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Answer docApp(String func, String data, String token, String auth) throws Exception {
        if (func.equals("getReserves") && maintenance) return jsonString("Maintenance");
        if (func.equals("getCommentsOfDoc") && !authOk(auth)) return UNAUTHORIZED;
        boolean known = func.equals("Login") || func.equals("getRelatedNodes") || func.equals("getReserves")
                || func.equals("getProfileInfo") || func.equals("changeRequest") || func.equals("getCommentsOfDoc");
        if (!known) return NOT_FOUND;
        if (token == null || !tokens.contains(token)) return json(false);
        if (func.equals("Login")) {
            JSONObject d = new JSONObject(data);
            if (!d.optString("username").equals(doctor.code)) return json(false);
            return json(new JSONObject().put("id", doctor.id).put("doc_active", doctor.active).put("doc_name", doctor.name)
                    .put("doc_family", doctor.family).put("doc_code", doctor.code).toString());
        }
        if (func.equals("getRelatedNodes")) {
            JSONArray arr = new JSONArray();
            if (bareId(data) == doctor.id)
                for (Clinic c : clinics)
                    arr.put(new JSONObject().put("id", c.id).put("type_caption", c.typeCaption).put("node_title", c.nodeTitle));
            return json(arr.toString());
        }
        if (func.equals("getReserves")) return reserves(new JSONObject(data));
        if (func.equals("getProfileInfo")) return bareId(data) == doctor.id ? json(profile().toString()) : json(false);
        if (func.equals("changeRequest")) return change(new JSONObject(data));
        return commentsOf(bareId(data));
    }

    /** Data that is a bare id, possibly quoted. */
    static long bareId(String data) {
        String s = data.trim();
        if (s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2) s = s.substring(1, s.length() - 1).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    /** A number or numeric string field. */
    static long num(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof Number) return ((Number) v).longValue();
        return v == null ? Long.MIN_VALUE : bareId(String.valueOf(v));
    }

    private Clinic clinic(long id) {
        for (Clinic c : clinics) if (c.id == id) return c;
        return null;
    }

    private static void sortFreeTimes(List<FreeTime> l) {
        Collections.sort(l, new Comparator<FreeTime>() {
            public int compare(FreeTime a, FreeTime b) {
                int c = a.date.compareTo(b.date);
                return c != 0 ? c : Integer.compare(minutes(a.from), minutes(b.from));
            }
        });
    }

    private Answer reserves(JSONObject d) throws JSONException {
        LocalDate from = parseDate(d.getString("fromDt")), to = parseDate(d.getString("toDt"));
        JSONArray arr = new JSONArray();
        if (num(d, "docid") != doctor.id) return json(arr.toString());
        List<FreeTime> fts = new ArrayList<FreeTime>();
        for (FreeTime f : freeTimes) if (!f.date.isBefore(from) && !f.date.isAfter(to)) fts.add(f);
        sortFreeTimes(fts);
        for (FreeTime f : fts) {
            Clinic c = clinic(f.clinicId);
            for (Reservation r : f.reservations) {
                arr.put(new JSONObject().put("client_name", r.clientName).put("client_family", r.clientFamily)
                        .put("client_codemeli", r.nationalId).put("client_mobile", r.mobile)
                        .put("client_insur_num", r.insuranceNumber).put("insur_name", r.insuranceName)
                        .put("amountpaid", r.amountPaid).put("res", new JSONObject().put("res_status", r.status))
                        .put("ft_of_time", f.from + ":00").put("ft_to_time", f.to + ":00")
                        .put("node_title", c == null ? "" : c.nodeTitle).put("type_caption", c == null ? "" : c.typeCaption)
                        .put("ft_date", f.date + "T00:00:00"));
            }
        }
        return json(arr.toString());
    }

    private static final String[] META = {"education", "profiency", "fellowship", "board_certifaction"};

    private JSONObject profile() throws JSONException {
        JSONArray spes = new JSONArray();
        for (String s : doctor.specialities) spes.put(new JSONObject().put("sp_name", s));
        JSONArray meta = new JSONArray();
        for (String k : META) {
            String v = doctor.meta.get(k);
            meta.put(new JSONObject().put("fild_name", k).put("fild_value", v == null ? "" : v));
        }
        JSONArray langs = new JSONArray();
        for (String l : doctor.languagesSpoken) langs.put(new JSONObject().put("name", l));
        meta.put(new JSONObject().put("fild_name", "languages_spoken").put("fild_value", langs.toString()));
        return new JSONObject().put("doc_avatar", doctor.avatar).put("doc_name", doctor.name).put("doc_family", doctor.family)
                .put("doc_code", doctor.code).put("doc_mobile", doctor.mobile).put("doc_email", doctor.email)
                .put("spes", spes).put("meta_doc_values", meta);
    }

    private Answer change(JSONObject d) throws JSONException {
        String field = d.optString("field"), value = d.optString("value");
        if (num(d, "docId") != doctor.id) return json(false);
        if (field.equals("doc_mobile")) {
            if (!value.matches("09[0-9]{9}")) return json(false);
            doctor.mobile = value;
        } else if (field.equals("doc_email")) doctor.email = value;
        else if (field.equals("password")) {
            if (value.isEmpty() || value.equals(doctor.password)) return json(false);
            doctor.password = value;
        } else if (field.equals("languages_spoken")) {
            JSONArray arr = new JSONArray(value);
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                Object o = arr.get(i);
                names.add(o instanceof JSONObject ? ((JSONObject) o).optString("name") : String.valueOf(o));
            }
            doctor.languagesSpoken.clear();
            doctor.languagesSpoken.addAll(names);
        } else if (java.util.Arrays.asList(META).contains(field)) doctor.meta.put(field, value);
        else return json(false);
        return json(true);
    }

    private static JSONObject commentJson(Comment c) throws JSONException {
        JSONArray replies = new JSONArray();
        for (Comment r : c.replies) replies.put(commentJson(r));
        return new JSONObject().put("id", c.id).put("client_name", c.clientName).put("client_family", c.clientFamily)
                .put("comment_date", c.date).put("comment_msg", c.msg).put("comment_status", c.status).put("replies", replies);
    }

    private Answer commentsOf(long docId) throws JSONException {
        JSONArray arr = new JSONArray();
        if (docId == doctor.id) for (Comment c : comments) arr.put(commentJson(c));
        return json(arr.toString());
    }

    // ---------------------------------------------------------------- /api/front

    private Answer register(JSONObject d) {
        String code = d.optString("doccode").trim();
        if (code.isEmpty() || code.equals(doctor.code)) return json(false);
        for (Registration r : registrations) if (r.code.equals(code)) return json(false);
        long sp = d.has("spid") && num(d, "spid") != Long.MIN_VALUE ? num(d, "spid") : -1;
        registrations.add(new Registration(code, d.optString("email"), d.optString("name"), d.optString("family"),
                d.optString("mobile"), sp));
        return json(true);
    }

    // ---------------------------------------------------------------- /api/utiliti free times

    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    static String hhmm(String t) {
        int m = minutes(t);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    private boolean overlaps(long clinic, LocalDate d, String from, String to) {
        int a = minutes(from), b = minutes(to);
        for (FreeTime f : freeTimes)
            if (f.clinicId == clinic && f.date.equals(d) && a < minutes(f.to) && minutes(f.from) < b) return true;
        return false;
    }

    private static int intOf(JSONObject d, String key, int dflt) {
        long v = num(d, key);
        return v == Long.MIN_VALUE ? dflt : (int) v;
    }

    private void cancel(FreeTime f) {
        for (Reservation r : f.reservations) if (RESERVED.equals(r.status)) r.status = CANCELED_BY_ADMIN;
        f.status = false;
    }

    private Answer utiliti(String func, String data, String auth) throws Exception {
        boolean known = func.equals("getFreeTimesOfHp") || func.equals("addFreeTime") || func.equals("editFreeTime")
                || func.equals("CanselFreeTime") || func.equals("deleteFreeTime") || func.equals("addFreeTimeAdvanced")
                || func.equals("checkEditFreeTimeAdvanced") || func.equals("editFreeTimeAdvanced")
                || func.equals("cancelFreeTimeAdvanced");
        if (!known) return NOT_FOUND;
        if (!authOk(auth)) return UNAUTHORIZED;
        if (func.equals("getFreeTimesOfHp")) {
            JSONObject d = new JSONObject(data);
            int[] ir = toIranian(parseDate(d.getString("dt")));
            LocalDate first = fromIranian(ir[0], ir[1], 1), last = fromIranian(ir[0], ir[1], iranianMonthLength(ir[0], ir[1]));
            long hp = num(d, "Hpid");
            List<FreeTime> fts = new ArrayList<FreeTime>();
            for (FreeTime f : freeTimes)
                if (f.clinicId == hp && !f.date.isBefore(first) && !f.date.isAfter(last)) fts.add(f);
            sortFreeTimes(fts);
            JSONArray arr = new JSONArray();
            for (FreeTime f : fts)
                arr.put(new JSONObject().put("id", f.id).put("ft_date", f.date + "T00:00:00").put("ft_of_time", f.from + ":00")
                        .put("ft_to_time", f.to + ":00").put("ft_capacity", f.capacity).put("ft_status", f.status)
                        .put("ft_description", f.description == null ? "" : f.description).put("res_count", f.reservedCount()));
            return json(arr.toString());
        }
        if (func.equals("addFreeTime")) {
            JSONObject d = new JSONObject(data);
            long clinic = num(d, "NodeId");
            LocalDate dt = parseDate(d.getString("dt"));
            String from = hhmm(d.getString("ft")), to = hhmm(d.getString("tt"));
            if (clinic(clinic) == null || minutes(from) >= minutes(to) || overlaps(clinic, dt, from, to)) return json(false);
            addFt(clinic, dt, from, to, intOf(d, "capacity", 0), true, d.optString("desc"));
            return json(true);
        }
        if (func.equals("editFreeTime")) {
            JSONObject d = new JSONObject(data);
            FreeTime f = freeTime(num(d, "ft_id"));
            if (f == null) return json(false);
            if (d.has("ot")) f.from = hhmm(d.getString("ot"));
            if (d.has("tt")) f.to = hhmm(d.getString("tt"));
            f.capacity = intOf(d, "ft_capacity", f.capacity);
            if (d.has("ft_status")) f.status = d.optString("ft_status").equalsIgnoreCase("true");
            if (d.has("ft_description")) f.description = d.optString("ft_description");
            return json(true);
        }
        if (func.equals("CanselFreeTime") || func.equals("deleteFreeTime")) {
            FreeTime f = freeTime(bareId(data));
            if (f == null) return json(false);
            if (func.equals("CanselFreeTime")) cancel(f);
            else if (f.reservedCount() > 0) return jsonString(DELETE_REFUSED);
            else freeTimes.remove(f);
            return json(true);
        }
        return advanced(func, new JSONObject(data));
    }

    private Answer advanced(String func, JSONObject d) throws JSONException {
        long clinic = num(d, "NodeId");
        LocalDate from = parseDate(d.getString("dtOf")), to = parseDate(d.getString("dtTo"));
        JSONArray days = d.optJSONArray("days");
        JSONArray hol = new JSONArray(), notreg = new JSONArray(), haveRes = new JSONArray();
        boolean add = func.equals("addFreeTimeAdvanced"), edit = func.equals("editFreeTimeAdvanced");
        String ft = add || edit ? hhmm(d.getString("ft")) : null, tt = add || edit ? hhmm(d.getString("tt")) : null;
        int n = 0;
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            if (days == null || !days.optBoolean(weekIndex(day), false)) continue;
            List<FreeTime> there = freeTimesOn(day, clinic);
            String ir = iranianPadded(day);
            if (func.equals("checkEditFreeTimeAdvanced")) {
                for (FreeTime f : there) if (f.reservedCount() > 0) { haveRes.put(ir); break; }
                continue;
            }
            boolean holiday = isHoliday(day);
            if (holiday) hol.put(ir);
            if (add) {
                if (holiday) continue;
                if (overlaps(clinic, day, ft, tt)) notreg.put(ir);
                else { addFt(clinic, day, ft, tt, intOf(d, "capacity", 0), true, d.optString("desc")); n++; }
            } else if (edit) {
                if (holiday) continue;
                if (there.isEmpty()) notreg.put(ir);
                for (FreeTime f : there) {
                    f.from = ft; f.to = tt; f.capacity = intOf(d, "capacity", f.capacity);
                    if (d.has("desc")) f.description = d.optString("desc");
                    n++;
                }
            } else {
                if (there.isEmpty() && !holiday) notreg.put(ir);
                for (FreeTime f : there) { cancel(f); n++; }
            }
        }
        if (func.equals("checkEditFreeTimeAdvanced"))
            return json(new JSONObject().put("msg", haveRes.length() == 0 ? "در این بازه زمان رزرو شده‌ای وجود ندارد"
                    : haveRes.length() + " روز در این بازه دارای رزرو است").put("haveRes", haveRes).toString());
        String verb = add ? "ثبت" : edit ? "ویرایش" : "لغو";
        return json(new JSONObject().put("msg", n + " زمان آزاد " + verb + " شد").put("hol", hol).put("notreg", notreg).toString());
    }

    // ---------------------------------------------------------------- ad image

    private static synchronized byte[] adPng() throws IOException {
        if (adPng == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x2E, 0x7D, 0x32));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            adPng = out.toByteArray();
        }
        return adPng;
    }
}
