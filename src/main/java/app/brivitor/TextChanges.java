package app.brivitor;

import android.widget.TextView;

import rx.Observable;
import app.util.Preconditions;

/**
 * Allows turning text change events from an {@link android.widget.EditText} or {@link android.widget.TextView}
 * into an Observable.
 */
public final class TextChanges {

    /**
     * Action callback on whenever text changes on the TextView.
     * <p>
     * <em>Warning:</em> The created observable uses {@link TextView#addTextChangedListener(android.text.TextWatcher)} to observe
     * changes.
     * @param view the view to observe
     * @return an observable of text changes on view
     */
    public static Observable<CharSequence> textChanges(TextView view) {
        // A null view fails here when the observable is built, not later at subscribe time.
        Preconditions.checkNotNull(view, "view == null");
        // Nothing is attached to the view until someone subscribes; each subscription adds its own
        // watcher.
        return Observable.create(new TextChangeOnSubscribe(view));
    }
}
