/*
 * A single shared holder for one upload listener. Whoever registers last replaces the previous
 * listener, and upload code reads it back through the package-private listener() accessor.
 */
package com.soldedor.fm086.utils;

/**
 * 上传进度监听的持有者（单例）。语音上传（HttpURLConnectionPost）把文件大小、进度和结果报给这里登记的监听器。
 */
public class UploadUtil {

    private static final UploadUtil INSTANCE = new UploadUtil();

    /**
     * volatile, so a listener set on one thread is seen by the upload thread that reads it.
     */
    private volatile OnUploadProcessListener listener;

    private UploadUtil() {
    }

    public static UploadUtil getInstance() {
        return INSTANCE;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.listener = listener;
    }

    OnUploadProcessListener listener() {
        return listener;
    }

    /** 上传过程回调（在上传线程里调用）。 */
    public interface OnUploadProcessListener {
        /** 上传结束：HTTP 响应码与响应正文（失败时为错误信息）。 */
        void onUploadDone(int responseCode, String message);

        /** 已上传的字节数。 */
        void onUploadProcess(int uploadSize);

        /** 开始上传，文件字节数。 */
        void initUpload(int fileSize);
    }
}
