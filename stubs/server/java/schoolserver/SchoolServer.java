/*
 * The school server stand-in for the tests and the start: NOT the real school server.
 * One plain-Java program (the JDK's HttpServer/HttpsServer and Gson) listening on 127.0.0.1:80 (http) and
 * 127.0.0.1:443 (https) for every host name the app names; the app reaches it through the JVM settings
 * -Djdk.net.hosts.file=stubs/server/hosts and -Djavax.net.ssl.trustStore=<the build's trust store>.
 * Its state lives in memory, seeded from /school.json on the class path (date tokens filled in at reset), and the
 * handler classes do the real work of each area: LoginHandlers, ChatHandlers, FeesHandlers, FeatureHandlers,
 * ProfileHandlers, ClassworkHandlers. Every route is served on both ports and found by its path alone; the
 * "config/" prefix of the payments host's base URL is dropped. Files (attachments, photos, uploads) are served
 * from an in-memory store filled with small generated files at reset.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolServer {

    /** The bank's payment gateway stand-in: decides whether a payment opened on payment/start gets paid. */
    public interface Gateway {
        boolean pays(JsonObject payment);
    }

    /** Answers UNPAID; only tests install a gateway that pays. */
    public static Gateway gateway = p -> false;

    /** Date of feed items, chats and payments. */
    static final String STAMP = "dd-MM-yyyy HH:mm:ss";
    /** Where the files of the file store are served (any host works, this is the one the server hands out). */
    static final String FILE_BASE = "https://schoolportal.example/";

    interface Handler {
        void handle(Req req) throws Exception;
    }

    private static SchoolServer instance;

    JsonObject state;
    /** path (as requested, without the leading '/') -> content */
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private int nextId;

    /** Starts the stand-in once per JVM (binds 127.0.0.1:80 and :443) and returns it; later calls return the same. */
    public static synchronized SchoolServer start() {
        if (instance != null) {
            return instance;
        }
        SchoolServer server = new SchoolServer();
        server.reset();
        LoginHandlers.register(server);
        ChatHandlers.register(server);
        FeesHandlers.register(server);
        FeatureHandlers.register(server);
        ProfileHandlers.register(server);
        ClassworkHandlers.register(server);
        try {
            SSLContext tls = tlsContext();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", server::dispatch);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "school-server");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // The servers' dispatcher threads take the daemon flag of the thread that starts them, so they are
            // started from a daemon thread: the JVM can then end when the tests or the start are done.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (java.net.BindException e) {
            throw new IllegalStateException("The school server stand-in could not bind 127.0.0.1:80/443 (run as a user that may, and"
                    + " start it once per JVM: a second Robolectric sandbox loads its own copy of this class): " + e, e);
        } catch (Exception e) {
            throw new IllegalStateException("The school server stand-in could not start: " + e, e);
        }
        instance = server;
        return server;
    }

    /** Runs the stand-in alone (for a look with curl). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("School server stand-in listening on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.sleep(Long.MAX_VALUE);
    }

    private static SSLContext tlsContext() throws Exception {
        String path = System.getProperty("schoolserver.keystore", "target/tls/server.p12");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // Plain "TLS": under Robolectric Conscrypt is the first provider and SunJSSE's context would fail.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Puts the state back to the seed (dates filled in for today) and regenerates the file store. */
    public synchronized void reset() {
        try (InputStream in = SchoolServer.class.getResourceAsStream("/school.json")) {
            if (in == null) {
                throw new IllegalStateException("/school.json is not on the class path");
            }
            state = fillDates(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        nextId = 1;
        files.clear();
        for (JsonElement e : arr(state, "files")) {
            JsonObject f = e.getAsJsonObject();
            files.put("files/" + s(f, "name"), Generated.file(s(f, "name"), s(f, "color"), s(f, "text")));
        }
        for (JsonElement e : arr(state, "photos")) {
            JsonObject f = e.getAsJsonObject();
            files.put("photos/" + s(f, "folder") + "/" + s(f, "name"), Generated.png(s(f, "color")));
        }
        // Seeded submissions name files of the seed; each gets its own copy where uploads are kept.
        for (JsonElement e : arr(state, "submissions")) {
            JsonObject sub = e.getAsJsonObject();
            JsonArray stored = new JsonArray();
            for (JsonElement name : arr(sub, "files")) {
                String path = ClassworkHandlers.submissionPath(s(sub, "homeworkId"), s(sub, "pId"), name.getAsString());
                files.put(path, files.get("files/" + name.getAsString()));
                stored.add(of("fileName", name.getAsString(), "path", path));
            }
            sub.add("files", stored);
        }
    }

    /** The live state (a Gson tree): tests read what was stored, and may add to it. */
    public synchronized JsonObject state() {
        return state;
    }

    /** A file of the store by its path (e.g. "photos/gs_students/1001.JPG"), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void prefix(String pathPrefix, Handler handler) {
        prefixRoutes.put(pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Req req = new Req(exchange);
            Handler handler = routes.get(req.path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (req.path.startsWith(e.getKey())) {
                        handler = e.getValue();
                        break;
                    }
                }
            }
            synchronized (this) {
                if (handler != null) {
                    handler.handle(req);
                } else if (files.containsKey(req.path) && !req.method.equals("POST")) {
                    req.file(files.get(req.path));
                } else {
                    req.json(404, of("ResponseCode", "404", "ResponseMsg", "Not found: " + req.path));
                }
            }
        } catch (Exception e) {
            System.err.println("school server stand-in: " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            try {
                byte[] body = ("{\"ResponseCode\":\"500\",\"ResponseMsg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // One request and its answer.

    static final class Req {
        final HttpExchange exchange;
        final String method;
        /** decoded path without the leading '/' and without the payments host's "config/" */
        final String path;
        /** "config/" when the request came through the payments host's base path, else "" */
        final String base;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final boolean https;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getPath();
            p = p.startsWith("/") ? p.substring(1) : p;
            base = p.startsWith("config/") ? "config/" : "";
            path = p.substring(base.length());
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            https = exchange instanceof HttpsExchange;
        }

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** scheme://host of this request, for links back to the server */
        String origin(String defaultHost) {
            String host = header("Host");
            return (https ? "https://" : "http://") + (host.isEmpty() ? defaultHost : host);
        }

        /** The body as a JSON object (an empty object for an empty or non-object body). */
        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The parts of a multipart/form-data body. */
        List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            String type = header("Content-Type");
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return parts;
            }
            String boundary = type.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int end = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + 4);
                if (end < 0) {
                    break;
                }
                Part part = new Part();
                for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase(Locale.US);
                    if (lower.startsWith("content-disposition:")) {
                        part.name = headerParam(line, "name");
                        part.fileName = headerParam(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                part.data = Arrays.copyOfRange(body, headersEnd + 4, end);
                parts.add(part);
                pos = end + 2;
            }
            return parts;
        }

        /** A form field of a multipart body, or the query parameter of that name. */
        String field(List<Part> parts, String name) {
            for (Part p : parts) {
                if (name.equals(p.name) && p.fileName == null) {
                    return new String(p.data, StandardCharsets.UTF_8);
                }
            }
            return q(name);
        }

        void json(int status, JsonElement answer) throws IOException {
            send(status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }

        void html(int status, String html) throws IOException {
            send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        void text(int status, String text) throws IOException {
            send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        void file(byte[] data) throws IOException {
            send(200, contentType(path, data), data);
        }

        void redirect(String location, String html) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            html(302, html);
        }

        void send(int status, String type, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }
    }

    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String contentType(String name, byte[] data) {
        if (data.length > 8 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length > 4 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) {
            return "application/pdf";
        }
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------------------------
    // Lookups in the state.

    JsonObject school() {
        return state.getAsJsonObject("school");
    }

    JsonObject child(String pId) {
        for (JsonElement e : arr(state, "children")) {
            if (s(e.getAsJsonObject(), "pId").equals(pId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    boolean isSchoolDb(String instDbValue) {
        return s(school(), "instDbValue").equals(instDbValue);
    }

    boolean isFeesDb(String feesDbName) {
        return s(school(), "feesDbName").equals(feesDbName);
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** The attachment fields of a file of the store: its type (extension), name, URL and size text. */
    JsonObject fileEntry(String name) {
        byte[] data = files.get("files/" + name);
        JsonObject o = new JsonObject();
        o.addProperty("fileType", name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        o.addProperty("fileName", name);
        o.addProperty("url", FILE_BASE + "files/" + name);
        o.addProperty("fileSize", sizeText(data == null ? 0 : data.length));
        return o;
    }

    static String sizeText(int bytes) {
        return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
    }

    // ---------------------------------------------------------------------------------------------------------
    // JSON helpers.

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A string member, "" when missing or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An array member, added empty when missing. */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** An object member, added empty when missing. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            JsonObject n = new JsonObject();
            o.add(key, n);
            return n;
        }
        return e.getAsJsonObject();
    }

    /** A JSON object of string pairs: of("a", "1", "b", "2"). */
    static JsonObject of(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The {success, validationFailed, status, ...} object of the payments host's answers. */
    static JsonObject status(boolean success, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("validationFailed", !success);
        o.addProperty("status", success ? "OK" : "FAILED");
        if (!success) {
            o.addProperty("validationErrorMessage", error);
            o.addProperty("errorMessage", error);
        }
        return o;
    }

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Dates.

    static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    /** Parses a date-time (or a date, at midnight) in the pattern; null when it does not parse. */
    static LocalDateTime parse(String text, String pattern) {
        try {
            DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern, Locale.US);
            return pattern.contains("H") ? LocalDateTime.parse(text.trim(), f) : LocalDate.parse(text.trim(), f).atStartOfDay();
        } catch (Exception e) {
            return null;
        }
    }

    private static final Pattern DATE_TOKEN = Pattern.compile("\\{\\{(today|now|month|year)([+-]\\d+)?\\|([^}]+)}}");

    /** Fills the seed's date tokens {{base[+-n]|pattern}}: today +-days, now +-minutes, month +-months, year +-years. */
    static JsonElement fillDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(fillDates(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, fillDates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{{")) {
            Matcher m = DATE_TOKEN.matcher(e.getAsString());
            StringBuilder out = new StringBuilder();
            while (m.find()) {
                int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
                LocalDate today = LocalDate.now();
                LocalDateTime at;
                switch (m.group(1)) {
                    case "now":
                        at = LocalDateTime.now().withNano(0).plusMinutes(n);
                        break;
                    case "month":
                        at = today.withDayOfMonth(1).plusMonths(n).atStartOfDay();
                        break;
                    case "year":
                        at = today.withDayOfYear(1).plusYears(n).atStartOfDay();
                        break;
                    default:
                        at = today.plusDays(n).atStartOfDay();
                }
                m.appendReplacement(out, Matcher.quoteReplacement(at.format(DateTimeFormatter.ofPattern(m.group(3), Locale.US))));
            }
            m.appendTail(out);
            return new JsonPrimitive(out.toString());
        }
        return e;
    }
}
