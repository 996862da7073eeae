/*
 * Sends a form-encoded POST and returns the response body as a string, or null on any failure or
 * non-200 status. submitPostData builds the body and writes it with a fixed length. It then hands
 * the response stream to readAll, which buffers it fully and decodes it in the same charset the
 * request used. The network I/O blocks, so callers run it off the main thread.
 */
package com.soldedor.fm086.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST（application/x-www-form-urlencoded），在工作线程里调用。
 */
public class PostUtils {

    /** 提交 params，返回响应正文；网络错误或非 200 时返回 null。 */
    public static String submitPostData(String url, Map<String, String> params, String encoding) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow the map's iteration order, with '&' only between entries; e.g. {a=1,
            // b=x y} in UTF-8 gives a=1&b=x+y, and a null value gives an empty value (a=).
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), encoding));
            }
            byte[] data = body.toString().getBytes(encoding);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
            // A fixed length sends Content-Length up front and streams the bytes without buffering
            // them.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // Any other status, including other 2xx codes, yields null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(conn.getInputStream(), encoding);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String readAll(InputStream in, String encoding) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Collects raw bytes and decodes them once at the end, so a multi-byte character split
        // across two 4096-byte reads stays intact.
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toString(encoding);
    }
}
