/* Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here): lets the app's code run; it speaks nothing. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    /** Takes the app id ("appid=...") and connects to nothing. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
