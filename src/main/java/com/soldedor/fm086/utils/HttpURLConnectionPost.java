/*
 * Uploads a recorded audio file together with user fields as a multipart/form-data POST. The text
 * parts, the file part and the closing boundary are written by hand over a chunked stream.
 * Progress goes to the UploadUtil listener when one is set. The finally block always reports the
 * outcome, both through onUploadDone and through the broadcast.
 */
package com.soldedor.fm086.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 意见反馈的语音上传：multipart/form-data 提交录音文件，结束后发广播 "yijianfankui"，
 * 附带 YESorNO = "YES"（服务器返回 status=success）或 "NO"。
 */
public class HttpURLConnectionPost {

    public static final String UPLOAD_URL = "https://www.appserver.example/App/UploadAudio";
    /**
     * Fixed when the class loads, so it is the same for every upload in one process run.
     */
    private static final String BOUNDARY = "----fm086voice" + System.currentTimeMillis();
    private static final String CRLF = "\r\n";

    /**
     * 在工作线程里调用。filePath 为录音文件，duration 为秒数；返回响应正文。
     */
    public static String PostUtils(String filePath, Context context, String duration) throws Exception {
        // LinkedHashMap keeps insertion order, so the parts are sent in the order they are put
        // here.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("compid", BaseApplication.userId + "");
        fields.put("rcode", BaseApplication.userRcode);
        fields.put("duration", duration);
        fields.put("srcVal", "ANDROID");
        fields.put("mobile", BaseApplication.userMobile);
        fields.put("domain", "耐材词典");
        fields.put("uploadtime", Utils.getCurrentTime2());
        File file = new File(filePath);
        // May be null; every use below checks for it.
        UploadUtil.OnUploadProcessListener listener = UploadUtil.getInstance().listener();

        // These are the values the listener receives if the request fails before a response code
        // is read.
        int code = -1;
        String result = null;
        boolean success = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Chunked mode sends the body without knowing its total length and without buffering
            // all of it first.
            conn.setChunkedStreamingMode(8192);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> e : fields.entrySet()) {
                // Each text part is the boundary line, its headers, a blank line, then the value
                // and CRLF; a null value is sent as empty.
                out.write(("--" + BOUNDARY + CRLF
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
                        + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                        + (e.getValue() == null ? "" : e.getValue()) + CRLF).getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + CRLF
                    + "Content-Disposition: form-data; name=\"filename\"; filename=\"" + file.getName() + "\"" + CRLF
                    + "Content-Type: audio/mpeg" + CRLF + CRLF).getBytes("UTF-8"));
            if (listener != null) {
                listener.initUpload((int) file.length());
            }
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            int sent = 0;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                if (listener != null) {
                    // sent is cumulative; e.g. a 10000-byte file reports 4096, 8192, then 10000.
                    listener.onUploadProcess(sent);
                }
            }
            in.close();
            // The CRLF ends the file data before the final boundary, which is marked by the
            // trailing two dashes.
            out.write((CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
            out.close();

            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                result = PostUtils.readAll(conn.getInputStream(), "UTF-8");
                // success is true only for HTTP 200 with a JSON body whose status is exactly
                // "success"; any other code leaves result null.
                success = "success".equals(JSON.parseObject(result).getString("status"));
            }
            conn.disconnect();
        } catch (Exception e) {
            // The error text is kept for onUploadDone, and the exception is rethrown to the
            // caller.
            result = e.toString();
            throw e;
        } finally {
            if (listener != null) {
                listener.onUploadDone(code, result);
            }
            // Sent on success and on failure alike.
            context.sendBroadcast(new Intent("yijianfankui").putExtra("YESorNO", success ? "YES" : "NO"));
        }
        return result;
    }
}
