/*
 * Emits one value followed by completion once two things have happened, in either order: a
 * positive request and an offer. The inherited atomic integer holds the state, where 0 is neither,
 * 2 is requested and 1 is offered. Whichever call arrives second moves the state to 3 (done) and
 * emits. Compare-and-set loops let request and offer race, yet emission still happens exactly
 * once.
 */
package app.producers;

import java.util.concurrent.atomic.AtomicInteger;

import rx.exceptions.Exceptions;
import rx.Producer;
import rx.Subscriber;

/**
 * Emits a single value to the subscriber once the value has been offered and at least one item has been requested.
 */
public final class SingleValueProducer<T> extends AtomicInteger implements Producer {

    static final int STATE_NO_REQUEST_NO_VALUE = 0;

    static final int STATE_REQUESTED_NO_VALUE = 2;

    static final int STATE_HAS_VALUE_NO_REQUEST = 1;

    static final int STATE_DONE = 3;

    final Subscriber<? super T> subscriber;
    /**
     * Written in offer before the compareAndSet that publishes state 1. request reads it only
     * after seeing that state.
     */
    T value;

    public SingleValueProducer(Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * Skips emission if the subscriber is already unsubscribed. If onNext throws, the error is
     * reported and completion is not sent.
     */
    private static <T> void emit(Subscriber<? super T> s, T value) {
        if (s.isUnsubscribed()) {
            return;
        }
        try {
            s.onNext(value);
        } catch (Throwable e) {
            Exceptions.throwOrReport(e, s, value);
            return;
        }
        if (s.isUnsubscribed()) {
            return;
        }
        s.onCompleted();
    }

    @Override
    public void request(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("n >= 0 required");
        } else if (n == 0) {
            return;
        }
        // Retries whenever a compareAndSet fails because the state changed since it was read.
        for (; ; ) {
            int state = get();
            switch (state) {
                case STATE_REQUESTED_NO_VALUE:
                case STATE_DONE:
                    return;
                case STATE_HAS_VALUE_NO_REQUEST:
                    // If an offer and a request race, only the one whose compareAndSet succeeds
                    // emits.
                    if (compareAndSet(STATE_HAS_VALUE_NO_REQUEST, STATE_DONE)) {
                        emit(subscriber, value);
                    }
                    return;
                default:
                    // A failure here means a concurrent offer moved the state, so the loop
                    // re-reads it.
                    if (compareAndSet(STATE_NO_REQUEST_NO_VALUE,
                            STATE_REQUESTED_NO_VALUE)) {
                        return;
                    }
            }
        }
    }

    public void offer(T value) {
        for (; ; ) {
            int state = get();
            switch (state) {
                // Once a value is held or emitted, later offers are dropped, so the first value
                // wins.
                case STATE_HAS_VALUE_NO_REQUEST:
                case STATE_DONE:
                    return;
                case STATE_REQUESTED_NO_VALUE:
                    if (compareAndSet(STATE_REQUESTED_NO_VALUE,
                            STATE_DONE)) {
                        emit(subscriber, value);
                    }
                    return;
                default:
                    // Stored before the compareAndSet so that a request seeing state 1 reads this
                    // value.
                    this.value = value;
                    if (compareAndSet(STATE_NO_REQUEST_NO_VALUE,
                            STATE_HAS_VALUE_NO_REQUEST)) {
                        return;
                    }
                    // else the state changed between loop
                    // iterations, let's loop
                    // again
            }
        }
    }
}
