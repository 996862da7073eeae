/* Stand-in for the ShareSDK sharing/sign-in service (can't be had here): lets the app's code run; it shares nothing. */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

    private ShareSDK() {
    }

    /**
     * Does nothing, unlike ShareSDK, whose initSDK initializes the SDK.
     */
    public static void initSDK(Context context) {
    }
}
