// Stand-in for the outside services the app calls: the church project config, the FMS forms service (forms,
// submissions, signature upload), the media channel, the giving sign-in and history, the SCCRM sign-in,
// check-in and gifts, and the messages service. Answers from a data folder and keeps what it is sent
// (uploads, sessions, check-ins) there; sign-in only compares with the users files.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInServer {

    // Robolectric loads this class again in each sandbox; the property keeps one server per JVM.
    private static final String RUNNING = "standin.server.dataDir";
    private static StandInServer sInstance;

    private final File mData;
    private final HttpServer mServer;

    public static void main(String[] args) {
        StandInServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server on http://127.0.0.1:" + args[0] + " serving " + s.mData);
    }

    public static synchronized StandInServer start(int port, File dataDir) {
        if (sInstance == null) {
            String running = System.getProperty(RUNNING);
            sInstance = running != null ? new StandInServer(new File(running), null) : new StandInServer(dataDir, port);
        }
        return sInstance;
    }

    private StandInServer(File data, HttpServer server) {
        mData = data;
        mServer = server;
    }

    private StandInServer(File data, int port) {
        mData = data;
        try {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mServer.createContext("/", this::handle);
        mServer.start();
        System.setProperty(RUNNING, data.getAbsolutePath());
    }

    /** Stops the server when this class loader started it. */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            System.clearProperty(RUNNING);
        }
        sInstance = null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.substring(1).split("/");
        boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        try {
            if (get && p.length == 2 && p[0].equals("config")) {
                file(ex, new File(mData, "churches/" + p[1] + ".json"), "Unknown church");
            } else if (get && path.equals("/fms/forms")) {
                List<Map<String, Object>> forms = new ArrayList<>();
                for (Object f : (List<?>) read("fms/forms.json")) {
                    if (map(f).get("categoryId").equals(q.get("category"))) forms.add(preview(f));
                }
                forms.sort(Comparator.comparing(f -> !Boolean.TRUE.equals(f.get("featured"))));
                fms(ex, forms);
            } else if (get && p.length == 3 && path.startsWith("/fms/forms/")) {
                Object form = find((List<?>) read("fms/forms.json"), "id", p[2]);
                if (form == null) error(ex, 404, "Unknown form");
                else fms(ex, form);
            } else if (get && path.equals("/fms/submissions")) {
                if (auth == null) { error(ex, 401, "Missing token"); return; }
                // Keyed by the whole "mb2 <app id>:<fmsUserId>" token or by the fmsUserId after ':'.
                Map<String, Object> all = map(read("fms/submissions.json"));
                Object mine = all.containsKey(auth) ? all.get(auth) : all.get(auth.substring(auth.indexOf(':') + 1));
                List<Object> subs = new ArrayList<>();
                for (Object s : mine == null ? List.of() : (List<?>) mine) {
                    if (q.get("category") == null || map(map(s).get("form")).get("categoryId").equals(q.get("category"))) subs.add(s);
                }
                fms(ex, subs);
            } else if (post && path.equals("/fms/upload")) {
                if (auth == null) { error(ex, 401, "Missing token"); return; }
                String name = UUID.randomUUID() + ".png";
                File uploads = new File(mData, "uploads");
                uploads.mkdirs();
                Files.write(new File(uploads, name).toPath(), ex.getRequestBody().readAllBytes());
                fms(ex, Map.of("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/fms/files/" + name));
            } else if (get && p.length == 3 && path.startsWith("/fms/files/")) {
                file(ex, new File(mData, "uploads/" + p[2]), "Not found");
            } else if (get && p.length == 2 && p[0].equals("files")) {
                file(ex, new File(mData, "files/" + p[1]), "Not found");
            } else if (get && p.length == 3 && path.startsWith("/media/channels/")) {
                file(ex, new File(mData, "media/" + p[2] + ".json"), "Unknown channel");
            } else if (post && path.equals("/giving/login")) {
                Map<String, Object> body = map(Json.parse(body(ex)));
                givingLogin(ex, signIn("giving/users.json", body.get("username"), body.get("password")),
                        "Invalid username or password");
            } else if (post && path.equals("/giving/login/sccrm")) {
                // The SCCRM user signs in to giving as the giving user of the same username.
                Object username = session("sccrm", map(Json.parse(body(ex))).get("sessionId"));
                givingLogin(ex, username == null ? null : find(users("giving/users.json"), "username", username),
                        "Invalid session");
            } else if (get && path.equals("/giving/history")) {
                gifts(ex, "giving", auth);
            } else if (post && path.equals("/sccrm/signin")) {
                Map<String, Object> body = map(Json.parse(body(ex)));
                Map<String, Object> user = map(signIn("sccrm/users.json", body.get("username"), body.get("password")));
                if (user == null) { error(ex, 401, "Invalid username or password"); return; }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("sessionID", newSession("sccrm", user));
                for (String k : new String[]{"fname", "lname", "preferredName", "household"}) answer.put(k, user.get(k));
                json(ex, 200, answer);
            } else if (get && path.equals("/sccrm/checkin/status")) {
                file(ex, new File(mData, "sccrm/checkin.json"), "Not found");
            } else if (post && path.equals("/sccrm/checkin")) {
                checkIn(ex, auth);
            } else if (get && path.equals("/sccrm/gifts")) {
                gifts(ex, "sccrm", auth);
            } else if (get && path.equals("/messages")) {
                long since = q.containsKey("since") ? Long.parseLong(q.get("since")) : 0;
                List<Object> newer = new ArrayList<>();
                for (Object m : (List<?>) map(read("messages/messages.json")).get("messages")) {
                    if (((Number) map(m).get("date")).longValue() > since) newer.add(m);
                }
                json(ex, 200, Map.of("messages", newer));
            } else {
                error(ex, 404, "Not found");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e);
        }
    }

    private void givingLogin(HttpExchange ex, Object found, String refused) throws IOException {
        if (found == null) { error(ex, 401, refused); return; }
        Map<String, Object> user = map(found), root = map(read("giving/users.json"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sessionToken", newSession("giving", user));
        answer.put("expiresAt", System.currentTimeMillis() + 24 * 3600_000L);
        answer.put("personId", map(user.get("user")).get("pid"));
        answer.put("user", user.get("user"));
        answer.put("organization", root.get("organization"));
        answer.put("funds", root.get("funds"));
        answer.put("paymentMethods", user.get("paymentMethods"));
        json(ex, 200, answer);
    }

    private void gifts(HttpExchange ex, String service, String token) throws IOException {
        Object username = session(service, token);
        if (username == null) { error(ex, 401, "Invalid session"); return; }
        Object gifts = map(find(users(service + "/users.json"), "username", username)).get("gifts");
        json(ex, 200, Map.of("gifts", gifts == null ? List.of() : gifts));
    }

    private void checkIn(HttpExchange ex, String sessionId) throws IOException {
        Object username = session("sccrm", sessionId);
        if (username == null) { error(ex, 401, "Invalid session"); return; }
        List<?> household = (List<?>) map(find(users("sccrm/users.json"), "username", username)).get("household");
        List<Object> checkins = new ArrayList<>();
        for (Object id : (List<?>) map(Json.parse(body(ex))).get("people")) {
            Map<String, Object> person = map(find(household, "id", id));
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", person == null ? id : person.get("id"));
            c.put("name", person == null ? "" : person.get("name"));
            c.put("success", person != null);
            checkins.add(c);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("checkins", checkins);
        answer.put("qrCode", UUID.randomUUID().toString());
        answer.put("expiresAt", System.currentTimeMillis() + 2 * 3600_000L);
        // Every check-in is kept with the user who made it.
        File kept = new File(mData, "sccrm/checkins.json");
        List<Object> all = kept.exists() ? new ArrayList<>((List<?>) read("sccrm/checkins.json")) : new ArrayList<>();
        Map<String, Object> record = new LinkedHashMap<>(answer);
        record.put("username", username);
        all.add(record);
        write("sccrm/checkins.json", all);
        json(ex, 200, answer);
    }

    private Object signIn(String usersFile, Object username, Object password) throws IOException {
        Map<String, Object> user = map(find(users(usersFile), "username", username));
        return user != null && user.get("password").equals(password) ? user : null;
    }

    private List<?> users(String usersFile) throws IOException {
        Object users = read(usersFile);
        return (List<?>) (users instanceof Map ? map(users).get("users") : users);
    }

    /** Sessions are kept in <service>/sessions.json as token → username. */
    private String newSession(String service, Map<String, Object> user) throws IOException {
        String token = UUID.randomUUID().toString();
        Map<String, Object> sessions = sessions(service);
        sessions.put(token, user.get("username"));
        write(service + "/sessions.json", sessions);
        return token;
    }

    private Object session(String service, Object token) throws IOException {
        return token == null ? null : sessions(service).get(token);
    }

    private Map<String, Object> sessions(String service) throws IOException {
        return new File(mData, service + "/sessions.json").exists()
                ? map(read(service + "/sessions.json")) : new LinkedHashMap<>();
    }

    private static Map<String, Object> preview(Object form) {
        Map<String, Object> p = new LinkedHashMap<>(map(form));
        p.remove("fields");
        return p;
    }

    private static Object find(List<?> list, String key, Object value) {
        for (Object o : list) {
            if (String.valueOf(map(o).get(key)).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private Object read(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8));
    }

    private void write(String name, Object value) throws IOException {
        Files.write(new File(mData, name).toPath(), Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void fms(HttpExchange ex, Object data) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("data", data);
        json(ex, 200, answer);
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        json(ex, status, Map.of("message", message));
    }

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, File f, String missing) throws IOException {
        if (!f.isFile()) { error(ex, 404, missing); return; }
        String type = f.getName().endsWith(".json") ? "application/json; charset=utf-8"
                : URLConnection.guessContentTypeFromName(f.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Tiny JSON reader/writer: objects are LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            return new Json(s).value();
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                if (close('}')) return m;
                do {
                    ws();
                    String k = string();
                    ws();
                    i++; // ':'
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                if (close(']')) return l;
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            for (Object word : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(word), i)) {
                    i += String.valueOf(word).length();
                    return word;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private boolean close(char end) {
            i++;
            ws();
            if (s.charAt(i) != end) return false;
            i++;
            return true;
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                if (c == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "nrtbf".indexOf(c);
                    b.append(k < 0 ? c : "\n\r\t\b\f".charAt(k));
                }
            }
            return b.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(b.length() == 0 ? "{" : ",").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.length() == 0 ? "{}" : b.append('}').toString();
            }
            if (o instanceof Collection) {
                for (Object v : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(write(v));
                return b.length() == 0 ? "[]" : b.append(']').toString();
            }
            if (!(o instanceof String)) return String.valueOf(o);
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
