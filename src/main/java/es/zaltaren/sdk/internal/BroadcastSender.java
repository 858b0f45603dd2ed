/*
 * Converts a batch of messages into parcelables that all share one timestamp, and sends them as a
 * single broadcast. Subclasses supply the conversion, the intent action and the extra key, and
 * send calls all three before handing the intent to the broadcaster.
 */
package es.zaltaren.sdk.internal;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class BroadcastSender<T, U extends Parcelable> {

    public final InternalBroadcaster broadcaster;

    public BroadcastSender(InternalBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public abstract U toParcelable(long timestamp, T message);

    public abstract String getExtraKey();

    public abstract String getAction ();

    public void send(long timestamp, List<T> list) {
        // An empty list still sends an intent, carrying an empty list under the extra key.
        ArrayList<U> parcelables = new ArrayList<U>();
        for (T message : list) {
            parcelables.add(toParcelable(timestamp, message));
        }

        Intent intent = new Intent(getAction());
        intent.putParcelableArrayListExtra(getExtraKey(), parcelables);
        broadcaster.sendBroadcast(intent);
    }
}
