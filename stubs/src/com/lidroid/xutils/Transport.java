/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the HTTP plumbing HttpUtils and BitmapUtils share, and the xUtils 3 stand-in too (not library API). */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Transport {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils2-stand-in");
        t.setDaemon(true);
        return t;
    });

    private Transport() {
    }

    public static void inBackground(Runnable task) {
        WORKERS.execute(task);
    }

    /** Callbacks always go through the main looper, never run on the worker. */
    public static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Opens a connection and sends the request. GET puts params in the query string; POST sends
     * them form-urlencoded (UTF-8), or multipart/form-data when any value is a File.
     * rangeFrom > 0 asks for the body from that byte on (resumed download).
     */
    public static HttpURLConnection open(String method, String url, List<Map.Entry<String, Object>> params,
            long rangeFrom) throws IOException {
        boolean post = "POST".equals(method);
        boolean multipart = false;
        for (Map.Entry<String, Object> p : params) {
            multipart |= p.getValue() instanceof File;
        }
        if (!post && !params.isEmpty()) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + formEncode(params);
        }
        try {
            url = new URI(url).toASCIIString(); // as xUtils' URIBuilder does: non-ASCII (a Chinese keyword) sent as UTF-8 %XX
        } catch (URISyntaxException e) {
            // left as it is
        }
        // A failed request is tried only once, unlike xUtils 2's HttpUtils, which by default
        // retries it up to three times.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        if (rangeFrom > 0) {
            conn.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
        }
        if (post) {
            String boundary = "----xUtilsStandIn" + System.nanoTime();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", multipart
                    ? "multipart/form-data; boundary=" + boundary
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                if (multipart) {
                    writeMultipart(out, boundary, params);
                } else {
                    out.write(formEncode(params).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return conn;
    }

    /** Throws HttpException(status, reason) unless the status is 2xx. */
    static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code < 200 || code > 299) {
            String reason = conn.getResponseMessage();
            throw new HttpException(code, reason != null ? reason : "HTTP " + code);
        }
    }

    public static byte[] readBody(HttpURLConnection conn) throws IOException, HttpException {
        checkStatus(conn);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            copy(in, buf);
        }
        return buf.toByteArray();
    }

    /** The body decoded with the Content-Type charset, UTF-8 if none. */
    public static String readText(HttpURLConnection conn) throws IOException, HttpException {
        byte[] body = readBody(conn);
        String charset = "UTF-8";
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    charset = part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return new String(body, charset);
    }

    /** Wraps anything thrown on the worker as the HttpException handed to onFailure. */
    static HttpException asHttpException(Exception e) {
        if (e instanceof HttpException) {
            return (HttpException) e;
        }
        HttpException wrapped = new HttpException(0, e.getMessage() != null ? e.getMessage() : e.toString());
        wrapped.initCause(e);
        return wrapped;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
    }

    private static String formEncode(List<Map.Entry<String, Object>> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object v = p.getValue();
            sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, String boundary,
            List<Map.Entry<String, Object>> params) throws IOException {
        for (Map.Entry<String, Object> p : params) {
            Object v = p.getValue();
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(p.getKey()).append('"');
            if (v instanceof File) {
                String type = URLConnection.guessContentTypeFromName(((File) v).getName());
                head.append("; filename=\"").append(((File) v).getName()).append("\"\r\nContent-Type: ")
                        .append(type != null ? type : "application/octet-stream");
            }
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (v instanceof File) {
                try (InputStream in = new FileInputStream((File) v)) {
                    copy(in, out);
                }
            } else if (v != null) {
                out.write(String.valueOf(v).getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
