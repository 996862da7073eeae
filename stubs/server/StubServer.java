/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on the JDK's
 * HTTP server, data in memory, seeded from seed.json. It listens on 127.0.0.1:80 and, with a
 * self-signed certificate, on :443; the app's JVM sends every host the code names here (stubs/hosts).
 * The host is ignored: a route is the path, without case and with doubled slashes made single.
 *
 * Usage: java StubServer <seed.json> <keystore.p12> <password>
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One request: its path, its query and form fields, and its uploaded files. */
    public static class Req {
        public String path;
        public String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** A reply that is not JSON: a content type and bytes. */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static final Map<String, Function<Req, Object>> routes = new HashMap<>();
    public static JSONObject seed;

    public static void route(String path, Function<Req, Object> handler) {
        routes.put(path.toLowerCase(), handler);
    }

    public static JSONObject reply(String status, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("Msg", msg);
        return o;
    }

    public static JSONObject ok(Object data) {
        JSONObject o = reply("success", "成功");
        o.put("data", data);
        return o;
    }

    public static JSONObject fail(String msg) {
        return reply("error", msg);
    }

    public static void main(String[] args) throws Exception {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        Account.register();
        Mine.register();
        Dictionary.register();
        Vocabulary.register();
        WordHelp.register();
        Orders.register();
        Feedback.register();
        Portal.register();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StubServer::handle);
        http.start();

        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        https.start();
        System.out.println("stub server ready");
    }

    /** Parameters that carry a password or a session code: the server takes them over https only. */
    static final Set<String> SECRETS = Set.of("rcode", "password", "pwd", "NewPassWord", "oldpw", "newpw");

    static void handle(HttpExchange ex) throws IOException {
        Object result;
        int code = 200;
        try {
            Req req = parse(ex);
            Function<Req, Object> handler = routes.get(req.path);
            if (!(ex instanceof HttpsExchange) && !Collections.disjoint(req.params.keySet(), SECRETS)) {
                code = 403;
                result = fail("credentials over plain http");
            } else if (handler == null) {
                code = 404;
                result = fail("no such path: " + req.path);
            } else {
                synchronized (StubServer.class) {
                    result = handler.apply(req);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            result = fail(String.valueOf(e));
        }
        byte[] body;
        String type;
        if (result instanceof Raw) {
            type = ((Raw) result).type;
            body = ((Raw) result).body;
        } else if (result instanceof String) {
            type = "text/html; charset=utf-8";
            body = ((String) result).getBytes(StandardCharsets.UTF_8);
        } else {
            type = "application/json; charset=utf-8";
            body = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath().replaceAll("/+", "/").toLowerCase();
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] body, String boundary, Req req) {
        // ISO-8859-1 keeps one char per byte, so file bytes survive the split
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                req.files.put(name, bytes);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static String attr(String head, String key) {
        int at = head.indexOf(key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 2;
        return head.substring(start, head.indexOf('"', start));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The rows of one seed table, as a live list that the handlers change. */
    public static JSONArray table(String name) {
        JSONArray rows = seed.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            seed.put(name, rows);
        }
        return rows;
    }
}
