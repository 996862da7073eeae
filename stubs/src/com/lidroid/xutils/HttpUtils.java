/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls. */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * HTTP over HttpURLConnection on a background thread; every callback is posted to the main looper.
 * The result of send is the body as a String (whatever T the callback declares).
 */
public class HttpUtils {

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * No onStart call comes before the request, and nothing is returned to cancel it, unlike
     * xUtils, whose send returns an HttpHandler.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
            final RequestCallBack<T> callBack) {
        final List<Map.Entry<String, Object>> fields = params == null
                ? Collections.<Map.Entry<String, Object>>emptyList()
                : new ArrayList<>(params.getBodyParams());
        Transport.inBackground(() -> {
            HttpURLConnection conn = null;
            try {
                conn = Transport.open(method.name(), url, fields, 0);
                @SuppressWarnings("unchecked")
                T body = (T) Transport.readText(conn);
                succeed(callBack, body);
            } catch (Exception e) {
                fail(callBack, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * GETs url into the file target (parent dirs created), reporting onLoading(total, current, false)
     * as bytes arrive. autoResume continues an existing partial file with a Range request;
     * autoRename is ignored (the file keeps the target name).
     */
    public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
            final RequestCallBack<File> callBack) {
        // As with send, onStart never fires, onCancelled never fires, and no HttpHandler comes
        // back that could stop the download.
        Transport.inBackground(() -> {
            HttpURLConnection conn = null;
            try {
                File file = new File(target);
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long have = autoResume && file.isFile() ? file.length() : 0;
                conn = Transport.open("GET", url, Collections.<Map.Entry<String, Object>>emptyList(), have);
                if (have > 0 && conn.getResponseCode() == 416) {
                    succeed(callBack, file); // range past the end: already complete
                    return;
                }
                Transport.checkStatus(conn);
                boolean append = conn.getResponseCode() == 206;
                long current = append ? have : 0;
                long length = conn.getContentLengthLong();
                final long total = length < 0 ? -1 : current + length;
                long step = total > 0 ? Math.max(total / 100, 1) : 65536;
                long reported = -1;
                byte[] chunk = new byte[8192];
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        out.write(chunk, 0, n);
                        current += n;
                        if (current - reported >= step) {
                            reported = current;
                            progress(callBack, total, current);
                        }
                    }
                }
                if (reported != current) {
                    progress(callBack, total, current);
                }
                succeed(callBack, file);
            } catch (Exception e) {
                fail(callBack, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private static void progress(final RequestCallBack<?> callBack, final long total, final long current) {
        if (callBack != null) {
            Transport.onMain(() -> callBack.onLoading(total, current, false));
        }
    }

    private static <T> void succeed(final RequestCallBack<T> callBack, final T result) {
        if (callBack != null) {
            Transport.onMain(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
        }
    }

    private static void fail(final RequestCallBack<?> callBack, Exception e) {
        final HttpException error = Transport.asHttpException(e);
        if (callBack != null) {
            Transport.onMain(() -> callBack.onFailure(error, error.getMessage()));
        }
    }
}
