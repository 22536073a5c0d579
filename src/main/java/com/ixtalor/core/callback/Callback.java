package com.ixtalor.core.callback;

/**
 * Callback types shared by the SDK: a plain value callback and the request callbacks of
 * ClientRequest.
 */
public interface Callback {

    interface Callable<T> {
        void call(T result);
    }

    interface CommonCallback<R> extends Callback {
        void onSuccess(R result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);
    }

    /**
     * prepare turns the raw answer into the result before onSuccess gets it; it runs off the main
     * thread.
     */
    interface PrepareCallback<P, R> extends CommonCallback<R> {
        R prepare(P raw) throws Throwable;
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
