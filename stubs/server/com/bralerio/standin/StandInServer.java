// Stand-in for the app's own web server: the API behind WebUrl.liveUrl ("/api/<Name>", form or
// multipart POSTs answered with {"Success":...} / {"Failure":...} JSON) and its file host for
// uploaded pictures and videos ("/files/<name>"). Everything is kept in memory.
package com.bralerio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static StandInServer running;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("bralerio.serverPort", 18080);
        running = new StandInServer(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/api");
    }

    /** Starts the server in this process once; if the port is already bound, assumes a server is there. */
    public static synchronized void ensureStarted(int port) {
        if (running != null) return;
        try {
            running = new StandInServer(port);
        } catch (BindException e) {
            // another server already listens there
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- data ----

    static class User {
        String id, email, password, userName, mobile = "", age = "", gender = "", location = "", affiliation = "",
                goals = "", favActivitiy = "", favWorkout = "", bio = "", fitnessPro = "0", approvedFitnessPro = "0",
                picture = "", lat = "", lng = "", deviceType = "", deviceToken = "", newUser = "0", otherTypeId;
        int quickbloxId;
        // as the app sends them: "0" = hide, "1" = show
        String hideEmail = "1", hideMobile = "1", hideLocation = "1";
        String notiMessage = "1", notiLikes = "1", notiJoins = "1", notiFollower = "1";
        Map<String, String> filter;
        Set<String> follows = new LinkedHashSet<>();
    }

    static class Type {
        String id, name, ownerId;
    }

    static class Act {
        String id, hostId, typeId, location, place, size, skill, date, time, duration, details, lat, lng;
        long start, end;
        Map<String, String> joins = new LinkedHashMap<>();   // userId -> Pending | Accepted | Rejected
        Map<String, String[]> ratings = new LinkedHashMap<>(); // userId -> {rating, description}
    }

    static class Media {
        String id, url, thumb;
    }

    static class Insp {
        String id, userId, message, flag;
        List<Media> media = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
        List<String[]> comments = new ArrayList<>(); // {userId, comment}
    }

    static class Upload {
        String fileName;
        byte[] data;
    }

    static class Req {
        Map<String, List<String>> fields = new HashMap<>();
        Map<String, Upload> files = new LinkedHashMap<>();
        boolean multipart;

        void add(String k, String v) {
            if (!fields.containsKey(k)) fields.put(k, new ArrayList<String>());
            fields.get(k).add(v);
        }

        String get(String k) {
            List<String> v = fields.get(k);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }
    }

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private static final String[] SKILLS = {"Beginner", "Intermediate", "Advanced", "Professional"};

    private final HttpServer http;
    private final ChatServer chat;
    private final String filesUrl;
    private final File filesDir;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // accessCode -> userId
    private final Map<String, Type> types = new LinkedHashMap<>();
    private final Map<String, Act> acts = new LinkedHashMap<>();
    private final Map<String, Insp> insps = new LinkedHashMap<>();
    private final List<String[]> feedback = new ArrayList<>(); // {userId, text}
    private int nextId = 1, nextTypeId = 29;

    StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        filesDir = Files.createTempDirectory("standin-files").toFile();
        filesUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/files/";
        loadTypes(new File(System.getProperty("bralerio.activityTypes", "stubs/server/activity_types.txt")));
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ImageIO.write(img, "png", new File(filesDir, "type.png"));
        chat = new ChatServer(http);
        http.createContext("/api/", ex -> serveApi(ex));
        http.createContext("/files/", ex -> serveFile(ex));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    private void loadTypes(File file) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] p = line.split(",", 2);
                if (p.length == 2) addType(p[0].trim(), p[1].trim(), null);
            }
        }
        addType("28", "Other", null);
    }

    private Type addType(String id, String name, String ownerId) {
        Type t = new Type();
        t.id = id;
        t.name = name;
        t.ownerId = ownerId;
        types.put(id, t);
        return t;
    }

    // ---- HTTP ----

    private void serveApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        int code = 200;
        Object body;
        Req r = null;
        try {
            r = parse(ex);
            synchronized (this) {
                body = dispatch(name, r);
            }
        } catch (Fail f) {
            body = obj("Failure", obj("message", f.getMessage()));
            // multipart callers only look at the HTTP status
            if (r != null && r.multipart) code = 400;
        } catch (Exception e) {
            e.printStackTrace();
            body = obj("Failure", obj("message", "Server error"));
            code = 500;
        }
        send(ex, code, "application/json; charset=utf-8", toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : data.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")) {
            r.multipart = true;
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), r);
        } else {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), r);
        }
        return r;
    }

    private static void parseForm(String s, Req r) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                Upload u = new Upload();
                u.fileName = fileName;
                u.data = data;
                r.files.put(name, u);
            } else if (name != null) {
                r.add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object message) {
        return obj("Success", obj("message", message));
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object e : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else {
            String s = o == null ? "" : String.valueOf(o);
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    // ---- helpers ----

    private String newId() {
        return String.valueOf(nextId++);
    }

    private User auth(Req r, String idField) {
        String id = r.get(idField);
        if (id.isEmpty() || !id.equals(codes.get(r.get("accessCode")))) throw new Fail("Invalid access code");
        return users.get(id);
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail("User not found");
        return u;
    }

    private Act act(String id) {
        Act a = acts.get(id);
        if (a == null) throw new Fail("Activity not found");
        return a;
    }

    private Insp insp(String id) {
        Insp p = insps.get(id);
        if (p == null) throw new Fail("Post not found");
        return p;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private String save(Upload u) throws IOException {
        String name = newId() + "_" + u.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(filesDir, name).toPath(), u.data);
        return filesUrl + name;
    }

    private static long utc(String date, String time) {
        if (time.length() == 5) time += ":00";
        try {
            return LocalDateTime.parse(date + "T" + time).toEpochSecond(ZoneOffset.UTC) * 1000;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** "HH:mm[:ss]" as seconds, or -1. */
    private static int secs(String hms) {
        String[] p = hms.trim().split(":");
        try {
            return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String hms(int s) {
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static long now(Req r) {
        if (r.get("currentDate").isEmpty()) return System.currentTimeMillis();
        long t = utc(r.get("currentDate"), r.get("currentTime"));
        if (t < 0) throw new Fail("Invalid current date or time");
        return t;
    }

    private static double[] coords(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat), b = Double.parseDouble(lng);
            return a == 0 && b == 0 ? null : new double[]{a, b};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double miles(double[] p, double[] q) {
        if (p == null || q == null) return Double.NaN;
        double la1 = Math.toRadians(p[0]), la2 = Math.toRadians(q[0]);
        double dLa = la2 - la1, dLo = Math.toRadians(q[1] - p[1]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private int count(Act a, String status) {
        int n = 0;
        for (String s : a.joins.values()) if (s.equals(status)) n++;
        return n;
    }

    private int followers(User u) {
        int n = 0;
        for (User x : users.values()) if (x.follows.contains(u.id)) n++;
        return n;
    }

    private static String avg(List<String[]> ratings) {
        if (ratings.isEmpty()) return "0";
        double sum = 0;
        for (String[] r : ratings) sum += Double.parseDouble(r[0]);
        return String.valueOf(Math.round(sum / ratings.size() * 10) / 10.0);
    }

    private String typeName(Act a) {
        return types.get(a.typeId).name;
    }

    private String status(Act a, User me) {
        if (a.hostId.equals(me.id)) return "Host";
        String s = a.joins.get(me.id);
        return s == null ? "Join" : s;
    }

    private List<Act> actsByStart(boolean newestFirst) {
        List<Act> list = new ArrayList<>(acts.values());
        Collections.sort(list, (x, y) -> Long.compare(x.start, y.start));
        if (newestFirst) Collections.reverse(list);
        return list;
    }

    /** The user's saved feed filter; its session times are compared with the UTC start time. */
    private boolean passes(User me, Act a, double[] here) {
        Map<String, String> f = me.filter;
        if (f == null || a.hostId.equals(me.id)) return true;
        User h = users.get(a.hostId);
        String g = h.gender.toUpperCase(Locale.US);
        if (g.startsWith("M") && !"1".equals(f.get("men"))) return false;
        if (g.startsWith("F") && !"1".equals(f.get("women"))) return false;
        int age = toInt(h.age, -1), ageEnd = toInt(f.get("ageEnd"), 60);
        if (age >= 0 && (age < toInt(f.get("ageStart"), 18) || (ageEnd < 60 && age > ageEnd))) return false;
        double d = miles(here, coords(a.lat, a.lng));
        if (!Double.isNaN(d) && d > toInt(f.get("distance"), 200)) return false;
        int t = secs(a.time), s = secs(f.get("sessionStart")), e = secs(f.get("sessionEnd"));
        if (e <= 0) e = 24 * 3600;
        return s <= e ? t >= s && t <= e : t >= s || t <= e;
    }

    private Map<String, Object> userRow(User x, User me) {
        return obj("userId", x.id, "userName", x.userName, "email", shown(x, me, x.hideEmail, x.email),
                "userImage", x.picture, "following", me.follows.contains(x.id) ? "1" : "0",
                "quickbloxId", String.valueOf(x.quickbloxId));
    }

    private static String shown(User owner, User viewer, String flag, String value) {
        return owner != viewer && "0".equals(flag) ? "" : value;
    }

    private List<Object> mediaList(Insp p) {
        List<Object> list = new ArrayList<>();
        for (Media m : p.media) {
            if (m.thumb == null) list.add(obj("image", m.url, "inspirationMediaId", m.id));
            else list.add(obj("video", m.url, "thumbnail", m.thumb, "inspirationMediaId", m.id));
        }
        return list;
    }

    private Map<String, Object> signIn(User u) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, u.id);
        return ok(obj("userId", u.id, "accessCode", code, "email", u.email, "userName", u.userName,
                "profilePicture", u.picture, "newUser", u.newUser, "quickbloxId", String.valueOf(u.quickbloxId)));
    }

    private User newUser(String email, String name) {
        User u = new User();
        u.id = newId();
        u.email = email.trim();
        u.userName = name;
        u.quickbloxId = chat.addUser(u.email, "password", name);
        users.put(u.id, u);
        return u;
    }

    private static void device(User u, Req r) {
        if (!r.get("deviceType").isEmpty()) u.deviceType = r.get("deviceType");
        if (!r.get("deviceToken").isEmpty()) u.deviceToken = r.get("deviceToken");
        if (coords(r.get("lattitude"), r.get("longitude")) != null) {
            u.lat = r.get("lattitude");
            u.lng = r.get("longitude");
        }
    }

    private void rename(User u, String name) {
        if (name.trim().isEmpty() || name.trim().equals(u.userName)) return;
        u.userName = name.trim();
        chat.updateUser(u.quickbloxId, u.userName);
    }

    // ---- endpoints ----

    private Object dispatch(String name, Req r) throws IOException {
        switch (name) {
            case "Registration": {
                String email = r.get("email").trim();
                if (email.isEmpty() || r.get("password").isEmpty() || r.get("userName").trim().isEmpty())
                    throw new Fail("Email, password and user name are required");
                if (byEmail(email) != null) throw new Fail("This email is already registered");
                User u = newUser(email, r.get("userName").trim());
                u.password = r.get("password");
                device(u, r);
                return signIn(u);
            }
            case "Login": {
                User u = byEmail(r.get("email"));
                if (u == null || u.password == null || !u.password.equals(r.get("password")))
                    throw new Fail("Invalid email or password");
                device(u, r);
                return signIn(u);
            }
            case "socialLogin": {
                String email = r.get("email").trim();
                if (email.isEmpty()) throw new Fail("Email is required");
                User u = byEmail(email);
                if (u == null) {
                    String userName = r.get("userName").trim();
                    u = newUser(email, userName.isEmpty() ? email.split("@")[0] : userName);
                    u.picture = r.get("profilePicture");
                }
                device(u, r);
                return signIn(u);
            }
            case "forgotPassword": {
                if (byEmail(r.get("email")) == null) throw new Fail("No account uses this email");
                return ok("Password reset instructions have been sent to your email");
            }
            case "Logout":
            case "logOut": {
                auth(r, "userId");
                codes.remove(r.get("accessCode"));
                return ok("Logged out");
            }
            case "viewProfile":
                return viewProfile(r);
            case "profile":
            case "firstProfile": {
                User me = auth(r, "userId");
                String[] keys = name.equals("profile")
                        ? new String[]{"mobile", "age", "gender", "location", "bio", "affiliation", "goals", "favActivitiy", "favWorkout", "fitnessPro"}
                        : new String[]{"mobile", "age", "gender"};
                for (String k : keys) {
                    if (!r.fields.containsKey(k)) continue;
                    String v = r.get(k).trim();
                    switch (k) {
                        case "mobile": me.mobile = v; break;
                        case "age": me.age = v; break;
                        case "gender": me.gender = v; break;
                        case "location": me.location = v; break;
                        case "bio": me.bio = v; break;
                        case "affiliation": me.affiliation = v; break;
                        case "goals": me.goals = v; break;
                        case "favActivitiy": me.favActivitiy = v; break;
                        case "favWorkout": me.favWorkout = v; break;
                        default: me.fitnessPro = "1".equals(v) ? "1" : "0";
                    }
                }
                rename(me, r.get("userName"));
                if (r.files.containsKey("profilePicture")) me.picture = save(r.files.get("profilePicture"));
                if (name.equals("firstProfile")) {
                    device(me, r);
                    me.newUser = "1";
                }
                return obj("Success", obj("message", "Profile updated",
                        "data", obj("userName", me.userName, "profilePicture", me.picture)));
            }
            case "followersList":
            case "following": {
                User me = auth(r, r.get("myUserId").isEmpty() ? "userId" : "myUserId");
                User u = user(r.get("userId"));
                List<Object> list = new ArrayList<>();
                if (name.equals("following")) {
                    for (String id : u.follows) list.add(userRow(users.get(id), me));
                } else {
                    for (User x : users.values()) if (x.follows.contains(u.id)) list.add(userRow(x, me));
                }
                return ok(list);
            }
            case "followUser": {
                User me = auth(r, "userId");
                User u = user(r.get("followerId"));
                if (u == me) throw new Fail("You cannot follow yourself");
                if ("1".equals(r.get("isFollowing"))) {
                    me.follows.add(u.id);
                    return ok("You are now following " + u.userName);
                }
                if ("0".equals(r.get("isFollowing"))) {
                    me.follows.remove(u.id);
                    return ok("You have unfollowed " + u.userName);
                }
                throw new Fail("isFollowing must be 1 or 0");
            }
            case "searchUser": {
                User me = auth(r, "userId");
                String key = r.get("searchKeyword").trim().toLowerCase(Locale.US);
                List<Object> list = new ArrayList<>();
                for (User x : users.values()) {
                    if (x == me) continue;
                    String email = shown(x, me, x.hideEmail, x.email);
                    if (x.userName.toLowerCase(Locale.US).contains(key) || email.toLowerCase(Locale.US).contains(key))
                        list.add(userRow(x, me));
                }
                return ok(list);
            }
            case "notificationSettings": {
                User me = auth(r, "userId");
                me.notiMessage = flag(r, "message", me.notiMessage);
                me.notiLikes = flag(r, "likes", me.notiLikes);
                me.notiJoins = flag(r, "joins", me.notiJoins);
                me.notiFollower = flag(r, "newFollower", me.notiFollower);
                return ok("Notification settings saved");
            }
            case "updatePrivacySettings": {
                User me = auth(r, "userId");
                me.hideEmail = flag(r, "hideEmail", me.hideEmail);
                me.hideMobile = flag(r, "hideMobile", me.hideMobile);
                me.hideLocation = flag(r, "hideLocation", me.hideLocation);
                return ok("Privacy settings saved");
            }
            case "sendFeedback": {
                User me = auth(r, "userId");
                if (r.get("feedback").trim().isEmpty()) throw new Fail("Please enter your feedback");
                feedback.add(new String[]{me.id, r.get("feedback").trim()});
                return ok("Thank you for your feedback");
            }
            case "getUserFilters": {
                User me = auth(r, "userId");
                if (me.filter == null) throw new Fail("No filter saved");
                return ok(new LinkedHashMap<String, Object>(me.filter));
            }
            case "saveUserFilters": {
                User me = auth(r, "userId");
                Map<String, String> f = new LinkedHashMap<>();
                f.put("men", "1".equals(r.get("men")) ? "1" : "0");
                f.put("women", "1".equals(r.get("women")) ? "1" : "0");
                for (String k : new String[]{"distance", "ageStart", "ageEnd"}) {
                    if (toInt(r.get(k), -1) < 0) throw new Fail("Invalid " + k);
                    f.put(k, String.valueOf(toInt(r.get(k), -1)));
                }
                for (String k : new String[]{"sessionStart", "sessionEnd"}) {
                    if (secs(r.get(k)) < 0) throw new Fail("Invalid " + k);
                    f.put(k, hms(secs(r.get(k))));
                }
                me.filter = f;
                return ok("Filter saved");
            }
            case "newsFeed":
            case "getMapData": {
                User me = auth(r, "userId");
                long now = now(r);
                double[] here = coords(r.get("lattitude"), r.get("longitude"));
                if (here != null) {
                    me.lat = r.get("lattitude");
                    me.lng = r.get("longitude");
                }
                List<Object> list = new ArrayList<>();
                for (Act a : actsByStart(false)) {
                    if (a.start <= now || !passes(me, a, here)) continue;
                    User h = users.get(a.hostId);
                    if (name.equals("newsFeed")) {
                        double d = miles(here, coords(a.lat, a.lng));
                        list.add(obj("userId", h.id, "feedId", a.id, "userImage", h.picture,
                                "distance", Double.isNaN(d) ? "" : String.format(Locale.US, "%.1f mi", d),
                                "fitnessParticipants", a.size, "activityDuration", a.duration, "placeName", a.place,
                                "typeName", typeName(a), "userName", h.userName, "skill", a.skill,
                                "startDate", a.date, "startTime", a.time, "feedCount", String.valueOf(count(a, "Accepted")),
                                "isFollowing", me.follows.contains(h.id) ? "1" : "0", "status", status(a, me)));
                    } else if (coords(a.lat, a.lng) != null) {
                        list.add(obj("userId", h.id, "feedUserId", a.id, "userName", mark(h.userName),
                                "profileImage", h.picture, "joinStatus", status(a, me),
                                "feedCount", String.valueOf(count(a, "Accepted")), "activityName", mark(typeName(a)),
                                "activityPlace", a.place, "lattitude", a.lat.trim(), "longitude", a.lng.trim()));
                    }
                }
                return ok(list);
            }
            case "joinFeed": {
                User me = auth(r, "userId");
                Act a = act(r.get("feedId"));
                if (a.hostId.equals(me.id)) throw new Fail("You are the host of this activity");
                if (a.end <= System.currentTimeMillis()) throw new Fail("This activity is over");
                String s = a.joins.get(me.id);
                if ("Rejected".equals(s)) throw new Fail("Your request for this activity was declined");
                if (s != null) throw new Fail("You have already asked to join this activity");
                if (count(a, "Accepted") >= toInt(a.size, 0)) throw new Fail("This activity is full");
                a.joins.put(me.id, "Pending");
                return ok("Your request to join has been sent");
            }
            case "getFeedDetails": {
                auth(r, "userId");
                Act a = act(r.get("feedId"));
                User h = users.get(a.hostId);
                return ok(Collections.singletonList(obj("userName", h.userName, "profilePicture", h.picture,
                        "activityType", typeName(a), "activityTypeId", a.typeId, "activityPlace", a.place,
                        "groupSize", a.size, "activitySkill", a.skill, "feedStartDate", a.date, "startTime", a.time,
                        "activityDuration", a.duration, "details", a.details, "location", a.location,
                        "lattitude", a.lat, "longitude", a.lng)));
            }
            case "getActivityList": {
                User me = auth(r, "userId");
                List<Object> list = new ArrayList<>();
                for (Type t : types.values()) {
                    if (t.ownerId == null || t.ownerId.equals(me.id))
                        list.add(obj("activityTypeId", t.id, "typeName", t.name, "typeImage", filesUrl + "type.png"));
                }
                return ok(obj("type", list));
            }
            case "saveOtherActivity": {
                User me = auth(r, "userId");
                String n = r.get("activityName").trim();
                if (n.isEmpty()) throw new Fail("Please enter an activity name");
                Type found = null;
                for (Type t : types.values()) {
                    if (t.name.equalsIgnoreCase(n) && (t.ownerId == null || t.ownerId.equals(me.id))) found = t;
                }
                if (found == null) found = addType(String.valueOf(nextTypeId++), n, me.id);
                me.otherTypeId = found.id;
                return ok(obj("activityTypeId", found.id, "typeName", found.name));
            }
            case "createFeed":
                return createFeed(r);
            case "deleteFeed": {
                User me = auth(r, "userId");
                Act a = act(r.get("feedId"));
                if (!a.hostId.equals(me.id)) throw new Fail("Only the host can delete this activity");
                acts.remove(a.id);
                return ok("Activity deleted");
            }
            case "leaveFeed": {
                User me = auth(r, "userId");
                Act a = act(r.get("feedId"));
                if (a.joins.remove(me.id) == null) throw new Fail("You have not joined this activity");
                return ok("You have left the activity");
            }
            case "rateActivity": {
                User me = auth(r, "userId");
                Act a = act(r.get("feedId"));
                if (!"Accepted".equals(a.joins.get(me.id))) throw new Fail("Only members can rate this activity");
                if (a.ratings.containsKey(me.id)) throw new Fail("You have already rated this activity");
                float rating;
                try {
                    rating = Float.parseFloat(r.get("rating"));
                } catch (RuntimeException e) {
                    rating = -1;
                }
                if (rating < 0 || rating > 5) throw new Fail("Rating must be between 0 and 5");
                a.ratings.put(me.id, new String[]{String.valueOf(rating), r.get("ratDescription")});
                return ok("Thanks for rating");
            }
            case "upcomingActivity":
            case "completedActivity":
            case "runningActivity":
                return activityLists(name, r);
            case "getFeedPendingRequests": {
                User me = auth(r, "userId");
                long now = now(r);
                List<Object> list = new ArrayList<>();
                for (Act a : actsByStart(false)) {
                    if (!a.hostId.equals(me.id) || a.end <= now) continue;
                    for (Map.Entry<String, String> j : a.joins.entrySet()) {
                        if (!j.getValue().equals("Pending")) continue;
                        User u = users.get(j.getKey());
                        list.add(obj("requesterUserId", u.id, "feedId", a.id, "userName", u.userName,
                                "profilePicture", u.picture, "activityType", typeName(a),
                                "quickbloxId", String.valueOf(u.quickbloxId), "totalJoined", String.valueOf(count(a, "Accepted"))));
                    }
                }
                return ok(list);
            }
            case "requestAcceptOrReject": {
                User me = auth(r, "userId");
                Act a = act(r.get("feedId"));
                if (!a.hostId.equals(me.id)) throw new Fail("Only the host can answer requests");
                String id = r.get("requesterId"), status = r.get("status");
                if (!"Pending".equals(a.joins.get(id))) throw new Fail("No open request from this user");
                if (status.equals("Accepted")) {
                    if (count(a, "Accepted") >= toInt(a.size, 0)) throw new Fail("This activity is full");
                    a.joins.put(id, status);
                    return ok("Request accepted");
                }
                if (status.equals("Rejected")) {
                    a.joins.put(id, status);
                    return ok("Request rejected");
                }
                throw new Fail("Status must be Accepted or Rejected");
            }
            case "viewInspiration": {
                User me = auth(r, "userId");
                List<Object> list = new ArrayList<>();
                List<Insp> all = new ArrayList<>(insps.values());
                Collections.reverse(all);
                for (Insp p : all) {
                    User u = users.get(p.userId);
                    list.add(obj("userId", u.id, "inspirationId", p.id, "email", shown(u, me, u.hideEmail, u.email),
                            "userName", u.userName, "userImage", u.picture, "message", p.message, "flag", p.flag,
                            "following", me.follows.contains(u.id) ? "1" : "0", "like", p.likes.contains(me.id) ? "1" : "0",
                            "totalLikes", String.valueOf(p.likes.size()), "totalComments", String.valueOf(p.comments.size()),
                            "uploadMedia", mediaList(p)));
                }
                return ok(list);
            }
            case "inspiration":
            case "editInspiration": {
                User me = auth(r, "userId");
                Insp p;
                if (name.equals("inspiration")) {
                    p = new Insp();
                    p.id = newId();
                    p.userId = me.id;
                } else {
                    p = insp(r.get("inspirationId"));
                    if (!p.userId.equals(me.id)) throw new Fail("Only the author can edit this post");
                    List<String> gone = Arrays.asList(r.get("deleteImages").split(","));
                    for (Iterator<Media> it = p.media.iterator(); it.hasNext(); ) {
                        if (gone.contains(it.next().id)) it.remove();
                    }
                }
                p.message = r.get("message").trim();
                boolean video = r.fields.containsKey("flag") && r.fields.get("flag").contains("video");
                for (Map.Entry<String, Upload> e : r.files.entrySet()) {
                    if (!e.getKey().startsWith("uploadFile")) continue;
                    // a new video replaces everything; new images replace a video
                    for (Iterator<Media> it = p.media.iterator(); it.hasNext(); ) {
                        Media old = it.next();
                        if (video || old.thumb != null) it.remove();
                    }
                    Media m = new Media();
                    m.id = newId();
                    m.url = save(e.getValue());
                    if (video) m.thumb = r.files.containsKey("videoThumbFile") ? save(r.files.get("videoThumbFile")) : "";
                    p.media.add(m);
                    if (video) break;
                }
                // the post keeps the flag the app sends (from its media when none is sent)
                p.flag = !r.get("flag").isEmpty() ? r.get("flag") : p.media.isEmpty() ? "text" : p.media.get(0).thumb != null ? "video" : "image";
                if (p.media.isEmpty() && p.message.isEmpty()) throw new Fail("Please upload media or enter a message");
                insps.put(p.id, p);
                return ok(obj("inspirationId", p.id));
            }
            case "getSingleInspiration": {
                auth(r, "userId");
                Insp p = insp(r.get("inspirationId"));
                return ok(obj("message", p.message, "flag", p.flag, "uploadMedia", mediaList(p)));
            }
            case "deleteInspiration": {
                User me = auth(r, "userId");
                Insp p = insp(r.get("inspirationId"));
                if (!p.userId.equals(me.id)) throw new Fail("Only the author can delete this post");
                insps.remove(p.id);
                return ok("Post deleted");
            }
            case "like": {
                User me = auth(r, "userId");
                Insp p = insp(r.get("inspirationId"));
                if ("1".equals(r.get("like"))) p.likes.add(me.id);
                else if ("0".equals(r.get("like"))) p.likes.remove(me.id);
                else throw new Fail("like must be 1 or 0");
                return ok(obj("totalLikes", String.valueOf(p.likes.size())));
            }
            case "getInspirationComments": {
                auth(r, "userId");
                Insp p = insp(r.get("inspirationId"));
                List<Object> rows = new ArrayList<>();
                for (String[] c : p.comments) {
                    User u = users.get(c[0]);
                    rows.add(obj("userId", u.id, "userName", u.userName, "profilePicture", u.picture, "comment", c[1]));
                }
                return ok(Collections.singletonList(obj("comments", rows)));
            }
            case "inspirationComment": {
                User me = auth(r, "userId");
                Insp p = insp(r.get("inspirationId"));
                if (r.get("comment").trim().isEmpty()) throw new Fail("Please enter a comment");
                p.comments.add(new String[]{me.id, r.get("comment").trim()});
                return ok("Comment added");
            }
            default:
                throw new Fail("Unknown endpoint");
        }
    }

    private static String flag(Req r, String key, String old) {
        String v = r.get(key);
        return v.equals("1") || v.equals("0") ? v : old;
    }

    /** Map snippets are joined with "_:_", so values must not contain it. */
    private static String mark(String s) {
        return s.replace("_:_", "_ _");
    }

    private Object viewProfile(Req r) {
        User me = auth(r, r.get("myUserId").isEmpty() ? "userId" : "myUserId");
        User u = user(r.get("userId"));
        int activities = 0;
        List<String[]> ratings = new ArrayList<>();
        for (Act a : acts.values()) {
            if (a.hostId.equals(u.id)) {
                activities++;
                ratings.addAll(a.ratings.values());
            } else if ("Accepted".equals(a.joins.get(u.id))) {
                activities++;
            }
        }
        return ok(obj("email", shown(u, me, u.hideEmail, u.email), "userName", u.userName,
                "mobile", shown(u, me, u.hideMobile, u.mobile), "profilePicture", u.picture, "age", u.age,
                "gender", u.gender, "location", shown(u, me, u.hideLocation, u.location), "affiliation", u.affiliation,
                "goals", u.goals, "favActivitiy", u.favActivitiy, "favWorkout", u.favWorkout, "bio", u.bio,
                "repRating", avg(ratings), "totalFollowers", String.valueOf(followers(u)),
                "totalFollowing", String.valueOf(u.follows.size()), "totalActivity", String.valueOf(activities),
                "fitnessPro", u.fitnessPro, "approvedFitnessPro", u.approvedFitnessPro,
                "isFollowing", me.follows.contains(u.id) ? "1" : "0"));
    }

    private Object createFeed(Req r) {
        User me = auth(r, "userId");
        String typeId = r.get("type");
        if (typeId.equals("28") && me.otherTypeId != null) typeId = me.otherTypeId;
        Type t = types.get(typeId);
        if (t == null || (t.ownerId != null && !t.ownerId.equals(me.id))) throw new Fail("Unknown activity type");
        int duration = secs(r.get("activityDuration"));
        if (duration <= 0) throw new Fail("Duration should be at least 15 minutes");
        int time = secs(r.get("startTime"));
        if (time < 0 || utc(r.get("startDate"), hms(time)) < 0) throw new Fail("Invalid start date or time");
        int size = toInt(r.get("fitnessParticipants"), 0);
        if (size < 1) throw new Fail("Invalid group size");
        int skill = toInt(r.get("skill"), 1);
        List<String> dates = new ArrayList<>();
        Act edit = null;
        if (!r.get("feedId").isEmpty()) {
            edit = act(r.get("feedId"));
            if (!edit.hostId.equals(me.id)) throw new Fail("Only the host can edit this activity");
            dates.add(r.get("startDate"));
        } else {
            // one activity per selected day when several days are sent
            for (String d : r.get("feedDuration").split(",")) {
                if (utc(d.trim(), "00:00:00") >= 0 && !dates.contains(d.trim())) dates.add(d.trim());
            }
            if (dates.size() < 2) dates = Collections.singletonList(r.get("startDate"));
        }
        for (String date : dates) {
            Act a = edit;
            if (a == null) {
                a = new Act();
                a.id = newId();
                a.hostId = me.id;
            }
            a.typeId = t.id;
            a.location = r.get("location").trim();
            a.place = "1".equals(r.get("place")) ? "Indoor" : "Outdoor";
            a.size = String.valueOf(size);
            a.skill = SKILLS[Math.max(1, Math.min(4, skill)) - 1];
            a.date = date;
            a.time = hms(time);
            a.duration = hms(duration);
            a.details = r.get("details").trim();
            a.lat = r.get("lat");
            a.lng = r.get("long");
            a.start = utc(date, a.time);
            a.end = a.start + duration * 1000L;
            acts.put(a.id, a);
        }
        return ok(edit == null ? "Activity created" : "Activity updated");
    }

    private Object activityLists(String name, Req r) {
        User me = auth(r, "userId");
        long now = now(r);
        List<Object> list = new ArrayList<>();
        for (Act a : actsByStart(name.equals("completedActivity"))) {
            boolean host = a.hostId.equals(me.id);
            String s = a.joins.get(me.id);
            User h = users.get(a.hostId);
            if (name.equals("upcomingActivity")) {
                if (a.start <= now || !(host || "Pending".equals(s) || "Accepted".equals(s))) continue;
                list.add(obj("userId", h.id, "feedId", a.id, "userName", h.userName, "profilePicture", h.picture,
                        "feedStartDate", a.date, "startTime", a.time, "placeName", a.place, "typeName", typeName(a),
                        "edit", host ? "1" : "0", "joinStatus", host ? "Host" : s));
            } else if (name.equals("completedActivity")) {
                if (a.end > now || !(host || "Accepted".equals(s))) continue;
                list.add(obj("userId", h.id, "feedId", a.id, "userName", h.userName, "profilePicture", h.picture,
                        "feedStartDate", a.date, "startTime", a.time, "activityType", typeName(a),
                        "avg_rating", avg(new ArrayList<>(a.ratings.values())),
                        "is_rated", host || a.ratings.containsKey(me.id) ? "true" : "false"));
            } else {
                // activities not yet over whose chat group exists (at least one member accepted)
                if (a.end <= now || !(host || "Accepted".equals(s)) || count(a, "Accepted") == 0) continue;
                list.add(obj("feedId", a.id, "userName", h.userName, "userId", h.id, "typeName", typeName(a),
                        "profilePicture", h.picture, "email", h.email));
            }
        }
        return ok(list);
    }
}
