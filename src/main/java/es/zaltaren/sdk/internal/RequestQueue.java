/*
 * Runs asynchronous fetches one at a time in arrival order. Requests are appended to a list and
 * only the head executes, with busy marking that one is in flight. The handler that enqueue wraps
 * around each caller's handler removes the head and clears busy when the fetch reports back. It
 * then forwards the result and starts the next request.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.List;

public class RequestQueue {
    public final List<QueuedRequest> pendingRequests;
    public boolean busy;

    public RequestQueue() {
        this.pendingRequests = new ArrayList<>();
        this.busy = false;
    }

    /**
     * Does nothing while a request is in flight or when the list is empty; the head stays in the
     * list until its wrapping handler removes it.
     */
    public final void processNext() {
        synchronized (this) {
            if (this.busy) {
                return;
            }
            synchronized(this) {
                if (this.pendingRequests.isEmpty()) {
                    return;
                }

                this.busy = true;
                QueuedRequest req = this.pendingRequests.get(0);
                // The fetch starts while the queue's lock is held, so a fetcher that reports back
                // synchronously re-enters the lock on the same thread, which Java monitors allow.
                req.fetcher.execute(req.context, req.permissions, req.fetchParams, req.handler);
            }
        }
    }

    public <T> void enqueue(NetworkSettings fetchParams, final Handler<? super T> callback, Fetcher<T> fetcher, String[] permissions, Context context) {
        Handler<T> handler = new Handler<T>() {
            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                RequestQueue requestque = RequestQueue.this;
                synchronized(requestque) {
                    if (!requestque.pendingRequests.isEmpty()) {
                        requestque.pendingRequests.remove(0);
                    }
                    requestque.busy = false;
                }
                callback.onFailure(error);
                RequestQueue.this.processNext();
            }

            @Override
            public void onSuccess(T obj) {
                RequestQueue requestque = RequestQueue.this;
                synchronized(requestque) {
                    if (!requestque.pendingRequests.isEmpty()) {
                        requestque.pendingRequests.remove(0);
                    }
                    requestque.busy = false;
                }
                callback.onSuccess(obj);
                RequestQueue.this.processNext();
            }
        };
        QueuedRequest request = new QueuedRequest<T>(fetcher, handler, fetchParams, permissions, context);
        synchronized(this) {
            pendingRequests.add(request);
        }
        processNext();
    }
}
