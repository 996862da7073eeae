/* Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here): lets the app's code run; it speaks nothing. */
package com.iflytek.sunflower;

import android.content.Context;

/** Usage statistics: records nothing. */
public final class FlowerCollector {

    private FlowerCollector() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
