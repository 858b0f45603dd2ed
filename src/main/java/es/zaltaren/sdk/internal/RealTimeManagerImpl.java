/*
 * Polls the realtime endpoint of a building and delivers results on the main thread.
 * requestRealTimeUpdates builds a GET request with a RealTimeResponseHandler, runs it once through
 * the shared RequestContext's executor and posts a PeriodicTask2 after the poll time. The
 * context's request field marks whether updates are active; removeRealTimeUpdates clears it along
 * with the handler's pending posts.
 */
package es.zaltaren.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import es.zaltaren.sdk.communication.HttpRequest;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.sdk.realtime.RealTimeListener;
import es.zaltaren.sdk.realtime.RealTimeManager;
import es.zaltaren.sdk.realtime.RealTimeRequest;

public class RealTimeManagerImpl implements RealTimeManager{
    public RequestContext controller;

    public RealTimeManagerImpl(RequestContext controller) {
        this.controller = controller;
    }

    @Override
    public boolean isRunning() {
        return this.controller.request != null;
    }

    @Override
    public void removeRealTimeUpdates() {
        RequestContext requestContext = this.controller;
        // Null removes every callback and message on the context's handler, including a pending
        // PeriodicTask2.
        requestContext.handler.removeCallbacksAndMessages(null);
        // Clearing the request is what makes isRunning return false.
        requestContext.request = null;
    }
    @Override
    public void requestRealTimeUpdates(RealTimeRequest request, RealTimeListener realTimeListener) {
        RequestContext requestContext = this.controller;
        MainThreadRealTimeListener realTimeListenerMainThread = new MainThreadRealTimeListener(this, realTimeListener);
        // The poll time is stored in retryCount and used below as the postDelayed delay, so it is
        // taken in milliseconds.
        requestContext.retryCount = request.getPollTime();
        String identifier = request.getBuilding().getIdentifier();
        // Example: building identifier "b1" gives the url "api/v1/realtime/building/b1".
        requestContext.request = new HttpRequest.Builder().method("GET").url(String.format("api/v1/realtime/building/%s", identifier)).callback(new RealTimeResponseHandler(requestContext, request, realTimeListenerMainThread)).build();
        synchronized (requestContext) {
            requestContext.executor.execute(requestContext.context, requestContext.request);
        }
        requestContext.handler.postDelayed(new PeriodicTask2(requestContext), requestContext.retryCount);
    }
    public class MainThreadRealTimeListener implements RealTimeListener {
        public final RealTimeListener listener;

        public MainThreadRealTimeListener(RealTimeManagerImpl realTimeManagerImpl, RealTimeListener realTimeListener) {
            this.listener = realTimeListener;
        }

        @Override
        public void onError(final Error error) {
            // Each callback is reposted to a Handler on the main Looper, so the wrapped listener
            // runs on the main thread whatever thread delivered the result.
            new Handler(Looper.getMainLooper()).post(new ErrorRunnable(this, error));
        }
        @Override
        public void onUserLocations(final RealTimeData data) {
            new Handler(Looper.getMainLooper()).post(new UserLocationsRunnable(this, data));
        }
        public class UserLocationsRunnable implements Runnable {

            public final MainThreadRealTimeListener parent;

            public final RealTimeData data;

            public UserLocationsRunnable(MainThreadRealTimeListener parent, RealTimeData realTimeData) {
                this.parent = parent;
                this.data = realTimeData;
            }

            public void run() {
                this.parent.listener.onUserLocations(this.data);
            }
        }

        public class ErrorRunnable implements Runnable {

            public final MainThreadRealTimeListener parent;

            public final Error error;

            public ErrorRunnable(MainThreadRealTimeListener parent, Error error) {
                this.parent = parent;
                this.error = error;
            }

            public void run() {
                this.parent.listener.onError(this.error);
            }
        }
    }
}
