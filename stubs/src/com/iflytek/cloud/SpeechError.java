/* Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here): lets the app's code run; it speaks nothing. */
package com.iflytek.cloud;

public class SpeechError {

    private final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
