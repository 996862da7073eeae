/* Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here): lets the app's code run; it speaks nothing. */
package com.iflytek.cloud;

public interface InitListener {

    /** @param code 0 on success */
    void onInit(int code);
}
