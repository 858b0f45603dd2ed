/*
 * Emits one fixed value and then completion on the first positive request. The inherited atomic
 * flag makes sure that repeated or concurrent requests emit at most once. Zero requests are
 * ignored and negative ones throw.
 */
package app.producers;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.exceptions.Exceptions;
import rx.Producer;
import rx.Subscriber;

public final class BooleanValueProducer<T> extends AtomicBoolean implements Producer {

    final Subscriber<? super T> subscriber;
    final T value;

    public BooleanValueProducer(Subscriber<? super T> subscriber, T value) {
        this.subscriber = subscriber;
        this.value = value;
    }

    @Override
    public void request(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("n >= 0 required");
        } else if (n == 0) {
            return;
        }
        // Only the first positive request emits the value
        if (compareAndSet(false, true)) {
            Subscriber<? super T> subscriber = this.subscriber;
            if (subscriber.isUnsubscribed()) {
                return;
            }
            T x = this.value;
            try {
                subscriber.onNext(x);
            } catch (Throwable e) {
                // The failure is routed through throwOrReport, and the return skips onCompleted.
                Exceptions.throwOrReport(e, subscriber, x);
                return;
            }
            if (subscriber.isUnsubscribed()) {
                return;
            }
            subscriber.onCompleted();
        }
    }
}
