/* Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here): lets the app's code run; it speaks nothing. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    /** The listener hears success (0) on the main looper. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** Accepted and ignored. */
    public void setParameter(String key, String value) {
    }

    /**
     * Posts to the main looper onSpeakBegin, then onCompleted(null) (speaking completed).
     * @return 0 (success)
     */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        // No audio plays and no buffer or progress events arrive, unlike iFlytek's synthesizer.
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakBegin();
                }
            });
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(null);
                }
            });
        }
        return 0;
    }

    /** Drops the callbacks of a speech not yet delivered. */
    public void stopSpeaking() {
        // This also drops an onInit that has not been delivered yet, because init and speech share
        // one handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
