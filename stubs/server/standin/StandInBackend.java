/*
 * Stand-in for the app's backend (NetConfig.head), which cannot be had here: a small server on the JDK's
 * built-in HTTP server, on 127.0.0.1. It answers the app's endpoints (Api) from in-memory state seeded
 * from stubs/server/seed.json, and serves the files the replies point at (Files). Security codes, which
 * the real backend sends by SMS, are printed in this server's log.
 *
 * Run: StandInBackend <port> [seed.json]   (port 0 = any free port)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInBackend {

    /** Default seed path, relative to the project root (the working directory of Maven runs and tests). */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static final Pattern DETAIL = Pattern.compile("detail/(news|case|product|activity|info|video|app)/(\\d+)\\.html");
    private static final Pattern BOOK = Pattern.compile("book/(\\d+)\\.pdf");
    private static final Pattern IMAGE = Pattern.compile("img/([a-z]+(-[0-9a-z]+)?)\\.png");
    private static final Pattern PAGE = Pattern.compile("html/([a-z]+)\\.html");
    private static final Pattern UPLOAD = Pattern.compile("upload/([A-Za-z0-9_]+\\.(jpg|png))");

    private static volatile boolean quiet;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final File seedFile;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());

    private StandInBackend(int port, File seedFile) throws IOException {
        this.seedFile = seedFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        api = new Api(base);
        reset();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Throwable t) {
                    t.printStackTrace();
                    try {
                        send(exchange, 500, "application/json; charset=utf-8",
                                gson.toJson(Api.m("code", 500, "message", String.valueOf(t))).getBytes(StandardCharsets.UTF_8));
                    } catch (IOException ignored) {
                        // headers already sent
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) seeded from the given file. */
    public static StandInBackend start(int port, File seedFile) throws IOException {
        return new StandInBackend(port, seedFile);
    }

    /** Starts a server seeded from the system property "standin.seed", else {@link #DEFAULT_SEED}. */
    public static StandInBackend start(int port) throws IOException {
        return start(port, new File(System.getProperty("standin.seed", DEFAULT_SEED)));
    }

    /** "http://127.0.0.1:<port>/" */
    public String base() {
        return base;
    }

    /** Drops every change (users, sessions, codes, favourites, history, sign-ins, uploads) and reloads the seed. */
    public void reset() {
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            api.reset(seed);
            images.clear();
            answers.clear();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed " + seedFile.getAbsolutePath(), e);
        }
    }

    /**
     * For tests of replies the seed never makes (a missing list, another code, a body that is not JSON):
     * until reset(), every request to this endpoint (e.g. "gethome") gets body, with HTTP 200.
     */
    public void answer(String endpoint, String body) {
        answers.put(endpoint, body);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Turns the request log off or on (the security-code lines are always printed). */
    public static void setQuiet(boolean q) {
        quiet = q;
    }

    /** The last security code made for (mobile, action "register"/"reset"), or null. */
    public String securityCode(String mobile, String action) {
        return api.securityCode(mobile, action);
    }

    /**
     * A copy of the user's record, or null when there is no such user. Keys: mobile, password (md5 hex),
     * nickname, city_id, email, image_url (absolute or ""), favourites (List of "category:item_id", oldest
     * first), history (List of keywords, newest first), signins (List of "activity_id:city_id").
     */
    public Map<String, Object> user(String mobile) {
        return api.userSnapshot(mobile);
    }

    /** The mobile of the user holding this ticket, or null when the ticket is not a live session. */
    public String sessionUser(String ticket) {
        return api.sessionUser(ticket);
    }

    /** Opens a session for an existing user as login does; returns its ticket, or null for no such user. */
    public String login(String mobile) {
        return api.openSession(mobile);
    }

    static void log(String line) {
        System.out.println("[stand-in backend] " + line);
        System.out.flush();
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Api.Req req = parse(ex);
        String answer = answers.get(path);
        if (answer != null) {
            send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> reply = api.call(path, req);
        if (reply != null) {
            if (!quiet) {
                log(ex.getRequestMethod() + " /" + path + " " + describe(req) + " -> " + reply.get("code"));
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = null;
        String type = null;
        Matcher m;
        if ((m = IMAGE.matcher(path)).matches() || "icon/ic_launcher.png".equals(path)) {
            String name = "icon/ic_launcher.png".equals(path) ? "red" : m.group(1);
            Integer color = api.color(name);
            if (color != null) {
                body = images.get(name);
                if (body == null) {
                    body = Files.png(color, 64, 64);
                    images.put(name, body);
                }
                type = "image/png";
            }
        } else if ((m = DETAIL.matcher(path)).matches()) {
            String html = api.detailHtml(m.group(1), m.group(2));
            if (html != null) {
                body = html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
        } else if ((m = PAGE.matcher(path)).matches()) {
            String html = api.page(m.group(1));
            if (html != null) {
                body = html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
        } else if ((m = BOOK.matcher(path)).matches()) {
            String[] lines = api.bookPdf(m.group(1));
            if (lines != null) {
                body = Files.pdf(lines);
                type = "application/pdf";
            }
        } else if ((m = UPLOAD.matcher(path)).matches()) {
            body = api.upload(m.group(1));
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        if (!quiet) {
            log(ex.getRequestMethod() + " /" + path + " -> " + (body == null ? 404 : 200));
        }
        if (body == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: /" + path).getBytes(StandardCharsets.UTF_8));
        } else {
            sendFile(ex, type, body);
        }
    }

    private static String describe(Api.Req req) {
        StringBuilder sb = new StringBuilder(req.params.toString());
        for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
            sb.append(" ").append(f.getKey()).append("=<").append(f.getValue().length).append(" bytes>");
        }
        if (!req.ticketHeader.isEmpty()) {
            sb.append(" ticket-header=").append(req.ticketHeader);
        }
        return sb.toString();
    }

    /** Query string, then the body: url-encoded form or multipart/form-data. A "ticket" header is kept too. */
    private static Api.Req parse(HttpExchange ex) throws IOException {
        Api.Req req = new Api.Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, req.params);
        }
        String header = ex.getRequestHeaders().getFirst("ticket");
        if (header != null) {
            req.ticketHeader = header;
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return req;
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, contentType, req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String contentType, Api.Req req) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) {
            return;
        }
        byte[] delimiter = ("--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
            marks.add(i);
        }
        for (int k = 0; k + 1 < marks.size(); k++) {
            int start = marks.get(k) + delimiter.length;
            int end = marks.get(k + 1);
            // part = CRLF headers CRLF CRLF content CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > end) {
                continue;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = end - 2 >= contentStart ? end - 2 : contentStart; // strip the CRLF before the delimiter
            Matcher nm = NAME.matcher(headers);
            if (!nm.find()) {
                continue;
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            if (FILENAME.matcher(headers).find()) {
                req.files.put(nm.group(1), content);
            } else {
                req.params.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** A file, honouring one "Range: bytes=a-b" (downloads resume). */
    private static void sendFile(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int from;
            int to;
            if (m.group(1).isEmpty()) { // last n bytes
                from = Math.max(0, body.length - Integer.parseInt(m.group(2)));
                to = body.length - 1;
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
            }
            if (from >= body.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(body, from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, body);
    }

    // ------------------------------------------------------------------ command line

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : System.getProperty("standin.seed", DEFAULT_SEED));
        StandInBackend backend = start(port, seed);
        log("serving " + backend.base() + " (seed " + seed.getPath() + "); Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
