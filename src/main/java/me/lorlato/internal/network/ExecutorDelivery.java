/*
 * Posts each response or error to the Handler's thread. There the request's delivery method runs
 * first, and then finish reports the request to its queue.
 */
package me.lorlato.internal.network;

import android.os.Handler;

/**
 * Delivers on the handler's thread, then finishes the request.
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler handler;

    public ExecutorDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public <T> void postResponse(final Request2<T> request, final T response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // finish runs only after the callback returns, so if the callback throws, finish
                // is not reached.
                request.deliverResponse(response);
                request.finish("done");
            }
        });
    }

    @Override
    public void postError(final Request2<?> request, final KiipException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
                request.finish("done");
            }
        });
    }
}
