/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/** Loads an image over HTTP off the main thread and sets it on the main thread; no caching. */
public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    /** Accepted and ignored: this stand-in keeps no cache. */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    /** On failure the view is left as it is. */
    public void display(ImageView view, String uri) {
        display(view, uri, null);
    }

    /** Shows the config's loading drawable now, and its load-failed drawable (if any) on failure. */
    public void display(final ImageView view, final String uri, BitmapDisplayConfig config) {
        final Drawable failed = config == null ? null : config.getLoadFailedDrawable();
        if (config != null && config.getLoadingDrawable() != null) {
            view.setImageDrawable(config.getLoadingDrawable());
        }
        Transport.inBackground(() -> {
            byte[] data = null;
            HttpURLConnection conn = null;
            try {
                conn = Transport.open("GET", uri, Collections.<Map.Entry<String, Object>>emptyList(), 0);
                data = Transport.readBody(conn);
            } catch (Exception e) {
                // leave data null: show the failure drawable, if any
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final byte[] bytes = data;
            Transport.onMain(() -> {
                Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    // Nothing checks whether the view still wants this uri, so in a recycled list
                    // row a slow earlier load can replace a later image; xUtils cancels a view's
                    // older load.
                    view.setImageBitmap(bitmap);
                } else if (failed != null) {
                    view.setImageDrawable(failed);
                }
            });
        });
    }
}
