/* Stand-in for xUtils 3 (org.xutils), which no registry serves: only the members this app calls. */
package org.xutils;

import com.lidroid.xutils.Transport;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP over HttpURLConnection on a background thread; callbacks are posted to the main looper.
 * The result is the body as a String; a non-2xx status reaches onError as an HttpException.
 */
public final class HttpManager {

    HttpManager() {
    }

    /**
     * Returns void, unlike xUtils 3, whose request returns a Callback.Cancelable.
     */
    public <T> void request(final HttpMethod method, RequestParams params, final Callback.CommonCallback<T> callback) {
        final String url = params.getUri();
        final List<Map.Entry<String, Object>> fields = new ArrayList<>(params.getBodyParams());
        Transport.inBackground(() -> {
            HttpURLConnection conn = null;
            try {
                conn = Transport.open(method.name(), url, fields, 0);
                @SuppressWarnings("unchecked")
                final T result = (T) Transport.readText(conn);
                Transport.onMain(() -> {
                    try {
                        callback.onSuccess(result);
                    } catch (Throwable t) {
                        callback.onError(t, true);
                    } finally {
                        callback.onFinished();
                    }
                });
            } catch (final Exception e) {
                Transport.onMain(() -> {
                    try {
                        callback.onError(e, false);
                    } finally {
                        callback.onFinished();
                    }
                });
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
