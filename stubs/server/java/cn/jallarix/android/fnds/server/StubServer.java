/*
 * Stand-in for the app's backend server (test/dev only), on the JDK's com.sun.net.httpserver:
 * lifecycle, routing, request parsing (query, form, multipart, JSON body) and GET /files/...
 * The endpoints themselves are in Api, the data in Store.
 *
 * Start: StubServer.start(port, dataDir) / StubServer.startFresh(port) / main [port] [dataDir].
 * The seed data is read from stubs/server/seed relative to the working directory (the project root).
 */
package cn.jallarix.android.fnds.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Runs an HTTP server on the loopback address that serves stored files under /files/ directly and
 * sends every other path to a handler registered by Api, answering in JSON with a code and msg on
 * errors. A data folder without users.json is first filled from the seed, and startFresh deletes
 * its temporary folder on stop. Handlers run on four daemon threads but under the store's lock, so
 * two handlers do not touch the records at the same time.
 */
public final class StubServer {
    private static final Path SEED = Paths.get("stubs/server/seed");
    /** The collection file whose presence means a data folder already holds data. */
    private static final String MARKER = "users.json";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new java.util.concurrent.ConcurrentHashMap<>();
    private final Path dataDir;
    private final boolean deleteOnStop;

    private StubServer(int port, Path dataDir, boolean deleteOnStop) throws IOException {
        this.dataDir = dataDir;
        this.deleteOnStop = deleteOnStop;
        Files.createDirectories(dataDir);
        if (!Files.exists(dataDir.resolve(MARKER))) copy(SEED, dataDir);
        this.store = new Store(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        new Api(store, url()).register(routes);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port with data kept in dataDir; an empty dataDir gets the seed first. */
    public static StubServer start(int port, Path dataDir) {
        try {
            return new StubServer(port, dataDir, false);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts with a fresh temporary copy of the seed (for tests); stop() deletes it. */
    public static StubServer startFresh(int port) {
        try {
            return new StubServer(port, Files.createTempDirectory("stub-data"), true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (deleteOnStop) delete(dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Path dataDir() {
        return dataDir;
    }

    /** Test hook: the fields of the last request to a route (its path id under "id"), or null. */
    public Map<String, String> lastRequest(String route) {
        return lastRequests.get(route);
    }

    /** Usage: [port=18765] [dataDir=target/stub-data] */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        Path dir = Paths.get(args.length > 1 ? args[1] : "target/stub-data");
        StubServer s = start(port, dir);
        System.out.println("Stub server serving " + s.url() + " (data: " + dir.toAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(1));
                return;
            }
            Api.Req q = parse(ex);
            String route = path.replaceAll("^/+|/+$", "");
            Api.Handler h = routes.get(route);
            int slash = route.lastIndexOf('/');
            // A path with no exact route falls back to its parent route, with the last segment as
            // id: with a route "birds" registered, "/birds/7/" becomes route "birds" and id "7",
            // while an exact route "birds/7" would win.
            if (h == null && slash > 0 && routes.containsKey(route.substring(0, slash))) {
                h = routes.get(route.substring(0, slash));
                q.id = route.substring(slash + 1);
            }
            String answer;
            int status = 200;
            if (h == null) {
                status = 404;
                answer = Json.write(Json.obj("code", 404, "msg", "接口不存在: " + path));
            } else {
                Map<String, String> seen = new HashMap<>(q.p);
                if (q.id != null) seen.put("id", q.id);
                lastRequests.put(q.id == null ? route : route.substring(0, slash), seen);
                try {
                    synchronized (store) { // answers hold live records: written out under the lock
                        answer = Json.write(h.handle(q));
                    }
                } catch (Api.Refused r) {
                    answer = Json.write(Json.obj("code", 500, "msg", r.getMessage()));
                }
            }
            send(ex, status, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8",
                    Json.write(Json.obj("code", 500, "msg", "服务器内部错误: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Api.Req parse(HttpExchange ex) throws IOException {
        Api.Req q = new Api.Req();
        form(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/")) {
            multipart(body, boundary(ex.getRequestHeaders().getFirst("Content-Type")), q);
        } else if (type.contains("json")) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(new String(body, StandardCharsets.UTF_8))).entrySet())
                q.p.put(String.valueOf(e.getKey()), Store.str(e.getValue()));
        } else {
            form(new String(body, StandardCharsets.UTF_8), q.p);
        }
        return q;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary="))
                return piece.substring(9).replaceAll("^\"|\"$", "");
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    /** Splits a multipart/form-data body: parts with a filename become files, others text. */
    private static void multipart(byte[] body, String boundary, Api.Req q) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter followed by "--" ends the body. Otherwise the two bytes after it are
            // skipped as its CRLF, and next - 2 below drops the CRLF that comes before the
            // following delimiter.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int he = indexOf(body, headEnd, start);
            if (he < 0) break;
            int next = indexOf(body, delim, he + 4);
            if (next < 0) break;
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) q.parts.add(new Api.Part(name, file, data));
            else if (name != null) q.p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replaceAll("^\"|\"$", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- files ----

    /** rel is the decoded request path without its leading "/", e.g. "files/birds/b1_1.png". */
    private void serveFile(HttpExchange ex, String rel) throws IOException {
        Path root = dataDir.resolve("files").toAbsolutePath().normalize();
        Path f = dataDir.resolve(rel).toAbsolutePath().normalize();
        // Because the path is normalized first, a rel such as files/../users.json resolves outside
        // the files folder and gets the same 404 as a missing file.
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, "application/json;charset=UTF-8",
                    Json.write(Json.obj("code", 404, "msg", "文件不存在")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- seed ----

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void delete(Path dir) {
        try (Stream<Path> all = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.deleteIfExists(p);
        } catch (IOException ignored) {
        }
    }
}
