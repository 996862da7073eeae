/* Stand-in for xUtils 3 (org.xutils), which no registry serves: only the members this app calls. */
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lidroid.xutils.Transport;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/** Loads an image over HTTP off the main thread and sets it on the main thread; no caching. */
public final class ImageManager {

    ImageManager() {
    }

    /** On failure the view is left as it is. */
    public void bind(final ImageView view, final String url) {
        Transport.inBackground(() -> {
            HttpURLConnection conn = null;
            try {
                conn = Transport.open("GET", url, Collections.<Map.Entry<String, Object>>emptyList(), 0);
                final byte[] bytes = Transport.readBody(conn);
                Transport.onMain(() -> {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // leave the view as it is
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
