/* Stand-in for xUtils 3 (org.xutils), which no registry serves: only the members this app calls. */
package org.xutils.common;

public interface Callback {

    /** Called on the main looper: onSuccess or onError, then onFinished. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback: ex was thrown by onSuccess itself. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
