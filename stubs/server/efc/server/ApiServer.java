/*
 * Stand-in for the app's backend at https://api.service.example (and its page and image hosts), which
 * cannot be had: a small HTTP server on the loopback address that answers the app's API paths with the
 * {status, code, codeMsg, data} envelope from in-memory data seeded at start (see Store). SMS codes
 * are printed to System.out instead of being sent; uploads are served back under /files/, and the web
 * pages under /page, /article/<id> and /user/aboutus.html.
 */
package efc.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    interface Handler {
        Object handle(Req q);
    }

    /** Ends a request with a failure envelope; code 2024 means "not logged in". */
    static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    static class Upload {
        String filename, type;
        byte[] data;
    }

    /** One request: its path, its query / form / multipart text values and its file parts. */
    class Req {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        String s(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The caller's user id, or null when anonymous or the session is unknown. */
        Integer uid() {
            return store.sessions.get(s("userCode"));
        }

        Store.User me() {
            Integer id = uid();
            if (id == null || store.users.get(id) == null) throw new ApiError(2024, "请先登录", null);
            return store.users.get(id);
        }
    }

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<>();
    final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** Binds 127.0.0.1:port (0 = any free port) and seeds the data; start() begins serving. */
    public ApiServer(int port) {
        try {
            front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        store = new Store(getBaseUrl());
        new AccountApi(this).register();
        new SocialApi(this).register();
        new ContentApi(this).register();
    }

    public ApiServer start() {
        http.start();
        Thread door = new Thread(this::frontDoor, "api-server-front");
        door.setDaemon(true);
        door.start();
        System.out.println("[api-server] listening on " + getBaseUrl());
        return this;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The latest SMS code made for the phone (any mode), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    /** Makes /version/check offer an update to clients older than version (0 optional, 1 forced). */
    public void setLatestVersion(String version, int updateType, String updateMsg) {
        synchronized (store) {
            store.latestVersion = version;
            store.updateType = updateType;
            store.updateMsg = updateMsg == null ? "" : updateMsg;
        }
    }

    public static void main(String[] args) {
        new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---- envelopes and pages

    static Map<String, Object> envelope(int status, int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("code", code);
        m.put("codeMsg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return envelope(0, 0, "", data);
    }

    static ApiError fail(String msg) {
        return new ApiError(1, msg, null);
    }

    /** A page of the list by pageNum (1-based) and pageSize; past the end the list is empty. */
    static Map<String, Object> page(List<?> all, Req q, int defSize) {
        int size = Math.max(1, q.i("pageSize", defSize));
        int num = Math.max(1, q.i("pageNum", 1));
        int from = (int) Math.min((long) (num - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        int pages = (all.size() + size - 1) / size;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pageNum", num);
        m.put("pageSize", size);
        m.put("recordCount", all.size());
        m.put("totalPage", pages);
        m.put("pageCount", pages);
        m.put("startRecord", from);
        m.put("recordList", new ArrayList<>(all.subList(from, to)));
        return m;
    }

    // ---- HTTP plumbing

    /*
     * The JDK server reads a request line like "GET //device" as a host name with an empty path and
     * answers 404 before any handler runs. So the public port is this front door: it folds the
     * leading slashes of each request line into one, asks for "Connection: close" (one request per
     * connection, so every request line passes here) and relays the bytes to the JDK server.
     */
    private void frontDoor() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException | RejectedExecutionException e) {
                // closed by stop()
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last4 = 0;
            for (int b; last4 != 0x0d0a0d0a && (b = in.read()) >= 0; ) {
                head.write(b);
                last4 = (last4 << 8) | b;
            }
            if (last4 != 0x0d0a0d0a) return;
            String h = new String(head.toByteArray(), StandardCharsets.ISO_8859_1)
                    .replaceFirst("^(\\S+ )/{2,}", "$1/")
                    .replaceAll("(?im)^connection:[^\\r\\n]*\\r\\n", "");
            h = h.substring(0, h.length() - 2) + "Connection: close\r\n\r\n";
            OutputStream toBack = back.getOutputStream();
            toBack.write(h.getBytes(StandardCharsets.ISO_8859_1));
            toBack.flush();
            pool.execute(() -> {
                try {
                    copy(in, toBack);
                } catch (IOException ignored) {
                    // the exchange is over
                }
            });
            copy(back.getInputStream(), c.getOutputStream());
        } catch (IOException | RejectedExecutionException ignored) {
            // the client or the server went away
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Req q = parse(ex, path);
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            // the app's web pages: /page?id=&type=, /article/<id>?type= and /user/aboutus.html?articleId=
            boolean article = path.matches("/article/\\d+"), about = path.equals("/user/aboutus.html");
            if (article) q.params.put("id", path.substring("/article/".length()));
            if (about) q.params.put("id", q.s("articleId"));
            if (path.equals("/page") || article || about) {
                String html;
                synchronized (store) {
                    html = ContentApi.webPage(store, q);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler handler = routes.get(path);
            Object body;
            int httpStatus = 200;
            if (handler == null) {
                httpStatus = 404;
                body = envelope(1, 404, "接口不存在", null);
            } else {
                synchronized (store) {
                    try {
                        body = handler.handle(q);
                    } catch (ApiError e) {
                        body = envelope(1, e.code, e.getMessage(), e.data);
                    }
                }
            }
            send(ex, httpStatus, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] body = gson.toJson(envelope(1, 500, "服务器错误：" + e, null)).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", body);
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type;
        synchronized (store) {
            data = store.files.get(name);
            type = store.fileTypes.get(name);
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private Req parse(HttpExchange ex, String path) throws IOException {
        Req q = new Req(path);
        decodeForm(ex.getRequestURI().getRawQuery(), q.params);
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
                multipart(body, boundary.group(1), q);
            } else {
                decodeForm(new String(body, StandardCharsets.UTF_8), q.params);
            }
        }
        return q;
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(urlDecode(key), urlDecode(value));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body into text values and file parts. */
    private static void multipart(byte[] body, String boundary, Req q) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name");
            String filename = headerAttr(head, "filename");
            if (name != null && filename != null) {
                Upload u = new Upload();
                u.filename = filename;
                Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                u.type = t.find() ? t.group(1) : "application/octet-stream";
                u.data = data;
                q.files.put(name, u);
            } else if (name != null) {
                q.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }
}
