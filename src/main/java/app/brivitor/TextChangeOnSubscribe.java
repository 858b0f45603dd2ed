/*
 * Emits a TextView's text to one subscriber: the current text right after subscription, then the
 * new text on each onTextChanged. It must be subscribed on the main thread, and unsubscribing
 * removes the watcher.
 */
package app.brivitor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

final class TextChangeOnSubscribe implements Observable.OnSubscribe<CharSequence> {

    final TextView textView;

    TextChangeOnSubscribe(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void call(final Subscriber<? super CharSequence> subscriber) {
        // Throws when called off the main thread, before any listener is touched.
        MainThreadSubscription.verifyMainThread();

        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignored
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guards the gap between unsubscription and the watcher's removal.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ignored
            }
        };

        // Cleanup is registered before the watcher is added; if the subscriber is already
        // unsubscribed, the watcher is not added at all.
        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                // MainThreadSubscription runs this on the main thread, where TextView listeners
                // must be changed.
                textView.removeTextChangedListener(watcher);
            }
        });

        if (subscriber.isUnsubscribed()) {
            return;
        }

        textView.addTextChangedListener(watcher);

        // Emit initial value.
        subscriber.onNext(textView.getText());
    }
}
