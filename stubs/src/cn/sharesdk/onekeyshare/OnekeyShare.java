/* Stand-in for the ShareSDK sharing/sign-in service (can't be had here): lets the app's code run; it shares nothing. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** The one-key share dialog: shows nothing; the share completes at once. */
public class OnekeyShare {

    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    /**
     * This setter and the ones around it drop their values, whereas OnekeyShare builds the shared
     * content from them.
     */
    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Posts to the main looper the callback's onComplete(platform, Platform.ACTION_SHARE, empty map). */
    public void show(Context context) {
        // No platform dialog opens, unlike OnekeyShare.
        final PlatformActionListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new Platform(), Platform.ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }
}
