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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class StandInServer {

    // Robolectric loads this class again in each sandbox; the property keeps one server per JVM.
    private static final String RUNNING = "standin.server.dataDir";

    private final File mData;

    private StandInServer(File data) {
        mData = data;
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server on http://127.0.0.1:" + args[0] + " serving " + args[1]);
    }

    public static synchronized void start(int port, File dataDir) {
        if (System.getProperty(RUNNING) != null) return;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new StandInServer(dataDir)::handle);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty(RUNNING, dataDir.getAbsolutePath());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        // A path that ends in an id or a file name is routed as "<folder>/*".
        String route = ex.getRequestMethod() + " "
                + path.replaceFirst("^(/config|/fms/forms|/fms/files|/files|/media/channels|/calendar|/people)/[^/]+$", "$1/*");
        Map<String, String> q = query(ex.getRequestURI().getQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        try {
            switch (route) {
                case "GET /config/*" -> file(ex, "churches/" + name + ".json", "Unknown church");
                case "GET /fms/forms" -> {
                    // Previews: the category's forms without their fields, featured first.
                    List<Object> forms = keep(read("fms/forms.json"), f -> f.get("categoryId").equals(q.get("category")));
                    forms.forEach(f -> map(f).remove("fields"));
                    forms.sort(Comparator.comparing(f -> !Boolean.TRUE.equals(map(f).get("featured"))));
                    fms(ex, forms);
                }
                case "GET /fms/forms/*" -> fms(ex, need(find((List<?>) read("fms/forms.json"), "id", name), 404, "Unknown form"));
                case "GET /fms/submissions" -> {
                    need(auth, 401, "Missing token");
                    // Keyed by the fmsUserId after ':' in the token "mb2 <app id>:<fmsUserId>".
                    fms(ex, keep(map(read("fms/submissions.json")).getOrDefault(auth.substring(auth.indexOf(':') + 1), List.of()),
                            s -> q.get("category") == null || map(s.get("form")).get("categoryId").equals(q.get("category"))));
                }
                case "POST /fms/submissions" -> {
                    need(auth, 401, "Missing token");
                    Map<String, Object> form = need(find((List<?>) read("fms/forms.json"), "id", q.get("formId")), 404, "Unknown form");
                    List<Object> values = new ArrayList<>();
                    body(ex).forEach((key, value) -> values.add(obj("fieldId", key.substring(0, key.indexOf(':')), "key", key, "value", value)));
                    // Kept under the token's fmsUserId, in the shape GET /fms/submissions answers.
                    Map<String, Object> all = map(read("fms/submissions.json"));
                    ((List<Object>) all.computeIfAbsent(auth.substring(auth.indexOf(':') + 1), user -> new ArrayList<>()))
                            .add(obj("form", form, "fields", form.remove("fields"), "values", values));
                    write("fms/submissions.json", all);
                    fms(ex, true);
                }
                case "POST /fms/upload" -> {
                    need(auth, 401, "Missing token");
                    String file = UUID.randomUUID() + ".png";
                    new File(mData, "uploads").mkdirs();
                    Files.write(new File(mData, "uploads/" + file).toPath(), ex.getRequestBody().readAllBytes());
                    fms(ex, Map.of("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/fms/files/" + file));
                }
                case "GET /fms/files/*" -> file(ex, "uploads/" + name, "Not found");
                case "GET /files/*" -> file(ex, "files/" + name, "Not found");
                case "GET /media/channels/*" -> {
                    // While media/live.json says live, every channel carries the live stream's URL.
                    Map<String, Object> channel = need(map(readOr("media/" + name + ".json", null)), 404, "Unknown channel"),
                            live = map(read("media/live.json"));
                    if (Boolean.TRUE.equals(live.get("live"))) channel.put("liveStream", live.get("url"));
                    json(ex, 200, channel);
                }
                // Keyed by the church's etChurchId; the calendar soonest first, the people for a signed-in giving user.
                case "GET /calendar/*" -> {
                    List<Object> entries = new ArrayList<>((List<?>) map(need(readOr("calendar/" + name + ".json", null), 404, "Unknown church")).get("items"));
                    entries.sort(Comparator.comparing(e -> String.valueOf(map(e).get("start"))));
                    json(ex, 200, Map.of("items", entries));
                }
                case "GET /people/*" -> {
                    user("giving", q.get("token"), "giving");
                    file(ex, "people/" + name + ".json", "Unknown church");
                }
                case "POST /giving/login" -> givingLogin(ex, signIn("giving", body(ex)));
                // The SCCRM user signs in to giving as the giving user of the same username.
                case "POST /giving/login/sccrm" -> givingLogin(ex, user("giving", body(ex).get("sessionId"), "sccrm"));
                case "GET /giving/history" -> gifts(ex, user("giving", auth, "giving"));
                case "POST /sccrm/signin" -> {
                    Map<String, Object> user = signIn("sccrm", body(ex));
                    json(ex, 200, obj("sessionID", newSession("sccrm", user), "fname", user.get("fname"), "lname", user.get("lname"),
                            "preferredName", user.get("preferredName"), "household", user.get("household")));
                }
                case "GET /sccrm/checkin/status" -> file(ex, "sccrm/checkin.json", "Not found");
                case "POST /sccrm/checkin" -> checkIn(ex, user("sccrm", auth, "sccrm"));
                case "GET /sccrm/gifts" -> gifts(ex, user("sccrm", auth, "sccrm"));
                case "GET /messages" -> json(ex, 200, Map.of("messages", keep(map(read("messages/messages.json")).get("messages"),
                        m -> ((Number) m.get("date")).longValue() > Long.parseLong(q.getOrDefault("since", "0")))));
                default -> error(ex, 404, "Not found");
            }
        } catch (Refused e) {
            error(ex, e.status, e.getMessage());
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e);
        }
    }

    private void givingLogin(HttpExchange ex, Map<String, Object> user) throws IOException {
        Map<String, Object> root = map(read("giving/users.json"));
        json(ex, 200, obj("sessionToken", newSession("giving", user), "expiresAt", System.currentTimeMillis() + 24 * 3600_000L,
                "personId", map(user.get("user")).get("pid"), "user", user.get("user"), "organization", root.get("organization"),
                "funds", root.get("funds"), "paymentMethods", user.get("paymentMethods")));
    }

    private void gifts(HttpExchange ex, Map<String, Object> user) throws IOException {
        json(ex, 200, Map.of("gifts", user.getOrDefault("gifts", List.of())));
    }

    private void checkIn(HttpExchange ex, Map<String, Object> user) throws IOException {
        List<Object> checkins = new ArrayList<>();
        for (Object id : (List<?>) body(ex).get("people")) {
            Map<String, Object> person = find((List<?>) user.get("household"), "id", id);
            checkins.add(obj("id", id, "name", person == null ? "" : person.get("name"), "success", person != null));
        }
        Map<String, Object> answer = obj("checkins", checkins, "qrCode", UUID.randomUUID().toString(),
                "expiresAt", System.currentTimeMillis() + 2 * 3600_000L);
        // Every check-in is kept with the user who made it.
        List<Object> all = new ArrayList<>((List<?>) readOr("sccrm/checkins.json", List.of()));
        all.add(obj("username", user.get("username"), "checkin", answer));
        write("sccrm/checkins.json", all);
        json(ex, 200, answer);
    }

    // Both users files hold {"users": [{"username", "password", ...}]}.
    private List<?> users(String service) throws IOException {
        return (List<?>) map(read(service + "/users.json")).get("users");
    }

    private Map<String, Object> signIn(String service, Map<String, Object> body) throws IOException {
        Map<String, Object> user = find(users(service), "username", body.get("username"));
        return need(user != null && user.get("password").equals(body.get("password")) ? user : null,
                401, "Invalid username or password");
    }

    /** The user of the service whose username has that session token with sessionService. */
    private Map<String, Object> user(String service, Object token, String sessionService) throws IOException {
        Object username = token == null ? null : map(readOr(sessionService + "/sessions.json", Map.of())).get(token);
        return need(username == null ? null : find(users(service), "username", username), 401, "Invalid session");
    }

    /** Sessions are kept in <service>/sessions.json as token → username. */
    private String newSession(String service, Map<String, Object> user) throws IOException {
        String token = UUID.randomUUID().toString();
        Map<String, Object> sessions = map(readOr(service + "/sessions.json", new LinkedHashMap<>()));
        sessions.put(token, user.get("username"));
        write(service + "/sessions.json", sessions);
        return token;
    }

    // A refused request: handle() answers with its status and message.
    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static <T> T need(T value, int status, String message) {
        if (value == null) throw new Refused(status, message);
        return value;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    private static List<Object> keep(Object list, Predicate<Map<String, Object>> test) {
        return ((List<?>) list).stream().filter(o -> test.test(map(o))).collect(Collectors.toList());
    }

    private static Map<String, Object> find(List<?> list, String key, Object value) {
        return map(keep(list, o -> String.valueOf(o.get(key)).equals(String.valueOf(value))).stream().findFirst().orElse(null));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private Object read(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8));
    }

    private Object readOr(String name, Object missing) throws IOException {
        return new File(mData, name).exists() ? read(name) : missing;
    }

    private void write(String name, Object value) throws IOException {
        Files.write(new File(mData, name).toPath(), Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        return map(Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length < 2 ? "" : kv[1]);
        }
        return q;
    }

    private static void fms(HttpExchange ex, Object data) throws IOException {
        json(ex, 200, obj("success", true, "data", data));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        json(ex, status, Map.of("message", message));
    }

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String name, String missing) throws IOException {
        File f = new File(mData, name);
        if (!f.isFile()) throw new Refused(404, missing);
        String type = name.endsWith(".json") ? "application/json; charset=utf-8" : URLConnection.guessContentTypeFromName(name);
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
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) i++;
                else do {
                    if (c == '[') l.add(value());
                    else {
                        String k = (String) value();
                        ws();
                        i++; // ':'
                        m.put(k, value());
                    }
                    ws();
                } while (s.charAt(i++) == ',');
                return c == '{' ? m : l;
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

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                } else if ((c = s.charAt(i++)) == 'u') {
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
            if (o instanceof Map) {
                return ((Map<?, ?>) o).entrySet().stream().map(e -> write(String.valueOf(e.getKey())) + ":" + write(e.getValue()))
                        .collect(Collectors.joining(",", "{", "}"));
            }
            if (o instanceof Collection) {
                return ((Collection<?>) o).stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            }
            if (!(o instanceof String)) return String.valueOf(o);
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
