package es.zaltaren.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;
import testsupport.MainLooper;

/** The SDK as its caller (IndoorLocationService.onCreate) starts it, and a handler a test waits on. */
final class SdkCaller {

    private SdkCaller() {
    }

    /** init, then the server_url setting as the dashboard URL. */
    static void start() {
        ZaltarenSdk.init(RuntimeEnvironment.getApplication());
        ZaltarenSdk.configuration().setUseRemoteConfig(true);
        ZaltarenSdk.configuration().setDashboardURL(AppConfig.serverUrlSetting());
    }

    static final class Result<T> implements Handler<T> {
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<Error> error = new AtomicReference<>();
        volatile boolean called;

        @Override
        public void onSuccess(T t) {
            value.set(t);
            called = true;
        }

        @Override
        public void onFailure(Error e) {
            error.set(e);
            called = true;
        }

        boolean done() throws InterruptedException {
            return MainLooper.runUntil(() -> called);
        }

        T await() throws InterruptedException {
            assertTrue(done());
            assertNull(String.valueOf(error.get()), error.get());
            return value.get();
        }
    }

    /** Runs one call with a fresh handler and returns its result (failing on an error). */
    static <T> T fetch(Consumer<Handler<T>> call) throws InterruptedException {
        Result<T> r = new Result<>();
        call.accept(r);
        return r.await();
    }
}
